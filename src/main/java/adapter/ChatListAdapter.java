/*
 * Adapts a caller-owned list of ChatItem objects to a ListView for choosing chats. Ticks are
 * written into the same ChatItem objects the owner of the list holds, and each tick also goes to
 * the SelectionListener with its new state.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import java.util.List;

import listener.SelectionListener;
import model.ChatItem;

/**
 * Rows of the remove-chats screen: the chat name and a checkbox bound to the chat's selected
 * flag. A tick sets the flag on the chat itself and tells the listener.
 */
public class ChatListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<ChatItem> chats;
    private final SelectionListener listener;

    /**
     * Set by the remove-chats screen, which resets it to false each time it shows the list.
     */
    public boolean editMode;

    public ChatListAdapter(Activity activity, List<ChatItem> chats, SelectionListener listener) {
        this.activity = activity;
        // Kept by reference, not copied, so selection flags land in the owner's items and list
        // changes show after notifyDataSetChanged.
        this.chats = chats;
        this.listener = listener;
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
        // Ids are positions, so an id names a different chat once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is being recycled; otherwise the old row's views are
        // rebound below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_chat_select, parent, false);
        }
        // Final so the listener made below captures this row's chat, not the chat the recycled
        // view showed before.
        final ChatItem chat = chats.get(position);
        TextView nameView = convertView.findViewById(R.id.chat_select_name);
        CheckBox checkBox = convertView.findViewById(R.id.chat_select_check);
        nameView.setText(chat.getName());

        // The listener is dropped while the recycled row is bound, so binding reports nothing.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(chat.isSelected());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set before the listener runs, so a listener counting selected chats
                // already sees this tick.
                chat.setSelected(isChecked);
                listener.onSelectionChanged(isChecked);
            }
        });
        return convertView;
    }
}
