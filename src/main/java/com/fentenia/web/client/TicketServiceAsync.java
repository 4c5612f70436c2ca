/*
 * Lets client code call the ticket service without blocking. Each method sends its arguments in
 * the listed order and passes the service's result, or the exception it threw, to the trailing
 * callback. The calls cover tickets and comments, categories, types, statuses, custom attributes,
 * rules, appointments, attachments and problem links. Every call returns at once, so any step that
 * depends on a result must start from onSuccess. Overloaded names are told apart only by their
 * parameter lists, which must stay identical to the service side.
 */
package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Attach;
import com.fentenia.data.CustomAttribute;
import com.fentenia.data.NotificationRules;
import com.fentenia.data.RuleBase;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketAppointment;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketHistory;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketResponseWrapper;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketsEditCondition;
import com.fentenia.data.TimeSpent;
import com.fentenia.data.User;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelComment;
import com.fentenia.web.client.data.ModelCustomAttribute;
import com.fentenia.web.client.data.ModelTicket;
import com.fentenia.web.client.data.ModelTicketRule;
import com.fentenia.web.client.data.ModelTicketType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Client-side twin of TicketService: the same methods, each with a trailing callback that carries the
 * boxed return type.
 */
public interface TicketServiceAsync {
	public void addTicket(Ticket ticket, AsyncCallback<Ticket> callback);

	public void editTicket(Ticket ticket, AsyncCallback<Ticket> callback);

	/**
	 * This getTickets overload also takes a list of Long values and returns a
	 * TicketResponseWrapper rather than a plain page. GWT chooses the service method by this full
	 * parameter list.
	 */
	public void getTickets(PagingLoadConfig config, ArrayList<Long> currUserGroupEmployees, AsyncCallback<TicketResponseWrapper> callback);

	/**
	 * The plain paged form. The two overloads can coexist only because their parameter lists
	 * differ.
	 */
	public void getTickets(PagingLoadConfig config, AsyncCallback<PagingLoadResult<ModelTicket>> callback);

	public void getCategories(PagingLoadConfig config, boolean active, AsyncCallback<PagingLoadResult<ModelCategory>> callback);

	public void addCategory(TicketCategory c, AsyncCallback<TicketCategory> callback);

	public void editCategory(TicketCategory c, AsyncCallback<TicketCategory> callback);

	public void removeCategory(ArrayList<TicketCategory> categories, AsyncCallback<String> callback);

	/**
	 * getTicket, getTicketSummary and getProblem all take a single long id and return a Ticket;
	 * only the service method that runs differs.
	 */
	public void getTicket(long ticketId, AsyncCallback<Ticket> callback);

	public void getAllTicketComments(long ticketId, AsyncCallback<ArrayList<ModelComment>> callback);

	/**
	 * Adds a lazyLoad flag to the one-argument overload above. Both return the same list type, so
	 * one callback class can serve either.
	 */
	public void getAllTicketComments(long ticketId, boolean lazyLoad, AsyncCallback<ArrayList<ModelComment>> callback);

	public void getCustomAttributes(PagingLoadConfig config, AsyncCallback<PagingLoadResult<ModelCustomAttribute>> callback);

	public void addCustomAttribute(CustomAttribute ca, AsyncCallback<CustomAttribute> callback);

	public void updateCustomAttribute(CustomAttribute ca, AsyncCallback<CustomAttribute> callback);

	public void getAllCustomAttributes(AsyncCallback<ArrayList<CustomAttribute>> callback);

	public void removeCustomAttribute(CustomAttribute ca, AsyncCallback<String> callback);

	public void reportSpams(ArrayList<Ticket> ids, AsyncCallback<String> callback);

	public void updateMark(ArrayList<Ticket> tickets, AsyncCallback<String> callback);

	/**
	 * The label is a short, so a caller passing an int constant must cast it.
	 */
	public void empty(short label, AsyncCallback<String> callback);

	/**
	 * The ivs flag follows the ticket list and is passed unchanged; keep this order in sync with
	 * TicketService.
	 */
	public void deleteTickets(ArrayList<Ticket> tickets, boolean ivs, AsyncCallback<String> callback);

	public void getSubCategories(PagingLoadConfig config, boolean active, AsyncCallback<PagingLoadResult<ModelCategory>> callback);

	public void addSubCategory(TicketSubCategory c, AsyncCallback<TicketSubCategory> callback);

	public void editSubCategory(TicketSubCategory c, AsyncCallback<TicketSubCategory> callback);

	public void getTicketHistory(Ticket ticket, AsyncCallback<ArrayList<TicketHistory>> callback);

	public void getProblems(PagingLoadConfig config, AsyncCallback<PagingLoadResult<ModelTicket>> callback);

	/**
	 * This paged overload yields grid models, while the no-argument getTicketTypes below returns
	 * plain TicketType objects.
	 */
	public void getTicketTypes(PagingLoadConfig c, AsyncCallback<PagingLoadResult<ModelTicketType>> callback);

	public void getTicketTypes(AsyncCallback<ArrayList<TicketType>> callback);

	public void addTicketType(TicketType t, AsyncCallback<TicketType> callback);

	public void deleteTicketType(TicketType t, AsyncCallback<String> callback);

	public void getTicketSummary(long ticketId, AsyncCallback<Ticket> callback);

	public void getProblem(long problemId, AsyncCallback<Ticket> callback);

	public void getLinkedTickets(PagingLoadConfig config, AsyncCallback<PagingLoadResult<ModelTicket>> callback);

	public void linkToProblem(Ticket ticket, AsyncCallback<String> callback);

	public void detachProblem(Ticket ticket, AsyncCallback<String> callback);

	public void removeSubCategory(TicketSubCategory subCategory, AsyncCallback<String> callback);

	/**
	 * The int from comes after the comment; swapping the two breaks the match with the service
	 * method.
	 */
	public void replyTicket(TicketComment comment, int from, AsyncCallback<TicketComment> callback);

	public void getTicketCcs(long ticketId, AsyncCallback<ArrayList<String>> callback);

	public void addTicketRule(RuleBase ticketRule, AsyncCallback<RuleBase> callback);

	/**
	 * Items are typed only as Serializable, so onSuccess must cast each one to the concrete class
	 * it expects.
	 */
	public void getRuleConditionValue(PagingLoadConfig config, AsyncCallback<PagingLoadResult<Serializable>> callback);

	/**
	 * typeOfRule picks the kind of rule to list; MainService2 returns the rules of type 3 as SLA
	 * views.
	 */
	public void getTicketRules(PagingLoadConfig config, short typeOfRule, AsyncCallback<PagingLoadResult<ModelTicketRule>> callback);

	public void getTicketRule(long ruleId, AsyncCallback<RuleBase> callback);

	public void deleteTicketRule(long rule, AsyncCallback<String> callback);

	/**
	 * Takes a primitive long array, unlike deleteTicketRule above, which takes a single long.
	 */
	public void deleteTicketRules(long[] rules, AsyncCallback<String> callback);

	public void unreportSpams(ArrayList<Ticket> tickets, AsyncCallback<String> callback);

	public void pickupTicket(long ticketId, AsyncCallback<String> callback);

	public void closeTicket(long ticketId, AsyncCallback<String> callback);

	public void reopenTicket(long ticketId, AsyncCallback<String> callback);

	public void resolveTicket(long ticketId, AsyncCallback<String> callback);

	public void editTickets(long[] ticketIds, TicketsEditCondition cond, AsyncCallback<String> callback);

	public void getTicketStatuses(AsyncCallback<ArrayList<TicketStatus>> callback);

	/**
	 * The honor flag comes after the user list; the service must declare the same order.
	 */
	public void assignTickets(long[] ticketIds, ArrayList<User> selectedUsers, boolean honor, AsyncCallback<String> callback);

	public void getAllTicketStatuses(AsyncCallback<ArrayList<TicketStatus>> callback);

	/**
	 * The date is passed as a long rather than a Date. The group id, user and canUpdateOwn follow
	 * in this order.
	 */
	public void getTicketAppointments(long date, long groupid, User user, boolean canUpdateOwn, AsyncCallback<ArrayList<TicketAppointment>> callback);

	public void getAppointmentTickets(PagingLoadConfig config, AsyncCallback<PagingLoadResult<ModelTicket>> callback);

	public void removeTicketAttachments(ArrayList<Attach> removedAttachs, AsyncCallback<String> callback);

	public void removeCommentAttachments(ArrayList<Attach> removedAttachs, AsyncCallback<String> callback);

	public void deleteTicketComment(TicketComment ticketComment, AsyncCallback<String> callback);

	public void storeNotificationRules(NotificationRules notificationRules, AsyncCallback<String> callback);

	public void getNotificationRules(AsyncCallback<NotificationRules> callback);

	public void getSLATickets(PagingLoadConfig config, long groupId, AsyncCallback<PagingLoadResult<ModelTicket>> callback);

	public void deleteCategory(TicketCategoryBase categoryBase, AsyncCallback<String> callback);

	public void activeCategory(TicketCategoryBase categoryBase, AsyncCallback<String> callback);

	public void advancedSearch(PagingLoadConfig config, AsyncCallback<PagingLoadResult<ModelTicket>> callback);

	public void modifyCommentTimeSpend(TimeSpent timeSpent, AsyncCallback<TimeSpent> callback);

	public void getTimeSpendHistory(TicketComment comment, AsyncCallback<ArrayList<TimeSpent>> callback);

	/**
	 * The draft variants put the removed attachments first, while moveTempAttachToTicket below
	 * puts the ticket first; each must match its own service method.
	 */
	public void addTicketFromDraft(ArrayList<Attach> removedAttachs,Ticket ticket, AsyncCallback<Ticket> callback);

	/**
	 * Same arguments as replyTicket with the removed attachments in front: attachments, comment,
	 * then from.
	 */
	public void replyTicketFromDraft(ArrayList<Attach> removedAttachs,TicketComment comment,int from, AsyncCallback<TicketComment> callback);

	public void getTicketComment(long id, AsyncCallback<TicketComment> callback);

	/**
	 * With a Void callback onSuccess receives null, so only success versus onFailure carries
	 * meaning.
	 */
	public void runRule(TicketRule ticketRule, AsyncCallback<Void> callback);

	public void moveTempAttachToTicket(Ticket ticket, ArrayList<Attach> removedAttachs, AsyncCallback<Ticket> callback);

	public void moveTempAttachToComment(TicketComment comment,ArrayList<Attach> removedAttachs, AsyncCallback<TicketComment> callback);

	public void markFolderAsRead(TicketLabel tLabel, boolean status, AsyncCallback<String> callback);

	public void emptyFolder(TicketLabel tLabel, AsyncCallback<String> callback);

	public void markTicket(long ticketId, boolean hot, AsyncCallback<String> callback);

	/**
	 * Declared with List rather than ArrayList; the service method must use List as well, or the
	 * signatures no longer match.
	 */
	public void closeTickets(List<Ticket> tickets, AsyncCallback<String> callback);

	public void resolveTickets(List<Ticket> tickets, AsyncCallback<String> callback);
}
