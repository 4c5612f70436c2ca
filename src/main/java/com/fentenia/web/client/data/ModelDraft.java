/*
 * Wraps one Draft as a GXT bean whose only column is its name. setDraft must be called before
 * getName, which reads the draft directly.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Draft;

import java.io.Serializable;

/**
 * Grid row wrapper for a draft (column name).
 */
public class ModelDraft implements Serializable, BeanModelTag {

	private Draft _draft;

	public void setDraft(Draft draft) {
		_draft = draft;
	}

	public Draft getDraft() {
		return _draft;
	}

	public String getName() {
		return _draft.getName();
	}
}
