package com.allarel.web.common;

import java.io.Serializable;

/**
 * One uploaded file as the per-customer upload records keep it.
 */
public class UploadFileRecord implements Serializable {
    private String _fileName;

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }
}
