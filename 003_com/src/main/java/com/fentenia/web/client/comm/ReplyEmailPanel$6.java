package com.fentenia.web.client.comm;

import com.fentenia.data.ReplyEmail;

/**
 * The add/edit form; once the reply e-mail is saved it closes the dialog and reloads the list.
 */
class ReplyEmailPanel$6 extends AddReplyEmailPanel
{
  final ReplyEmailPanel this$0;

  ReplyEmailPanel$6(ReplyEmailPanel panel, ReplyEmail replyEmail)
  {
    super(replyEmail);
    this.this$0 = panel; } 
  protected void submitCallback(ReplyEmail re) { this.this$0.confirmDialogReplyEmail.hide(); ReplyEmailPanel.accessLoadReplyEmails(this.this$0); }

}
