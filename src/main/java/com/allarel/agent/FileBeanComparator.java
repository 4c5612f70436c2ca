package com.allarel.agent;

import com.allarel.files.FileBean;

import java.util.Comparator;

/**
 * Directories sort before files. Within each kind, names compare with String.compareTo, which is
 * case-sensitive.
 */
public class FileBeanComparator implements Comparator<FileBean> {

    @Override
    public int compare(FileBean o1, FileBean o2) {
        if (o1.isDirectory() && !o2.isDirectory()) {
            return -1;
        }

        if (!o1.isDirectory() && o2.isDirectory()) {
            return 1;
        }

        return o1.getName().compareTo(o2.getName());
    }
}
