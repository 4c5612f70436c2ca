package com.allarel.files;

import java.io.Serializable;
import java.util.Date;

/**
 * A file or folder as an agent lists it.
 */
public class FileBean implements Serializable {
    private String _name;
    private boolean _directory;
    private long _size;
    private Date _lastModified;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public boolean isDirectory() {
        return _directory;
    }

    public void setDirectory(boolean directory) {
        _directory = directory;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        _size = size;
    }

    public Date getLastModified() {
        return _lastModified;
    }

    public void setLastModified(Date lastModified) {
        _lastModified = lastModified;
    }
}
