package com.allarel.task;

public class MSIPackage extends SoftwarePackage {
    private FileInfo _msiFile;
    private String _parameters;

    public FileInfo getMsiFile() {
        return _msiFile;
    }

    public void setMsiFile(FileInfo msiFile) {
        _msiFile = msiFile;
    }

    public String getParameters() {
        return _parameters;
    }

    public void setParameters(String parameters) {
        _parameters = parameters;
    }
}
