package com.fentenia.web.client.tech;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;

/**
 * Answer of removeCategory: "succeed" reloads the category page, and the sub-category grid with it.
 */
class CategoryPanel$2$1$1 implements AsyncCallback<String> {
	final CategoryPanel$2$1 this$2;

	CategoryPanel$2$1$1(final CategoryPanel$2$1 this$2) {
		this.this$2 = this$2;
	}

	public void onFailure(Throwable t) {
		AppGlobal.handleRequestException(t);
	}

	public void onSuccess(String result) {
		CategoryPanel panel = this$2.this$1.this$0;
		if ("succeed".equals(result)) {
			panel.pagingToolBar.refresh();
			panel.loadSubCategories();
		} else {
			AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
		}
	}
}
