/*
 * Base bean for installable packages: an id, a name, a creator and the FileInfo list of its remote
 * files. EXEPackage adds no fields, while MSIPackage adds its installer file. FileUploadService
 * adds, modifies and pages these, and removes them by id.
 */
package com.allarel.task;

import java.io.Serializable;
import java.util.List;

/**
 * An installation package that agents can deploy.
 */
public class SoftwarePackage implements Serializable {
    private long _id;
    private String _name;
    private String _creator;
    private List<FileInfo> _remoteFiles;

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

    public String getCreator() {
        return _creator;
    }

    public void setCreator(String creator) {
        _creator = creator;
    }

    public List<FileInfo> getRemoteFiles() {
        return _remoteFiles;
    }

    public void setRemoteFiles(List<FileInfo> remoteFiles) {
        _remoteFiles = remoteFiles;
    }
}
