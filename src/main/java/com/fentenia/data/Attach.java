package com.fentenia.data;

import java.io.Serializable;
import java.util.Date;

/**
 * An uploaded file. The name is the stored path below the server data path, the display name
 * the file name shown to users. Type 0 is a plain attachment, 1 an image embedded in the mail
 * body (type_c of fm_ticket_attach).
 */
public class Attach implements Serializable {

    private long _id = -1;
    private String _name;
    private String _displayName;
    private Date _uploadDate;
    private int _type = 0;

    public Attach() {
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

    public void setDisplayName(String displayName) {
	_displayName = displayName;
    }

    public String getDisplayName() {
	return _displayName;
    }

    public void setUploadDate(Date uploadDate) {
	_uploadDate = uploadDate;
    }

    public Date getUploadDate() {
	return _uploadDate;
    }

    public void setType(int type) {
	_type = type;
    }

    public int getType() {
	return _type;
    }
}
