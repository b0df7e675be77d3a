package keys;

/**
 * The keys of the PIN keypad. A digit key's value is its digit; the clear key's value is -1, so it
 * never matches a digit.
 */
public enum KeyButton {
    BUTTON_0(0),
    BUTTON_1(1),
    BUTTON_2(2),
    BUTTON_3(3),
    BUTTON_4(4),
    BUTTON_5(5),
    BUTTON_6(6),
    BUTTON_7(7),
    BUTTON_8(8),
    BUTTON_9(9),
    BUTTON_CLEAR(-1);

    private final int value;

    KeyButton(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
