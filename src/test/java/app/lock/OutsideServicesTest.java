package app.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.service.TrackingService;
import com.dalsafen.lockerforwhatsapp.w4b.ui.PlayServicesPresent;
import com.dalsafen.lockerforwhatsapp.w4b.ui.Splash;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tasks.FeedbackTask;

/**
 * Install referrer, tracking service, feedback upload.
 */
public class OutsideServicesTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package under the store's package name so the app finds the store installed; the
     * referrer test reuses its packageName to build the service component.
     */
    private PackageInfo installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        return store;
    }

    /** At first launch the Play Store's referrer is read and reported to the tracker; the app then marks it done. */
    @Test
    public void installReferrerReadAtFirstLaunch() throws Exception {
        startServer(443);
        PackageInfo store = installPlayStore();
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // The service component and its intent filter must both be registered, or the package
        // manager resolves nothing for the bind intent and the stub below is never asked.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        List<String> askedFor = new ArrayList<>();
        // Answers the referrer request in-process: it records which package asked and always
        // returns the same referrer, whose query string must then appear in the report.
        IGetInstallReferrerService.Stub playStore = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                askedFor.add(request.getString("package_name"));
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=test&utm_medium=organic");
                return answer;
            }
        };
        // Binding with an intent of this action and component now hands back the stub above
        // instead of a real connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), service, playStore);

        Robolectric.buildActivity(Splash.class).setup();
        // Gives the main looper 10 ms so the bind callback and the stub call run before askedFor
        // is read; get(0) throws if nothing asked.
        idle(10);
        assertEquals(app.getPackageName(), askedFor.get(0));
        waitFor(Prefs::hasInstallReferrer);
        assertTrue(Prefs.hasInstallReferrer());
        String reports = new String(Files.readAllBytes(server.getInstallsFile().toPath()));
        // The referrer query is appended right after productId, so a referrer that was not read,
        // or was re-encoded, fails the prefix check.
        assertTrue(reports, reports.startsWith("productId=39&utm_source=test&utm_medium=organic&device_name="));
    }

    /** A start with a referrer asks Play Services for the advertising id and reports both; the referrer is then marked done. */
    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void trackingServiceReportsReferrer() throws Exception {
        startServer(443);
        installPlayStore();
        // Answers the advertising id calls without a real Play Services: every reply writes the
        // no-exception header first, because the calling side reads it before the payload.
        Binder adIdService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // IAdvertisingIdService: 1 = the id, any other = a flag (limit ad tracking: off)
                reply.writeNoException();
                if (code == 1) reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                else reply.writeInt(0);
                return true;
            }
        };
        // PlayServicesPresent makes the app see Play Services as installed; this binding then
        // routes its bind to the binder above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms"), new ComponentName("com.google.android.gms", "AdvertisingIdService"), adIdService);
        Intent start = new Intent(app, TrackingService.class).putExtra("referrer", "utm_source=test");
        // startCommand is called right after create, so the referrer extra reaches the service as
        // a start request would.
        Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        waitFor(Prefs::hasInstallReferrer);
        assertTrue(Prefs.hasInstallReferrer());
        String reports = new String(Files.readAllBytes(server.getInstallsFile().toPath()));
        assertTrue(reports, reports.startsWith("productId=39&utm_source=test&device_name="));
        // The surrounding ampersands make the id match as a whole field, not as part of another
        // value.
        assertTrue(reports, reports.contains("&ad_id=38400000-8cf0-11bd-b23e-10b96e40000d&"));
    }

    /** The stand-in server stores a feedback with its file and log (SUCCESS) and refuses a bad address (FAILED). */
    @Test
    public void feedbackUpload() throws Exception {
        startServer();
        // The log must exist before the upload; the server keeps it under a feedback-1- prefix, as
        // the assertions below expect.
        Files.write(new File(app.getExternalFilesDir(null), "lfwb_log.txt").toPath(), "log line".getBytes());
        File shot = new File(app.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        List<ScanResult> results = new ArrayList<>();
        // Arguments are reason, file path and sender address in that order; results::add gets the
        // outcome once the main looper runs the posted result, which waitFor does.
        new FeedbackTask(app, true, results::add).execute("Too slow", shot.getPath(), "me@example.com");
        waitFor(() -> results.size() == 1);
        assertEquals(ScanResult.SUCCESS, results.get(0));
        String stored = new String(Files.readAllBytes(server.getFeedbackFile().toPath()));
        assertTrue(stored, stored.contains("From: me@example.com\nReason: Too slow\nLog: feedback-1-lfwb_log.txt\nFile: feedback-1-shot.png"));
        assertEquals("log line", new String(Files.readAllBytes(new File(server.getFeedbackFile().getParentFile(), "feedback-1-lfwb_log.txt").toPath())));

        // The second upload sends no file and an address without an at sign; FAILED together with
        // an unchanged feedback file shows nothing new was stored.
        new FeedbackTask(app, false, results::add).execute("Too slow", "", "me-at-example");
        waitFor(() -> results.size() == 2);
        assertEquals(ScanResult.FAILED, results.get(1));
        assertEquals(stored, new String(Files.readAllBytes(server.getFeedbackFile().toPath())));
    }
}
