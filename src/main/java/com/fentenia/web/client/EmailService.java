/*
 * Declares the GWT RPC methods for managing mail boxes, SMTP settings and reply addresses, plus
 * the mail check interval, sending a message and checking for new mail. Each call carries
 * serializable data objects to a server implementation. Several methods declare a bare Exception,
 * so their failures reach the client as a thrown error.
 */
package com.fentenia.web.client;

import com.common.client.data.SMTPSettings;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.MailBox;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.User;

import java.util.HashSet;
import java.util.List;

public interface EmailService extends RemoteService {
  void addEmail(MailBox mailBox) throws Exception;

  void updateEmail(MailBox emailBox) throws Exception;

  void removeEmail(List<String> emails) throws Exception;

  /**
   * Paged variant: the GXT load config supplies offset and limit, and the result wraps one page
   * plus the total count. The overload below takes no config and returns a set instead.
   */
  PagingLoadResult<MailBox> getEmails(BasePagingLoadConfig config) throws Exception;

  HashSet<MailBox> getEmails();

  PagingLoadResult<SMTPSettings> getSMTPs(BasePagingLoadConfig config) throws Exception;

  List<SMTPSettings> getAllSMTPs() throws Exception;

  void addSMTP(SMTPSettings smtpSettings) throws Exception;

  void removeSMTP(SMTPSettings smtpSettings) throws Exception;

  void updateSMTP(SMTPSettings smtpSettings) throws Exception;

  void setCheckInterval(int mins);

  int getCheckInterval();

  boolean sendMail(SMTPSettings smtpSettings, String[] tos, String subject, String text);

  void checkMails();

  int getNewMails();

  ReplyEmail addReplyEmail(ReplyEmail replyEmail) throws Exception;

  ReplyEmail modifyReplyEmail(ReplyEmail replyEmail) throws Exception;

  List<ReplyEmail> getReplyEmails();

  List<ReplyEmail> getReplyEmails(long smtpid);

  String deleteReplyEmail(ReplyEmail replyEmail);

  List<ReplyEmail> getUserReplyEmails(User user);

  String setDefaultReplyEmail(ReplyEmail replyEmail);
}
