package model;

import java.io.Serializable;

/**
 * One saved chat of the target app. The list is stored as the object file "Selected_Chat" and
 * passed between screens as "chat_list". Two items are equal when their names are equal, so a
 * probe holding only a name finds the saved chat with List.contains.
 */
public class ChatItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private boolean selected;
    private boolean locked;
    private boolean active;
    private int id;

    public ChatItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatItem)) {
            return false;
        }
        ChatItem other = (ChatItem) o;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "ChatItem{name='" + name + "', selected=" + selected + ", locked=" + locked + ", active=" + active + ", id=" + id + '}';
    }
}
