/*
 * Holds one partition of a disk: the ID of the disk it belongs to, its name and file system, and
 * its size and free space as longs. Each is a plain field with a getter and a setter.
 */
package com.allarel.inventory;

public class Partition extends InventoryObject {
    private long _diskID;
    private String _name;
    private String _fileSystem;
    /**
     * Size and free space are stored exactly as given; nothing here applies a unit or checks that
     * free space stays within size.
     */
    private long _size;
    private long _freeSpace;

    public long getDiskID() {
        return _diskID;
    }

    public void setDiskID(long diskID) {
        _diskID = diskID;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getFileSystem() {
        return _fileSystem;
    }

    public void setFileSystem(String fileSystem) {
        _fileSystem = fileSystem;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        _size = size;
    }

    public long getFreeSpace() {
        return _freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        _freeSpace = freeSpace;
    }
}
