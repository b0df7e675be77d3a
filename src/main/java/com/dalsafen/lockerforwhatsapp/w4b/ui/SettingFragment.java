/*
 * A settings screen backed by the settings XML, which is loaded in onCreate. setupPreferences
 * wires the fingerprint switch, the recovery e-mail entry, the auto-start entry and the
 * accessibility permission switch. It runs after the view is created and again on every resume, so
 * summaries and switch states pick up changes made in other screens. onSharedPreferenceChanged
 * copies a list preference's selected entry into its summary. Before opening the e-mail or
 * auto-start screens, HomeActivity.sSkipResumeCheck is set.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import biometric.BiometricHelper;

import app.lock.AppUtils;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;

public class SettingFragment extends PreferenceFragmentCompat implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Left empty; the settings XML is loaded in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on the options menu callback so that onCreateOptionsMenu can empty the menu.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item the menu holds when this callback runs.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        final Preference preference = findPreference(key);
        // Only ListPreference keys are handled; other keys, and keys with no preference here
        // (null), are skipped because instanceof is false for null.
        if (preference instanceof ListPreference) {
            final ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when there is no activity or the fragment is being removed.
        if (getActivity() != null && !this.isRemoving()) {
            getActivity().setTitle("Settings");
            setupPreferences();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here and again in each onResume; every run sets the listeners again, replacing the
        // earlier ones.
        setupPreferences();
    }

    private void setupPreferences() {

        final PreferenceCategory shortCategory = findPreference("category");

        final SwitchPreference fingureAuth = findPreference("fingure_auth");
        final BiometricHelper helper = BiometricHelper.getInstance(getActivity());

        // Without biometric support, the switch is forced off and disabled with an explanatory
        // summary; the listeners below check availability again on each click or change.
        final boolean supported = helper.isAvailable();
        if (!supported) {
            fingureAuth.setChecked(false);
            fingureAuth.setEnabled(false);
            fingureAuth.setSummary(getActivity().getResources().getString(R.string.fingerprint_not_support));
        }
        fingureAuth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Returning true lets the click go ahead; otherwise a toast explains why and false
                // is returned.
                if (helper.isAvailable())
                    return true;
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        fingureAuth.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // Returning false rejects the new value, so the switch cannot change while
                // biometrics are unavailable.
                if (helper.isAvailable())
                    return true;
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
                return false;
            }
        });


        final Preference recoveryEmail = findPreference("recovery_email");
        recoveryEmail.setEnabled(true);
        // The summary shows the saved address, or a tap-to-set hint when none is stored.
        recoveryEmail.setSummary(TextUtils.isEmpty(Prefs.getRecoveryEmail()) ? getResources().getString(R.string.taptosetemail) : Prefs.getRecoveryEmail());
        recoveryEmail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                HomeActivity.sSkipResumeCheck = true;
                // isEmailChange true makes PasswordActivity prefill the currently saved address.
                startActivity(new Intent(getActivity(), PasswordActivity.class).putExtra("isEmailChange", true));
                return false;
            }
        });
        final Preference autoStart = findPreference("auto_start");
        if (autoStart != null) {
            // It is made visible only when AppUtils.isCustomRomDevice returns true; otherwise it
            // keeps the visibility set in the XML.
            if (AppUtils.isCustomRomDevice()) {
                autoStart.setVisible(true);
            }
        }
        autoStart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                HomeActivity.sSkipResumeCheck = true;
                AppUtils.openAutoStartSettings(getActivity());
                return false;
            }
        });


        SwitchPreference applockPermission = findPreference("app_lock_permission");
        // Checked only when accessibility is on and also enabled for this package; recomputed on
        // each resume, for example after returning from system settings.
        applockPermission.setChecked(WhatsBAccessibilityServiceHandler1.isAccessibilityEnabled(getActivity()) && WhatsBAccessibilityServiceHandler1.isAccessibilityEnabledForPackage(getActivity()));
        applockPermission.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppUtils.openAccessibilitySettings(getActivity(), WhatsBAccessibilityServiceHandler1.isAccessibilityEnabledForPackage(getActivity()));
                // Returns false so the switch keeps its state; the user is sent to accessibility
                // settings, and the real state is read back in onResume.
                return false;
            }
        });
    }


}
