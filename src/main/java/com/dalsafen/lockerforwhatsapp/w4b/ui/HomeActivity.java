/*
 * Runs the app's main screen: a navigation drawer whose items either swap a fragment into
 * content_frame or start an outside action, plus a bottom banner with a fallback promotion card. A
 * drawer pick goes through selectDrawerItem, which posts a NavigationTask on the shared handler
 * 300 ms later; that task commits fragments through showFragment, which posts the transaction once
 * more. onResume checks the accessibility service first and stops there if it is off. Otherwise it
 * shows at most one of the auto-start prompt, the rate dialog or the whitelist step, and only when
 * none applies does it run the nag check and re-select the current drawer item. Pending handler
 * tasks, the back-press arm flag and the single permissionDialog are shared state, cleared in
 * onStop, onDestroy and onPause. A background VersionCheckTask compares the store's listed version
 * with the installed one and may show an update dialog.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lock.AdsHelper;
import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.LockAction;
import app.lock.Prefs;
import app.lock.VirusNagDialog;

import app.reminder.AppRotationHelper;

import listener.DrawerItemListener;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.receiver.WaterReminderReceiver;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;

import org.jsoup.Jsoup;

import lal.adhish.gifprogressbar.GifView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import callback.RateCallback;

import androidx.core.content.ContextCompat;

import adapter.DrawerAdapter;

public class HomeActivity extends BaseActivity {
    /**
     * Static flag set to true each time this screen hands off to a settings page, the share sheet
     * or the change-password screen, and by the rate callback before it re-runs onResume.
     */
    public static boolean sSkipResumeCheck;
    /**
     * Created with the activity on the main thread, so the navigation and back-press tasks posted
     * here run on the UI thread and can be removed by reference in cancelPendingTasks.
     */
    public Handler handler = new Handler();
    /**
     * Drawer index of the screen last chosen by NavigationTask; only the fragment items 0, 1, 2
     * and 6 update it, onBackPressed resets it to 0, and onResume feeds it back into navigation.
     */
    public int selectedPosition = 0;
    public ListView drawerList;
    /**
     * Drawer labels loaded in onCreate; NavigationTask uses them as the toolbar title for every
     * position except 0.
     */
    public String[] drawerNames;
    public ActionBarDrawerToggle drawerToggle;
    public String title = "";
    public Toolbar toolbar;
    public View adCustomView;
    public ImageView appIcon;
    public TextView titleView;
    public TextView descView;
    public TextView limitedPeriodView;
    public VirusNagDialog nagDialog;
    /**
     * App currently promoted in the fallback card; the install button opens its store page only
     * while this is non-null.
     */
    public VirusNagDialog.NagSlide adData;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * The one permission prompt on screen; both dialog builders return early while it is showing,
     * and onPause dismisses it.
     */
    public AlertDialog permissionDialog;
    public LinearLayout linearLayout;
    public DrawerLayout drawerLayout;
    public Dialog progressDialog;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwarded so the toggle re-syncs its drawer indicator with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);

    }


    /**
     * @see android.app.Activity#onPostCreate(Bundle)
     */
    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after any saved state is restored, so the indicator matches whether the drawer came
        // back open or closed.
        drawerToggle.syncState();
    }

    /*
        show the Fragment in the content frame
     */
    public void showFragment(final Fragment fragment, final boolean addInBackStack) {


        // A fresh handler on the main looper defers the commit until the current callback returns.
        android.os.Handler mHandler = new android.os.Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace removes whatever sits in content_frame, so after the commit the frame
                // holds just this fragment.
                transaction.replace(R.id.content_frame, fragment);
                if (addInBackStack) {
                    // Entries stay unnamed; onBackPressed reads only the entry count, which each
                    // call with true raises by one.
                    transaction.addToBackStack(null);

                }
                // commit only schedules the transaction; it runs on a later main-thread pass, not
                // inside this runnable.
                transaction.commit();
            }
        });


    }


    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // Portrait is forced on every API level except 26, where the orientation declared for the
        // activity is left as it is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Analytics sits in its own try so a failure to log the event does not skip the screen
        // setup below.
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.this);
            Bundle tracking = new Bundle();
            tracking.putString(FirebaseAnalytics.Param.ITEM_ID, "LFWB");
            tracking.putString(FirebaseAnalytics.Param.ITEM_NAME, "trackingLFWB");
            tracking.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, tracking);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception in this setup is logged and swallowed, so the activity still opens but
        // every field assigned after the failing step stays null.
        try {
            AppUtils.writeLog("homeactivity onCreate called ");

            final Window window = getWindow();
            // Drawing the system bar background and clearing translucency are both needed for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));


            progressDialog = new Dialog(this, R.style.DialogTheme);
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // These calls show the home button that drawerToggle later turns into the drawer
            // indicator; onOptionsItemSelected handles its clicks.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            drawerList = findViewById(R.id.listView_drawer_item);
            linearLayout = findViewById(R.id.linearLayout);
            drawerNames = getResources().getStringArray(R.array.name_array);
            // Icon array handed to the adapter alongside the names; a row click comes back through
            // selectDrawerItem with that row's position.
            final TypedArray drawerIcons = getResources().obtainTypedArray(R.array.icon_array);
            drawerLayout = findViewById(R.id.drawer_layout);
            appIcon = findViewById(R.id.app_icon);
            descView = findViewById(R.id.desc);
            limitedPeriodView = findViewById(R.id.tv_limited_period);
            titleView = findViewById(R.id.title);
            drawerList.setAdapter(new DrawerAdapter(this, drawerNames, drawerIcons, new DrawerItemListener() {
                @Override
                public void onItemClick(int position) {
                    selectDrawerItem(position);
                }
            }));
            // Starts the store version check on a background thread; its result arrives in
            // onPostExecute and may show an update dialog.
            new VersionCheckTask().execute();

            // The home item is only posted here, 300 ms ahead, so nagDialog and drawerToggle,
            // assigned on the next lines, already exist when NavigationTask runs.
            selectDrawerItem(0);
            nagDialog = new VirusNagDialog(this);
            // The toggle ties the toolbar's home icon to the drawer; registering it as the drawer
            // listener keeps the icon in step as the drawer slides.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open_content_desc,
                    R.string.drawer_close_content_desc);
            drawerLayout.setDrawerListener(drawerToggle);

            adCustomView = findViewById(R.id.adCustomView);
            findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // adData is filled by loadAd, so before the first resume, or when no app was
                    // picked, the button does nothing.
                    if (adData != null) AppRotationHelper.openPlayStore(HomeActivity.this, adData.getPackageId(), true);
                }
            });
        } catch (final Exception e) {
            AppUtils.writeLog("Exception homeactivity onCreate - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Turns the accept button to the accept shape while the checkbox is ticked and to the grey
     * shape otherwise; only the checkbox state is read.
     */
    private void updateAcceptButton(CheckBox checkbox, TextView textViewAccept, CompoundButton compoundButton, boolean isChecked) {
        if (checkbox.isChecked()) {
        }

        textViewAccept.setBackground(ContextCompat.getDrawable(this, checkbox.isChecked() ?
                R.drawable.buttonshape_accept :
                R.drawable.buttonshape_accept_grey));
    }

    /**
     * Type 1 (accessibility) needs the consent checkbox ticked, type 2 opens the overlay page for
     * this package with request code 1010, and any other value opens the auto-start settings.
     */
    private void onPermissionAccept(int type, CheckBox checkbox, View v) {
        if (type == 1) {
            if (checkbox.isChecked()) {
                if (permissionDialog != null)
                    permissionDialog.dismiss();
                sSkipResumeCheck = true;
                AppUtils.openAccessibilitySettings(HomeActivity.this, false);
            } else {
                Toast.makeText(this, "Please Tap to accept Accessibility Permission", Toast.LENGTH_SHORT).show();
            }
        } else if (type == 2) {

            if (permissionDialog != null)
                permissionDialog.dismiss();
            sSkipResumeCheck = true;
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK), 1010);
        } else {
            if (permissionDialog != null)
                permissionDialog.dismiss();
            sSkipResumeCheck = true;
            // Clearing the first-run flag keeps onResume from showing the auto-start prompt again,
            // since that prompt needs Prefs.isFirstRun().
            Prefs.setFirstRun(false);
            AppUtils.openAutoStartSettings(HomeActivity.this);
        }
    }

    /**
     * Only dismisses; onResume shows the accessibility prompt again on a later resume if the
     * service is still off or not running.
     */
    private void onPermissionCancel(View v) {
        if (permissionDialog != null)
            permissionDialog.dismiss();
    }


    public void showAccessibilityDialog(int type) {


        // Returns early while any permission dialog is up, so repeated resumes never stack a
        // second one.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View accessibilityDialog = LayoutInflater.from(this).inflate(
                R.layout.accessibility_permission_dialog, null);
        builder.setView(accessibilityDialog);
        // Not cancelable, so the dialog closes only through its accept or cancel button, or when
        // onPause dismisses it.
        builder.setCancelable(false);
        FrameLayout frameLayoutAD = accessibilityDialog.findViewById(R.id.id_FrameLayout_adp);
        CheckBox checkbox = accessibilityDialog.findViewById(R.id.checkbox);
        TextView textViewAccept = accessibilityDialog.findViewById(R.id.txtOk);
        TextView textViewCancel = accessibilityDialog.findViewById(R.id.txtCancel);
        // Each tick change recolours the accept button through updateAcceptButton.
        checkbox.setOnCheckedChangeListener((compoundButton, b) -> {
            updateAcceptButton(checkbox, textViewAccept, compoundButton, b);
        });
        // Only type 1 shows the consent checkbox and sets the starting button colour from its
        // current state; other types keep the layout's own visibility and colour.
        if (type == 1) {
            textViewAccept.setBackground(ContextCompat.getDrawable(this, checkbox.isChecked() ?
                    R.drawable.buttonshape_accept :
                    R.drawable.buttonshape_accept_grey));
            checkbox.setVisibility(View.VISIBLE);

        }
        // Both listeners capture type and checkbox, so one layout serves every type.
        textViewAccept.setOnClickListener(v -> {
            onPermissionAccept(type, checkbox, v);
        });
        textViewCancel.setOnClickListener(v -> {
            onPermissionCancel(v);
        });
        // Storing the new dialog lets the guard above, onPause and the button handlers reach it.
        permissionDialog = builder.create();
        permissionDialog.show();

    }


    public void showPermissionDialog(int type) {


        // Same guard as showAccessibilityDialog; the two methods share permissionDialog, so only
        // one prompt of either kind is up at a time.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name));
        // The positive label is R.string.enable for every type; only the message differs.
        String msg = getResources().getString(R.string.enable);
        // Messages are HTML resources rendered by Html.fromHtml; every type other than 1 and 2
        // gets the auto-start text.
        if (type == 1)
            builder.setMessage(Html.fromHtml(getResources().getString(R.string.accessibility_service_des)));
        else if (type == 2) {
            builder.setMessage(Html.fromHtml(getResources().getString(R.string.overlay_permission_msg)));
        } else
            builder.setMessage(Html.fromHtml(getResources().getString(R.string.auto_start_permission)));

        // There is no negative button and the dialog is not cancelable, so this button or onPause
        // is the only way out.
        builder.setPositiveButton(msg,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The field holds the dialog built below, because a new one is never
                        // created while the old one shows.
                        permissionDialog.dismiss();
                        if (type == 1) {
                            sSkipResumeCheck = true;
                            AppUtils.openAccessibilitySettings(HomeActivity.this, false);
                        } else {
                            sSkipResumeCheck = true;
                            if (type == 2) {
                                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK), 1010);
                            } else {
                                Prefs.setFirstRun(false);
                                AppUtils.openAutoStartSettings(HomeActivity.this);

                            }
                        }

                    }
                });

        permissionDialog = builder.create();

        permissionDialog.show();
    }

    /**
     * Hides the card and picks a fallback app first, then loads a banner only when locking is
     * enabled and Play Services are present; otherwise the banner view is left untouched.
     */
    public final void loadAd() {
        try {
            adCustomView.setVisibility(View.GONE);
            // Wrapped so an exception from pickApp leaves adData as it was and the method carries
            // on to the checks below.
            adData = AppRotationHelper.pickApp(this);
        } catch (Exception e) {
            AppUtils.writeLog("load ad exception " + e.getMessage());
            e.printStackTrace();

        }
        if (!Constants.lockEnabled) {
            return;
        }

        if (!AppUtils.checkPlayServices(HomeActivity.this)) {
            return;
        }

        final AdView adView = findViewById(R.id.banner_bottom);
        // Each call sends a new request to the same banner view and installs a new listener on it.
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                if (Constants.debugMode)
                    Toast.makeText(HomeActivity.this, "onAdClosed", Toast.LENGTH_SHORT).show();
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (Constants.debugMode)
                    Toast.makeText(HomeActivity.this, "onAdFailedToLoad", Toast.LENGTH_SHORT).show();
                // On failure the banner hides and the card takes its place, filled from a freshly
                // picked app; when none is returned the card is hidden again, so neither shows.
                adView.setVisibility(View.GONE);
                adCustomView.setVisibility(View.VISIBLE);
                adData = AppRotationHelper.pickApp(HomeActivity.this);

                if (adData != null) {
                    titleView.setText(adData.getName());
                    descView.setText(adData.getDescription());
                    // Only this one package id shows the limited-period label; every other app
                    // hides it, so a reused card never keeps the label from a previous pick.
                    if (adData.getPackageId().equalsIgnoreCase("com.example.photosrecovery")) {
                        limitedPeriodView.setVisibility(View.VISIBLE);
                    } else limitedPeriodView.setVisibility(View.GONE);
                    appIcon.setImageResource(adData.getIconRes());
                    adCustomView.setVisibility(View.VISIBLE);

                } else adCustomView.setVisibility(View.GONE);


            }

            @Override
            public void onAdLoaded() {
                if (Constants.debugMode)
                    Toast.makeText(HomeActivity.this, "onAdLoaded", Toast.LENGTH_SHORT).show();
                // A loaded banner and the card are mutually exclusive: showing one hides the
                // other.
                adView.setVisibility(View.VISIBLE);
                adCustomView.setVisibility(View.GONE);
            }


            @Override
            public void onAdOpened() {

                super.onAdOpened();
            }
        });
    }

    /**
     * Each task is removed and then nulled, so calling this again from onDestroy after onStop does
     * nothing. A back press armed before is disarmed with its reset task.
     */
    public final void cancelPendingTasks() {
        if (backPressTask != null) {
            handler.removeCallbacks(backPressTask);
            backPressTask = null;
            backPressArmed = false;
        }
        if (navigationTask != null) {
            handler.removeCallbacks(navigationTask);
            navigationTask = null;
        }
    }

    /**
     * Swaps fragments in the main content view
     */
    public void selectDrawerItem(int position) {
        try {
            // The drawer starts closing at once while the screen change waits 300 ms; an exception
            // from closing is only printed.
            drawerLayout.closeDrawer(Gravity.LEFT);


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The keyboard is hidden on every selection, even when the item re-selects the screen
        // already shown.
        AppUtils.hideKeyboard(HomeActivity.this);

        // Create a new task and post it with a delay; a task still pending is dropped, so two quick
        // calls (onCreate and onResume) cannot both find the frame empty and stack two fragments.
        handler.removeCallbacks(navigationTask);
        // The position is captured in the task and read only when it runs.
        navigationTask = new NavigationTask(position);
        handler.postDelayed(navigationTask, 300);
    }

    /**
     * Shows whitelist instructions with an animated image; the image and text depend on the device
     * maker and the text size on the screen density bucket.
     */
    public final void showWhitelistSteps() {
        View whitelistStepsLayout = getLayoutInflater().inflate(R.layout.steps_lock_accessbility_layout, null);
        // The dialog is shown before its views are looked up; they belong to the inflated layout,
        // so the lookups work either way.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(whitelistStepsLayout);
        dialog.setCancelable(false);
        dialog.show();
        TextView give_permission = whitelistStepsLayout.findViewById(R.id.give_permission);
        TextView tv_message = whitelistStepsLayout.findViewById(R.id.tv_message);
        TextView cancel = whitelistStepsLayout.findViewById(R.id.cancel);
        GifView imgGifImage = whitelistStepsLayout.findViewById(R.id.img_gif_image);

        // One manufacturer gets the whitelist image and text; every other device gets the lock
        // instructions.
        if ("GIONEE".equalsIgnoreCase(Build.MANUFACTURER)) {
            imgGifImage.setImageResource(R.drawable.accessibility_whitelist);
            tv_message.setText(getResources().getString(R.string.whitelist_app));
        } else {
            imgGifImage.setImageResource(R.drawable.accessibility_lock);
            tv_message.setText(getResources().getString(R.string.lock_app));
        }

        // The buckets map to pixel sizes 20, 25, 35, 46 and 55, converted to sp; any other bucket
        // keeps the size from the layout.
        if (AppUtils.getDensityName(this).equalsIgnoreCase("MDPI")) {
            tv_message.setTextSize(AppUtils.pixelsToSp(this, 20));
        } else if (AppUtils.getDensityName(this).equalsIgnoreCase("HDPI")) {
            tv_message.setTextSize(AppUtils.pixelsToSp(this, 25));
        } else if (AppUtils.getDensityName(this).equalsIgnoreCase("XHDPI")) {
            tv_message.setTextSize(AppUtils.pixelsToSp(this, 35));
        } else if (AppUtils.getDensityName(this).equalsIgnoreCase("XXHDPI")) {
            tv_message.setTextSize(AppUtils.pixelsToSp(this, 46));
        } else if (AppUtils.getDensityName(this).equalsIgnoreCase("XXXHDPI")) {
            tv_message.setTextSize(AppUtils.pixelsToSp(this, 55));
        }

        give_permission.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"InlinedApi", "NewApi"})
            @Override
            public void onClick(View v) {
                boolean isGioneeDevice = "GIONEE".equalsIgnoreCase(Build.MANUFACTURER);
                // The overlay-off preference is set on every tap, before the branch, on any
                // device.
                Prefs.setAccessibilityOverlayOff(true);
                if (isGioneeDevice) {
                    dialog.dismiss();
                    try {
                        final Intent intent = new Intent();
                        // The vendor whitelist screen is opened by explicit package and class
                        // name; if that activity cannot start, the exception is caught and nothing
                        // else opens.
                        intent.setClassName("com.gionee.softmanager", "com.gionee.softmanager.oneclean.WhiteListMrgActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HomeActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    // On other devices the button only closes the dialog.
                    dialog.dismiss();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * handle the going to back
     */
    @Override
    public void onBackPressed() {
        // An open drawer absorbs the press: it closes and nothing else happens.
        try {

            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                return;
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

        // get a reference to the fragment manager
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // get the count of the fragment back stack
        final int count = fragmentManager.getBackStackEntryCount();
        // super.onBackPressed is never called, so the default handling never pops a single entry;
        // the branches below decide everything.
        Log.e("count", "count " + count);

        // Exactly one entry means the first pushed screen is on top; exiting then takes two
        // presses within 2500 ms.
        if (count == 1) {
            if (backPressArmed) {
                AppUtils.writeLog("HomeActivity back press back is enabled ");
                // The user hit back already, we can exit now
                finish();
            } else {
                AppUtils.writeLog("HomeActivity back press back not enabled ");
                // The code below sets the backPressArmed flag and reverts it after 2.5 seconds
                backPressArmed = true;
                Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
                // A second press before this task runs finds backPressArmed true and finishes; the
                // task is kept so cancelPendingTasks can remove it and disarm.
                backPressTask = new BackPressResetTask();
                handler.postDelayed(backPressTask, 2500);
            }
        } else {
            // Pop all fragments off the back stack
            for (int i = count; i > 0; i--) {
                // With 0 or 2 and more entries every entry is popped and a new home screen pushed.
                // Example: count 3 queues three pops, then HomeFragment commits with one entry,
                // leaving count 1, so the next press arms the exit.
                fragmentManager.popBackStack();
            }
            selectedPosition = 0;
            final HomeFragment fragment = new HomeFragment();
            showFragment(fragment, true);
        }

    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the home button is handled here; it toggles the drawer and the click is consumed by
        // returning true, even if toggling throws.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        try {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * @see android.app.Activity#setTitle(CharSequence)
     */
    @Override
    public void setTitle(final CharSequence title) {
        // title must be non-null; it is stored as a String and also sent to the action bar.
        this.title = title.toString();
        Log.w("title", "title  m," + title);
        getSupportActionBar().setTitle(title);

    }


    @Override
    public void onPause() {
        super.onPause();
        // The dialog does not outlive the visible screen; onResume builds it again if its
        // condition still holds.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AppUtils.writeLog("OnResume_called->HomeActivity");
            // Registers this activity with the application on every resume.
            UILApplication.getInstance().registerActivity(this);
            if (Constants.debugMode)
                Log.e("show_ad_after", Constants.skipNextLock + " --- " + Constants.interstitialLoaded);
            // An interstitial is shown only when one is loaded and the skip flag is set; both are
            // static values held in Constants.
            if (Constants.interstitialLoaded && Constants.skipNextLock)
                AdsHelper.showInterstitialAd(this, true);
            // loadAd gets its own try so an ad failure does not skip the permission checks below.
            try {
                loadAd();

            } catch (Exception e) {
                AppUtils.writeLog("onResume loadad exception " + e.getMessage());
                e.printStackTrace();
            }

            AppUtils.writeLog("Checking Permission");
            // The accessibility service must be both enabled in settings and actually running;
            // failing either shows the prompt and ends this resume before any other dialog or
            // navigation.
            if (!(WhatsBAccessibilityServiceHandler1.isAccessibilityEnabled(this) && new WaterReminderReceiver().isServiceRunning(WhatsBAccessibilityServiceHandler1.class, this))) {
                showAccessibilityDialog(1);
                return;
            }

            //  check auto start permission
            if (Prefs.isFirstRun() && AppUtils.isCustomRomDevice()) {
                // The auto-start prompt returns on each resume, on devices AppUtils counts as
                // custom ROMs, until accepting it clears the first-run flag.
                showPermissionDialog(3);
            }else {
                // showRateDialog reports whether a dialog was shown; when it was, the empty body
                // ends this resume there.
                if(UILApplication.getInstance().rateDialogPending && AppUtils.showRateDialog(this, true, new RateCallback() {
                    @Override
                    public void onDismissed() {
                        // On dismissal the home screen, if it is what content_frame shows,
                        // refreshes its lock state.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                        if (fragment instanceof HomeFragment) {
                            ((HomeFragment) fragment).updateLockState();
                        }

                    }

                    @Override
                    public void onAccepted() {
                        sSkipResumeCheck = true;
                        // Accepting runs the whole resume sequence again directly, without a lifecycle
                        // change.
                        onResume();

                    }
                })) {

                }else if (!Prefs.isWhitelistDone() && Prefs.isWhitelistNeeded()) {
                    // Whitelisting runs once: the done flag is set right after, whether or not a
                    // dialog appeared, and false suppresses the already-whitelisted message.
                    checkBatteryOptimisation(false);
                    Prefs.setWhitelistDone(true);
                }else{

                    // false is the automatic check; drawer item 7 passes true to force the dialog.
                    nagDialog.checkAndShow(false);
                    // Re-posting the current position keeps a screen already shown; it only checks
                    // the item and closes the drawer.
                    selectDrawerItem(selectedPosition);
                }
            }


        } catch (Exception e) {
            AppUtils.writeLog("Exception homeactivity onresume - " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A home key that reaches the activity sends the whole task to the background instead of
        // finishing it, and is consumed.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A drawer pick or exit arm made just before stopping is dropped here; onResume may
        // re-select selectedPosition later.
        cancelPendingTasks();
    }


    /**
     * Called when the activity is being destroyed to ensure handlers are cleaned up
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPendingTasks();
    }

    /**
     * Shared by onBackPressed, BackPressResetTask and cancelPendingTasks; backPressArmed is true
     * only during the 2500 ms exit window.
     */
    public BackPressResetTask backPressTask;
    public boolean backPressArmed;
    /**
     * The one navigation waiting on handler, if any; replaced by each selectDrawerItem call and
     * nulled by cancelPendingTasks.
     */
    public NavigationTask navigationTask;

    /**
     * Maps a drawer position to an action on the main thread: fragment items swap the content
     * frame, the rest start an action and return before the highlight and title update.
     */
    public class NavigationTask implements Runnable {
        public int position;

        public NavigationTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            Fragment fragment;
            // The fragment content_frame shows now; while an earlier showFragment commit is still
            // posted this can be the previous one.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            switch (position) {
                case 0:
                    selectedPosition = 0;
                    // A second home fragment is never stacked on top of an existing one, nor on the
                    // chat lock/unlock screen opened from it.
                    if (!(shown instanceof HomeFragment || shown instanceof ChatLockUnlockFragment)) {
                        fragment = new HomeFragment();
                        showFragment(fragment, true);
                    } else {
                        // When home or chat lock is already shown this only marks the item and
                        // closes the drawer; the break then also sets the app-name title.
                        drawerList.setItemChecked(position, true);

                        try {
                            drawerLayout.closeDrawer(Gravity.LEFT);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    // A new fragment is built each time but committed only when a different type
                    // is on screen, so re-selecting keeps the current instance and the back stack
                    // count.
                    selectedPosition = 1;
                    fragment = new SettingFragment();
                    if (!(shown instanceof SettingFragment)) showFragment(fragment, true);
                    break;
                case 2:
                    selectedPosition = 2;
                    fragment = new AboutFrament();
                    if (!(shown instanceof AboutFrament)) showFragment(fragment, true);
                    break;
                // Items 4, 5, 7, 8, 9 and 10 change neither selectedPosition, highlight nor title,
                // so the screen shown before stays selected.
                case 4:
                    sSkipResumeCheck = true;
                    AppUtils.shareApp(HomeActivity.this);
                    return;
                case 5:
                    AppUtils.openUrl(HomeActivity.this, "http://play.google.com/store/apps/details?id=" + getPackageName());
                    return;
                case 6:
                    selectedPosition = 6;
                    fragment = new Feedback();
                    if (!(shown instanceof Feedback)) showFragment(fragment, true);
                    break;
                case 7:
                    // With no promotion slides left a message is shown; otherwise the nag dialog
                    // is forced with true.
                    if (!nagDialog.hasNagSlides()) {

                        AppUtils.showMessageDialog(HomeActivity.this, getString(R.string.installed_all_apps_msg));
                    } else {
                        nagDialog.checkAndShow(true);
                    }
                    return;
                case 8:
                    sSkipResumeCheck = true;
                    Intent intent = new Intent(HomeActivity.this, PasscodeLockActivityWithBiomatric.class);
                    // Stores a lock time 2000 ms from now before opening the password screen in
                    // change-password mode.
                    Prefs.setLockTime(System.currentTimeMillis() + 2000L);
                    intent.putExtra("type", 2);
                    intent.putExtra("lock_type", LockAction.CHANGE_PASSWORD);
                    // setFlags replaces any earlier flags, leaving only exclude-from-recents on
                    // this intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("isClearStorage", false);
                    intent.putExtra("isFromHomeSideMemuBar", true);
                    intent.putExtra("flag", true);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    return;
                case 9:
                    AppUtils.openUrl(HomeActivity.this, Constants.privacyPolicyUrl);
                    return;
                case 10:
                    checkBatteryOptimisation(true);
                    return;

            }

            // Highlight the selected item and update the title
            drawerList.setItemChecked(position, true);

            // Reached by positions 0, 1, 2 and 6, and by any position without a case, such as 3.
            // Position 0 shows the app name; others use their label, so position 1 shows
            // drawerNames[1].
            setTitle((position == 0) ? getString(R.string.app_name) : drawerNames[position]);

        }
    }

    /**
     * BackPressResetTask is a Runnable that resets the back pressed button status
     */
    public class BackPressResetTask implements Runnable {

        @Override
        public void run() {
            // Only disarms; backPressTask still holds this instance until cancelPendingTasks or
            // the next arm replaces it.
            backPressArmed = false;
        }

    }

    /**
     * showAlready is true from drawer item 10 and false from onResume; it only decides whether an
     * already-exempt device gets a confirmation.
     */
    public final void checkBatteryOptimisation(boolean showAlready) {
        // Only one manufacturer uses the system battery-optimisation check; every other device
        // gets the whitelist steps dialog whatever showAlready is.
        if ("motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
            //battery optimisation
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // When the app is not exempt from optimisation a settings dialog opens; when it is, a
            // confirmation appears only if showAlready is true.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                AppUtils.showSettingsDialog(HomeActivity.this, getResources().getString(R.string.battery_optimisation));
            } else {
                if (showAlready) {
                    AppUtils.showMessageDialog(HomeActivity.this, getResources().getString(R.string.already_whitelisted));
                }
            }
        } else {
            HomeActivity.this.showWhitelistSteps();

        }

    }


    /**
     * Runs the store lookup off the main thread and the comparison back on it, holding a reference
     * to the outer activity while it works.
     */
    public class VersionCheckTask extends AsyncTask<Void, String, String> {

        public VersionCheckTask() {
        }

        @Override
        public String doInBackground(Void... params) {

            try {
                // The English store page for this package is fetched.
                String marketUrl = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";

                // Waits up to 30 seconds, then takes the text of the first element matching a
                // fixed CSS path; with no match first() returns null, the text call throws, and
                // the catch returns null.
                String newVersion = Jsoup.connect(marketUrl)
                        .timeout(30 * 1000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first().text();

                return newVersion;
            } catch (final Exception e) {
                e.printStackTrace();

            }
            // Null means no usable version; onPostExecute then does nothing.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skipped once the activity is finishing, so no dialog is attached to a closing
            // window.
            if (HomeActivity.this.isFinishing()) {
                return;
            }
            if (result != null && !result.isEmpty()) {
                PackageManager pm = getPackageManager();
                PackageInfo pInfo = null;
                try {
                    pInfo = pm.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Both versions are split on dots; each part is trimmed and parsed as an int
                // below.
                String[] currentVersion = pInfo.versionName.split("\\.");
                String[] newVersion = result.split("\\.");
                // The versions are compared part by part as numbers, a missing part counting as 0,
                // so "2.1.10" is newer than "2.1.9" and older than "2.2"; only a newer store
                // version shows the update dialog. A text that is no version shows none.
                try {
                    int diff = 0;
                    // The loop stops at the first unequal part. Example: installed 2.1.0 and store
                    // 2.1 compare 2 with 2, 1 with 1, then 0 with the missing part counted as 0,
                    // so diff stays 0 and no dialog shows.
                    for (int i = 0; diff == 0 && i < Math.max(currentVersion.length, newVersion.length); i++) {
                        diff = Integer.compare(i < newVersion.length ? Integer.parseInt(newVersion[i].trim()) : 0, i < currentVersion.length ? Integer.parseInt(currentVersion[i].trim()) : 0);
                    }
                    if (diff > 0) {
                        showUpdateDialog();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Not cancelable, so one of the two buttons must be tapped; only the positive one leaves the
     * app.
     */
    public void showUpdateDialog() {
        // Guards direct callers too; no dialog is built for a finishing activity.
        if (this.isFinishing()) {
            return;
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);

        builder.setTitle(getString(R.string.youAreNotUpdatedTitle));
        String updateMessage = getString(R.string.youAreNotUpdatedMessage);

        builder.setMessage(updateMessage);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update_version,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {

                        // The market scheme hands the link to an installed store app; the dialog
                        // closes after the intent is sent.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                        dialog.cancel();

                    }
                });

        builder.setNegativeButton(R.string.not_now,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

}
