package keyboard;

import keys.KeyButton;

/**
 * Receives the taps of a {@link com.lib.views.KeyboardView}.
 */
public interface KeyboardListener {

    /**
     * Called as soon as a key is tapped.
     */
    void onKeyPressed(KeyButton key);

    /**
     * Called when the press effect of a tapped key has ended, after {@link #onKeyPressed}.
     */
    void onRippleAnimationEnd();
}
