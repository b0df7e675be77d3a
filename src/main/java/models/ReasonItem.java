package models;

/**
 * One reason on the feedback form, ticked or not.
 */
public class ReasonItem {
    private boolean selected;
    private String text;

    public ReasonItem(boolean selected, String text) {
        this.selected = selected;
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }
}
