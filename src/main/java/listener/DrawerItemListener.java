package listener;

/**
 * Tap on a row of the navigation drawer.
 */
public interface DrawerItemListener {
    void onItemClick(int position);
}
