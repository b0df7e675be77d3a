/*
 * Binds the home screen's ChatItem list to rows that each hold a name and a lock Switch. Binding
 * copies each chat's locked flag into the switch while its listener is detached. A user toggle
 * inverts the flag on the same ChatItem in the caller's list and then calls LockCallback with the
 * previous state and the row position.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import java.util.ArrayList;

import callbacks.LockCallback;
import model.ChatItem;

/**
 * Rows of the saved chats on the home screen: the chat name and a lock switch. Turning the switch
 * flips the chat's locked flag and reports the state it had before to the callback, which saves
 * the list.
 */
public class ChatAdapter extends BaseAdapter {
    private final Activity activity;
    private final LockCallback callback;
    /**
     * The caller's own list; lock changes are written into its items.
     */
    private final ArrayList<ChatItem> chats;

    /**
     * Set by the home screen, which resets it to false on every reload.
     */
    public boolean selectionMode;

    public ChatAdapter(Activity activity, LockCallback callback, ArrayList<ChatItem> chats) {
        this.activity = activity;
        this.callback = callback;
        this.chats = chats;
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position is final so the switch listener reports the position this row was bound for.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_chat, parent, false);
        }
        final ChatItem chat = chats.get(position);
        TextView nameView = convertView.findViewById(R.id.chat_item_name);
        Switch lockSwitch = convertView.findViewById(R.id.chat_item_lock);
        nameView.setText(chat.getName());

        // The listener is dropped while the recycled row is bound, so binding reports nothing.
        lockSwitch.setOnCheckedChangeListener(null);
        // The switch follows the stored flag, so a recycled row never shows the previous chat's
        // lock state.
        lockSwitch.setChecked(chat.isLocked());
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag is inverted, not copied from isChecked; binding set the switch
                // from this flag, so the result matches the switch. Example: a locked chat shows
                // on, and turning it off stores false and reports wasLocked true.
                boolean wasLocked = chat.isLocked();
                chat.setLocked(!wasLocked);
                // Called after the flag changes, so a callback that saves the list stores the new
                // state.
                callback.onLockToggled(wasLocked, position);
            }
        });
        return convertView;
    }
}
