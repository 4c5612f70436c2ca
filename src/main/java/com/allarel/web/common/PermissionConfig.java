/*
 * Serializable file permission request: a file path, a user, an action code and a list of
 * permission codes. The constants APPEND through DENY_EXECUTE are the integer codes 1 to 13.
 */
package com.allarel.web.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionConfig implements Serializable {

    public static final int APPEND = 1;
    public static final int OVERWRITE = 2;
    public static final int REVOKE = 3;
    public static final int ALLOW_READ = 4;
    public static final int DENY_READ = 5;
    public static final int ALLOW_WRITE = 6;
    public static final int DENY_WRITE = 7;
    public static final int ALLOW_MODIFY = 8;
    public static final int DENY_MODIFY = 9;
    public static final int ALLOW_FULL_CONTROL = 10;
    public static final int DENY_FULL_CONTROL = 11;
    public static final int ALLOW_EXECUTE = 12;
    public static final int DENY_EXECUTE = 13;
    private String _filePath;
    /**
     * Defaults to 0, which matches none of the constants.
     */
    private int _action;
    private String _user;

    public PermissionConfig() {
    }

    /**
     * Returns the internal list itself, so changes made through it alter this config.
     */
    public List<Integer> getPermissions() {
        return _permissions;
    }

    /**
     * Appends in call order; duplicates are kept.
     */
    public void addPermission(int permission) {
        _permissions.add(permission);
    }

    /**
     * A null list makes addAll throw NullPointerException.
     */
    public void addPermissions(List<Integer> permissions) {
        _permissions.addAll(permissions);
    }

    /**
     * Although it is declared after the methods, it is still initialised before any constructor
     * body runs, and there is no setter, so the list is never null.
     */
    private List<Integer> _permissions = new ArrayList<Integer>();

    public String getUser() {
        return _user;
    }

    public void setUser(String user) {
        this._user = user;
    }

    public int getAction() {
        return _action;
    }

    public void setAction(int action) {
        this._action = action;
    }

    public String getFilePath() {
        return _filePath;
    }

    public void setFilePath(String filePath) {
        this._filePath = filePath;
    }
}
