package com.allarel.user;

import com.extjs.gxt.ui.client.data.BeanModelTag;

/**
 * A user of the desktop part: the help desk's user, signed in to the same customer. The users' grid
 * reads it as a bean (BeanModelReader), with its customer's name.
 */
public class User extends com.common.client.data.User implements BeanModelTag {
    private String _customerName;

    public String getCustomerName() {
        return _customerName;
    }

    public void setCustomerName(String customerName) {
        _customerName = customerName;
    }
}
