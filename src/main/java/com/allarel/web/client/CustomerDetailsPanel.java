package com.allarel.web.client;

import com.allarel.web.common.ProxyInfo;
import com.common.client.data.Customer;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.LabelField;

/**
 * A customer's details, read only: its name, web address tail, domains, creation time and whether
 * its agents go through a proxy.
 */
public class CustomerDetailsPanel extends FormPanel {

	public CustomerDetailsPanel(Customer customer, ProxyInfo proxy) {
		setHeaderVisible(false);
		setLabelWidth(120);
		addField(AppGlobal.getConstants().name(), customer.getName());
		addField("URL", customer.getUrlTail());
		addField(AppGlobal.getConstants().domain(), customer.getDomains());
		addField("Created", customer.getCreateTime() == null ? null : customer.getCreateTime().toString());
		addField("Proxy", proxy == null ? "none" : "yes");
	}

	private void addField(String label, String value) {
		LabelField field = new LabelField();
		field.setFieldLabel(label);
		field.setValue(value == null ? "" : value);
		add(field);
	}
}
