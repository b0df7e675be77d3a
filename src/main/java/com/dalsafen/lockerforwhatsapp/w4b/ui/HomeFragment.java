/*
 * Shows the saved chat list and the app-lock controls, and links to other screens. The list lives
 * in chatList and is persisted under the key "Selected_Chat" through AppUtils: onLockToggled saves
 * it, while onResume reloads it through refreshChatList on the first resume and after each pause,
 * switching between the list and the empty view and showing or hiding the select menu item. Lock
 * state from Prefs drives the switch, the enable prompt and the recommend menu item through
 * onResume and updateLockState. The menu opens ChatLockUnlockFragment with the list, flips the
 * "app_lock" preference or shows a rate dialog, and the floating button launches another package.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.Prefs;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

import callbacks.LockCallback;

import java.util.ArrayList;
import java.util.List;

import lal.adhish.gifprogressbar.GifView;

import adapters.ChatAdapter;

import model.ChatItem;

import callback.RateCallback;

/**
 * Passed to ChatAdapter as its LockCallback when the adapter is built in refreshChatList.
 */
public class HomeFragment extends Fragment implements LockCallback {
    /**
     * List of chats and related details
     */
    public ArrayList<ChatItem> chatList = new ArrayList<ChatItem>();
    /**
     * Custom list adapter that extends BaseAdapter
     *
     */
    public ChatAdapter adapter;

    /**
     * List View holding the chat details
     */
    public ListView listView;

    /**
     * Shown when no chats are available
     */
    public TextView emptyView;


    /**
     * Null until onCreateOptionsMenu runs, which is why refreshChatList checks it before use.
     */
    public MenuItem selectItem;


    public RelativeLayout appLockLayout;
    public SwitchCompat appLockSwitch;

    public TextView accessibilityHint;


    /**
     * Alert dialog, dismissed when the fragment resumes
     */
    public AlertDialog dialog;


    /**
     * Constructor
     */
    public HomeFragment() {

    }

    /**
     * Save selected chats
     */
    public void saveSelectedChats() {
        try {
            if (Constants.debugMode) {
                Log.e("SavingSerializedObject_4", "" + chatList.toString());
            }
            // "Selected_Chat" is also read in refreshChatList and onResume, so renaming the key means
            // changing all three places. A failure is only printed.
            AppUtils.saveObject(getActivity(), "Selected_Chat", chatList);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Refresh chat list
     */
    public void refreshChatList() {
        try {
            // If loadObject returns null, the toString call on the next line throws and the catch
            // prints it, so chatList keeps its previous contents instead of being cleared.
            List<ChatItem> list = (List<ChatItem>) AppUtils.loadObject("Selected_Chat", getActivity());
            Log.e("chatlist_step_1", list.toString());
            // Refilled in place rather than reassigned, so the list object passed to ChatAdapter
            // stays the one this fragment edits and saves.
            chatList.clear();
            chatList.addAll(list);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (chatList != null && chatList.size() > 0) {
            Log.e("chatList size ", "chatList size   " + chatList.size());
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // The adapter is created on the first non-empty load, and later loads only notify it;
            // while the list stays empty, no adapter is set on listView.
            if (adapter == null) {
                adapter = new ChatAdapter(getActivity(), this, chatList);
                listView.setAdapter(adapter);
            } else adapter.notifyDataSetChanged();


            // Each refresh that finds items leaves selection mode off.
            adapter.selectionMode = false;

            if (selectItem != null)
                selectItem.setVisible(true);
        } else {
            Log.e("chatList  ", "chatList    " + chatList);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            if (selectItem != null)
                selectItem.setVisible(false);
        }


    }

    public MenuItem recommendItem;

    /**
     * The enable prompt and the recommend item both show only while app lock is off; either may
     * still be null if its layout or menu has not been created yet.
     */
    public void updateLockState() {
        if (appLockLayout != null)
            appLockLayout.setVisibility(Prefs.isAppLockEnabled() ? View.GONE : View.VISIBLE);
        if (recommendItem != null)
            recommendItem.setVisible(!Prefs.isAppLockEnabled());
    }

    // Called when the fragment resumes
    @Override
    public void onResume() {
        super.onResume();

        // Any exception in the steps below is written to this same log through the outer catch.
        AppUtils.writeLog("OnResume_called->Homefragment");
        try {
            // These early returns leave needsReload set, so the reload still runs on a later onResume.
            if (getActivity() == null) return;
            if (isRemoving()) return;
            // A dialog stored in the dialog field is closed on every resume, before the lock views
            // are updated.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();

            if (recommendItem != null)
                recommendItem.setVisible(!Prefs.isAppLockEnabled());
            // If this changes the switch state, the listener set in onCreateView runs, writes the
            // same value back to Prefs and calls updateLockState.
            appLockSwitch.setChecked(Prefs.isAppLockEnabled());
            appLockLayout.setVisibility(Prefs.isAppLockEnabled() ? View.GONE : View.VISIBLE);

            // needsReload starts true and onPause sets it again, so the reload runs on first resume and
            // once after each onPause.
            if (!needsReload) {
                return;
            }
            needsReload = false;


            try {

                // The hint and the shared Constants.accessCount follow whether a non-empty list is
                // saved: 1 and visible when it is, 0 and hidden when it is empty, null, or loading
                // throws.
                List<ChatItem> list = (List<ChatItem>) AppUtils.loadObject("Selected_Chat", getActivity());
                if (list != null && list.size() != 0) {
                    Constants.accessCount = 1;
                    accessibilityHint.setVisibility(View.VISIBLE);
                } else {
                    Constants.accessCount = 0;
                    accessibilityHint.setVisibility(View.GONE);
                }
            } catch (Throwable throwable) {
                Constants.accessCount = 0;

                accessibilityHint.setVisibility(View.GONE);
                throwable.printStackTrace();
            }

            Log.e("chatlist_step_0", "");

            refreshChatList();

            // The title is reset only on a resume that reloads, and only after the list refresh.
            getActivity().setTitle(getResources().getString(R.string.app_name));

        } catch (Exception e) {
            AppUtils.writeLog("Home Fragment onResume exception " + e.getMessage());
            e.printStackTrace();
        }

    }


    // When set, the chat list is reloaded on the next onResume()
    public boolean needsReload = true;

    @Override
    public void onPause() {
        super.onPause();
        needsReload = true;
    }


    @Override
    public void onLockToggled(boolean wasLocked, int position) {
        // wasLocked being true means the chat has just been unlocked, so the toast reads "Unlocked
        // successfully".
        String action = wasLocked ? "Unlocked" : "Locked";
        // If the toggled chat's name equals the stored locked package name, that stored name is
        // reset to the empty string; position must be a valid index into chatList or get throws.
        if(chatList.get(position).getName().equals(Prefs.getLockedPackageName()))
        {
            Prefs.setLockedPackageName("");
        }

        Toast.makeText(getActivity(), action + " successfully", Toast.LENGTH_SHORT).show();
        // Every toggle persists the whole list, which the next reload in onResume reads back.
        saveSelectedChats();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so items from elsewhere do not remain beside this
        // fragment's own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_fragment, menu);
        recommendItem = menu.findItem(R.id.recommend_applock);

        selectItem = menu.findItem(R.id.select);
        recommendItem.setVisible(!Prefs.isAppLockEnabled());
        // The rest runs in a try, so a missing item or a preference failure is only printed;
        // mainLockItem is checked from "app_lock", which defaults to false.
        try {
            if (chatList != null && chatList.size() > 0) {
                selectItem.setVisible(true);
            } else {
                selectItem.setVisible(false);
            }
            sysIconItem = menu.findItem(R.id.sys_icon);
            mainLockItem = menu.findItem(R.id.mainlock);
            mainLockItem.setChecked(UILApplication.getInstance().getPreferences().getBoolean("app_lock", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MenuItem mainLockItem;
    public MenuItem sysIconItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);

        AppUtils.writeLog("home fragment onCreateView called ");
        // On an exception part way through, the error is logged and the partly bound view is still
        // returned; fields not reached stay null, and onResume's catch logs any
        // NullPointerException from using them.
        try {

            emptyView = rootView.findViewById(R.id.textView_not_apps);
            listView = rootView.findViewById(R.id.listView);
            appLockLayout = rootView.findViewById(R.id.enable_appLockLayout);
            appLockSwitch = rootView.findViewById(R.id.switchAppLock);

            appLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Prefs.setAppLockEnabled(isChecked);
                    updateLockState();
                }
            });
            setHasOptionsMenu(true);
            FloatingActionButton addApps = rootView.findViewById(R.id.fab);
            addApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Prefs.setLastText("chats");
                    try {
                        // This flag is set before the launch. If the package has no launch intent,
                        // getLaunchIntentForPackage returns null, addFlags throws, and the catch
                        // clears the flag again.
                        Constants.skipNextLock = true;
                        Intent intentForWhatsapp;

                        // The target package is fixed in this string; the flags start it in a new
                        // task that replaces any existing task for it.
                        intentForWhatsapp = getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");

                        intentForWhatsapp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentForWhatsapp);

                        Prefs.setChatAccess(true);

                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        // The lock time is set one second ahead: with a current time of t
                        // milliseconds, t + 1000 is stored.
                        Prefs.setLockTime(System.currentTimeMillis() + 1000L);
                    } catch (Exception e) {
                        Constants.skipNextLock = false;
                        e.printStackTrace();
                    }
                }
            });
            accessibilityHint = rootView.findViewById(R.id.tv_refreshaccessbility);

            // Text size depends on the density bucket name: 20 for MDPI, 25 for HDPI, 35 for
            // XHDPI, 46 for XXHDPI and 55 for XXXHDPI, each converted by pixelsToSp; any other
            // name keeps the layout's size. The dialog below repeats this table for its message.
            if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("MDPI")) {
                accessibilityHint.setTextSize(AppUtils.pixelsToSp(getActivity(), 20));

            } else if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("HDPI")) {
                accessibilityHint.setTextSize(AppUtils.pixelsToSp(getActivity(), 25));

            } else if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("XHDPI")) {
                accessibilityHint.setTextSize(AppUtils.pixelsToSp(getActivity(), 35));

            } else if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("XXHDPI")) {
                accessibilityHint.setTextSize(AppUtils.pixelsToSp(getActivity(), 46));

            } else if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("XXXHDPI")) {
                accessibilityHint.setTextSize(AppUtils.pixelsToSp(getActivity(), 55));

            }

            accessibilityHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The steps layout is inflated with no parent, since the dialog takes it as
                    // its view.
                    final View layout = getActivity().getLayoutInflater().inflate(R.layout.steps_layout, null);
                    // This local dialog hides the dialog field, so onResume never dismisses it. Since it
                    // is not cancelable, it closes only through its two buttons.
                    final AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity()).create();

                    dialog.setView(layout);
                    dialog.setCancelable(false);
                    dialog.show();

                    TextView give_permission = layout.findViewById(R.id.give_permission);
                    TextView tv_message = layout.findViewById(R.id.tv_message);
                    TextView cancel = layout.findViewById(R.id.cancel);
                    GifView gifView = layout.findViewById(R.id.img_gif_image);



                    if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("MDPI")) {
                        tv_message.setTextSize(AppUtils.pixelsToSp(getActivity(), 20));

                    } else if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("HDPI")) {
                        tv_message.setTextSize(AppUtils.pixelsToSp(getActivity(), 25));

                    } else if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("XHDPI")) {
                        tv_message.setTextSize(AppUtils.pixelsToSp(getActivity(), 35));

                    } else if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("XXHDPI")) {
                        tv_message.setTextSize(AppUtils.pixelsToSp(getActivity(), 46));

                    } else if (AppUtils.getDensityName(getActivity()).equalsIgnoreCase("XXXHDPI")) {
                        tv_message.setTextSize(AppUtils.pixelsToSp(getActivity(), 55));

                    }


                    gifView.setImageResource(R.drawable.accessibility_lfw);

                    give_permission.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The settings screen is opened before the dialog is dismissed.
                            AppUtils.openAccessibilitySettings(getActivity(), false);
                            dialog.dismiss();
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("home fragment onCreateView - " + e.getMessage());
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.select:
                ChatLockUnlockFragment chatLockUnlockFragment = new ChatLockUnlockFragment();
                Bundle bundle = new Bundle();
                // ArrayList is Serializable, but the bundle can only be written out if each
                // ChatItem is serializable as well.
                bundle.putSerializable("chat_list", chatList);
                // pass the chat list to the lock/unlock screen
                chatLockUnlockFragment.setArguments(bundle);
                ((HomeActivity)getActivity()).showFragment(chatLockUnlockFragment, true);
                break;


            case R.id.mainlock:
                // The new value is the opposite of the item's current check. Example: an unchecked
                // item writes true, then invalidateOptionsMenu rebuilds the menu and
                // onCreateOptionsMenu reads true back and shows it checked.
                UILApplication.getInstance().getPreferences().edit()
                        .putBoolean("app_lock", !mainLockItem.isChecked())
                        .apply();

                getActivity().invalidateOptionsMenu();


                break;


            case R.id.recommend_applock:
                // Only acceptance refreshes the lock views; dismissing the dialog changes nothing
                // here.
                AppUtils.showRateDialog(getActivity(), false, new RateCallback() {
                    @Override
                    public void onAccepted() {
                        updateLockState();
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
                break;


        }


        // Every case breaks to this call, so handled items still return whatever the base Fragment
        // returns rather than true.
        return super.onOptionsItemSelected(item);
    }
}
