package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.GridEvent;

/**
 * An icon column (a RowAction) whose click hands on the row's bean model.
 */
public abstract class IconColumnConfig extends RowAction {

	public IconColumnConfig(String iconUrl) {
		super(iconUrl);
	}

	@Override
	public void onClick(GridEvent ge) {
		onIconClick((BeanModel) ge.getModel());
	}

	protected abstract void onIconClick(BeanModel model);
}
