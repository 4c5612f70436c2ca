package com.allarel.task;

/**
 * A package installed from its Windows Installer (MSI) file.
 */
public class MSIPackage extends SoftwarePackage {
    private FileInfo _msiFile;

    public FileInfo getMsiFile() {
        return _msiFile;
    }

    public void setMsiFile(FileInfo msiFile) {
        _msiFile = msiFile;
    }
}
