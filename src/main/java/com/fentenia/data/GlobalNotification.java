package com.fentenia.data;

import java.io.Serializable;
import java.util.Map;

/**
 * Notifications sent for all customers, kept as XML in the global_notification property. The
 * customer-created mails are keyed by language code.
 */
public class GlobalNotification implements Serializable {

    private Map<String, EmailNotification> _customerCreatedNotifications;

    public GlobalNotification() {
    }

    public void setCustomerCreatedNotifications(Map<String, EmailNotification> customerCreatedNotifications) {
	_customerCreatedNotifications = customerCreatedNotifications;
    }

    public Map<String, EmailNotification> getCustomerCreatedNotifications() {
	return _customerCreatedNotifications;
    }
}
