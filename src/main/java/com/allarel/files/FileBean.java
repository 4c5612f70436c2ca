/*
 * Holds a listed entry's name and whether it is a folder. The flag is false until set, so a new
 * bean counts as a file.
 */
package com.allarel.files;

import java.io.Serializable;

/**
 * A file or folder as an agent lists it.
 */
public class FileBean implements Serializable {
    private String _name;
    private boolean _directory;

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
}
