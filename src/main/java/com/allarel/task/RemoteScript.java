/*
 * Describes a custom script by id and name together with the FileInfo entries of its files.
 * FileUploadService pages these and removes them as whole objects.
 */
package com.allarel.task;

import java.io.Serializable;
import java.util.List;

/**
 * A custom script that agents can run, with its uploaded files.
 */
public class RemoteScript implements Serializable {
    private long _id;
    private String _name;
    /**
     * Stays null until setFiles is called.
     */
    private List<FileInfo> _files;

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

    public List<FileInfo> getFiles() {
        return _files;
    }

    public void setFiles(List<FileInfo> files) {
        _files = files;
    }
}
