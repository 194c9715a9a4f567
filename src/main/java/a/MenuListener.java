package a;

/**
 * Told of the option menu's choices.
 */
public interface MenuListener {
    /**
     * index is the chosen entry, or -1 once the menu has closed.
     */
    void menuSelected(int index, String label);
}
