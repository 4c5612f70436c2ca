/*
 * Holds one command for an agent: an executable name plus an ordered parameter list. CmdTask
 * subclasses fill it with setExe and addParam, and toString joins the parts into one command
 * string.
 */
package com.allarel.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An executable with its parameters, as an agent runs it.
 */
public class CommandLine implements Serializable {
    private String _exe;
    private List<String> _params;

    public String getExe() {
        return _exe;
    }

    public void setExe(String exe) {
        _exe = exe;
    }

    public List<String> getParams() {
        return _params;
    }

    public void setParams(List<String> params) {
        _params = params;
    }

    public void addParam(String param) {
        // A null list is created here, so a fresh CommandLine can take addParam calls without a
        // setParams first.
        if (_params == null) {
            _params = new ArrayList<String>();
        }
        _params.add(param);
    }

    /**
     * The executable and its parameters, separated by spaces.
     */
    public String toString() {
        // A null executable prints as an empty string, so a line holding only the parameter "-a"
        // renders as " -a", with a leading space.
        StringBuffer buf = new StringBuffer(_exe == null ? "" : _exe);
        if (_params != null) {
            for (String p : _params) {
                buf.append(' ').append(p);
            }
        }
        return buf.toString();
    }
}
