/*
 * Shows a non-cancelable dialog that pages through NagSlide entries fetched from UILApplication,
 * with a row of dot indicators, a skip link and an action button that opens the store listing for
 * the slide on screen. checkAndShow decides whether to call showDialog, using shouldSuppress and
 * the ShowNag preference. showDialog clears ShowNag as soon as the dialog is shown; skip and back
 * leave it cleared, and only the action button sets it back to true. The fields nagSlides,
 * dotLayout, dialog and currentIndex are shared by showDialog, its listeners and updateDots, so
 * showDialog must set dotLayout before updateDots runs.
 */
package app.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.w4b.utils.HeightWrappingViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VirusNagDialog {
    public Activity activity;
    public AlertDialog dialog;
    public LinearLayout dotLayout;
    public List<NagSlide> nagSlides = new ArrayList<>();
    public int currentIndex = 0;

    /**
     * Serializable record of a package with an index, a timestamp, an installed flag and a show
     * status that starts at Constants.statusUpcoming; toString prints all five fields.
     */
    public static class AppLockTracker implements Serializable {
        public int index;
        public String packageName;
        public String showStatus = Constants.statusUpcoming;
        public long time;
        public boolean installed;

        public String getShowStatus() {
            return this.showStatus;
        }

        public long getTime() {
            return this.time;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setShowStatus(String showStatus) {
            this.showStatus = showStatus;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return "AppsLocksTracker{PackageName='" + this.packageName + "', time=" + this.time + ", index=" + this.index + ", ShowStatus='" + this.showStatus + "', isInstalled=" + this.installed + '}';
        }
    }

    /**
     * Data for one pager page. ViewPagerAdapter reads the name, header, subheader, description and
     * image, while showDialog reads the button text resource and package id.
     */
    public static class NagSlide {
        public String appName;
        public String description;
        public String packageId;
        public String header;
        public String subheader;
        public int iconRes;
        public int buttonTextRes;
        public boolean featured;
        public boolean visible;
        public int imageRes;

        public String getDescription() {
            return this.description;
        }

        public String getPackageId() {
            return this.packageId;
        }

        public String getName() {
            return this.appName;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public int getButtonTextRes() {
            return this.buttonTextRes;
        }

        public String getHeader() {
            return this.header;
        }

        public int getImageRes() {
            return this.imageRes;
        }

        public String getSubheader() {
            return this.subheader;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public void setName(String name) {
            this.appName = name;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setButtonTextRes(int buttonTextRes) {
            this.buttonTextRes = buttonTextRes;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setFeatured(boolean featured) {
            this.featured = featured;
        }

        public void setSubheader(String subheader) {
            this.subheader = subheader;
        }
    }

    public VirusNagDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when either WhatsBAccessibilityServiceHandler1 check returns false, when
     * Prefs.isFirstRun() and AppUtils.isCustomRomDevice() both hold, or when the overlay-off flag
     * is false while the button-off flag is true. Any one of these blocks the unforced path of
     * checkAndShow.
     */
    public final boolean shouldSuppress() {
        return !WhatsBAccessibilityServiceHandler1.isAccessibilityEnabled(this.activity) || !WhatsBAccessibilityServiceHandler1.isAccessibilityEnabledForPackage(this.activity) || (Prefs.isFirstRun() && AppUtils.isCustomRomDevice()) || (!Prefs.isAccessibilityOverlayOff() && Prefs.isAccessibilityButtonOff());
    }

    /**
     * Also replaces the nagSlides field as a side effect; a null list and an empty list both give
     * false.
     */
    public boolean hasNagSlides() {
        this.nagSlides = UILApplication.getInstance().getNagSlides();
        return this.nagSlides != null && this.nagSlides.size() > 0;
    }

    /**
     * With force true, suppression and the ShowNag flag are skipped and only a non-empty list is
     * needed. With force false, shouldSuppress() must also be false and ShowNag must be true.
     */
    public void checkAndShow(boolean force) {
        // Reloaded on every call so the dialog uses the list UILApplication holds at that moment.
        this.nagSlides = UILApplication.getInstance().getNagSlides();
        if (!force) {
            if (shouldSuppress()) {
                return;
            }
            if (Prefs.getShowNag() && this.nagSlides != null && this.nagSlides.size() != 0) {
                showDialog();
            }
            return;
        }
        if (this.nagSlides == null || this.nagSlides.size() == 0) {
            return;
        }
        showDialog();
    }

    /**
     * Rebuilds every dot from scratch. selected must lie in 0..size-1, or the final line throws
     * ArrayIndexOutOfBoundsException. With three slides and selected 1, three gray dots are added
     * and the second is then recoloured.
     */
    public void updateDots(int selected) {
        TextView[] dots = new TextView[this.nagSlides.size()];
        // Without clearing first, each page change would append another full row of dots.
        this.dotLayout.removeAllViews();
        for (int index = 0; index < dots.length; index++) {
            dots[index] = new TextView(this.activity);
            dots[index].setText(Html.fromHtml("&#9673;"));
            dots[index].setTextSize(15.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 0, 0, 0);
            dots[index].setLayoutParams(layoutParams);
            dots[index].setTextColor(this.activity.getResources().getColor(R.color.darker_gray));
            this.dotLayout.addView(dots[index]);
        }
        dots[selected].setTextColor(this.activity.getResources().getColor(R.color.colorPrimary));
    }

    public final void showDialog() {
        // A still-visible earlier dialog is dismissed first, because the field is about to be
        // replaced and the old dialog could no longer be reached.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        View dialogView = this.activity.getLayoutInflater().inflate(R.layout.virus_nag_layout, null);
        final Button button = dialogView.findViewById(R.id.btn_know_more);
        final HeightWrappingViewPager heightWrappingViewPager = dialogView.findViewById(R.id.viewpager);
        TextView skipView = dialogView.findViewById(R.id.tv_skip);
        this.dotLayout = dialogView.findViewById(R.id.layout_dot);
        // nagSlides must be non-empty here. A new pager starts at page 0, and so does currentIndex.
        this.currentIndex = 0;
        // The button starts with the first slide's text because the pager opens on page 0; later
        // pages update it in onPageSelected.
        button.setText(this.activity.getResources().getString(this.nagSlides.get(this.currentIndex).getButtonTextRes()));
        heightWrappingViewPager.setAdapter(new ViewPagerAdapter(this.activity, this.nagSlides));
        heightWrappingViewPager.measure(-1, -2);
        this.dialog = new AlertDialog.Builder(this.activity).create();
        this.dialog.setView(dialogView);
        // Touches outside the dialog therefore never close it; only skip, the action button and
        // back do.
        this.dialog.setCancelable(false);
        // With a single slide no dots are drawn, and dotLayout stays as the layout inflated it.
        if (this.nagSlides.size() > 1) {
            updateDots(0);
        }
        heightWrappingViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (VirusNagDialog.this.nagSlides.size() > 1) {
                    VirusNagDialog.this.updateDots(position);
                }
                button.setText(VirusNagDialog.this.activity.getResources().getString(VirusNagDialog.this.nagSlides.get(position).getButtonTextRes()));
                // Kept in step with the pager so the action button opens the slide on screen; for
                // example, after a swipe to page 2, nagSlides.get(2) supplies the package id.
                VirusNagDialog.this.currentIndex = position;
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping stores false, so the unforced checkAndShow will not show the dialog
                // again until ShowNag is set to true elsewhere.
                Prefs.setShowNag(false);
                VirusNagDialog.this.dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing true here means the next unforced checkAndShow shows the dialog again,
                // provided it is not suppressed.
                Prefs.setShowNag(true);
                VirusNagDialog.openPlayStore(VirusNagDialog.this.activity, VirusNagDialog.this.nagSlides.get(VirusNagDialog.this.currentIndex).getPackageId(), true);
                VirusNagDialog.this.dialog.dismiss();
            }
        });
        // The style is looked up by name, and getIdentifier returns 0 when the package has no such
        // style.
        this.dialog.getWindow().getAttributes().windowAnimations = this.activity.getResources().getIdentifier("Theme_Dialog_Translucent", "style", this.activity.getPackageName());
        this.dialog.show();
        // Cleared right after showing, so closing by skip or back leaves ShowNag false; the action
        // button's handler runs later and can still set it to true.
        Prefs.setShowNag(false);
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Every key is consumed, and back dismisses the dialog here because
                // setCancelable(false) blocks the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    return true;
                }
                return true;
            }
        });
    }

    public static void openPlayStore(Context context, String packageName, boolean isNagBanner) {
        // The package id is appended without encoding, followed by a fixed referrer query that is
        // already percent-encoded.
        String storeUrl = "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dandroid_app_locker_for_whatschatapp_slider_ads%26utm_medium%3Dinside_android_app_slider%26utm_term%3Dlfw_slider%26utm_content%3Dlfw_data_slider%26utm_campaign%3Dandroid_app_locker_for_whatschatapp_install_slider_ads%26anid%3Dadmob";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        // A context that is not an Activity has no task to start into, so
        // Intent.FLAG_ACTIVITY_NEW_TASK is required for startActivity to succeed.
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
