/*
 * Builds drawer rows from two parallel sources indexed by the same position: a label array and a
 * typed array of icon resources. Each bound row reads the parent ListView's checked position to
 * choose its background. A click listener set on the row itself sends the row's position to the
 * DrawerItemListener.
 */
package adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import listener.DrawerItemListener;

/**
 * Rows of the navigation drawer: an icon and a label each. A row's own click reports its position
 * to the listener; the row checked in the ListView is highlighted.
 */
public class DrawerAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;
    private final TypedArray icons;
    private final DrawerItemListener listener;

    public DrawerAdapter(Context context, String[] names, TypedArray icons, DrawerItemListener listener) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count comes from the labels; icons must hold at least as many entries, because
        // getView reads it at the same position.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false);
        }
        ImageView iconView = convertView.findViewById(R.id.drawer_item_icon);
        TextView nameView = convertView.findViewById(R.id.drawer_item_name);
        // getResourceId returns the default 0 when the entry is not a resource, and that leaves
        // the icon without an image.
        iconView.setImageResource(icons.getResourceId(position, 0));
        nameView.setText(names[position]);

        // Only a ListView parent has a checked position; under any other parent every row is drawn
        // unchecked. Example: checked position 2 gives row 2 the drawer_item_checked color and
        // rows 0, 1 and 3 a transparent background, which also clears a color a recycled row
        // carried.
        boolean checked = parent instanceof ListView && ((ListView) parent).getCheckedItemPosition() == position;
        convertView.setBackgroundColor(checked ? ContextCompat.getColor(context, R.color.drawer_item_checked) : Color.TRANSPARENT);

        // A new listener is set on every bind, so a recycled row reports its current position and
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        return convertView;
    }
}
