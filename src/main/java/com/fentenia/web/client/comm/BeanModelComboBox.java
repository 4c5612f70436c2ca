package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelLookup;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.ComboBox;

/**
 * A ComboBox over BeanModels, read and set by the beans they wrap.
 */
public class BeanModelComboBox<T extends BeanModelTag> extends ComboBox<BeanModel> {

	public BeanModelComboBox() {
		setTriggerAction(TriggerAction.ALL);
	}

	/** The bean of the selected entry, or null. */
	@SuppressWarnings("unchecked")
	public T getBeanValue() {
		BeanModel model = getValue();
		return model == null ? null : (T) model.getBean();
	}

	/**
	 * Selects the entry that wraps bean, or shows bean as a new entry when the store holds none;
	 * null clears the combo.
	 */
	public void setBeanValue(T bean) {
		if (bean == null) {
			setValue(null);
			return;
		}
		ListStore<BeanModel> store = getStore();
		for (int i = 0; store != null && i < store.getCount(); i++) {
			if (bean.equals(store.getAt(i).getBean())) {
				setValue(store.getAt(i));
				return;
			}
		}
		setValue(BeanModelLookup.get().getFactory(bean.getClass()).createModel(bean));
	}
}
