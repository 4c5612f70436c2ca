package com.fentenia.data;

/**
 * An attachment stored with a draft.
 */
public class DraftAttach extends Attach {

    private long _draftId = -1;

    public DraftAttach() {
    }

    public void setDraftId(long draftId) {
	_draftId = draftId;
    }

    public long getDraftId() {
	return _draftId;
    }
}
