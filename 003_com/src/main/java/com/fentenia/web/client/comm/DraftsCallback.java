/*
 * Receives the user service's draft list for DraftPanel, wraps each Draft in a ModelDraft and
 * appends the results to the panel's grid store.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Draft;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelDraft;

import java.util.ArrayList;
import java.util.List;

class DraftsCallback implements AsyncCallback<ArrayList<Draft>> {

	final DraftPanel panel;

	DraftsCallback(DraftPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	@Override
	public void onSuccess(ArrayList<Draft> result) {
		// A null or empty result adds nothing, and the grid stays as refreshDrafts cleared it.
		if (result != null && result.size() > 0) {
			List<ModelDraft> models = new ArrayList<ModelDraft>();
			for (Draft draft : result) {
				ModelDraft model = new ModelDraft();
				model.setDraft(draft);
				models.add(model);
			}
			// BeanModelReader turns the ModelDraft list into BeanModels; no load config is needed,
			// so null is passed.
			ListLoadResult listLoadResult = new BeanModelReader().read(null, models);
			DraftPanel.getGrid(panel).getStore().add(listLoadResult.getData());
		}		
	}
}
