package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.GridEvent;

/**
 * An icon column (a RowAction) whose action runs on the clicked row when filter lets it.
 */
public abstract class CellAction extends RowAction {

	public CellAction(String iconUrl) {
		super(iconUrl);
	}

	@Override
	public void onClick(GridEvent ge) {
		BeanModel selection = (BeanModel) ge.getModel();
		String property = ge.getProperty();
		if (selection != null && filter(selection, property)) {
			doAction(selection, property);
		}
	}

	public abstract void doAction(BeanModel selection, String property);

	public abstract boolean filter(BeanModel selection, String property);
}
