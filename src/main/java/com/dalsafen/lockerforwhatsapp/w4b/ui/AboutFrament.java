package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import app.lock.AppUtils;
import app.lock.Constants;

import java.util.Calendar;

public class AboutFrament extends Fragment {
    public TextView versionText;
    public TextView urlText;

    public TextView copyrightText;
    public ImageView rateMeImage;

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume rather than once, so the title returns to "About" when the user
        // comes back to this fragment.
        getActivity().setTitle("About");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items are already in the menu before the default handling runs, so this
        // screen shows none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate the layout
        View view = inflater.inflate(R.layout.about, container, false);

        // Only getPackageInfo throws the checked exception. If it does, the rest of the block is
        // skipped, so neither click listener is attached.
        try {
            setHasOptionsMenu(true);
            versionText = view.findViewById(R.id.app_version);
            urlText = view.findViewById(R.id.url);
            copyrightText = view.findViewById(R.id.copyright);
            rateMeImage = view.findViewById(R.id.rate_me);
            copyrightText.setText(getResources().getString(R.string.copyright, ""+ Calendar.getInstance().get(Calendar.YEAR)));
            // The version name is looked up for this app's own package, with no extra flags, and
            // shown after a " : " prefix.
            versionText.setText(" : "+
                    getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);

            urlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openUrl(getActivity(), Constants.privacyPolicyUrl);
                }
            });
            rateMeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the store listing URL from this app's own package name, so it follows
                    // whatever package the build uses.
                    AppUtils.openUrl(getActivity(), "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                }
            });
        } catch (PackageManager.NameNotFoundException e){
            // The exception is only logged, and the inflated view is still returned with whatever
            // was set before the failure.
            e.printStackTrace();
        }


        return view;
    }
}
