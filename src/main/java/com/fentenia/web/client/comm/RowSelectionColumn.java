package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.GridEvent;

/**
 * An icon column (a RowAction) that hands on the clicked row.
 */
public abstract class RowSelectionColumn extends RowAction {

	public RowSelectionColumn(String iconUrl) {
		super(iconUrl);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(GridEvent ge) {
		onSelect((GridEvent<BeanModel>) ge, (BeanModel) ge.getModel());
	}

	protected abstract void onSelect(GridEvent<BeanModel> ge, BeanModel model);
}
