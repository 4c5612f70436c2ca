/*
 * Serializable bean for one order record, and the BeanModelTag marker lets GXT wrap it as a bean
 * model. Each field is set and read only through its own setter and getter, and there is no other
 * logic.
 */
package com.fentenia.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;

import java.io.Serializable;
import java.util.Date;

/**
 * One purchase record of a customer (a row of fm_billing). BillingInfoPanel shows these through a
 * BeanModelReader, so the grid columns read the bean properties date, orderID, invoiceUrl,
 * subscriptionURL, edition and agents.
 */
public class AccountOrder implements Serializable, BeanModelTag {

    /**
     * Primitive, so it reads 0 until it is set; the string and date fields read null instead.
     */
    private long _customerId;
    private String _orderID;
    private String _invoiceUrl;
    private String _subscriptionID;
    private String _subscriptionURL;
    private String _edition;
    /**
     * Number of agents in the order; as an int it cannot be null and defaults to 0.
     */
    private int _agents;
    private Date _date;

    /**
     * The public no-argument constructor lets frameworks create the bean and then fill it through
     * the setters.
     */
    public AccountOrder() {
    }

    public void setCustomerId(long customerId) {
	_customerId = customerId;
    }

    public long getCustomerId() {
	return _customerId;
    }

    public void setOrderID(String orderID) {
	_orderID = orderID;
    }

    public String getOrderID() {
	return _orderID;
    }

    public void setInvoiceUrl(String invoiceUrl) {
	_invoiceUrl = invoiceUrl;
    }

    public String getInvoiceUrl() {
	return _invoiceUrl;
    }

    public void setSubscriptionID(String subscriptionID) {
	_subscriptionID = subscriptionID;
    }

    public String getSubscriptionID() {
	return _subscriptionID;
    }

    public void setSubscriptionUrl(String subscriptionURL) {
	_subscriptionURL = subscriptionURL;
    }

    public String getSubscriptionURL() {
	return _subscriptionURL;
    }

    public void setEdition(String edition) {
	_edition = edition;
    }

    public String getEdition() {
	return _edition;
    }

    public void setAgents(int agents) {
	_agents = agents;
    }

    public int getAgents() {
	return _agents;
    }

    public void setDate(Date date) {
	_date = date;
    }

    public Date getDate() {
	return _date;
    }
}
