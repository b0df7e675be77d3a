package listener;

/**
 * Checkbox of a chat row in the remove list was ticked or cleared.
 */
public interface SelectionListener {
    void onSelectionChanged(boolean selected);
}
