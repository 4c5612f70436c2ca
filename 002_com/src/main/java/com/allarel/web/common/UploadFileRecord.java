package com.allarel.web.common;

import java.io.Serializable;
import java.util.Date;

/**
 * One uploaded file as the per-customer upload records keep it.
 */
public class UploadFileRecord implements Serializable {
    private String _fileName;
    private String _description;
    private Date _uploadTime;

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public Date getUploadTime() {
        return _uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        _uploadTime = uploadTime;
    }
}
