/*
 * Acts as a per-customer front for ticket work. It creates one helper of each kind, bound to the
 * customer ID, on first use and hands most calls straight to it. Writes that change a ticket
 * follow a fixed order: record a history entry, run the create or update rules against that
 * history, edit the ticket again as the rule user when the rules report a change, then reindex it.
 * Bulk edits go through editTickets, which writes at once and applies rules and linked-ticket
 * closing on a background thread. Tickets whose type ID is 1 are problems, and closing one spreads
 * a close to its linked tickets.
 */
package com.fentenia.server;

import com.common.server.Dao4Customer;
import com.fentenia.data.Attach;
import com.fentenia.data.CannedReplyTokens;
import com.fentenia.data.CommentAttach;
import com.fentenia.data.CustomAttribute;
import com.fentenia.data.NotificationRules;
import com.fentenia.data.RuleBase;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketAppointment;
import com.fentenia.data.TicketAttach;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketFilter;
import com.fentenia.data.TicketHistory;
import com.fentenia.data.TicketHistoryItem;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketsEditCondition;
import com.fentenia.data.TimeSpent;
import com.fentenia.data.User;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class TicketDao extends Dao4Customer
  implements CannedReplyTokens
{
  /**
   * Static logger shared by the Velocity start-up block and the error path of editTickets.
   */
  static Log _logger = LogFactory.getLog(TicketWriter.class);

  /**
   * Each helper field stays null until its getter first runs, and the same instance is then reused
   * for the life of this DAO. Code in this class reaches helpers only through the getters, so new
   * code should too.
   */
  private TicketWriter ticketWriter;
  private TicketReader ticketReader;
  private TicketCommenter ticketCommenter;
  private TicketSearcher ticketSearcher;
  private TicketRuler ticketRuler;
  private TicketTyper ticketTyper;
  private TicketHistorier ticketHistorier;
  private TicketAttacher ticketAttacher;
  private TicketCustomAttributer ticketCustomAttributer;

  static {
    // Velocity is started once when the class loads, before any replaceTokens call reaches
    // Velocity.evaluate. A start-up failure is only logged, so the class still loads.
    try {
      Velocity.init();
    } catch (Exception e) {
      _logger.error("", e);
    }
  }

  /**
   * The customer ID kept by the base class is the one every helper gets from its getter.
   */
  public TicketDao(long customerID)
  {
    super(customerID);
  }

  /**
   * Lazy getter; the other getters below follow the same create-once pattern with getCustomerID().
   */
  public TicketWriter getTicketWriter() {
    if (this.ticketWriter == null) {
      this.ticketWriter = new TicketWriter(getCustomerID());
    }
    return this.ticketWriter;
  }

  public TicketReader getTicketReader() {
    if (this.ticketReader == null) {
      this.ticketReader = new TicketReader(getCustomerID());
    }
    return this.ticketReader;
  }

  public TicketCommenter getTicketCommenter() {
    if (this.ticketCommenter == null) {
      this.ticketCommenter = new TicketCommenter(getCustomerID());
    }
    return this.ticketCommenter;
  }

  public TicketSearcher getTicketSearcher() {
    if (this.ticketSearcher == null) {
      this.ticketSearcher = new TicketSearcher(getCustomerID());
    }
    return this.ticketSearcher;
  }

  public TicketTyper getTicketTyper() {
    if (this.ticketTyper == null) {
      this.ticketTyper = new TicketTyper(getCustomerID());
    }
    return this.ticketTyper;
  }

  public TicketHistorier getTicketHistorier() {
    if (this.ticketHistorier == null) {
      this.ticketHistorier = new TicketHistorier(getCustomerID());
    }
    return this.ticketHistorier;
  }

  public TicketRuler getTicketRuler() {
    if (this.ticketRuler == null) {
      this.ticketRuler = new TicketRuler(getCustomerID());
    }
    return this.ticketRuler;
  }
  public TicketAttacher getTicketAttacher() {
    if (this.ticketAttacher == null) {
      this.ticketAttacher = new TicketAttacher(getCustomerID());
    }
    return this.ticketAttacher;
  }

  public TicketCustomAttributer getTicketCustomAttributer() {
    if (this.ticketCustomAttributer == null) {
      this.ticketCustomAttributer = new TicketCustomAttributer(getCustomerID());
    }
    return this.ticketCustomAttributer;
  }

  /**
   * Shorthand for addTicket with checkUser false.
   */
  public Ticket addTicket(Ticket ticket, User user)
  {
    return addTicket(ticket, user, false);
  }

  /**
   * The create event is logged before the write, so a write that returns null still leaves a
   * create log entry. In that case no history, rules or index run.
   */
  public Ticket addTicket(Ticket ticket, User user, boolean checkUser) {
    EventLogger.getInstance().getLogger(getCustomerID())
      .addTicketLog("create", ticket, user);
    Ticket newTicket = getTicketWriter().addTicket(ticket, checkUser);
    if (newTicket == null)
      return null;

    // History is built from the stored ticket, so it carries whatever the writer filled in, such
    // as the new ID.
    TicketHistory history = getTicketHistorier().createTicketHistory(newTicket, user);

    getTicketHistorier().addTicketHistory(history);
    // When the CREATED rules report a change, the ticket is edited again as User.RULE with
    // withRule false, so the rules are not run a second time.
    boolean needToUpdate = getTicketRuler().applyRules(newTicket, history, TicketRule.Trigger.CREATED);

    if (needToUpdate) {
      newTicket = DaoManager.getInstance().getTicketDao(getCustomerID()).editTicket(newTicket, User.RULE, false);
    }
    // The linked problem ID is read from the argument, not from the stored copy.
    if (ticket.getLinkedProblemID() > 0L)
    {
      Ticket linkedProblem = getTicketSummary(ticket.getLinkedProblemID());

      // a ticket linked to an already closed problem is closed as well
      if ((linkedProblem != null) && (linkedProblem.getType().getID() == 1L) && (linkedProblem.getStatus().getID() == TicketStatus.STATUS_CLOSED))
      {
        // Status 3 named "closed" is wrapped in a SET_STATUS action and sent through editTickets,
        // so this close gets its own history, rules and linked-ticket pass. The name is set after
        // the action is added, but it is the same object, so editTickets still sees it.
        TicketStatus closed = new TicketStatus();
        closed.setID((short) 3);
        closed.setCustomerID(getCustomerID());
        TicketsEditCondition condition = new TicketsEditCondition();
        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SET_STATUS);
        action.setValue(closed);
        condition.addAction(action);
        closed.setName("closed");
        editTickets(new long[] { ticket.getID() }, condition, user);
      }
    }

    // Indexing comes last, so the index holds the ticket after any rule edit.
    TicketFile.index(newTicket);
    return newTicket;
  }

  /**
   * Shorthand for editTicket with rules turned on.
   */
  public Ticket editTicket(Ticket ticket, User user)
  {
    return editTicket(ticket, user, true);
  }

  /**
   * The old ticket is read before the write so the history can compare old and new values.
   */
  public Ticket editTicket(Ticket ticket, User user, boolean withRule) {
    Ticket oldTicket = getTicket(ticket.getID(), user);

    Ticket newTicket = getTicketWriter().editTicket(ticket, user);
    TicketHistory history = null;

    // History compares the old ticket with the ticket passed in, not with the writer's result.
    history = getTicketHistorier().createTicketHistory(oldTicket, ticket, user, TicketHistory.Action.UPDATE);
    getTicketHistorier().addTicketHistory(history);
    // With withRule false the short-circuit skips applyRules entirely. This is how rule-driven
    // re-edits stop after one level.
    boolean needToUpdate = withRule && getTicketRuler().applyRules(ticket, history, 
            TicketRule.Trigger.UPDATED);

    if (needToUpdate) {
      // The recursive call passes withRule false, so at most one extra edit happens per call.
      newTicket = editTicket(newTicket, User.RULE, false);
    }

    // Saving a problem ticket (type ID 1) as closed closes its linked tickets. It passes
    // changeLinkedOnly false, so the status check inside is made again.
    if ((ticket.getType() != null) && (ticket.getType().getID() == 1L) && (ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED))
    {
      closeLinkedTickets(ticket, user, false);
    }

    TicketFile.index(newTicket);
    return newTicket;
  }

  // closes all tickets linked to the given problem ticket
  private void closeLinkedTickets(Ticket ticket, User user, boolean changeLinkedOnly)
  {
    // Does nothing unless the ticket is a problem with a status. It then needs either a closed
    // status or changeLinkedOnly true. editTickets passes true because its ticket summaries were
    // read before the status change was written.
    if ((ticket.getType() != null) && (ticket.getType().getID() == 1L) && (ticket.getStatus() != null) && ((ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED) || (changeLinkedOnly)))
    {
      List list = getTicketReader().getAllLinkedTickets(ticket.getID(), true);

      // An empty linked list gives an empty ID array, which is still handed to editTickets.
      long[] ids = new long[list.size()];
      int count = list.size();
      for (int i = 0; i < count; i++)
        ids[i] = ((Ticket)list.get(i)).getID();
      TicketsEditCondition condition = new TicketsEditCondition();

      TicketStatus closed = new TicketStatus();
      closed.setID((short) 3);
      closed.setCustomerID(getCustomerID());
      closed.setName("closed");
      TicketRuleAction action = new TicketRuleAction();
      action.setAction(TicketRuleAction.Action.SET_STATUS);
      action.setValue(closed);
      condition.addAction(action);

      // editTickets starts its own background pass, so a linked ticket that is itself a problem
      // closes its own linked tickets in turn.
      editTickets(ids, condition, user);
    }
  }

  /**
   * The search, filter and appointment lookups fill the caller's list and return the reader's int
   * result unchanged.
   */
  public int searchTickets(SimplePagingConfig pagingConfig, List<Ticket> tickets, TicketSearchCondition condition)
  {
    return getTicketReader().searchTickets(pagingConfig, tickets, condition);
  }

  public int filterTickets(SimplePagingConfig pagingConfig, List<Ticket> tickets, TicketFilter condition)
  {
    return getTicketReader().filterTickets(pagingConfig, tickets, condition);
  }

  public int getAppointmentTickets(SimplePagingConfig pagingConfig, List<Ticket> tickets, TicketSearchCondition condition)
  {
    return getTicketReader().getAppointmentTickets(pagingConfig, tickets, condition);
  }

  public Ticket getTicket(long ticketID, User user)
  {
    return getTicketReader().getTicket(ticketID, user);
  }

  public List<TicketComment> getAllTicketComments(long ticketID, User commenter, boolean getAllComments) {
    return getTicketCommenter().getAllTicketComments(ticketID, commenter, getAllComments);
  }

  public int getTicketComments(long ticketID, List<TicketComment> comments, SimplePagingConfig pagingConfig)
  {
    return getTicketCommenter().getTicketComments(ticketID, comments, pagingConfig);
  }

  /**
   * Attachment lookups for tickets and comments are plain hand-offs to the attacher helper.
   */
  public List<TicketAttach> getTicketAttaches(long ticketId)
  {
    return getTicketAttacher().getTicketAttaches(ticketId);
  }

  public TicketAttach getTicketAttach(long attachId)
  {
    return getTicketAttacher().getTicketAttach(attachId);
  }

  public List<CommentAttach> getCommentAttaches(long commentId) {
    return getTicketAttacher().getCommentAttaches(commentId);
  }
  public CommentAttach getCommentAttach(long attachId) {
    return getTicketAttacher().getCommentAttach(attachId);
  }

  /**
   * Custom attribute operations hand off to the attribute helper; add and update pass its
   * exceptions on to the caller.
   */
  public CustomAttribute getCustomAttribute(long id)
  {
    return getTicketCustomAttributer().getCustomAttribute(id);
  }
  public CustomAttribute getCustomAttribute(String displayName) {
    return getTicketCustomAttributer().getCustomAttribute(displayName);
  }
  public int getCustomAttributes(SimplePagingConfig config, List<CustomAttribute> attributes) {
    return getTicketCustomAttributer().getCustomAttributes(config, attributes);
  }
  public CustomAttribute addCustomAttribute(CustomAttribute attr) throws Exception {
    return getTicketCustomAttributer().addCustomAttribute(attr);
  }
  public CustomAttribute updateCustomAttribute(CustomAttribute attr) throws Exception {
    return getTicketCustomAttributer().updateCustomAttribute(attr);
  }
  public ArrayList<CustomAttribute> getAllCustomAttributes(boolean listAll) {
    return getTicketCustomAttributer().getAllCustomAttributes(listAll);
  }
  public boolean removeCustomAttribute(CustomAttribute attr) {
    return getTicketCustomAttributer().removeCustomAttribute(attr);
  }

  public boolean chooseBestAnswer(TicketComment comment) {
    return getTicketCommenter().chooseBestAnswer(comment);
  }

  /**
   * Logs the delete and clears FAQ references to the ticket first. For a spam ticket with
   * deleteCreator set, the result is that of deleting the creator user, and the writer's
   * deleteTicket is not called here.
   */
  public boolean deleteTicket(Ticket ticket, boolean deleteCreator, User deleter) {
    EventLogger.getInstance().getLogger(getCustomerID())
      .addTicketLog("delete", ticket, deleter);

    DaoManager.getInstance().getFAQDao(getCustomerID()).resetFAQTicketID(ticket.getID());

    if (ticket.getMarkAs() == Ticket.MARK_AS_SPAM) {
      if (deleteCreator) {
        return DaoManager.getInstance().getUserDao(getCustomerID()).deleteUser(ticket.getCreator(), deleter);
      }
    }
    return getTicketWriter().deleteTicket(ticket.getID());
  }

  /**
   * Collects IDs and, for spam tickets with deleteCreator set, distinct creators, compared with
   * contains. When any creator is collected, the result is that of deleteUsers, and the writer's
   * deleteTickets is not called for any of the IDs.
   */
  public boolean deleteTickets(List<Ticket> tickets, boolean deleteCreator, User deleter) {
    List ids = new ArrayList();
    List creatorToDeletes = new ArrayList();
    for (Ticket ticket : tickets) {
      EventLogger.getInstance().getLogger(getCustomerID())
        .addTicketLog("delete", ticket, deleter);

      if (ticket.getMarkAs() == Ticket.MARK_AS_SPAM) {
        if (deleteCreator) {
          if (!creatorToDeletes.contains(ticket.getCreator())) {
            creatorToDeletes.add(ticket.getCreator());
          }
        }

      }

      ids.add(Long.valueOf(ticket.getID()));
    }
    DaoManager.getInstance().getFAQDao(getCustomerID()).resetFAQTicketIDs(ids);

    if (creatorToDeletes.size() > 0) {
      return DaoManager.getInstance().getUserDao(getCustomerID()).deleteUsers(creatorToDeletes, deleter);
    }
    return getTicketWriter().deleteTickets(ids);
  }

  /**
   * Tickets already marked spam and problem tickets (type ID 1) are skipped. Only the rest are
   * passed to the writer.
   */
  public boolean reportSpams(List<Ticket> tickets)
  {
    List ids = new ArrayList();
    for (Ticket ticket : tickets) {
      if ((ticket.getMarkAs() == Ticket.MARK_AS_SPAM) || (ticket.getType().getID() == 1L))
        continue;
      ids.add(Long.valueOf(ticket.getID()));
    }

    return getTicketWriter().reportSpams(ids);
  }

  /**
   * Only a trash mark is logged, and it is logged as a delete under each ticket number. The ID
   * arrays go to the writer as given.
   */
  public boolean updateMarks(long[] ids, long[] uids, short markAs, String[] ticketNumberIDs, User updater) {
    if (markAs == Ticket.MARK_AS_TRASH) {
      for (String ticketNumberID : ticketNumberIDs) {
        EventLogger.getInstance().getLogger(getCustomerID()).addTicketLog("delete", ticketNumberID, updater);
      }
    }
    return getTicketWriter().updateMarks(ids, uids, markAs);
  }

  /**
   * A null or empty list returns true without touching the writer. The trash test reads the first
   * ticket's mark on every pass, so either every ticket is logged as deleted or none is.
   */
  public boolean updateMarks(List<Ticket> tickets, User updater) {
    if ((tickets == null) || (tickets.size() == 0))
      return true;
    for (Ticket ticket : tickets) {
      if (tickets.get(0).getMarkAs() == Ticket.MARK_AS_TRASH)
      {
        EventLogger.getInstance().getLogger(getCustomerID())
          .addTicketLog("delete", ticket, updater);
      }
    }
    return getTicketWriter().updateMarks(tickets);
  }

  /**
   * empty and clearExpiredTickets pass the mark and period straight to the writer.
   */
  public boolean empty(short markAs) {
    return getTicketWriter().empty(markAs);
  }

  public boolean clearExpiredTickets(short markAs, int expirePeriod) {
    return getTicketWriter().clearExpiredTickets(markAs, expirePeriod);
  }

  public boolean setCommentVisible(long commentID) {
    return getTicketCommenter().setCommentVisible(commentID);
  }

  /**
   * Two history lookups, by ID or by ticket object; which one the helper serves differs only by
   * argument type.
   */
  public List<TicketHistory> getTicketHistory(long ticketID)
  {
    return getTicketHistorier().getTicketHistory(ticketID);
  }

  public ArrayList<TicketHistory> getTicketHistory(Ticket ticket) {
    return getTicketHistorier().getTicketHistory(ticket);
  }

  /**
   * Ticket type operations are plain hand-offs to the typer helper.
   */
  public ArrayList<TicketType> getTicketTypes() {
    return getTicketTyper().getTicketTypes();
  }
  public int getTicketTypes(SimplePagingConfig config, List<TicketType> types) {
    return getTicketTyper().getTicketTypes(config, types);
  }
  public TicketType addTicketType(TicketType ticketType) {
    return getTicketTyper().addTicketType(ticketType);
  }

  public List<TicketType> getAllTicketTypes(User user) {
    return getTicketTyper().getAllTicketTypes(user);
  }
  public boolean deleteTicketType(long ticketTypeID) {
    return getTicketTyper().deleteTicketType(ticketTypeID);
  }

  public Ticket getTicketSummary(long ticketID) {
    return getTicketReader().getTicketSummary(ticketID);
  }

  public Ticket getProblem(long ticketID, User user) {
    return getTicketReader().getProblem(ticketID, user);
  }

  /**
   * History is recorded before the link is written and is kept whatever the writer returns;
   * detachProblem below does the same with the flag false.
   */
  public boolean linkToProblem(Ticket ticket, User user) {
    TicketHistory history = getTicketHistorier().createLinkToProblemHistory(ticket, user, true);
    getTicketHistorier().addTicketHistory(history);
    return getTicketWriter().linkToProblem(ticket, user);
  }

  public boolean detachProblem(Ticket ticket, User user) {
    TicketHistory history = getTicketHistorier().createLinkToProblemHistory(ticket, user, false);

    getTicketHistorier().addTicketHistory(history);
    return getTicketWriter().detachProblem(ticket);
  }

  public int getLinkedTickets(SimplePagingConfig pagingConfig, List<Ticket> tickets) {
    return getTicketReader().getLinkedTickets(pagingConfig, tickets);
  }

  /**
   * A null comment returns null. Otherwise history is recorded and the UPDATED rules run against
   * the ticket before the comment itself is stored.
   */
  public TicketComment replyTicket(TicketComment comment) {
    if (comment == null) {
      return null;
    }
    TicketHistory history = getTicketHistorier().createAddCommentHistory(comment, comment.getCommenter());
    getTicketHistorier().addTicketHistory(history);

    // The comment text is set on the history item after the history was handed to
    // addTicketHistory, so the rules below see the text on the in-memory history object.
    TicketHistoryItem historyItem = history.getHistoryItem(Ticket.Property.COMMENT);
    if (historyItem != null) {
      historyItem.setNewValue(comment.getContent());
    }
    // The ticket is reread as the commenter sees it, so the rules get its current stored state.
    Ticket current = getTicket(comment.getTicketID(), comment.getCommenter());
    if (getTicketRuler().applyRules(current, history, TicketRule.Trigger.UPDATED)) {
      editTicket(current, User.RULE, false);
    }
    return getTicketCommenter().addTicketComment(comment);
  }

  /**
   * Same order as replyTicket: history, then rules, then the comment write.
   */
  public TicketComment updateTicketComment(TicketComment comment) {
    if (comment == null) {
      return null;
    }
    TicketHistory history = getTicketHistorier().createUpdateCommentHistory(comment, comment.getCommenter());
    getTicketHistorier().addTicketHistory(history);

    TicketHistoryItem historyItem = history.getHistoryItem(Ticket.Property.COMMENT);
    if (historyItem != null) {
      historyItem.setNewValue(comment.getContent());
    }
    Ticket current = getTicket(comment.getTicketID(), comment.getCommenter());
    if (getTicketRuler().applyRules(current, history, TicketRule.Trigger.UPDATED)) {
      editTicket(current, User.RULE, false);
    }
    return getTicketCommenter().updateTicketComment(comment);
  }

  public ArrayList<String> getTicketCcs(long ticketID) {
    return getTicketReader().getTicketCcs(ticketID);
  }
  /**
   * Rule operations, including notification rules further down, hand off to the ruler helper.
   */
  public int getTicketRules(SimplePagingConfig pagingConfig, List<RuleBase> rules, short type) {
    return getTicketRuler().getTicketRules(pagingConfig, rules, type);
  }
  public RuleBase addTicketRule(RuleBase rule) {
    return getTicketRuler().addTicketRule(rule);
  }
  public RuleBase getTicketRule(long id) {
    return getTicketRuler().getTicketRule(id);
  }
  public boolean deleteTicketRule(long id) {
    return getTicketRuler().deleteTicketRule(id);
  }
  public boolean deleteTicketRules(long[] ids) {
    return getTicketRuler().deleteTicketRules(ids);
  }
  /**
   * Only tickets currently marked spam are collected. The empty if body sends every other ticket
   * past the add.
   */
  public boolean unreportSpams(List<Ticket> tickets) {
    List ids = new ArrayList();
    for (Ticket ticket : tickets) {
      if (ticket.getMarkAs() != Ticket.MARK_AS_SPAM);
      else {
        ids.add(Long.valueOf(ticket.getID()));
      }
    }
    return getTicketWriter().unreportSpams(ids);
  }
  /**
   * Single-ticket form of pickupTickets.
   */
  public boolean pickupTicket(long ticketID, User assignee) {
    return pickupTickets(new long[] { ticketID }, assignee);
  }
  /**
   * Closes through editTickets with status 3 named "closed". The return value reflects only the
   * synchronous write; rules and linked closing happen later.
   */
  public boolean closeTicket(long ticketID, User user) {
    long[] ids = new long[1];
    ids[0] = ticketID;

    TicketsEditCondition condition = new TicketsEditCondition();
    TicketStatus closed = new TicketStatus();
    closed.setID((short) 3);
    closed.setName("closed");
    closed.setCustomerID(getCustomerID());
    TicketRuleAction action = new TicketRuleAction();
    action.setAction(TicketRuleAction.Action.SET_STATUS);
    action.setValue(closed);
    condition.addAction(action);

    return editTickets(ids, condition, user);
  }
  /**
   * The assignee is both the new owner and the acting user in history.
   */
  public boolean pickupTickets(long[] ticketIDs, User assignee) {
    TicketsEditCondition condition = new TicketsEditCondition();

    TicketRuleAction action = new TicketRuleAction();
    action.setAction(TicketRuleAction.Action.ASSIGN_TO);
    action.setValue(assignee);
    condition.addAction(action);

    return editTickets(ticketIDs, condition, assignee);
  }
  /**
   * Goes straight to the writer: no history, rules or reindex happen here.
   */
  public boolean reopenTicket(long ticketID) {
    return getTicketWriter().reopenTicket(ticketID);
  }
  /**
   * The old summary is read before the write so history can show the change. History and rules run
   * only when the writer reports success; otherwise the result is false.
   */
  public boolean resolveTicket(long ticketID, User user) {
    Ticket old = getTicketSummary(ticketID);
    if (getTicketWriter().resolveTicket(ticketID))
    {
      TicketHistory history = getTicketHistorier().createResolveTicketHistory(old, user);
      getTicketHistorier().addTicketHistory(history);
      Ticket newTicket = getTicketSummary(ticketID);
      if (getTicketRuler().applyRules(newTicket, history, TicketRule.Trigger.UPDATED)) {
        editTicket(newTicket, User.RULE, false);
      }
      return true;
    }
    return false;
  }

  /**
   * The customer ID comes from the user, not from this DAO, when summaries are read.
   */
  public boolean editTickets(long[] ticketIDs, TicketsEditCondition editCondition, User user)
  {
    try {
      long customerID = user.getCustomerID();
      // These summaries are the pre-edit states. The background pass uses them to decide on linked
      // closing.
      final List<Ticket> tickets = getTicketReader().getTicketsSummary(ticketIDs, editCondition.isAllTickets(), customerID);
      // Histories are keyed by ticket ID and stored before the write, so a failed write still
      // leaves them.
      final Map<Long, TicketHistory> histories = getTicketHistorier().createEditTicketsHistory(tickets, editCondition, user);

      getTicketHistorier().addTicketHistories(new ArrayList(histories.values()));
      // Only the writer's result is returned. The thread below runs after this method may already
      // have returned.
      boolean result = getTicketWriter().editTickets(ticketIDs, editCondition, user);
      if (result)
      {
        // apply update rules and close linked tickets in the background
        new Thread() {
          public void run() {
            for (Ticket t : tickets) {
              TicketHistory history = histories.get(Long.valueOf(t.getID()));
              if (history != null) {
                // Each edited ticket is reread as the user sees it. When rules change it,
                // editTicket reindexes it; otherwise it is reindexed directly.
                Ticket dbTicket = TicketDao.this.getTicket(t.getID(), user);
                if (TicketDao.this.getTicketRuler().applyRules(dbTicket, history, TicketRule.Trigger.UPDATED))
                  TicketDao.this.editTicket(dbTicket, User.RULE, false);
                else {
                  TicketFile.index(dbTicket);
                }
              }
              // Linked closing runs when this edit sets a closed status and the ticket was not
              // already closed before, or is a problem. For example, a problem that was already
              // closed still goes through, while closeLinkedTickets itself ignores non-problem
              // tickets.
              if ((editCondition.getStatus() != null) && (editCondition.getStatus().getID() == TicketStatus.STATUS_CLOSED) && ((t.getStatus().getID() != TicketStatus.STATUS_CLOSED) || (t.getType().getID() == 1L)))
                TicketDao.this.closeLinkedTickets(t, user, true); 
          }  } 
        }
        .start();
      }
      return result;
    } catch (Exception e) {
      _logger.error("error in editTickets", e);
    }
    return false;
  }

  public ArrayList<TicketStatus> getTicketStatuses(User user)
  {
    return getTicketReader().getTicketStatuses(user);
  }
  /**
   * The assigner is recorded as the acting user; the assignee is the value set on each ticket.
   */
  public boolean assignTickets(long[] ticketIDs, User assigner, User assignee) {
    TicketsEditCondition editCondition = new TicketsEditCondition();

    TicketRuleAction action = new TicketRuleAction();
    action.setAction(TicketRuleAction.Action.ASSIGN_TO);
    action.setValue(assignee);
    editCondition.addAction(action);

    return editTickets(ticketIDs, editCondition, assigner);
  }

  public void closeSolvedTickets() {
    getTicketWriter().closeSolvedTickets();
  }

  public Map<Date, Integer> getTicketAppointments(long start, long end, TicketAppointment.Type type, User user) {
    return getTicketReader().getTicketAppointments(start, end, type, user);
  }

  public boolean removeTicketAttachments(List<Attach> attachs) {
    return getTicketAttacher().removeTicketAttachments(attachs);
  }

  public boolean removeCommentAttachments(List<Attach> attachs) {
    return getTicketAttacher().removeCommentAttachments(attachs);
  }

  /**
   * Mirrors replyTicket, except the deleted text is kept as the history item's old value.
   */
  public boolean removeTicketComment(TicketComment comment)
  {
    TicketHistory history = getTicketHistorier().createDeleteCommentHistory(comment, comment.getCommenter());
    getTicketHistorier().addTicketHistory(history);

    TicketHistoryItem historyItem = history.getHistoryItem(Ticket.Property.COMMENT);
    if (historyItem != null) {
      historyItem.setOldValue(comment.getContent());
    }
    Ticket current = getTicket(comment.getTicketID(), comment.getCommenter());
    if (getTicketRuler().applyRules(current, history, TicketRule.Trigger.UPDATED)) {
      editTicket(current, User.RULE, false);
    }
    return getTicketCommenter().removeTicketComment(comment);
  }

  /**
   * Uses the caller's connection and neither commits nor closes it. Only the statement is closed,
   * in finally, even when the update throws.
   */
  public void updateTicketLastModifiedDate(long ticketID, Connection conn)
    throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement("UPDATE fm_ticket SET LAST_MODIFIED_DATE_C=? WHERE ID_C=?");
    try {
      // The stamp is the current time of this JVM, not of the database.
      Timestamp date = new Timestamp(Calendar.getInstance().getTime().getTime());
      stmt.setTimestamp(1, date);
      stmt.setLong(2, ticketID);
      stmt.executeUpdate();
    } finally {
      stmt.close();
    }
  }

  /**
   * Shorthand with the description token filled in.
   */
  public static String replaceTokens(String text, Ticket ticket, User sender) throws IOException
  {
    return replaceTokens(text, ticket, sender, false);
  }

  /**
   * Null text or a null ticket returns the text unchanged. Otherwise the ticket and sender values
   * are put into a Velocity context and the text is evaluated as a template. For example, "Ticket
   * $ticket_id: $subject" with ID 42 and subject "Login fails" gives "Ticket 42: Login fails".
   */
  public static String replaceTokens(String text, Ticket ticket, User sender, boolean keepDesc) throws IOException {
    if ((text == null) || 
      (ticket == null)) {
      return text;
    }
    VelocityContext vc = new VelocityContext();
    vc.put("subject", ticket.getSubject());
    // With keepDesc true the description token becomes an empty string instead of the ticket's
    // description.
    if (keepDesc)
      vc.put("description", "");
    else {
      vc.put("description", ticket.getDescription());
    }
    vc.put("category", ticket.getCategory() == null ? "" : ticket.getCategory().getCategory());
    vc.put("sub_category", ticket.getSubCategory() == null ? "" : ticket.getSubCategory().getCategory());
    vc.put("create_date", ticket.getCreateDate() + "");
    vc.put("due_date", ticket.getDueDate() == null ? "" : ticket.getDueDate() + "");
    vc.put("requester", ticket.getCreator().getName());
    vc.put("current_user", sender == null ? "" : sender.getName());
    // Full name falls back to the login name when no display name is set. A null sender gives
    // empty strings for all sender tokens.
    vc.put("current_user_full_name", sender == null ? "" : sender.getDisplayName() == null ? sender.getName() : sender.getDisplayName());
    vc.put("current_user_email", (sender == null) || (sender.getPrimaryEmail() == null) ? "" : sender.getPrimaryEmail().getEmail());

    vc.put("current_user_phone", sender == null ? "" : sender.getPhone() == null ? "" : sender.getPhone());

    // A ticket with no status shows "open".
    if (ticket.getStatus() == null)
      vc.put("status", "open");
    else {
      vc.put("status", ticket.getStatus().getName());
    }
    vc.put("ticket_id", ticket.getID());

    vc.put("ticket_type", ticket.getType() == null ? "" : getTicketTypeName(ticket.getType()));

    vc.put("priority", getTicketPriorityName(ticket.getPriority()));

    StringWriter w = new StringWriter();
    Velocity.evaluate(vc, w, "velocity_convert", text);

    return w.toString();
  }

  /**
   * Type IDs 0 and 1 map to fixed names; any other type uses its own stored name.
   */
  private static String getTicketTypeName(TicketType type) {
    if (type.getID() == 0L) {
      return "Request";
    }
    if (type.getID() == 1L) {
      return "Problem";
    }

    return type.getName();
  }

  /**
   * Priorities 0 to 3 map to Low, Normal, High and Urgent. Any other value gives an empty string.
   */
  private static String getTicketPriorityName(short priority) {
    String priorityName = "";
    switch (priority) {
    case 0:
      priorityName = "Low";
      break;
    case 1:
      priorityName = "Normal";
      break;
    case 2:
      priorityName = "High";
      break;
    case 3:
      priorityName = "Urgent";
    }

    return priorityName;
  }

  public boolean ticketClosed(long ticketID) {
    return getTicketReader().ticketClosed(ticketID);
  }
  public String storeNotificationRules(NotificationRules rules) {
    return getTicketRuler().storeNotificationRules(rules);
  }
  public NotificationRules getNotificationRules() {
    return getTicketRuler().getNotificationRules();
  }

  public TimeSpent modifyCommentSpendTime(TimeSpent timeSpent)
  {
    return getTicketCommenter().modifyCommentSpendTime(timeSpent);
  }

  public ArrayList<TimeSpent> getTimeSpendHistory(TicketComment comment) {
    return getTicketCommenter().getTimeSpendHistory(comment);
  }

  public TicketComment getTicketComment(long commentID) {
    return getTicketCommenter().getTicketComment(commentID);
  }

  /**
   * Returns the reader's counts array for the label and filter as-is.
   */
  public int[] getLabelNumTotal(User user, long label, TicketFilter filter)
  {
    return getTicketReader().getLabelNumTotal(user, label, filter);
  }

  public boolean markFolderAsRead(TicketLabel folder, boolean read, User user)
  {
    return getTicketWriter().markFolderAsRead(folder, read, user);
  }

  public boolean markTicket(long id, boolean hot)
  {
    return getTicketWriter().markTicket(id, hot);
  }

  public boolean emptyFolder(TicketLabel folder) {
    return getTicketWriter().emptyFolder(folder);
  }

  /**
   * Goes straight to the writer: no history, rules or reindex run for this status change.
   */
  public void changeTicketStatus(long ticketID, short statusID) {
    getTicketWriter().changeTicketStatus(ticketID, statusID);
  }

  /**
   * Looks up existence by the ticket number string, not the numeric ID.
   */
  public boolean ticketExist(String ticketNumberID) {
    return getTicketReader().ticketExist(ticketNumberID);
  }
}
