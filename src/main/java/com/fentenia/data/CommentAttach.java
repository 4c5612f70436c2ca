package com.fentenia.data;

/**
 * An attachment of a ticket comment (fm_comment_attach).
 */
public class CommentAttach extends Attach {

    private long _commentId = -1;

    public CommentAttach() {
    }

    public void setCommentId(long commentId) {
	_commentId = commentId;
    }

    public long getCommentId() {
	return _commentId;
    }
}
