/*
 * Holds one decoded roster row carried by TableRecord. State and type stay raw bytes exactly as
 * read, and tags keep their insertion order and any duplicates.
 */
package app.net.packet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One roster row of a TABLE_ENTRIES record: the contact's id and name, its ask state, its
 * subscription type and its groups.
 */
public class ServiceDescriptor {
    private String id;
    private String name;
    private byte state;
    private byte type;
    /**
     * Starts with room for one group and grows as needed. getTagCount counts duplicates, so the
     * same tag added twice counts 2.
     */
    private Vector tags = new Vector(1);

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public byte getState() {
        return state;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void addTag(String tag) {
        tags.addElement(tag);
    }

    public Enumeration getTags() {
        return tags.elements();
    }

    public int getTagCount() {
        return tags.size();
    }
}
