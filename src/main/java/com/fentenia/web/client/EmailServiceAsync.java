/*
 * Declares the asynchronous client calls for mailboxes, SMTP settings, the mail check interval,
 * sending and checking mail, and reply addresses. Each method returns at once and delivers its
 * result or error only through the callback passed last.
 */
package com.fentenia.web.client;

import com.common.client.data.SMTPSettings;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.MailBox;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.User;

import java.util.HashSet;
import java.util.List;

/**
 * Client-side async twin of EmailService. Results arrive through the callback with primitives
 * boxed, e.g. int getCheckInterval becomes AsyncCallback<Integer>.
 */
public interface EmailServiceAsync {
  /**
   * Void server methods complete through the callback with a null result.
   */
  void addEmail(MailBox mailBox, AsyncCallback callback);

  /**
   * Takes a list of strings, so several entries can be removed in one call; the raw callback
   * leaves the result type unchecked.
   */
  void removeEmail(List<String> emails, AsyncCallback callback);

  /**
   * Paged overload: the GXT load config selects the page, and the result carries one page of
   * MailBox rows for a paging grid.
   */
  void getEmails(BasePagingLoadConfig config, AsyncCallback<PagingLoadResult<MailBox>> callback);

  /**
   * Unpaged overload returns every mailbox as a HashSet, so no order is kept.
   */
  void getEmails(AsyncCallback<HashSet<MailBox>> callback);

  void getSMTPs(BasePagingLoadConfig config, AsyncCallback<PagingLoadResult<SMTPSettings>> callback);

  void updateEmail(MailBox emailBox, AsyncCallback<java.lang.Void> async);

  void getAllSMTPs(AsyncCallback<List<SMTPSettings>> async);

  void removeSMTP(SMTPSettings smtpSettings, AsyncCallback<java.lang.Void> async);

  void addSMTP(SMTPSettings smtpSettings, AsyncCallback<java.lang.Void> async);

  void updateSMTP(SMTPSettings smtpSettings, AsyncCallback<java.lang.Void> async);

  void setCheckInterval(int mins, AsyncCallback<java.lang.Void> async);

  void getCheckInterval(AsyncCallback<Integer> async);

  /**
   * The boolean send result arrives boxed; transport errors go to onFailure instead.
   */
  void sendMail(SMTPSettings smtpSettings, String[] tos, String subject, String text, AsyncCallback<Boolean> async);

  /**
   * Raw callback, so the result type is not checked at compile time.
   */
  void checkMails(AsyncCallback async);

  void getNewMails(AsyncCallback<Integer> async);

  /**
   * Adding and modifying both answer with a ReplyEmail instead of Void.
   */
  void addReplyEmail(ReplyEmail replyEmail, AsyncCallback<ReplyEmail> async);

  void modifyReplyEmail(ReplyEmail replyEmail, AsyncCallback<ReplyEmail> async);

  void getReplyEmails(AsyncCallback<List<ReplyEmail>> async);

  /**
   * Overload that takes a numeric smtpid, unlike the no-argument form.
   */
  void getReplyEmails(long smtpid, AsyncCallback<List<ReplyEmail>> async);

  /**
   * Deleting, like setting the default, reports through a String result.
   */
  void deleteReplyEmail(ReplyEmail replyEmail, AsyncCallback<String> async);

  void getUserReplyEmails(User user, AsyncCallback<List<ReplyEmail>> async);

  void setDefaultReplyEmail(ReplyEmail replyEmail, AsyncCallback<String> async);

}
