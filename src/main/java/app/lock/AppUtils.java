/*
 * Static helpers for an app-lock app, covering device and screen checks, opening vendor and system
 * settings screens, and private-file persistence of the selected chat list through Java
 * serialization. Also sends a recovery email with the stored passcode over HTTPS, showing the
 * result either in a lock overlay or in a shared message dialog. Reports the install referrer once
 * through a background request. Builds dialogs, notifications and promotional slide lists. Two
 * static dialog fields hold the most recently created dialogs, and later dialog code reads them
 * back, so creating a newer dialog replaces the one those callbacks act on.
 */
package app.lock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.managers.AppLockActivityOverLay;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.receiver.NotificationReceiver;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.w4b.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.w4b.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforwhatsapp.w4b.ui.ShowViewTransparent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import callback.RateCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import model.ChatItem;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class AppUtils {
    /**
     * Most recent dialog built by showMessageDialog; its OK button dismisses whatever this field
     * holds at click time, which is always the newest such dialog.
     */
    public static AlertDialog messageDialog;
    /**
     * Most recent dialog built by showAlertDialog, read back through getDialog by that dialog's
     * own dismiss callback.
     */
    public static androidx.appcompat.app.AlertDialog appCompatDialog;

    
    /**
     * Returns PowerManager.isInteractive, which is true while the device is awake for user
     * interaction, and logs the value on every call.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        boolean onOrOff = powerManager.isInteractive();

        Log.e("isPowerOn()", "isPowerOn()  " + onOrOff);

        return onOrOff;
    }
    /**
     * Does nothing unless Constants.debugMode is set; otherwise prints the message and appends it,
     * preceded by a CRLF, to lfwb_log.txt in the app's external files directory, so the file
     * begins with an empty line.
     */
    public static void writeLog(Object msg) {
        if (Constants.debugMode) {
            System.out.println(msg);
            try {
                FileWriter mFileWriter = new FileWriter(UILApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + File.separator +  "lfwb_log.txt", true);
                BufferedWriter mBufferedWriter = new BufferedWriter(mFileWriter);
                try {
                    mBufferedWriter.write("\r\n" + msg);
                    mBufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        }
    }
    /**
     * nextDouble lies in [0, 1), so the result lies in 0..1234566; for example 0.5 gives 617283.5,
     * truncated to 617283.
     */
    public static long randomLong(){
        return (long) (new Random().nextDouble() *1234567);
    }
    /**
     * Alias for randomLong, used to fill the random_number query parameter in InstallTrackingTask.
     */
    public static long getRandomNumber(){
        return randomLong();
    }
    /**
     * Launches an ACTION_VIEW intent for the parsed URL; startActivity throws if no installed app
     * can handle it, and this method does not catch that.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Divides by the font scale density, so with a scaledDensity of 2.0, 32 px gives 16 sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Multiplies by the display density through TypedValue, so on a 3.0-density screen 10 dp gives
     * 30 px.
     */
    public static float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Joins all lines with no separator, because readLine strips line endings, so "a\nb" becomes
     * "ab"; on an IOException the text read so far is returned, and the reader, and with it the
     * stream, is always closed.
     */
    public static String readStreamToString(InputStream in) {

        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        String line;

        try {
            br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Alias for readStreamToString, used to read the tracking response body.
     */
    public static String readInputStream(InputStream inputStream)
    {
        return readStreamToString(inputStream);
    }

    /**
     * Persists the list under the private file key "Selected_Chat", the same key loadSelectedChats
     * reads; any Throwable thrown while saving is caught and printed.
     */
    public static void saveSelectedChats(Context context, List<ChatItem> selectedChats) {
        Log.e("whatsappBusiness_4", selectedChats.toString());
        try {
            if (Constants.debugMode) {
                Log.e("SavingSerializedObject_5", "" + selectedChats.toString());
            }
            saveObject(context, "Selected_Chat", selectedChats);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system battery-optimization list; this action exists only from API 23, which the
     * annotation marks, so callers must not call it on older releases.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void openBatterySettings(final Context context) {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        context.startActivity(intent);
    }
    /**
     * Shows a non-cancelable dialog whose only button first dismisses it and then opens the
     * battery-optimization settings.
     */
    public static void showSettingsDialog(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openBatterySettings(context);
                    }
                }
        );
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * True when at least one activity with the default category matches; for the explicit
     * component intents used in openAutoStartSettings this checks that the vendor screen exists on
     * the device.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {

        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0 ? true : false;
    }

    /**
     * Matches the lowercased manufacturer name against known vendor strings and tries each
     * vendor's candidate autostart screens in order, launching the first one that resolves and
     * returning silently when none do.
     */
    public static void openAutoStartSettings(Context context) {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        Intent autoStartIntent = null;
        // These three vendors go through the guarded branch, in which any exception from building
        // or launching the intent is caught and printed.
        if (manufacturer.contains("oppo") || manufacturer.contains("vivo") || manufacturer.contains("xiaomi")) {
            try {
                if (manufacturer.contains("oppo")) {
                    autoStartIntent = new Intent();
                    autoStartIntent.setClassName("com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                    // Each fallback is tried only when the earlier candidate fails to resolve;
                    // when all three fail the method returns without opening anything.
                    if (!isIntentResolvable(context, autoStartIntent)) {
                        autoStartIntent = new Intent();
                        autoStartIntent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");

                        if (!isIntentResolvable(context, autoStartIntent)) {
                            autoStartIntent = new Intent();
                            autoStartIntent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                            if(!isIntentResolvable(context, autoStartIntent)){
                                return;
                            }
                        }

                    }
                    context.startActivity(autoStartIntent);
                } else if (manufacturer.contains("vivo")) {
                    autoStartIntent = new Intent();

                    autoStartIntent.setComponent(new ComponentName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));

                    if (!isIntentResolvable(context, autoStartIntent)) {
                        autoStartIntent = new Intent();
                        autoStartIntent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                        if (!isIntentResolvable(context, autoStartIntent)) {
                            autoStartIntent = new Intent();
                            autoStartIntent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                            if (!isIntentResolvable(context, autoStartIntent)) {
                                return;
                            }
                        }
                    }
                    context.startActivity(autoStartIntent);
                } else {
                    // This vendor has a single candidate screen, launched only when it resolves.
                    autoStartIntent = new Intent();
                    autoStartIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    if (isIntentResolvable(context, autoStartIntent)) {
                        context.startActivity(autoStartIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Other manufacturers: the intent stays empty unless a known vendor screen is set
            autoStartIntent = new Intent();
            // Only two more vendor strings are recognised here; any other manufacturer leaves the
            // intent without a component.
            if (manufacturer.contains("letv")) {
                autoStartIntent.setComponent(new ComponentName("com.letv.android.letvsafe",
                        "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if (manufacturer.contains("honor")) {
                autoStartIntent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            // Guards every launch in this branch, including the intent that has no target.
            if(isIntentResolvable(context, autoStartIntent)) {
                context.startActivity(autoStartIntent);
            }
        }

    }
    /**
     * Covers four of the vendor strings that openAutoStartSettings handles; the one extra string
     * in that method's last branch is not included, so this returns false for it.
     */
    public static boolean isCustomRomDevice() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("oppo") || manufacturer.contains("vivo")
                || manufacturer.contains("xiaomi")
                || manufacturer.contains("letv")) {
            return true;
        }
        return false;
    }
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Shares plain text made of the sharing_content string followed by the store listing link
     * built from this app's package name, with the app name as the subject.
     */
    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.sharing_content)
                + " http://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * Returns the first ASCII letter or digit in upper case and skips everything else, so "
     * hello" gives "H" and "#9x" gives "9"; an empty string or one with no such character gives
     * "".
     */
    public static String firstLetterUpper(String input) {
        for (int i = 0; i < input.length(); ++i)
            if (((input.charAt(i) >= '0') && (input.charAt(i) <= '9')) || ((input.charAt(i) >= 'A') && (input.charAt(i) <= 'Z')) || ((input.charAt(i) >= 'a') && (input.charAt(i) <= 'z')))
                return String.valueOf(input.charAt(i)).toUpperCase();
        return "";
    }

    /**
     * Serializes the object into a private internal file named by the key and replaces any earlier
     * contents; the object must not be null because toString runs before the try, and a
     * non-serializable object fails inside the try and is only logged.
     */
    public static void saveObject(Context context, String key, Object savedObject) {
        Log.e("whatsappBusiness_5", savedObject.toString());
        try {
            // MODE_PRIVATE without MODE_APPEND truncates the file, so each save fully overwrites
            // the previous one.
            FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            ObjectOutputStream  os = new ObjectOutputStream(fos);
            os.writeObject(savedObject);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("chatlist_step_2",e.getMessage());
        }
    }

    /**
     * Never returns null: a missing file, an unreadable stream or a stored object that is not a
     * List all yield a new empty list.
     */
    public static List<ChatItem> loadSelectedChats(Context context) {
        List<ChatItem> selectedChatList;
        try {
            // The cast checks only that the object is a List, because the generic type is erased;
            // element types are not checked here.
            selectedChatList = (List<ChatItem>) loadObject("Selected_Chat", context);
            if (selectedChatList != null) {
                return selectedChatList;
            } else {
                return new ArrayList<ChatItem>();
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return new ArrayList<ChatItem>();
        }
    }

    /**
     * Returns null when the file does not exist, since FileNotFoundException is an IOException, or
     * when the stored class cannot be found; other exceptions are not caught here.
     */
    public static Object loadObject(String key, Context context) {
        Object ret = null;

        try {
            FileInputStream is = context.openFileInput(key);
            ObjectInputStream in = new ObjectInputStream(is);
            ret = in.readObject();
            in.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns a value from 0 to 5 inclusive.
     */
    public static int getRandomIndex() {
        Random random = new Random();
        return random.nextInt(6) + 0;
    }

    // Window type used for the progress dialog shown over other apps
    public static int getOverlayWindowType() {
        // EmailTask applies this type only when it is given a context that is not an Activity.
        return WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
    }
    /**
     * Hides the soft keyboard using the focused view's window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached view stands in so that a view is still available
        // for the call.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Counts a network that is still connecting as available, and returns false when there is no
     * active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static final boolean isValidEmail(String email) {
        boolean valid = false;
        try {
            if (email.startsWith(".")) {
                return false;
            }
            // The lookaheads reject two dots in a row anywhere and a dot directly before "@", and
            // the final part must be 2 to 4 letters in either case.
            valid = Pattern.compile("^(?!.*\\.{2})(?!.*\\.@)[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE)
                    .matcher(email).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    public static String buildEmailUrl(Context context, String emailText, String passcode) {
        String url = null;
        if (!emailText.equals("") && !passcode.equals("")) {
            url = Constants.emailApiUrl + emailText + "&passowrd=" + passcode;
        } else
            Toast.makeText(context, context.getResources().getString(R.string.send_email), Toast.LENGTH_SHORT).show();
        return url;
    }
    /**
     * Variant used from the lock overlay, which checks the recovery email before the network and
     * sends every message to the overlay's own dialog instead of showMessageDialog.
     */
    public static void sendEmailFromLock(Context context, AppLockActivityOverLay appLockActivityOverLay) {

        final String emailText = Prefs.getRecoveryEmail();
        // An empty recovery email stops here, before any network check or request.
        if(TextUtils.isEmpty(emailText)){
            appLockActivityOverLay.showDialog(context,context.getResources().getString(R.string.unable_to_send));
        }

        else if (!isNetworkAvailable(context)) {
            appLockActivityOverLay.showDialog(context,context.getResources().getString(R.string.internet_error));
        } else {
            String url = AppUtils.buildEmailUrl(context,emailText, UILApplication.getInstance().getPreferences().getString("passCode", ""));
            if (url != null) new EmailTask(context,emailText,appLockActivityOverLay).execute(url);
        }

    }

    /**
     * Checks the network first and the recovery email second, the reverse of sendEmailFromLock,
     * and passes a null overlay so that EmailTask reports through showMessageDialog.
     */
    public static void sendEmail(Context context) {
        Log.e("sendEmail","sendEmail");
        if (!AppUtils.isNetworkAvailable(context)) {
            showMessageDialog(context, context.getResources().getString(R.string.internet_error));
        } else {
            final String emailText = Prefs.getRecoveryEmail();
            if(TextUtils.isEmpty(emailText)){
                AppUtils.showMessageDialog(context, context.getResources().getString(R.string.unable_to_send));
            }
            else {
                String url = buildEmailUrl(context,emailText, UILApplication.getInstance().getPreferences().getString("passCode", ""));
                // A null URL here means buildEmailUrl found an empty email or passcode and has
                // already shown a toast.
                if (url != null) new EmailTask(context,emailText,null).execute(url);
            }
        }
    }
    /**
     * Builds a non-cancelable dialog from the show_message_dialog layout with a bottom banner ad,
     * shows the message as its title text, and stores it in messageDialog so the OK view can
     * dismiss it.
     */
    public static void showMessageDialog(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.show_message_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        FrameLayout layout = dialogView.findViewById(R.id.id_FrameLayout_adp);
        AdsHelper.showBannerAd(layout, context, Gravity.BOTTOM);

        TextView alertTitleTV =  dialogView.findViewById(R.id.titleMessage);
        TextView okView = dialogView.findViewById(R.id.txtOk);
        alertTitleTV.setText(message);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the static field at click time rather than a local, which is why the
                // dialog is assigned to that field before it is shown.
                if (messageDialog != null)
                    messageDialog.dismiss();
            }
        });
        messageDialog = builder.create();
        messageDialog.show();
    }

    /**
     * Sends the recovery-email request off the main thread: onPreExecute shows a progress dialog,
     * doInBackground fetches the URL given as the first argument, and onPostExecute maps the
     * response body to a message.
     */
    public static class EmailTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog;
        public Context context;
        public String email;
        public AppLockActivityOverLay lockOverlay;

        /**
         * Must run on a thread that can create dialogs, because the progress dialog is built here
         * rather than in onPreExecute.
         */
        public EmailTask(Context context, String email, AppLockActivityOverLay lockOverlay){
            this.context=context;
            this.email=email;
            this.lockOverlay=lockOverlay;
            progressDialog = new ProgressDialog(context, R.style.StyledDialog);
            // A service or application context has no activity window, so the dialog is given the
            // overlay window type instead.
            if(!(context instanceof Activity))
                progressDialog.getWindow().setType(getOverlayWindowType());
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
        }

        /**
         * Returns the response body; any failure, including a non-HTTPS URL failing the cast, is
         * caught and yields whatever was read so far, often "", which onPostExecute treats as a
         * failure.
         */
        @Override
        public String doInBackground(String... strings) {
            StringBuilder response = new StringBuilder();
            URL url;
            HttpsURLConnection connection = null;
            try {
                url = new URL(strings[0]);
                Log.e("url","url "+url.getHost());
                connection = (HttpsURLConnection) url.openConnection();
                InputStream in = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                // Reads one character at a time and echoes each to standard output as it is
                // appended.
                int data = reader.read();
                while (data != -1) {
                    char current = (char) data;
                    data = reader.read();
                    System.out.print(current);
                    response.append(current);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return response.toString();
        }

        /**
         * Shows the progress dialog only if it is not already visible, so a second show call is
         * avoided.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }

        /**
         * Dismisses the progress dialog first, then returns early if the passcode activity is
         * finishing, so no result dialog is attached to a closing window.
         */
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            try {
                if ((context instanceof PasscodeLockActivityWithBiomatric) && ((PasscodeLockActivityWithBiomatric) context).isFinishing())
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String message;
                // Any body containing "success" counts as sent; every other body, including the
                // empty one from a failed request, gives the generic failure string.
                if (s.toString().contains("success")) {
                    message = context.getResources().getString(R.string.email_txt_sucess) + " " + email;
                } else {
                    message = context.getResources().getString(R.string.went_univer);
                }
                // Same routing rule as the callers: an overlay, when given, always receives the
                // message; otherwise the shared message dialog shows it.
                if(lockOverlay!=null){
                    lockOverlay.showDialog(context, message);
                }else{
                    showMessageDialog(context, message);
                }

            } catch (Exception e) {
                // Fallback when building or showing the result message throws; it tries the same
                // route once more with the generic failure string.
                if(lockOverlay!=null){
                    lockOverlay.showDialog(context, context.getResources().getString(R.string.went_univer));
                }else {
                    showMessageDialog(context, context.getResources().getString(R.string.went_univer));
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when Play services report SUCCESS; for any other status it returns false,
     * and shows the library's error dialog with request code 2404 only when the user can resolve
     * the error.
     */
    public static boolean checkPlayServices(Activity activity) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            // Statuses that the user cannot resolve return false without any dialog.
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability
                        .getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }
    /**
     * Sends the install referrer once, as a GET request, and records in Prefs that this was done;
     * all work happens in doInBackground and the pre and post hooks add nothing.
     */
    public static class InstallTrackingTask extends AsyncTask<String, Void, Void> {

        public Context context;
        public InstallTrackingTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Expects the referrer query string as its first argument, which handleReferrerDetails
         * supplies unchanged.
         */
        @Override
        public Void doInBackground(String... strings) {
            String URLString = "";
            HttpsURLConnection connection = null;
            try {
                String deviceType = Build.MANUFACTURER;
                // The referrer is appended as is, so its own key=value pairs become parameters of
                // this request, followed by model, OS release, a random number from
                // getRandomNumber and the manufacturer.
                URLString = "https://www.tracking.example/InstallTracking.aspx?productId=39&" + strings[0] + "&device_name=" + Build.MODEL + "&os_version=" + Build.VERSION.RELEASE + "&random_number=" + getRandomNumber() + "&ad_id=&device_type=" + deviceType;
                // Only spaces are encoded; other characters in the model or referrer are passed
                // through unchanged.
                URLString = URLString.replaceAll(" ", "%20");
                URL url = new URL(URLString);
                connection = (HttpsURLConnection) url.openConnection();
                // Redirects are not followed, so a 3xx reply falls outside the HTTP_OK check and
                // its body is never read.
                connection.setInstanceFollowRedirects(false);

                int responseCode = connection.getResponseCode();

                // The body is read only for a 200 reply, and is used only for the log.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    String response = readInputStream(connection.getInputStream());
                    Log.e("response", response);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (connection != null)
                        connection.disconnect();
                    // Runs in finally, so the referrer is marked as handled even when the URL was
                    // malformed or the request failed.
                    Prefs.setInstallReferrerSet(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Returns the dialog most recently created by showAlertDialog, or null before the first call.
     */
    public static androidx.appcompat.app.AlertDialog getDialog() {
        return appCompatDialog;
    }

    /**
     * Expects values in order title, message, positive label, negative label, neutral label; the
     * first two must exist even when null, and a label is read only when its listener is non-null.
     * Always returns true after showing.
     */
    public static boolean showAlertDialog(Context context, int iconId, boolean cancelable,
                                          final DialogInterface.OnClickListener positiveListener,
                                          final DialogInterface.OnClickListener negativeListener,
                                          final DialogInterface.OnClickListener neutralListener,
                                          final DialogInterface.OnDismissListener dismissListener,
                                          String... values) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // For example showRateDialog passes four values with a null neutral listener, so values[4]
        // is never read.
        if (values[0] != null) {
            builder.setTitle(values[0]);
        }

        if (values[1] != null) {
            builder.setMessage(values[1]);
        }

        if (iconId != -1) {
            builder.setIcon(iconId);
        }

        // The label at values[2] is used only with a listener; a null positive listener means the
        // dialog has no positive button.
        if (positiveListener != null)
            builder.setPositiveButton(values[2], positiveListener);

        if (negativeListener != null)
            builder.setNegativeButton(values[3], negativeListener);


        builder.setCancelable(cancelable);

        if (neutralListener != null)
            builder.setNeutralButton(values[4], neutralListener);


        // Runs the caller's dismiss listener first and then dismisses the stored dialog again;
        // dismissListener must be non-null because it is called without a check.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.onDismiss(dialog);
                getDialog().dismiss();
            }
        });
        // Stored in the static field before it is shown, so the dismiss callback above can reach
        // it through getDialog.
        appCompatDialog = builder.create();
        appCompatDialog.setCanceledOnTouchOutside(false);
        appCompatDialog.show();
        return true;
    }

    /**
     * Skips the dialog and returns false once Prefs.isAppLockEnabled is set, which the positive
     * button sets, so after acceptance the dialog never appears again; rateDialogPending is
     * cleared on both paths.
     */
    public static boolean showRateDialog(Context context, boolean isAppOn, final RateCallback callback) {

        // The pending flag is cleared before the early return so a skipped dialog is not treated
        // as still waiting.
        if (Prefs.isAppLockEnabled()) {
            UILApplication.getInstance().rateDialogPending = false;
            return false;
        }
        String title = null;
        if (isAppOn) {
            title = context.getString(R.string.thankyou_title);
        }
        // The title stays null unless isAppOn, so the dialog then shows only its message; the
        // negative button does nothing itself, and callback.onDismissed runs whenever the dialog
        // closes, including after onAccepted.
        boolean isShowing = showAlertDialog(context, -1, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Prefs.setAppLockEnabled(true);
                callback.onAccepted();

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDismissed();
            }
        }, title, context.getString(R.string.recommend_thankyou), context.getString(R.string.yes), context.getString(R.string.not_now));
        // Cleared after the dialog is shown, so the flag is false on both paths, whether shown or
        // skipped.
        UILApplication.getInstance().rateDialogPending = false;
        return isShowing;
    }

    /**
     * Builds one slide per entry of the app_name string array from parallel arrays by index; those
     * arrays hold twelve entries, so app_name may have at most twelve items and the other three
     * string arrays need at least as many as app_name.
     */
    public static List<VirusNagDialog.NagSlide> getAppItems(Context context) {
        int[] icons = new int[]{R.drawable.pbc_icon, R.drawable.pc_icon,
                R.drawable.app_locker_icon, R.drawable.dpf_icon, R.drawable.cdu_icon,
                R.drawable.sac_icon, R.drawable.dff_icon,
                R.drawable.dcf_icon, R.drawable.pr_icon,
                R.drawable.lfw_app_icon, R.drawable.scl_icon,
                R.drawable.insta_locker_icon};

        int[] images = new int[]{R.drawable.pbc_img, R.drawable.pc_img,
                R.drawable.app_locker_img, R.drawable.dpf_img, R.drawable.cdu_img,
                R.drawable.sac_img, R.drawable.dff_img, R.drawable.dcf_img,
                R.drawable.pr_img, R.drawable.lfw_img, R.drawable.lfsc_img,
                R.drawable.lfi_img};

        String[] packageNames = new String[]{"com.example.privatebrowsercare",
                "com.example.photoscleaner", "com.example.applocker",
                "com.example.duplicatephotosfixer", "com.example.checkdatausage",
                "com.example.systemoptimizer", "com.duplicatefilefixer",
                "com.example.duplicatecontactfixer", "com.example.photosrecovery",
                "com.example.lockerforwhatsapp", "com.example.lockerforsnapappchat",
                "com.example.lockerforinstagram"};

        String[] appTitleList = context.getResources().getStringArray(R.array.app_name);
        String[] appDescription = context.getResources().getStringArray(R.array.app_des);
        String[] topHeading = context.getResources().getStringArray(R.array.top_main_heading);
        String[] topSubHeading = context.getResources().getStringArray(R.array.top_main_subheading);

        // The first three entries are featured and only the last three are visible, and those
        // positions must stay aligned with the other arrays.
        boolean[] isFeatured = new boolean[]{true, true, true, false, false, false, false, false, false, false, false, false};
        boolean[] isVisible = new boolean[]{false, false, false, false, false, false, false, false, false, true, true, true};
        int[] buttonRes = new int[]{R.string.browse_privately, R.string.recover_space, R.string.lock_apps_now, R.string.remove_duplicates_now,
                R.string.checkdatausage, R.string.start_Scan, R.string.find_duplicate_file, R.string.find_duplicate_contact, R.string.recover_photos_now, R.string.lock_chat, R.string.lock_chat, R.string.lock_chat};
        List<VirusNagDialog.NagSlide> appItems = new ArrayList<>(appTitleList.length);
        // The loop bound comes from the resource array, not from the local arrays, so a longer
        // resource array throws an index error here.
        for (int i = 0; i < appTitleList.length; i++) {
            VirusNagDialog.NagSlide info = new VirusNagDialog.NagSlide();
            info.setIconRes(icons[i]);
            info.setName(appTitleList[i]);
            info.setDescription(appDescription[i]);
            info.setImageRes(images[i]);
            info.setHeader(topHeading[i]);
            info.setSubheader(topSubHeading[i]);
            info.setPackageId(packageNames[i]);
            info.setButtonTextRes(buttonRes[i]);
            info.setFeatured(isFeatured[i]);
            info.setVisible(isVisible[i]);
            appItems.add(info);
        }

        return appItems;
    }

    /**
     * Same pattern as getAppItems with seven parallel entries read by index up to the length of
     * app_name_lock_screen; no image, header, subheader or button text is set on these slides.
     */
    public static List<VirusNagDialog.NagSlide> getLockScreenApps(Context context) {
        int[] icons = new int[]{R.drawable.sac_icon, R.drawable.dff_icon,
                R.drawable.dcf_icon, R.drawable.pr_icon,
                R.drawable.dpf_icon, R.drawable.cdu_icon, R.drawable.pbc_icon};

        String[] packageNames = new String[]{"com.example.systemoptimizer",
                "com.duplicatefilefixer", "com.example.duplicatecontactfixer",
                "com.example.photosrecovery", "com.example.duplicatephotosfixer",
                "com.example.checkdatausage", "com.example.privatebrowsercare"};

        String[] appTitleList = context.getResources().getStringArray(R.array.app_name_lock_screen);
        String[] appDescription = context.getResources().getStringArray(R.array.app_des_lock_screen);

        boolean[] isFeatured = new boolean[]{false, false, false, true, false, true, true};
        boolean[] isVisible = new boolean[]{false, false, false, false, false, false, false};
        List<VirusNagDialog.NagSlide> appItems = new ArrayList<>(appTitleList.length);
        // Every array here has seven entries, so app_name_lock_screen may have at most seven items
        // and app_des_lock_screen needs at least as many.
        for (int i = 0; i < appTitleList.length; i++) {
            VirusNagDialog.NagSlide info = new VirusNagDialog.NagSlide();
            info.setIconRes(icons[i]);
            info.setName(appTitleList[i]);
            info.setDescription(appDescription[i]);
            info.setPackageId(packageNames[i]);
            info.setFeatured(isFeatured[i]);
            info.setVisible(isVisible[i]);

            appItems.add(info);
        }

        return appItems;
    }

    /**
     * Starts an asynchronous connection to the install referrer service; the result arrives later
     * in the listener, and setup errors thrown while building or starting the client are only
     * printed.
     */
    public static void checkInstallReferrer(final Context context) {
        try {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            // The connection is always ended in both outcomes of setup: by handleReferrerDetails
            // on OK and directly here on any other code; a later service disconnect is ignored.
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        processReferrer(context, referrerClient);
                    } else {
                        referrerClient.endConnection();
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pass-through to handleReferrerDetails, kept as the entry point called from the setup
     * callback.
     */
    public static void processReferrer(Context context, InstallReferrerClient referrerClient) {
        handleReferrerDetails(context, referrerClient);
    }


    /**
     * Reads the referrer from an already connected client and starts InstallTrackingTask only when
     * the referrer is non-empty; the finally block ends the connection whether or not reading
     * succeeded.
     */
    public static void handleReferrerDetails(Context context, InstallReferrerClient referrerClient) {
        if (referrerClient == null) return;
        try {

            ReferrerDetails response = referrerClient.getInstallReferrer();
            Log.e("referrer", "referrer  " + response.getInstallReferrer() + " play store params " + response.getGooglePlayInstantParam());
            String referrerUrl = response.getInstallReferrer();
            // A null or empty referrer starts no tracking request, so Prefs.setInstallReferrerSet
            // is not called on this path.
            if (referrerUrl != null) {
                if (!TextUtils.isEmpty(referrerUrl))
                    new AppUtils.InstallTrackingTask(context).execute(referrerUrl);
            }
        } catch (RemoteException e) {
            e.printStackTrace();

        } finally {
            referrerClient.endConnection();
        }

    }


    /**
     * Matches densityDpi exactly against the named buckets, so an in-between value such as 420 dpi
     * returns "Unknown".
     */
    public static String getDensityName(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "LDPI";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "MDPI";
            case DisplayMetrics.DENSITY_TV:
                return "TV";
            case DisplayMetrics.DENSITY_HIGH:
                return "HDPI";
            case DisplayMetrics.DENSITY_XHIGH:
                return "XHDPI";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "XXHDPI";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "XXXHDPI";
            default:
                return "Unknown";
        }
    }


    /**
     * Posts an ongoing notification that stays after being tapped, with Allow and Deny actions
     * that broadcast to NotificationReceiver; on Android 8.0 and later it appears only if the
     * "my_channel_01" channel has been created.
     */
    public static void showAccessibilityNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        Intent intentAction = new Intent();
        intentAction.setAction(Constants.actionAllow);
        intentAction.setClass(context, NotificationReceiver.class);
        // Both broadcasts use request code 0 but different actions, so the system keeps them as
        // two separate PendingIntents.
        PendingIntent allowPendingIntent = PendingIntent.getBroadcast(context, 0, intentAction,
                PendingIntent.FLAG_MUTABLE
        );



        Intent intentDeny = new Intent();
        intentDeny.setAction(Constants.actionDeny);
        intentDeny.setClass(context, NotificationReceiver.class);
        PendingIntent deniedPendingIntent = PendingIntent.getBroadcast(context, 0, intentDeny,
                PendingIntent.FLAG_MUTABLE
        );

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,
                        "my_channel_01")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Accessibility servie is off!")
                        .setContentText(context.getResources().getString(R.string.accessibility_service_des))
                        .addAction(android.R.drawable.ic_menu_always_landscape_portrait, ""+context.getResources().getString(R.string.allow), allowPendingIntent)
                        .addAction(android.R.drawable.ic_menu_close_clear_cancel, ""+context.getResources().getString(R.string.deny), deniedPendingIntent)
                        .setChannelId("my_channel_01")
                        .setAutoCancel(false)
                        .setOngoing(true);

        // Uses the fixed integer android.R.attr.id as the notification id, which
        // cancelNotification must pass too to remove this notification.
        notificationManager.notify(android.R.attr.id, builder.build());

    }

    /**
     * Cancels by the same fixed id that showAccessibilityNotification posts with.
     */
    public static void cancelNotification(Context context) {
        NotificationManagerCompat.from(context.getApplicationContext()).cancel(android.R.attr.id);
    }

    /**
     * Opens the accessibility settings as a fresh task and, unless dontShowOverlay is set, opens
     * the ShowViewTransparent activity 700 ms later on top of it; it also sets a static flag on
     * the accessibility service handler.
     */
    public static void openAccessibilitySettings(final Context context, boolean dontShowOverlay) {
        if (!dontShowOverlay) {
            // new Handler() binds to the calling thread's looper, so this method must be called
            // from a thread that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(new Intent(context, ShowViewTransparent.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }, 700);
        }
        // CLEAR_TASK with NEW_TASK starts the settings screen in a fresh task, and
        // EXCLUDE_FROM_RECENTS keeps that task out of the recent apps list.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Set after the launch call; the handler class reads this flag, and its name indicates it
        // controls returning home once the service connects.
        WhatsBAccessibilityServiceHandler1.openHomeOnConnect = true;
    }

}
