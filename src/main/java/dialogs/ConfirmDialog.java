package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lock.AppUtils;

/**
 * A confirm dialog with a title, a message and accept / decline buttons. Its views are built in
 * code with no theme attributes, so it can be shown from an activity or, with an overlay window
 * type set by the caller, from a service. A button calls the listener and then dismisses the
 * dialog.
 */
public class ConfirmDialog extends Dialog {

    private DialogListener dialogListener;

    private ConfirmDialog(DialogBuilder builder) {
        super(builder.context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        setCancelable(builder.cancelable);
        setContentView(createContent(builder));
        DisplayMetrics metrics = builder.context.getResources().getDisplayMetrics();
        getWindow().setLayout(Math.min((int) (metrics.widthPixels * 0.85f),
                (int) AppUtils.dpToPixels(builder.context, 400)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    private View createContent(DialogBuilder builder) {
        Context context = builder.context;
        int padding = (int) AppUtils.dpToPixels(context, 24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, (int) AppUtils.dpToPixels(context, 8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius((int) AppUtils.dpToPixels(context, 8));
        root.setBackground(background);

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(0xFF212121);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.create(builder.typeface, Typeface.BOLD));
        title.setGravity(builder.titlePosition.getGravity());
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(context);
        message.setText(builder.message);
        message.setTextColor(0xFF616161);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setTypeface(builder.typeface);
        message.setGravity(builder.messagePosition.getGravity());
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = (int) AppUtils.dpToPixels(context, 12);
        root.addView(message, messageParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = (int) AppUtils.dpToPixels(context, 16);
        root.addView(buttons, buttonsParams);

        TextView negative = createButton(context, builder.negativeText, builder.negativeColor, builder.typeface);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onDecline();
                }
                dismiss();
            }
        });
        buttons.addView(negative);

        TextView positive = createButton(context, builder.positiveText, builder.positiveColor, builder.typeface);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onAccept();
                }
                dismiss();
            }
        });
        buttons.addView(positive);

        return root;
    }

    private static TextView createButton(Context context, String text, int color, Typeface typeface) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        button.setAllCaps(true);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth((int) AppUtils.dpToPixels(context, 64));
        int padding = (int) AppUtils.dpToPixels(context, 12);
        button.setPadding(padding, padding, padding, padding);
        button.setClickable(true);
        return button;
    }

    /**
     * Answers of the two buttons.
     */
    public interface DialogListener {
        void onAccept();

        void onDecline();
    }

    /**
     * Collects the texts, colours and options of a {@link ConfirmDialog}. Each setter returns the
     * builder, so calls can be chained.
     */
    public static class DialogBuilder {

        private final Context context;
        private final String title;
        private final String positiveText;
        private String message;
        private String negativeText;
        private boolean cancelable = true;
        private Typeface typeface = Typeface.DEFAULT;
        private int positiveColor = 0xFF03A9F4;
        private int negativeColor = 0xFF03A9F4;
        private DialogGravity.DialogPosition titlePosition = DialogGravity.DialogPosition.LEFT;
        private DialogGravity.DialogPosition messagePosition = DialogGravity.DialogPosition.LEFT;

        public DialogBuilder(Context context, String title, String positiveText) {
            this.context = context;
            this.title = title;
            this.positiveText = positiveText;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public DialogBuilder setPositiveColor(int positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        public DialogBuilder setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        /**
         * Kept for the callers: the title has no divider to show or hide, and its text always shows.
         */
        public DialogBuilder setTitleVisible(boolean titleVisible) {
            return this;
        }

        public DialogBuilder setTitlePosition(DialogGravity.DialogPosition titlePosition) {
            this.titlePosition = titlePosition;
            return this;
        }

        public DialogBuilder setMessagePosition(DialogGravity.DialogPosition messagePosition) {
            this.messagePosition = messagePosition;
            return this;
        }

        /**
         * Kept for the callers: the dialog has no close button, and the accept and decline buttons
         * always show.
         */
        public DialogBuilder setShowButtons(boolean showButtons) {
            return this;
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }
    }
}
