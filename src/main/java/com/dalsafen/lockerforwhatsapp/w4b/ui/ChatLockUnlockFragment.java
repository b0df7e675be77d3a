/*
 * Shows a list of ChatItem objects taken from the fragment arguments and lets the user select
 * some, one by one or with a select-all checkbox in the action bar. After confirmation, the
 * selected chats are removed from the list in place. The remaining list is saved under
 * "Selected_Chat", and the activity is sent back. The adapter is built from the same chats field,
 * and each change is followed by notifyDataSetChanged. The adapter's selection callback keeps the
 * select-all checkbox in step.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.Prefs;

import listener.SelectionListener;

import java.util.ArrayList;
import java.util.List;

import adapter.ChatListAdapter;

import model.ChatItem;

public class ChatLockUnlockFragment extends Fragment {

    public List<ChatItem> chats;
    public ListView chatListView;
    public TextView emptyText;

    public Button unlockButton;

    public ChatListAdapter chatAdapter;

    public CheckBox selectAllCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a serializable list under "chat_list", because every other
        // method reads chats without a null check.
        chats = (ArrayList) getArguments().getSerializable("chat_list");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.fragment_menu, menu);
        final MenuItem item = menu.findItem(R.id.select_all);
        View view = item.getActionView();
        // Select-all is hidden when there are no chats, but its click handler is still wired
        // below.
        if (chats.size() == 0) {
            item.setVisible(false);
        }

        LinearLayout parent = (LinearLayout) view
                .findViewById(R.id.parent);

        selectAllCheck = view.findViewById(R.id.checkbox);
        // Toggles the checkbox and applies the new state to every chat, then redraws the list.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check = !selectAllCheck.isChecked();
                selectAllCheck.setChecked(check);
                for (int i = 0; i < chats.size(); i++) {
                    chats.get(i).setSelected(check);
                }
                chatAdapter.notifyDataSetChanged();
            }

        });

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat_lock_unlock, container, false);
        setHasOptionsMenu(true);
        emptyText = view.findViewById(R.id.textView_not_apps);
        chatListView = view.findViewById(R.id.listView);
        unlockButton = view.findViewById(R.id.btn_unlock);
        showChats(chats);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts selected chats from the end and stops at 2, since the plural message only
                // needs to tell one from many. For example, 5 chats with 3 selected give 2, and 1
                // selected gives 1.
                int selectedCount = 0;
                for (int i = chats.size() - 1; i >= 0; i--) {
                    if (chats.get(i).isSelected()) {
                        selectedCount++;
                        if (selectedCount > 1) {
                            break;
                        }
                    }
                }
                if (selectedCount > 0) {
                    confirmDelete(selectedCount);
                } else {
                    Toast.makeText(getActivity(), "No chat selected.", Toast.LENGTH_SHORT).show();
                }
                // This runs right after the dialog is shown, before the user answers. It sets
                // accessCount to 1 when a non-empty list is saved under "Selected_Chat", and to 0
                // when the list is empty, missing, or fails to load.
                try {
                    List savedChats = (List) AppUtils.loadObject("Selected_Chat", getActivity());

                    if (savedChats != null && savedChats.size() != 0) {
                        Constants.accessCount = 1;
                    } else {
                        Constants.accessCount = 0;
                    }

                } catch (Throwable e) {
                    Constants.accessCount = 0;
                    e.printStackTrace();
                }


            }
        });
        return view;
    }

    public void confirmDelete(int count) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setMessage(getResources().getQuantityString(R.plurals.delete_confirm_msg, count));
        builder.setIcon(R.mipmap.ic_launcher);

        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeSelectedChats();
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void removeSelectedChats() {

        // Iterates backwards, so remove(i) never shifts an index not yet visited. For example,
        // with items 1 and 3 selected, 3 is removed first and then 1.
        for (int i = chats.size() - 1; i >= 0; i--) {

            if (chats.get(i).isSelected()) {
                // Removing the chat that matches the stored locked package name also clears that
                // stored name.
                if (chats.get(i).getName().equals(Prefs.getLockedPackageName()))
                    Prefs.setLockedPackageName("");
                chats.remove(i);

            }

        }

        // A failed save is only logged, and the success toast is still shown afterwards.
        try {
            if (Constants.debugMode)
                Log.e("SavingSerializedObject_1", "" + chats.toString());
            AppUtils.saveObject(getActivity(), "Selected_Chat", chats);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        chatAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), "Removed Successfully", Toast.LENGTH_SHORT).show();
        // Sends the host activity's back handling once the removal has finished.
        getActivity().onBackPressed();

    }

    /**
     * Shows the list for a non-empty input, and otherwise shows the empty-state text.
     */
    public void showChats(List<ChatItem> chatList) {
        if (chatList != null && chatList.size() > 0) {
            chatListView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // The adapter is created once and wired to refreshSelectAllState. Later calls only
            // refresh it.
            if (chatAdapter == null) {
                chatAdapter = new ChatListAdapter(getActivity(), chatList, new SelectionListener() {
                    @Override
                    public void onSelectionChanged(boolean selected) {
                        refreshSelectAllState(selected);

                    }
                });
                chatListView.setAdapter(chatAdapter);
            } else {
                chatAdapter.notifyDataSetChanged();
            }
            // Edit mode is switched off on every non-empty show.
            chatAdapter.editMode = false;
        } else {
            chatListView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public final void refreshSelectAllState(boolean isSelected) {

        // selected starts at -1, so after the loop it equals chats.size() - 1 exactly when every
        // chat is selected. For example, 4 chats all selected give 3.
        int selected = -1;
        int unselected = 0;
        for (int i = chats.size() - 1; i >= 0; i--) {
            if (chats.get(i).isSelected()) {
                selected++;
            } else {
                unselected++;
            }

        }

        Log.e("IsSelect", "IsSelect  " + isSelected);
        Log.e("selected", "selected  " + selected);
        Log.e("unselected", "unselected  " + unselected);
        // Checks select-all only when the change was a selection and every chat is now selected.
        // Any unselected chat unchecks it.
        if (isSelected && selected == chats.size() - 1) {
            selectAllCheck.setChecked(true);
        } else if (unselected > 0) {
            selectAllCheck.setChecked(false);
        }

    }
}
