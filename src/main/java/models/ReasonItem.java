package models;

/**
 * One reason on the feedback form, ticked or not.
 */
public class ReasonItem {
    private boolean selected;
    private String text;
    private Object extra;

    public ReasonItem(boolean selected, String text, Object extra) {
        this.selected = selected;
        this.text = text;
        this.extra = extra;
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
