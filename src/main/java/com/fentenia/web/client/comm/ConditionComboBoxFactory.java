/*
 * Static builders for the widgets of one rule-condition row. The property and priority combos are
 * fixed, non-editable lists of SimpleComboStore entries whose label shows through a named display
 * field. The value combo is remote: an RpcProxy tags each paging request with the chosen property
 * and asks the ticket service. A BeanModelReader then turns the returned beans into BeanModels,
 * and the combo shows the field that getDisplayField picks for that property. getPropertyLabel
 * supplies the labels of the property combo.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BaseListLoader;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.store.ListStore;
import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.fentenia.data.Ticket.Property;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.io.Serializable;

/**
 * The combos of a condition row: the ticket property, its priority values and the values of the
 * other properties, paged from TicketService.getRuleConditionValue.
 */
public class ConditionComboBoxFactory {

	/**
	 * The properties, each under its label.
	 */
	public static SimpleComboBox2<Property> createPropertyComboBox(Property[] properties) {
		SimpleComboBox2<Property> combo = new SimpleComboBox2<Property>();
		combo.setDisplayField("property");
		combo.setEditable(false);
		for (Property property : properties) {
			// The display field "property" names the key under which each entry's label is stored,
			// so it must match setDisplayField above.
			combo.getStore().add(new SimpleComboStore<Property>(getPropertyLabel(property), property, "property"));
		}
		return combo;
	}

	public static SimpleComboBox2<Short> createPriorityComboBox() {
		return createPriorityComboBox((short) -1);
	}

	/**
	 * The four priorities (0 low to 3 urgent) under their labels; selected is the priority shown
	 * first, -1 for none.
	 */
	public static SimpleComboBox2<Short> createPriorityComboBox(short selected) {
		SimpleComboBox2<Short> combo = new SimpleComboBox2<Short>();
		combo.setDisplayField("priority");
		combo.setEditable(false);
		// The loop bounds give exactly four entries, priority 0 to 3, each labelled by AppGlobal.
		for (short priority = 0; priority <= 3; priority++) {
			combo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getPriorityLabel(priority), priority, "priority"));
		}
		// Any negative value leaves the combo empty, so the no-argument overload's -1 shows no
		// selection; 2 would select the third entry.
		if (selected >= 0) {
			combo.setSimpleValue(selected);
		}
		return combo;
	}

	/**
	 * A combo of the values of property (users, categories, sub-categories, types, groups,
	 * statuses), loaded a page at a time for the text typed.
	 */
	public static <T extends BeanModelTag> BeanModelComboBox<T> createConditionValueComboBox(final Property property) {
		RpcProxy<PagingLoadResult<Serializable>> proxy = new RpcProxy<PagingLoadResult<Serializable>>() {
			@Override
			protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<Serializable>> callback) {
				// When the loader hands over no paging config, the first page of 20 is asked for.
				PagingLoadConfig config = loadConfig instanceof PagingLoadConfig ? (PagingLoadConfig) loadConfig
						: new BasePagingLoadConfig(0, 20);
				// The property travels with the request under "rule", which is how one service
				// call serves every value combo.
				config.set("rule", property);
				ServiceProvider.getInstance().getTicketService().getRuleConditionValue(config, callback);
			}
		};
		// The proxy yields serializable beans; the reader wraps each in a BeanModel so the combo
		// store can hold them.
		BaseListLoader<PagingLoadResult<BeanModel>> loader = new BasePagingLoader<PagingLoadResult<BeanModel>>(proxy, new BeanModelReader());
		BeanModelComboBox<T> combo = new BeanModelComboBox<T>();
		combo.setStore(new ListStore<BeanModel>(loader));
		combo.setDisplayField(getDisplayField(property));
		// With the store bound to the loader, a query is sent once one character is typed.
		combo.setMinChars(1);
		return combo;
	}

	/** The bean getter a value combo of property shows. */
	static String getDisplayField(Property property) {
		// The result must name a property that beans of that kind expose. Categories, groups and
		// statuses use their own field; every other property shows "name".
		switch (property) {
		case CATEGORY:
			return "category";
		case GROUP:
			return "groupName";
		case STATUS:
			return "status";
		default:
			return "name";
		}
	}

	public static String getPropertyLabel(Property property) {
		switch (property) {
		case SUBJECT:
			return AppGlobal.getAppConstants().labelSubject();
		case DESCRIPTION:
			return AppGlobal.getAppConstants().labelDescription();
		case STATUS:
			return AppGlobal.getAppConstants().labelStatus();
		case PRIORITY:
			return AppGlobal.getAppConstants().labelPriority();
		case CREATOR:
			return AppGlobal.getAppConstants().labelCreator();
		case CATEGORY:
			return AppGlobal.getAppConstants().labelCategory();
		case SUB_CATEGORY:
			return AppGlobal.getAppConstants().labelSubCategory();
		case REQUEST_TYPE:
			return AppGlobal.getAppConstants().labelType();
		case GROUP:
			return AppGlobal.getAppConstants().group();
		case ASSIGNED_TO:
			return AppGlobal.getAppConstants().labelAssignTo();
		case COMMENT:
			return AppGlobal.getAppConstants().labelComment();
		case CREATE_DATE:
			return AppGlobal.getAppConstants().labelCreateDate();
		case ORGANIZATION:
			return AppGlobal.getAppConstants().labelOrganization();
		// Properties with no case here show their enum constant name as the label.
		default:
			return property.name();
		}
	}
}
