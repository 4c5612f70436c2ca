package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * A label (folder) tickets are filed under (fm_label). The built-in folders of the label panel are
 * plain TicketLabels with negative IDs; stored labels are TicketCustomerLabels, shared by all
 * users of a customer, or TicketUserLabels of one user. Labels loaded separately are the same
 * label when their IDs match.
 */
public class TicketLabel implements Serializable {

    @XStreamAlias("id")
    private long _id = -1;
    @XStreamAlias("name")
    private String _name;
    private String _color;
    private short _font;
    private short _index;

    public TicketLabel() {
    }

    public void setID(long id) {
	_id = id;
    }

    public long getID() {
	return _id;
    }

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public void setColor(String color) {
	_color = color;
    }

    public String getColor() {
	return _color;
    }

    public void setFont(short font) {
	_font = font;
    }

    public short getFont() {
	return _font;
    }

    /**
     * The display order among the labels.
     */
    public void setIndex(short index) {
	_index = index;
    }

    public short getIndex() {
	return _index;
    }

    @Override
    public boolean equals(Object object) {
	return object instanceof TicketLabel && ((TicketLabel) object).getID() == getID();
    }

    @Override
    public int hashCode() {
	return (int) (getID() ^ (getID() >>> 32));
    }
}
