/*
 * Opens settings and about through the home drawer and checks what their preferences show and what
 * their clicks start. biometrics() sets what BiometricManager reports through Robolectric's
 * shadow, and the fingerprint switch follows it both when the fragment is built and when it is
 * clicked. The recovery email, auto-start and accessibility entries each start another screen,
 * checked through nextStarted on the home activity. The about test reads the package's versionName
 * and the current year to match the screen's text.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.lock.Constants;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Settings and about, both opened from the drawer. */
public class SettingsAndAboutTest extends HomeTestCase {

    private static void biometrics(boolean available) {
        // canAuthenticate on the shadow decides what the fingerprint switch sees, both at build
        // time and at click time.
        ShadowBiometricManager shadow = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        shadow.setCanAuthenticate(available);
    }

    private SettingFragment openSettings() {
        // Drawer item 1 is settings; shown() returns the fragment now on screen.
        startHome();
        drawer(1);
        return (SettingFragment) shown();
    }

    @Test
    public void settingsWithoutBiometricsDisableFingerprint() {
        biometrics(false);
        SettingFragment s = openSettings();
        // The preference key is spelled "fingure_auth" here and in the stored settings.
        SwitchPreference finger = s.findPreference("fingure_auth");
        assertFalse(finger.isEnabled());
        assertFalse(finger.isChecked());
        assertEquals(str(R.string.fingerprint_not_support), finger.getSummary());
        assertEquals("Settings", home.get().getSupportActionBar().getTitle());
    }

    @Test
    public void fingerprintChangeRefusedOnceBiometricsAreGone() {
        biometrics(true);
        SettingFragment s = openSettings();
        SwitchPreference finger = s.findPreference("fingure_auth");
        assertTrue(finger.isEnabled());
        // One click with biometrics available leaves the switch off and the stored fingerprint
        // setting false.
        finger.performClick();
        assertFalse(finger.isChecked());
        assertFalse(Prefs.isFingerprintAuthEnabled());

        // Biometrics then reported missing: the click is refused with a toast, and the switch
        // stays off.
        biometrics(false);
        finger.performClick();
        assertFalse(finger.isChecked());
        assertEquals(str(R.string.fingerprint_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoveryEmailShowsAddressAndOpensEmailScreen() {
        SettingFragment s = openSettings();
        Preference email = s.findPreference("recovery_email");
        // The placeholder summary shows while no recovery address is stored.
        assertEquals(str(R.string.taptosetemail), email.getSummary());
        email.performClick();
        Intent started = nextStarted(home.get());
        assertEquals(PasswordActivity.class.getName(), started.getComponent().getClassName());
        // The password screen opens in email-change mode, and the click also sets the home
        // activity's sSkipResumeCheck flag.
        assertTrue(started.getBooleanExtra("isEmailChange", false));
        assertTrue(HomeActivity.sSkipResumeCheck);

        Prefs.setRecoveryEmail("me@example.com");
        // A pause and resume makes the summary reread the stored address.
        home.pause().resume();
        assertEquals("me@example.com", email.getSummary());
    }

    @Test
    public void autoStartOnlyOnCustomRoms() {
        // Hidden for the default manufacturer; the second fragment, opened after the manufacturer
        // is changed, shows the entry.
        assertFalse(openSettings().findPreference("auto_start").isVisible());
        ShadowBuild.setManufacturer("vivo");
        Preference autoStart = openSettings().findPreference("auto_start");
        assertTrue(autoStart.isVisible());
        autoStart.performClick();
        assertTrue(HomeActivity.sSkipResumeCheck);
    }

    @Test
    public void accessibilitySwitchOpensSettingsWithoutStoringIt() {
        SwitchPreference permission = openSettings().findPreference("app_lock_permission");
        assertFalse(permission.isChecked());
        // The switch stays off and nothing is stored under its key; the default true in the read
        // proves the key is absent.
        permission.performClick();
        assertFalse(permission.isChecked());
        assertFalse(UILApplication.getInstance().getSettings().getBoolean("app_lock_permission", true));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted(home.get()).getAction());
        // After 700 ms a second screen, ShowViewTransparent, follows the accessibility settings.
        idle(700);
        assertEquals(ShowViewTransparent.class.getName(), nextStarted(home.get()).getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionYearAndLinks() throws Exception {
        startHome();
        // Drawer item 2 is about.
        drawer(2);
        AboutFrament about = (AboutFrament) shown();
        String version = home.get().getPackageManager().getPackageInfo(home.get().getPackageName(), 0).versionName;
        // The version text is " : " followed by the versionName of the installed package.
        assertEquals(" : " + version, about.versionText.getText().toString());
        assertTrue(about.copyrightText.getText().toString().contains("" + Calendar.getInstance().get(Calendar.YEAR)));
        assertEquals("About", home.get().getSupportActionBar().getTitle());

        about.urlText.performClick();
        assertEquals(Constants.privacyPolicyUrl, nextStarted(home.get()).getDataString());
        about.rateMeImage.performClick();
        // The rate-me image opens the web store page, not the market scheme.
        assertEquals("http://play.google.com/store/apps/details?id=" + home.get().getPackageName(),
                nextStarted(home.get()).getDataString());
        // Each click starts exactly one screen; nothing is left over.
        assertNull(nextStarted(home.get()));
    }
}
