/*
 * Serializable description of one environment variable change: its scope (USER or SYSTEM), action,
 * name and value. New instances start as a USER-scope SET with a null name and value.
 */
package com.allarel.web.common;

import java.io.Serializable;

public class EnvVariable implements Serializable {

    /**
     * These are not final, so the defaults of new instances follow any reassignment of them.
     */
    public static String ENV_USER = "USER";
    public static String ENV_SYSTEM = "SYSTEM";
    public static String ACTION_SET = "SET";
    private String _envType = ENV_USER;
    private String _action = ACTION_SET;
    private String _variable = null;
    private String _value = null;

    public void setEnvType(String envType) {
        _envType = envType;
    }

    public String getEnvType() {
        return _envType;
    }

    public void setAction(String actType) {
        _action = actType;
    }

    public String getAction() {
        return _action;
    }

    public void setVariable(String variable) {
        _variable = variable;
    }

    public String getVariable() {
        return _variable;
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
