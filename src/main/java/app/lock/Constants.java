/*
 * Process-wide static values: mutable flags shared between the ad code and the lock logic, plus
 * fixed strings used as preference keys and status labels. Nothing here is synchronized or
 * persisted, so each flag returns to its initializer when the process restarts.
 */
package app.lock;

public class Constants {
    public static boolean adReadyFlag = false;
    public static int accessCount = 0;
    /**
     * VirusNagDialog.AppLockTracker starts its showStatus at statusUpcoming.
     */
    public static String statusUpcoming = "UpComing";
    public static String statusShowing = "Showing";
    public static String statusShown = "Shown";

    /**
     * Set when a full-screen ad is dismissed, by the callback that AdsHelper.loadInterstitialAd
     * attaches.
     */
    public static boolean shouldRelock = false;
    public static boolean interstitialShown = false;
    /**
     * Cleared by AdsHelper.showInterstitialAd right after an ad is shown.
     */
    public static boolean skipNextLock = false;

    public static boolean interstitialLoaded = false;
    /**
     * Gates the diagnostic toasts and log lines in AdsHelper.
     */
    public static boolean debugMode = false;


    public static String privacyPolicyUrl="https://www.vendor.example/privacy-policy";

    public static String emailApiUrl = "https://nl.vendor.example/sendy/api_to_send_lockforwhatsBapp.php?email=";

    /**
     * Feedback forms are POSTed here (tasks.FeedbackTask); a reply with "success" means accepted.
     */
    public static String feedbackApiUrl = "https://nl.vendor.example/sendy/api_feedback_lockforwhatsBapp.php";

    public static String passwordSetKey = "isPasswordSet";

    public static String lockTimeKey = "LockTime";

    public static String lastAccessPackageKey = "LastAccessPackage";
    public static String lastAccessClassKey = "LastAccessClass";
    public static String secondLastAccessPackageKey = "SecondLastAccessPackage";

    public static String chatAccessKey = "ischatAccess";
    public static String whatsAppPackage = "com.whatsapp.w4b";

    public static String chatLockedKey = "isChatLocked";
    public static String lockedPackageKey = "LockedPackageName";
    public static String actionAllow = "Action_Allow";
    public static String actionDeny = "Action_Deny";
    public static String rateAppIntervalKey = "setRateAppMiliSec";
    public static String sysAppIntervalKey = "SysAppTimeInterval";
    public static String lastTextKey = "LastText";
    public static String firstRunKey = "isFirst";
    public static String appVersionKey = "AppVersion";
    public static String installReferrerKey = "InstallReferrer";
    public static String lastLockedTimeKey = "LastLockedTime";
    /**
     * Prefs reads and writes both its accessibility-button flag and its accessibility-overlay flag
     * under this one key.
     */
    public static String accessibilityOffKey = "AccessbilitybuttonOff";
    public static int reminderRequestCode = 785;
    public static String versionCodeKey ="VersionCode";
    public static String showNagKey ="ShowNag";


    /**
     * Unlike the other keys, this one lives in UILApplication's settings store rather than in its
     * preferences.
     */
    public static String appLockKey = "app_lock";
    public static boolean lockEnabled = true;
}
