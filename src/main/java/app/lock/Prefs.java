/*
 * Static accessors over two SharedPreferences stores obtained from the UILApplication singleton:
 * getPreferences() holds nearly every value, while getSettings() holds only the app-lock switch
 * and the fingerprint flag. Every setter opens an editor, writes one key and calls apply(). That
 * updates the in-memory values at once and writes to disk in the background, so a getter called
 * right afterwards already sees the new value. Getters fall back to fixed defaults when a key is
 * absent. Every call goes through UILApplication.getInstance(), so none of these methods can run
 * before that returns an instance.
 */
package app.lock;

import android.os.Build;

import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

public class Prefs {
    public static void setFirstRun(boolean value) {
        UILApplication.getInstance().getPreferences().edit().putBoolean(Constants.firstRunKey, value).apply();
    }

    public static void setChatAccess(boolean value) {
        UILApplication.getInstance().getPreferences().edit().putBoolean(Constants.chatAccessKey, value).apply();
    }

    public static void setLastAccessClass(String value) {
        UILApplication.getInstance().getPreferences().edit().putString(Constants.lastAccessClassKey, value).apply();
    }

    public static void setLastAccessPackage(String value) {
        UILApplication.getInstance().getPreferences().edit().putString(Constants.lastAccessPackageKey, value).apply();
    }

    public static void setLastLockedTime(long value) {
        UILApplication.getInstance().getPreferences().edit().putLong(Constants.lastLockedTimeKey, value).apply();
    }

    public static void setLastText(String value) {
        UILApplication.getInstance().getPreferences().edit().putString(Constants.lastTextKey, value).apply();
    }

    public static void setLockTime(long value) {
        UILApplication.getInstance().getPreferences().edit().putLong(Constants.lockTimeKey, value).apply();
    }

    public static void setLockedPackageName(String value) {
        UILApplication.getInstance().getPreferences().edit().putString(Constants.lockedPackageKey, value).apply();
    }

    /**
     * Writes only true, and nothing in this class clears the flag, so isPasswordSet stays true
     * once set.
     */
    public static void setPasswordSet() {
        UILApplication.getInstance().getPreferences().edit().putBoolean(Constants.passwordSetKey, true).apply();
    }

    public static void setRateAppMilliSec(long value) {
        UILApplication.getInstance().getPreferences().edit().putLong(Constants.rateAppIntervalKey, value).apply();
    }

    /**
     * The recovery email keys are inline literals rather than Constants entries, so the setter and
     * getter must keep matching spellings.
     */
    public static void setRecoveryEmail(String value) {
        UILApplication.getInstance().getPreferences().edit().putString("RecoveryEmail", value).apply();
    }

    public static void setSecondLastAccessPackage(String value) {
        UILApplication.getInstance().getPreferences().edit().putString(Constants.secondLastAccessPackageKey, value).apply();
    }

    public static void setShowNag(boolean value) {
        UILApplication.getInstance().getPreferences().edit().putBoolean(Constants.showNagKey, value).apply();
    }

    public static void setSysAppTimeInterval(long value) {
        UILApplication.getInstance().getPreferences().edit().putLong(Constants.sysAppIntervalKey, value).apply();
    }

    /**
     * The version code is kept as a String, and getVersionCode returns an empty string before the
     * first write.
     */
    public static void setVersionCode(String value) {
        UILApplication.getInstance().getPreferences().edit().putString(Constants.versionCodeKey, value).apply();
    }

    public static void setChatLocked(boolean value) {
        UILApplication.getInstance().getPreferences().edit().putBoolean(Constants.chatLockedKey, value).apply();
    }

    public static void setRecoveryEmailSkipped(boolean value) {
        UILApplication.getInstance().getPreferences().edit().putBoolean("RecoveryEmailSkipped", value).apply();
    }

    /**
     * String getters here return an empty string when the key is absent.
     */
    public static String getAppVersion() {
        return UILApplication.getInstance().getPreferences().getString(Constants.appVersionKey, "");
    }

    /**
     * Shares Constants.accessibilityOffKey with isAccessibilityOverlayOff, so both getters return
     * the same value.
     */
    public static boolean isAccessibilityButtonOff() {
        return UILApplication.getInstance().getPreferences().getBoolean(Constants.accessibilityOffKey, false);
    }

    public static boolean isAccessibilityOverlayOff() {
        return UILApplication.getInstance().getPreferences().getBoolean(Constants.accessibilityOffKey, false);
    }

    public static boolean hasInstallReferrer() {
        return UILApplication.getInstance().getPreferences().getBoolean(Constants.installReferrerKey, false);
    }

    public static boolean isChatAccess() {
        return UILApplication.getInstance().getPreferences().getBoolean(Constants.chatAccessKey, false);
    }

    /**
     * Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
     * stored.
     */
    public static boolean isFirstRun() {
        return UILApplication.getInstance().getPreferences().getBoolean(Constants.firstRunKey, true);
    }

    public static String getLastAccessPackage() {
        return UILApplication.getInstance().getPreferences().getString(Constants.lastAccessPackageKey, "");
    }

    /**
     * Returns 0 when no lock time has been stored yet.
     */
    public static long getLastLockedTime() {
        return UILApplication.getInstance().getPreferences().getLong(Constants.lastLockedTimeKey, 0);
    }

    public static String getLastText() {
        return UILApplication.getInstance().getPreferences().getString(Constants.lastTextKey, "");
    }

    /**
     * The default is evaluated on every call. Until a lock time is stored, each call returns the
     * current time, so two calls a second apart differ by about 1000.
     */
    public static long getLockTime() {
        return UILApplication.getInstance().getPreferences().getLong(Constants.lockTimeKey, System.currentTimeMillis());
    }

    public static String getLockedPackageName() {
        return UILApplication.getInstance().getPreferences().getString(Constants.lockedPackageKey, "");
    }

    /**
     * Like getSysAppTimeInterval, this returns 0 until a value is stored.
     */
    public static long getRateAppMilliSec() {
        return UILApplication.getInstance().getPreferences().getLong(Constants.rateAppIntervalKey, 0);
    }

    public static String getRecoveryEmail() {
        return UILApplication.getInstance().getPreferences().getString("RecoveryEmail", "");
    }

    public static boolean getShowNag() {
        return UILApplication.getInstance().getPreferences().getBoolean(Constants.showNagKey, false);
    }

    public static long getSysAppTimeInterval() {
        return UILApplication.getInstance().getPreferences().getLong(Constants.sysAppIntervalKey, 0);
    }

    public static String getVersionCode() {
        return UILApplication.getInstance().getPreferences().getString(Constants.versionCodeKey, "");
    }

    public static boolean isChatLocked() {
        return UILApplication.getInstance().getPreferences().getBoolean(Constants.chatLockedKey, false);
    }

    /**
     * Reads the settings store with a default of false, so the lock is off until
     * setAppLockEnabled(true) runs.
     */
    public static boolean isAppLockEnabled() {
        return UILApplication.getInstance().getSettings().getBoolean(Constants.appLockKey, false);
    }

    /**
     * Also read from the settings store under a literal key, defaulting to true when never set.
     */
    public static boolean isFingerprintAuthEnabled() {
        return UILApplication.getInstance().getSettings().getBoolean("fingure_auth", true);
    }

    public static boolean isPasswordSet() {
        return UILApplication.getInstance().getPreferences().getBoolean(Constants.passwordSetKey, false);
    }

    public static boolean isRecoveryEmailSkipped() {
        return UILApplication.getInstance().getPreferences().getBoolean("RecoveryEmailSkipped", false);
    }

    /**
     * Writes to getSettings(), the same store isAppLockEnabled reads, under
     * Constants.appLockKey.
     */
    public static void setAppLockEnabled(boolean value) {
        UILApplication.getInstance().getSettings().edit().putBoolean(Constants.appLockKey, value).apply();
    }

    public static void setAppVersion(String value) {
        UILApplication.getInstance().getPreferences().edit().putString(Constants.appVersionKey, value).apply();
    }

    public static void setAccessibilityButtonOff(boolean value) {
        UILApplication.getInstance().getPreferences().edit().putBoolean(Constants.accessibilityOffKey, value).apply();
    }

    /**
     * Writes the same key as setAccessibilityButtonOff, so whichever of the two runs last decides
     * what both getters return.
     */
    public static void setAccessibilityOverlayOff(boolean value) {
        UILApplication.getInstance().getPreferences().edit().putBoolean(Constants.accessibilityOffKey, value).apply();
    }

    public static void setInstallReferrerSet(boolean value) {
        UILApplication.getInstance().getPreferences().edit().putBoolean(Constants.installReferrerKey, value).apply();
    }

    /**
     * Only the makers that HomeActivity's whitelist help treats specially need it on resume.
     */
    public static boolean isWhitelistNeeded() {
        // Build.MANUFACTURER is compared with two maker names ignoring letter case, and no
        // preference is read.
        return "motorola".equalsIgnoreCase(Build.MANUFACTURER) || "GIONEE".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Set once the resume path has shown the whitelist help, so it is offered there only once.
     */
    public static boolean isWhitelistDone() {
        // Defaults to false, so the help counts as not yet shown until setWhitelistDone(true) is
        // stored.
        return UILApplication.getInstance().getPreferences().getBoolean("WhitelistDone", false);
    }

    public static void setWhitelistDone(boolean value) {
        UILApplication.getInstance().getPreferences().edit().putBoolean("WhitelistDone", value).apply();
    }
}
