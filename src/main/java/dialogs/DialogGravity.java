package dialogs;

import android.view.Gravity;

/**
 * Where a text of a {@link ConfirmDialog} is aligned.
 */
public final class DialogGravity {

    private DialogGravity() {
    }

    public enum DialogPosition {
        LEFT(Gravity.START),
        CENTER(Gravity.CENTER_HORIZONTAL);

        private final int gravity;

        DialogPosition(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }
}
