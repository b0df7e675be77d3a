/*
 * A RecyclerView adapter over the feedback reasons. onCreateViewHolder inflates a row and caches
 * its two views in a ReasonHolder. onBindViewHolder fills them from the ReasonItem at that
 * position and attaches a listener tied to that item, so tick state lives in the items and not in
 * the recycled views.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import java.util.ArrayList;

import models.ReasonItem;

/**
 * Rows of the feedback reasons: a checkbox and the reason text. A tick sets the selected flag on
 * the same ReasonItem the form reads when it is submitted.
 */
public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonHolder> {
    /**
     * Held by reference: the form reads selections from these same items.
     */
    private final ArrayList<ReasonItem> reasons;

    public ReasonAdapter(ArrayList<ReasonItem> reasons) {
        this.reasons = reasons;
    }

    /**
     * Views of one reason row.
     */
    public static class ReasonHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView textView;

        public ReasonHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.reason_check);
            // Looked up once per row here, so binding does no findViewById.
            textView = itemView.findViewById(R.id.reason_text);
        }
    }

    @Override
    public ReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reason, parent, false);
        return new ReasonHolder(view);
    }

    @Override
    public void onBindViewHolder(ReasonHolder holder, int position) {
        // Final so the listener below writes to this item, even after the holder is later recycled
        // for another position.
        final ReasonItem reason = reasons.get(position);
        holder.textView.setText(reason.getText());
        // The listener is dropped while the recycled row is bound, so binding changes no item.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Restores the item's tick, so a recycled row does not show the previous reason's state.
        holder.checkBox.setChecked(reason.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reason.setSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }
}
