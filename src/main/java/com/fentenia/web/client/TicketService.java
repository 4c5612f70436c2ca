/*
 * Declares the synchronous GWT RPC contract for ticket work. It covers creating, editing, listing
 * and changing the state of tickets, and handling their comments, attachments, categories,
 * subcategories, custom attributes, ticket types, rules, notification rules, appointments, spent
 * time and folders. Paged grid data comes back as a PagingLoadResult of Model types, selected by a
 * PagingLoadConfig, while single records and edits use the domain classes. Bulk operations take
 * arrays of long ids or lists of Ticket objects. Every parameter and return type must be
 * GWT-serializable, because client calls reach a server implementation through the asynchronous
 * counterpart.
 */
package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;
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
 * Several methods have overloads: getTickets, getAllTicketComments and getTicketTypes. GWT tells
 * them apart by parameter types, so a new overload needs a distinct parameter list and a matching
 * declaration in the asynchronous counterpart.
 */
public interface TicketService extends RemoteService {
	//Add ticket from Customer
	public Ticket addTicket(Ticket ticket);

	public Ticket editTicket(Ticket ticket);

	/**
	 * Unlike the one-argument overload, this getTickets also takes a list of Long values. It
	 * returns a TicketResponseWrapper rather than a PagingLoadResult, so callers of the two
	 * overloads handle different result types.
	 */
	public TicketResponseWrapper getTickets(PagingLoadConfig config,
			ArrayList<Long> currUserGroupEmployees);
	
	public PagingLoadResult<ModelTicket> getTickets(PagingLoadConfig config);

	public PagingLoadResult<ModelCategory> getCategories(
			PagingLoadConfig config, boolean active);

	public TicketCategory addCategory(TicketCategory c);

	public TicketCategory editCategory(TicketCategory c);

	public String removeCategory(ArrayList<TicketCategory> categories);
	
	public Ticket getTicket(long ticketId);

	public ArrayList<ModelComment> getAllTicketComments(long ticketId);
	
	public ArrayList<ModelComment> getAllTicketComments(long ticketId, boolean lazyLoad);
	
	public PagingLoadResult<ModelCustomAttribute> getCustomAttributes(PagingLoadConfig config);
	
	/**
	 * Methods declared with throws Exception, here and in addTicketRule and the replyTicket
	 * variants, hand the thrown exception to the client's onFailure. The exception must be
	 * serializable for it to reach the client.
	 */
	public CustomAttribute addCustomAttribute(CustomAttribute ca) throws Exception;
	
	public CustomAttribute updateCustomAttribute(CustomAttribute ca) throws Exception;
	
	public ArrayList<CustomAttribute> getAllCustomAttributes();
	
	public String removeCustomAttribute(CustomAttribute ca);

	public String reportSpams(ArrayList<Ticket> ids);

	public String updateMark(ArrayList<Ticket> tickets);

	public String empty(short label);

	public String deleteTickets(ArrayList<Ticket> tickets, boolean ivs);

	public PagingLoadResult<ModelCategory> getSubCategories(
			PagingLoadConfig config, boolean active);
	//Add Sub category
	public TicketSubCategory addSubCategory(TicketSubCategory c);

	public TicketSubCategory editSubCategory(TicketSubCategory c);

	public ArrayList<TicketHistory> getTicketHistory(Ticket ticket);

	public PagingLoadResult<ModelTicket> getProblems(PagingLoadConfig config);

	public PagingLoadResult<ModelTicketType> getTicketTypes(PagingLoadConfig c);

	public ArrayList<TicketType> getTicketTypes();

	public TicketType addTicketType(TicketType t);

	public String deleteTicketType(TicketType t);

	public Ticket getTicketSummary(long ticketId);

	public Ticket getProblem(long problemId);

	public PagingLoadResult<ModelTicket> getLinkedTickets(PagingLoadConfig config);

	public String linkToProblem(Ticket ticket);

	public String detachProblem(Ticket ticket);

	public String removeSubCategory(TicketSubCategory subCategory);

	public TicketComment replyTicket(TicketComment comment, int from) throws Exception;

	public ArrayList<String> getTicketCcs(long ticketId);

	public RuleBase addTicketRule(RuleBase ticketRule) throws Exception;

	/**
	 * Declaring Serializable as the element type makes GWT's generator include every serializable
	 * type it can reach. That widens what this result may carry and enlarges the compiled client.
	 */
	public PagingLoadResult<Serializable> getRuleConditionValue(PagingLoadConfig config);

	public PagingLoadResult<ModelTicketRule> getTicketRules(
			PagingLoadConfig config, short typeOfRule);

	public RuleBase getTicketRule(long ruleId);

	public String deleteTicketRule(long rule);

	/**
	 * Primitive long[] parameters, used here and in editTickets and assignTickets, serialize as
	 * plain arrays without boxing each id.
	 */
	public String deleteTicketRules(long[] rules);

	public String unreportSpams(ArrayList<Ticket> tickets);

	public String pickupTicket(long ticketId);

	public String closeTicket(long ticketId);

	public String reopenTicket(long ticketId);

	public String resolveTicket(long ticketId);

	public String editTickets(long[] ticketIds, TicketsEditCondition cond);

	public ArrayList<TicketStatus> getTicketStatuses();

	public String assignTickets(long[] ticketIds, ArrayList<User> selectedUsers,
			boolean honor);

	public ArrayList<TicketStatus> getAllTicketStatuses();

	public ArrayList<TicketAppointment> getTicketAppointments(long date,
			long groupid, User user, boolean canUpdateOwn);

	public PagingLoadResult<ModelTicket> getAppointmentTickets(
			PagingLoadConfig config);

	public String removeTicketAttachments(ArrayList<Attach> removedAttachs);

	public String removeCommentAttachments(ArrayList<Attach> removedAttachs);

	public String deleteTicketComment(TicketComment ticketComment);

	public String storeNotificationRules(NotificationRules notificationRules);

	public NotificationRules getNotificationRules();
	
	/**
	 * The paging configuration and the group id travel as separate arguments; the id is a
	 * primitive long, so it cannot be null.
	 */
	public PagingLoadResult<ModelTicket> getSLATickets(PagingLoadConfig config, long groupId);
	
	public String deleteCategory(TicketCategoryBase categoryBase);

	public String activeCategory(TicketCategoryBase categoryBase);

	public PagingLoadResult<ModelTicket> advancedSearch(PagingLoadConfig config) ;
	
	public TimeSpent modifyCommentTimeSpend(TimeSpent timeSpent);
	
	public ArrayList<TimeSpent> getTimeSpendHistory(TicketComment comment);

	/**
	 * The draft variants send the removed attachments together with the ticket or comment, so both
	 * travel in a single round trip.
	 */
	public Ticket addTicketFromDraft(ArrayList<Attach> removedAttachs,Ticket ticket);

	public TicketComment replyTicketFromDraft(ArrayList<Attach> removedAttachs,TicketComment comment,int from)throws Exception;

	public TicketComment getTicketComment(long id);

	/**
	 * runRule returns void, so the client learns only whether the call completed or failed, not
	 * what the rule changed.
	 */
	public void runRule(TicketRule ticketRule);
	
	/**
	 * The moveTempAttach methods also take the removed attachments beside the ticket or comment,
	 * and they return the ticket or comment rather than a String.
	 */
	public Ticket moveTempAttachToTicket(Ticket ticket, ArrayList<Attach> removedAttachs);
	
	public TicketComment moveTempAttachToComment(TicketComment comment,ArrayList<Attach> removedAttachs);
	
	public String markFolderAsRead(TicketLabel tLabel, boolean status);
	
	public String emptyFolder(TicketLabel tLabel);
	
	public String markTicket(long ticketId, boolean hot);
	
	/**
	 * closeTickets and resolveTickets take the List interface rather than ArrayList, so GWT must
	 * be ready to serialize any List implementation it can see.
	 */
	public String closeTickets(List<Ticket> tickets);
	
	public String resolveTickets(List<Ticket> tickets);
}
