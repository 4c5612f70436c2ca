/*
 * Serializable registry operation: a root key, a subkey, an action code and an optional value.
 * RegValue carries the value's name, its data as text and a type string meant to match one of its
 * TYPE_ constants.
 */
package com.allarel.web.common;

import java.io.Serializable;

public class Reg implements Serializable {

    public static final int WRITE_VALUE = 0;
    public static final int DELETE_VALUE = 1;
    public static final int ADD_KEY = 2;
    public static final int DELETE_KEY = 3;
    /**
     * -1 matches none of WRITE_VALUE through DELETE_KEY, so an instance has no action until
     * setAction is called.
     */
    private int _act = -1;
    private String _hkey;
    private String _subkey;
    private RegValue _value;

    public Reg() {
    }


    /**
     * Stored in _hkey and read back through getHkey.
     */
    public void setHKey(String hkey) {
        _hkey = hkey;
    }

    public void setSubkey(String subkey) {
        _subkey = subkey;
    }

    public void setValue(RegValue value) {
        _value = value;
    }

    public String getHkey() {
        return _hkey;
    }

    public String getSubkey() {
        return _subkey;
    }

    public RegValue getValue() {
        return _value;
    }

    public void setAction(int act) {
        _act = act;
    }

    public int getAction() {
        return _act;
    }

    public static class RegValue implements Serializable {

        public static final String TYPE_REG_SZ = "REG_SZ";
        public static final String TYPE_REG_EXPAND_SZ = "REG_EXPAND_SZ";
        public static final String TYPE_REG_BINARY = "REG_BINARY";
        public static final String TYPE_REG_DWORD = "REG_DWORD";
        public static final String TYPE_REG_MULTI_SZ = "REG_MULTI_SZ";
        private String _name;
        /**
         * Kept as a string whatever the value type is, including REG_DWORD and REG_BINARY.
         */
        private String _data;
        private String _type;


        public void setName(String name) {
            _name = name;
        }

        public void setData(String data) {
            _data = data;
        }

        public void setType(String type) {
            _type = type;
        }

        public String getName() {
            return _name;
        }

        public String getData() {
            return _data;
        }

        public String getType() {
            return _type;
        }
    }
}
