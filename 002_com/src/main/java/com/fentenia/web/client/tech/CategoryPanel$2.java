package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.fentenia.web.client.AppGlobal;

/**
 * The Remove button of the category grid: asks before the checked categories are removed.
 */
class CategoryPanel$2 extends SelectionListener<ButtonEvent> {
	final CategoryPanel this$0;

	CategoryPanel$2(final CategoryPanel this$0) {
		this.this$0 = this$0;
	}

	@Override
	public void componentSelected(ButtonEvent ce) {
		if (CategoryPanel.getCategoryGrid(this$0).getSelectionModel().getSelectedItems().isEmpty())
			return;
		MessageBox.confirm(AppGlobal.getAppConstants().confirm(), AppGlobal.getAppConstants().confirmDelete(),
				new CategoryPanel$2$1(this));
	}
}
