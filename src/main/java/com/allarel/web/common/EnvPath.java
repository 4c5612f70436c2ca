/*
 * Serializable holder for a path and its type; getName always reports "Path".
 */
package com.allarel.web.common;

import java.io.Serializable;

public class EnvPath implements Serializable {

    /**
     * Reads EnvVariable.ENV_USER when the instance is created, and since that field is not final,
     * it takes whatever value the field holds then.
     */
    private String _pathType = EnvVariable.ENV_USER;
    private String _path;

    public void setType(String type) {
        _pathType = type;
    }

    public String getType() {
        return _pathType;
    }

    public void setPath(String path) {
        _path = path;
    }

    public String getPath() {
        return _path;
    }

    public String getName() {
        return "Path";
    }

}
