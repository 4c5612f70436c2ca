package com.allarel.web.client;

import com.extjs.gxt.ui.client.data.BaseModelData;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.ComboBox;

/**
 * A combo box of labels, each standing for a value: addContent(value, label) adds an entry,
 * getSelectedValue gives the chosen entry's value (null when none is chosen).
 */
public class MapComboBox<V> extends ComboBox<BaseModelData> {

	public MapComboBox() {
		setStore(new ListStore<BaseModelData>());
		setDisplayField("label");
		setTriggerAction(TriggerAction.ALL);
		setEditable(false);
	}

	public void addContent(V value, String label) {
		BaseModelData item = new BaseModelData();
		item.set("value", value);
		item.set("label", label);
		getStore().add(item);
	}

	public V getSelectedValue() {
		BaseModelData item = getValue();
		return item == null ? null : item.<V>get("value");
	}

	/** Selects the entry of this value; none when no entry holds it. */
	public void setSelectedValue(V value) {
		setValue(getStore().findModel("value", value));
	}
}
