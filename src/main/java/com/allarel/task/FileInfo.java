/*
 * Describes one stored file by id, file name and directory; RemoteScript, SoftwarePackage and
 * MSIPackage refer to files through it, and its fields stay 0 or null until set.
 */
package com.allarel.task;

import java.io.Serializable;

/**
 * An uploaded file, stored under the directory of its customer.
 */
public class FileInfo implements Serializable {
    private long _id;
    private String _name;
    private String _directory;

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDirectory() {
        return _directory;
    }

    public void setDirectory(String directory) {
        _directory = directory;
    }
}
