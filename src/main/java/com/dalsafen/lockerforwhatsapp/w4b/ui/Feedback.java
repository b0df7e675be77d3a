/*
 * Shows a feedback form and sends it through FeedbackTask. onCreateView binds the email field, a
 * free-text field, a log checkbox, a file path label and a RecyclerView of five ReasonItem rows,
 * then sets the submit handler. Submitting checks the email, joins the selected reasons with the
 * free text, checks the network and starts a FeedbackTask with this fragment as its
 * ResultCallback. onResult then reports the outcome: a toast and a switch to drawer item 0 on
 * SUCCESS, or a snackbar on either failure value.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.AppUtils;
import app.lock.ScanResult;

import com.google.android.material.snackbar.Snackbar;
import com.dalsafen.lockerforwhatsapp.w4b.R;

import callbacks.ResultCallback;

import tasks.FeedbackTask;

import java.util.ArrayList;

import adapters.ReasonAdapter;
import models.ReasonItem;

/**
 *
 *  Feedback Class from updating feedback
 *
 */

public class Feedback extends Fragment implements ResultCallback<ScanResult> {
    public EditText emailEdit;
    public TextView filePath;
    public Button submitButton;
    public CheckBox logCheck;

    public EditText otherEdit;

    public RecyclerView recyclerView;
    /**
     * The same list object is handed to ReasonAdapter and later scanned by the submit handler for
     * items whose isSelected() is true.
     */
    public ArrayList<ReasonItem> reasons;


    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Feedback");
    }


    @Override
    public void onResult(ScanResult scanResult) {
        // The keyboard is hidden for every result value, before any message is shown.
        AppUtils.hideKeyboard(getActivity());
        switch (scanResult) {
            case SUCCESS:
                Toast.makeText(getActivity(), getString(R.string.feedback_success), Toast.LENGTH_LONG).show();
                ((HomeActivity) getActivity()).selectDrawerItem(0);
                break;
            case FALIURE:
                Snackbar.make(submitButton, getString(R.string.feedback_error), Snackbar.LENGTH_SHORT).show();
                break;
            case FAILED:
                Snackbar.make(submitButton, getString(R.string.feedback_error), Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes items added by the host or by earlier fragments, so this
        // screen shows none of them; setHasOptionsMenu(true) in onCreateView is what makes this
        // method get called.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feedback, container, false);
        setHasOptionsMenu(true);
        emailEdit = rootView.findViewById(R.id.email_edit);
        filePath = rootView.findViewById(R.id.file_path);
        otherEdit = rootView.findViewById(R.id.other_edit);
        logCheck = rootView.findViewById(R.id.log_chk);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        submitButton = rootView.findViewById(R.id.submit);

        // Every reason starts unselected and with a null third argument; the order of these five
        // adds is the order the rows are shown.
        reasons = new ArrayList<>();
        reasons.add(new ReasonItem(false, getString(R.string.first), null));
        reasons.add(new ReasonItem(false, getString(R.string.second), null));
        reasons.add(new ReasonItem(false, getString(R.string.third), null));
        reasons.add(new ReasonItem(false, getString(R.string.fourth), null));
        reasons.add(new ReasonItem(false, getString(R.string.fifth), null));

        ReasonAdapter adapter = new ReasonAdapter(reasons);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // vertical orientation
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is checked after trimming, so input of only spaces counts as empty;
                // the empty check comes before the format check so each case gets its own message.
                if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
                    emailEdit.requestFocus();
                    Snackbar.make(submitButton, getString(R.string.error_empty_email), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                if (!AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                    emailEdit.requestFocus();
                    Snackbar.make(submitButton, getString(R.string.error_invalid_email), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                String reason = "";
                // Each selected reason is appended followed by " \n ". Example: with the first and
                // third rows selected as "A" and "C" and free text "x", the result is "A \n C \n
                // x".
                for (int i = 0; i < reasons.size(); i++) {
                    if (reasons.get(i).isSelected())
                        reason = reason + reasons.get(i).getText() + " \n ";
                }
                reason = reason + otherEdit.getText().toString();
                // The string is empty only when no reason is selected and the free-text field is
                // empty.
                if (TextUtils.isEmpty(reason)) {
                    Snackbar.make(submitButton, getString(R.string.empty_reason), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // The three strings are passed positionally as reason, file path text and
                    // email, and the email here is not trimmed, unlike in the checks above; the
                    // log checkbox state goes to the constructor.
                    new FeedbackTask(getActivity(), logCheck.isChecked(), Feedback.this).execute(reason, filePath.getText().toString(), emailEdit.getText().toString());
                } else {
                    Snackbar.make(submitButton, getString(R.string.no_network_available), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

}
