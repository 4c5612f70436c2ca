/*
 * Supplies the web client's fixed user-visible text through GWT's Constants mechanism: each method
 * takes no arguments and returns one String read from a properties entry.
 * GWT.create(AppConstants.class) produces a generated implementation whose values are compiled in
 * per locale, so callers only invoke a getter and never open a file at run time. The @Key
 * annotation names the entry to read, and a method without it is read under its own method name.
 * Entries come from the locale's properties file first and fall back to the default
 * AppConstants.properties in this package.
 */
package com.fentenia.web.client.lang;

import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource.Key;

/**
 * Because the interface extends Constants rather than Messages, its methods cannot take
 * parameters. Constants would also allow return types such as int, boolean, String[] or Map, but
 * every method declared here returns String.
 */
public interface AppConstants extends Constants {
	/**
	 * The method name is only the Java accessor. Renaming searchUser touches no properties file,
	 * while changing search.user means editing that entry in every locale file.
	 */
	@Key("search.user")
	String searchUser();

	@Key("search.customer")
	String searchCustomer();

	/**
	 * add.user is a separate entry from txt.add.user, which txtAddUser reads, and from add.admin,
	 * add.technician and add.end.user, so each can be worded differently.
	 */
	@Key("add.user")
	String addUser();

	@Key("edit.profile")
	String editProfile();

	@Key("search.faq")
	String searchFaq();

	/**
	 * Three entries carry customer-creation wording: add.customer here, txt.add.customer for
	 * txtAddCustomer and create.customer for createCustomer. Editing one leaves the others
	 * unchanged.
	 */
	@Key("add.customer")
	String addCustomer();

	@Key("edit.customer")
	String editCustomer();

	@Key("add.ticket")
	String addTicket();

	@Key("view.ticket")
	String viewTicket();

	@Key("ticket.detail")
	String ticketDetail();

	@Key("linked.tickets")
	String linkedTickets();

	/**
	 * The bare key tickets is one of several near-identical entries, alongside tab.tickets,
	 * txt.tickets, ticket and all.tickets. Each method reads only its own.
	 */
	@Key("tickets")
	String tickets();

	@Key("non_ticket")
	String nonTicket();

	@Key("spam")
	String spam();

	@Key("trash")
	String trash();

	@Key("add.faq")
	String addFaq();

	@Key("add.to.faq")
	String addToFaq();

	@Key("add.category")
	String addCategory();

	@Key("edit.sub.category")
	String editSubCategory();

	@Key("edit.category")
	String editCategory();

	@Key("add.sub.category")
	String addSubCategory();

	// login
	@Key("login")
	String login();

	/**
	 * The key "okay" is deliberately not the method name. Callers use ok(), and the properties
	 * files use okay.
	 */
	@Key("okay")
	String ok();

	/**
	 * close, closed, status.closed and close.ticket are four distinct keys, and a translator must
	 * fill each one.
	 */
	@Key("cancel")
	String cancel();

	@Key("close")
	String close();

	/**
	 * name is a separate entry from name.required, display.name and label.user.name.
	 */
	@Key("name")
	String name();

	@Key("apply")
	String apply();

	/**
	 * Callers must invoke loginNameReuqired with exactly this spelling. Only the key
	 * login.name.required appears in the properties files, so the method can be renamed without
	 * touching them.
	 */
	@Key("login.name.required")
	String loginNameReuqired();

	@Key("login.pwd.required")
	String loginPasswordRequired();

	@Key("login.failed")
	String loginFailed();

	// change password dlg
	@Key("change.pwd")
	String changePassword();

	// navbar//
	@Key("tab.home")
	String tabHome();

	/**
	 * The tab.* keys from tab.home to tab.customers each hold their own text. tab.faq,
	 * tab.my.tickets and tab.search.tickets show that the part after tab. may contain further
	 * dots.
	 */
	@Key("tab.dashboard")
	String tabDashboard();

	@Key("tab.tickets")
	String tabTickets();

	@Key("tab.my.tickets")
	String tabMyTickets();

	@Key("tab.search.tickets")
	String tabSearchTickets();

	/**
	 * Key lookup is case-sensitive, so the entry must be written tab.faq in lower case even though
	 * the method is tabFAQs. get.faq.failed for getFAQFailed follows the same rule.
	 */
	@Key("tab.faq")
	String tabFAQs();

	@Key("tab.profile")
	String tabProfile();

	@Key("tab.users")
	String tabUsers();

	@Key("tab.report")
	String tabReport();

	@Key("tab.preferences")
	String tabPreferences();

	@Key("tab.admin")
	String tabAdmin();

	@Key("tab.customers")
	String tabCustomers();

	/**
	 * The token.* keys run from token.subject to token.ticket.type. Related fields stay separate
	 * entries: token.assignee, token.assignee.full.name, token.assignee.email and
	 * token.assignee.phone are four lookups.
	 */
	@Key("token.subject")
	String tokenSubject();

	@Key("token.description")
	String tokenDescription();

	/**
	 * token.ticket.id is independent of ticket.id, which ticketId reads, so changing one
	 * translation does not alter the other.
	 */
	@Key("token.ticket.id")
	String tokenTicketID();

	@Key("token.create.date")
	String tokenCreateDate();

	@Key("token.due.date")
	String tokenDueDate();

	@Key("token.assignee")
	String tokenAssignee();

	@Key("token.assignee.full.name")
	String tokenAssigneeFullName();

	@Key("token.assignee.email")
	String tokenAssigneeEmail();

	@Key("token.assignee.phone")
	String tokenAssigneePhone();

	/**
	 * The method spells out Current while the keys shorten it to cur. The properties entries must
	 * use token.cur.user and the three token.cur.user.* forms.
	 */
	@Key("token.cur.user")
	String tokenCurrentUser();

	@Key("token.cur.user.full.name")
	String tokenCurrentUserFullName();

	@Key("token.cur.user.email")
	String tokenCurrentUserEmail();

	@Key("token.cur.user.phone")
	String tokenCurrentUserPhone();

	@Key("token.status")
	String tokenStatus();

	@Key("token.priority")
	String tokenPriority();

	@Key("token.requester")
	String tokenRequester();

	@Key("token.category")
	String tokenCategory();

	@Key("token.sub.category")
	String tokenSubCategory();

	@Key("token.ticket.type")
	String tokenTicketType();

	/**
	 * The label.* keys start here. Like the token.* group, each is its own entry, and
	 * label.status, label.status.new and label.status.read are unrelated to one another during
	 * lookup.
	 */
	@Key("label.subject")
	String labelSubject();

	@Key("label.reply")
	String labelReply();

	@Key("label.category")
	String labelCategory();

	@Key("label.sub.category")
	String labelSubCategory();

	@Key("label.status")
	String labelStatus();

	@Key("label.priority")
	String labelPriority();

	@Key("label.creator")
	String labelCreator();

	@Key("label.create.date")
	String labelCreateDate();

	@Key("label.last.modified.date")
	String labelLastModifiedDate();

	@Key("label.last.modified.by")
	String labelLastModifiedBy();

	@Key("label.last.comment.by")
	String labelLastCommentBy();

	@Key("label.register.date")
	String labelRegisterDate();

	@Key("label.assign.to")
	String labelAssignTo();

	@Key("label.start.date")
	String labelStartDate();

	@Key("label.end.date")
	String labelEndDate();

	@Key("label.on.behalf.of")
	String labelOnBehalfOf();

	/**
	 * label.description, token.description, history.set.description and descr.required are four
	 * separate entries. Of these, descriptionRequired reads only the last.
	 */
	@Key("label.description")
	String labelDescription();

	@Key("label.comment")
	String labelComment();

	@Key("label.attach")
	String labelAttach();

	@Key("label.email")
	String labelEmail();

	/**
	 * The key label.timezone writes timezone as one word, whereas time.zone.required for
	 * timezoneRequired splits it. Each entry must match its own spelling.
	 */
	@Key("label.timezone")
	String labelTimeZone();

	@Key("label.upload.limit")
	String labelUploadLimit();

	@Key("label.confirm.password")
	String labelConfirmPassword();

	@Key("label.old.password")
	String labelOldPassword();

	@Key("label.new.password")
	String labelNewPassword();

	@Key("label.customer.name")
	String labelCustomerName();

	@Key("label.technician")
	String labelTechnician();

	@Key("label.permission")
	String labelPermission();

	@Key("label.password")
	String labelPassword();

	@Key("label.type")
	String labelType();

	@Key("label.default.value")
	String labelDefaultValue();

	@Key("label.enum.value")
	String labelEnumValue();

	@Key("label.visible.to.user")
	String labelVisibleToUser();

	@Key("label.user.name")
	String labelUserName();

	@Key("label.user.role")
	String labelUserRole();

	@Key("label.phone")
	String labelPhone();

	@Key("label.groups")
	String labelGroups();

	@Key("label.organization")
	String labelOrganization();

	@Key("label.validated")
	String labelValidated();

	@Key("label.group.name")
	String labelGroupName();

	/**
	 * label.q and label.a are full keys in their own right, not prefixes of longer ones.
	 */
	@Key("label.q")
	String labelQ();

	@Key("label.a")
	String labelA();

	@Key("label.startup.tab")
	String labelStartupTab();

	@Key("label.default.priority")
	String labelDefaultPriority();

	@Key("label.ticket.display.columns")
	String labelTicketDisplayColumns();

	@Key("label.user.display.columns")
	String labelUserDisplayColumns();

	@Key("label.first.name")
	String labelFirstName();

	@Key("label.data.source")
	String labelDataSource();

	// navigation
	@Key("nav.logout")
	String navLogout();

	// Priority of Ticket
	@Key("priority.low")
	String priorityLow();

	/**
	 * priority.normal, status.normal and normal are three entries with the same last word.
	 * priorityNormal reads only the first.
	 */
	@Key("priority.normal")
	String priorityNormal();

	@Key("priority.high")
	String priorityHigh();

	@Key("priority.urgent")
	String priorityUrgent();

	// Status of Ticket
	@Key("status.open")
	String statusOpen();

	/**
	 * status.closed is one of several closed entries, with txt.closed, closed, closed.tickets and
	 * closed.for.technician. If one is missing from a locale file, lookup falls back to the
	 * default file, never to another key.
	 */
	@Key("status.closed")
	String statusClosed();

	/**
	 * status.solved sits beside resolved, resolved.tickets and txt.solved. The words solved and
	 * resolved differ, and each key is filled separately.
	 */
	@Key("status.solved")
	String statusSolved();

	/**
	 * Here the key is status.onhold, with no dot inside onhold, while txtOnHold reads txt.on.hold
	 * and onHoldTickets reads on.hold.tickets. An entry written status.on.hold would not match
	 * this method.
	 */
	@Key("status.onhold")
	String statusOnhold();

	/**
	 * status.over.due and over.due, which overDue reads, are separate, and so are over.due.tickets
	 * and due.today.
	 */
	@Key("status.over.due")
	String statusOverDue();

	// ------------------by option------------------//
	@Key("tickets.by")
	String ticketsBy();

	/**
	 * The by.* entries are distinct from the ticket.by.* ones such as ticket.by.category and from
	 * tickets.by above. byCategory and ticketByCategory therefore read different text.
	 */
	@Key("by.type")
	String byType();

	@Key("by.group")
	String byGroup();

	@Key("by.technician")
	String byTechnician();

	@Key("by.category")
	String byCategory();

	@Key("by.priority")
	String byPriority();

	// -----------------Ticket type----------------//
	@Key("type.problem")
	String typeProblem();

	/**
	 * The type.* entries differ from the bare problem and request keys and from add.problem and
	 * add.request. typeProblem returns only the type.problem text.
	 */
	@Key("type.incident")
	String typeIncident();

	@Key("type.request")
	String typeRequest();

	@Key("type.task")
	String typeTask();

	/**
	 * yes and no are plain keys. Since every method here returns String, callers get display text,
	 * not a boolean.
	 */
	@Key("yes")
	String yes();

	@Key("no")
	String no();

	/**
	 * txt.all, all and all.user are separate entries, read by txtAll, all and allUser.
	 */
	@Key("txt.all")
	String txtAll();

	@Key("no.filter")
	String noFilter();

	@Key("unclosed")
	String unclosed();

	// ---------------ticket filter----------------//
	@Key("txt.default")
	String txtDefault();

	@Key("txt.assigned.to.me")
	String txtAssignedToMe();

	@Key("txt.solved")
	String txtSolved();

	@Key("txt.closed")
	String txtClosed();

	/**
	 * Three entries express an unassigned state: txt.not.assigned here, not.assigned for
	 * notAssigned and unassigned for unassigned.
	 */
	@Key("txt.not.assigned")
	String txtNotAssigned();

	@Key("txt.on.hold")
	String txtOnHold();

	// menu item name
	@Key("txt.create.new")
	String txtCreateNew();

	@Key("txt.search")
	String txtSearch();

	@Key("txt.search.my.tickets")
	String txtSearchMyTickets();

	/**
	 * The key shortens advanced to adv. txtAdvancedSearch and advancedFilter, which reads
	 * advanced.filter, get different entries.
	 */
	@Key("txt.adv.search")
	String txtAdvancedSearch();

	/**
	 * The key shortens manage to mgr, so the properties entry is txt.mgr.group whatever the method
	 * is called.
	 */
	@Key("txt.mgr.group")
	String txtManageGroup();

	@Key("txt.add")
	String txtAdd();

	@Key("txt.remove")
	String txtRemove();

	@Key("txt.label")
	String txtLabel();

	@Key("txt.delete")
	String txtDelete();

	@Key("txt.last.week")
	String txtLastWeek();

	@Key("txt.last.month")
	String txtLastMonth();

	@Key("txt.date")
	String txtDate();

	@Key("txt.content")
	String txtContent();

	@Key("txt.attaches")
	String txtAttaches();

	/**
	 * txt.text through txt.multiline.text form one run of keys. txtMultiLineText reads
	 * txt.multiline.text, where multiline has no inner dot.
	 */
	@Key("txt.text")
	String txtText();

	@Key("txt.number")
	String txtNumber();

	@Key("txt.currency")
	String txtCurrency();

	@Key("txt.enumeration")
	String txtEnumeration();

	@Key("txt.drop.down.list")
	String txtDropDownList();

	@Key("txt.multiline.text")
	String txtMultiLineText();

	@Key("txt.add.attach")
	String txtAddAttach();

	@Key("txt.add.group")
	String txtAddGroup();

	@Key("txt.edit.group")
	String txtEditGroup();

	@Key("txt.add.customer")
	String txtAddCustomer();

	@Key("txt.add.user")
	String txtAddUser();

	@Key("txt.edit.user")
	String txtEditUser();

	/**
	 * txt.edit.client and txt.delete.client are separate from edit.customer, which editCustomer
	 * reads, and from txt.edit.user.
	 */
	@Key("txt.edit.client")
	String txtEditClient();

	@Key("txt.delete.client")
	String txtDeleteClient();

	@Key("txt.ticket.closed")
	String txtTicketClosed();

	@Key("txt.edit")
	String txtEdit();

	@Key("txt.root")
	String txtRoot();

	@Key("txt.admin")
	String txtAdmin();

	@Key("txt.management")
	String txtManagement();

	@Key("txt.end.user")
	String txtEndUser();

	/**
	 * txt.change.password is separate from change.pwd, which changePassword reads, and from
	 * change.pwd.failed and change.pwd.succeed, which also shorten password to pwd.
	 */
	@Key("txt.change.password")
	String txtChangePassword();

	@Key("user.management")
	String userManagement();

	@Key("web.server.info")
	String webServerInfo();

	/**
	 * session.timeout, timeout and timeout.of.session are three entries, read by sessionTimeout,
	 * timeout and timeoutOfSession.
	 */
	@Key("session.timeout")
	String sessionTimeout();

	/**
	 * txt.general, general, general.report and general.notifications are all separate entries.
	 */
	@Key("txt.general")
	String txtGeneral();

	@Key("txt.appearance")
	String txtAppearance();

	@Key("txt.tickets")
	String txtTickets();

	@Key("txt.custom.attribute")
	String txtCustomAttribute();

	@Key("txt.add.custom.attribute")
	String txtAddCustomAttribute();

	@Key("txt.edit.custom.attribute")
	String txtEditCustomAttribute();

	@Key("txt.category")
	String txtCategory();

	/**
	 * txt.profile, tab.profile and edit.profile each hold their own text.
	 */
	@Key("txt.profile")
	String txtProfile();

	@Key("txt.tech.permission")
	String txtTechPermission();

	@Key("txt.edit.ticket")
	String txtEditTicket();

	@Key("txt.client.permission")
	String txtClientPermission();

	@Key("txt.view.all.tickets")
	String txtViewAllTickets();

	@Key("txt.set.assign.to")
	String txtSetAssignTo();

	@Key("txt.app.title")
	String txtAppTitle();

	/**
	 * txt.more and more are separate entries, read by txtMore and more.
	 */
	@Key("txt.more")
	String txtMore();

	@Key("txt.comment.visible")
	String txtCommentVisible();

	@Key("txt.ticket.rules")
	String txtTicketRules();

	// MessageConstant
	@Key("report.spam")
	String reportSpam();

	/**
	 * not.spam, spam, report.spam and sent_spam are separate entries, and sent_spam uses an
	 * underscore.
	 */
	@Key("not.spam")
	String notSpam();

	@Key("report.spam.failed")
	String reportSpamFailed();

	@Key("unreport.spam.failed")
	String unreportSpamFailed();

	@Key("customer.name.required")
	String customerNameRequired();

	@Key("add.customer.failed")
	String addCustomerFailed();

	@Key("add.user.failed")
	String addUserFailed();

	@Key("user.name.required")
	String userNameRequired();

	@Key("email.required")
	String emailRequired();

	@Key("password.required")
	String passwordRequired();

	/**
	 * Callers must invoke confirmPasswordRequierd with this spelling. The properties entry is
	 * confirm.password.required.
	 */
	@Key("confirm.password.required")
	String confirmPasswordRequierd();

	@Key("password.not.match")
	String passwordNotMatch();

	@Key("subject.required")
	String subjectRequired();

	/**
	 * The key shortens description to descr, so the entry must be descr.required.
	 */
	@Key("descr.required")
	String descriptionRequired();

	/**
	 * unknown here and unknow further down are two different keys, and unknown.error.occurred is a
	 * third. Each returns only its own text.
	 */
	@Key("unknown")
	String unknown();

	@Key("category.required")
	String categoryRequired();

	@Key("get.ticket.failed")
	String getTicketFailed();

	@Key("get.ticket.type.failed")
	String getTicketTypeFailed();

	@Key("not.assigned")
	String notAssigned();

	@Key("attr.name.required")
	String attrNameRequired();

	@Key("enum.data.required")
	String enumDataRequired();

	/**
	 * The key shortens remove and custom attribute, giving rem.custom.attr.failed.
	 */
	@Key("rem.custom.attr.failed")
	String removeCustomAttributeFailed();

	@Key("upload.file.failed")
	String uploadFileFailed();

	@Key("invalid.number.format")
	String invalidNumberFormat();

	@Key("best.answer")
	String bestAnswer();

	/**
	 * Callers must use the method name questiionRequired as spelled. The entry is
	 * question.required.
	 */
	@Key("question.required")
	String questiionRequired();

	@Key("answer.required")
	String answerRequired();

	@Key("add.faq.succeed")
	String addFaqSucceed();

	@Key("group.name.required")
	String groupNameRequired();

	@Key("old.password.required")
	String oldPasswordRequired();

	@Key("new.password.required")
	String newPasswordRequired();

	@Key("incorrect.old.password")
	String incorrectOldPassword();

	/**
	 * change.pwd.failed and change.pwd.succeed sit beside change.pwd, which changePassword reads.
	 * All three spell password as pwd.
	 */
	@Key("change.pwd.failed")
	String changePasswordFailed();

	@Key("change.pwd.succeed")
	String changePasswordSucceed();

	@Key("custom.logo")
	String customLogo();

	@Key("column.required")
	String columnRequired();

	@Key("apply.pref.failed")
	String applyPreferencesFailed();

	/**
	 * ticket.by.category, ticket.by.priority and ticket.by.status, with ticket.by.group below, are
	 * separate from by.category and by.priority.
	 */
	@Key("ticket.by.category")
	String ticketByCategory();

	@Key("ticket.by.priority")
	String ticketByPriority();

	@Key("ticket.by.status")
	String ticketByStatus();

	// Reports Page
	@Key("top.ten.accounts.with.open.tickets")
	String topTenAccountsWithOpenTickets();

	@Key("number.of.tickets.added.per.day")
	String numberOfTicketsAddedPerDay();

	/**
	 * my.open.tickets and my.open.tickets.list are distinct entries, and the second is not derived
	 * from the first.
	 */
	@Key("my.open.tickets")
	String myOpenTickets();

	@Key("my.open.tickets.list")
	String myOpenTicketsList();

	@Key("ticket.by.group")
	String ticketByGroup();

	@Key("top.ten.customers.with.tickets")
	String topTenCustomersWithTickets();

	@Key("top.ten.customers.with.clients")
	String topTenCustomersWithClients();

	@Key("signature")
	String signature();

	@Key("my.picture")
	String myPicture();

	@Key("upload.picture")
	String uploadPicture();

	@Key("tickets.from")
	String ticketsFrom();

	/**
	 * setVisible is a text getter like every other method here: it takes no argument and returns
	 * the set.visible entry. The same holds for setAs, setPriority, setStatus, setCategory,
	 * setLabel and setPrimary.
	 */
	@Key("set.visible")
	String setVisible();

	/**
	 * Callers use deleteSpamersAsWell, and the key delete.spamers.as.well uses the same spelling.
	 */
	@Key("delete.spamers.as.well")
	String deleteSpamersAsWell();

	/**
	 * to is a one-word entry. emailTo, history.set.to and history.change.to are separate entries
	 * with their own text.
	 */
	@Key("to")
	String to();

	@Key("set.as")
	String setAs();

	/**
	 * This key is separate from "to", so the two can be translated differently. Each needs its own
	 * properties entry.
	 */
	@Key("toInEmail")
	String toInEmail();

	@Key("sub.category")
	String subCategory();

	/**
	 * cc, history.set.cc and history.change.cc are separate entries.
	 */
	@Key("cc")
	String cc();

	// history
	@Key("history")
	String history();

	@Key("get.ticket.history.failed")
	String getTicketHistoryFailed();

	@Key("history.create.ticket")
	String historyCreateTicket();

	// ---------------------------------------------------------------//
	@Key("history.set.subject")
	String historySetSubject();

	/**
	 * The history.set.* keys from history.set.subject down match the history.change.* keys field
	 * by field, e.g. history.set.priority and history.change.priority. Of the fifteen set keys,
	 * only history.set.requester has no change counterpart, so there are fourteen change keys.
	 */
	@Key("history.set.description")
	String historySetDescription();

	@Key("history.set.group")
	String historySetGroup();

	@Key("history.set.assign.to")
	String historySetAssignTo();

	@Key("history.set.ticket.type")
	String historySetTicketType();

	@Key("history.set.category")
	String historySetCategory();

	@Key("history.set.cc")
	String historySetCc();

	@Key("history.set.from")
	String historySetFrom();

	@Key("history.set.to")
	String historySetTo();

	@Key("history.set.priority")
	String historySetPriority();

	@Key("history.set.sub.category")
	String historySetSubCategory();

	@Key("history.set.status")
	String historySetStatus();

	@Key("history.set.requester")
	String historySetRequester();

	@Key("history.set.due.date")
	String historySetDueDate();

	@Key("history.set.linked.problem")
	String historySetLinkedProblem();

	// ---------------------------------------------------------------//

	@Key("history.update.ticket")
	String historyUpdateTicket();

	// ---------------------------------------------------------------//
	@Key("history.change.group")
	String historyChangeGroup();

	/**
	 * The change keys list their fields in a different order from the set keys, so matching pairs
	 * must be found by name, not by position.
	 */
	@Key("history.change.assign.to")
	String historyChangeAssignTo();

	@Key("history.change.ticket.type")
	String historyChangeTicketType();

	@Key("history.change.category")
	String historyChangeCategory();

	@Key("history.change.cc")
	String historyChangeCc();

	@Key("history.change.from")
	String historyChangeFrom();

	@Key("history.change.to")
	String historyChangeTo();

	@Key("history.change.priority")
	String historyChangePriority();

	@Key("history.change.status")
	String historyChangeStatus();

	@Key("history.change.subject")
	String historyChangeSubject();

	@Key("history.change.description")
	String historyChangeDescription();

	@Key("history.change.sub.category")
	String historyChangeSubCategory();

	@Key("history.change.due.date")
	String historyChangeDueDate();

	@Key("history.change.linked.problem")
	String historyChangeLinkedProblem();

	// ---------------------------------------------------------------//

	@Key("history.system.action")
	String historySystemAction();

	/**
	 * history.system.action and history.rule.action are separate from history.update.ticket and
	 * history.create.ticket.
	 */
	@Key("history.rule.action")
	String historyRuleAction();

	@Key("history.comment")
	String historyComment();

	/**
	 * The key shortens delete to del. delete.comment, which deleteComment reads, is a different
	 * entry.
	 */
	@Key("history.del.comment")
	String historyDeleteComment();

	@Key("history.update.comment")
	String historyUpdateComment();

	/**
	 * link.to.problem spells problem in full, while link.to.prob.failed and detach.prob.failed
	 * shorten it to prob.
	 */
	@Key("link.to.problem")
	String linkToProblem();

	@Key("with.date.fields")
	String withDateFields();

	@Key("add.ticket.type")
	String addTicketType();

	@Key("create.problem")
	String createProblem();

	@Key("create.request")
	String createRequest();

	@Key("view.problem")
	String viewProblem();

	@Key("detach.problem")
	String detachProblem();

	@Key("link.to.prob.failed")
	String linkToProblemFailed();

	@Key("detach.prob.failed")
	String detachProblemFailed();

	@Key("remove.category.failed")
	String removeCategoryFailed();

	@Key("ssl.connection")
	String sslConnection();

	@Key("requested.by")
	String requestedBy();

	/**
	 * on is a one-word key, as are to, by and or, and each is translated on its own.
	 */
	@Key("on")
	String on();

	@Key("get.canned.reply.failed")
	String getCannedReplyFailed();

	@Key("choose.content.variable")
	String chooseContentVariable();

	@Key("manage.labels")
	String manageLabels();

	@Key("canned.reply")
	String cannedReply();

	/**
	 * create.new and txt.create.new are separate entries, read by createNew and txtCreateNew.
	 */
	@Key("create.new")
	String createNew();

	@Key("add.canned.reply")
	String addCannedReply();

	@Key("edit.canned.reply")
	String editCannedReply();

	@Key("reply.ticket")
	String replyTicket();

	@Key("reply.ticket.failed")
	String replyTicketFailed();

	/**
	 * reply, label.reply, reply.ticket and reply.email are four entries.
	 */
	@Key("reply")
	String reply();

	@Key("forward")
	String forward();

	@Key("resend")
	String resend();

	@Key("add.comment")
	String addComment();

	@Key("data.source.required")
	String dataSourceRequired();

	@Key("general")
	String general();

	@Key("assets")
	String assets();

	@Key("from")
	String from();

	@Key("send.email.when.reply.ticket")
	String sendEmailWhenReplyTicket();

	@Key("send.email.as.well")
	String sendEmailAsWell();

	/**
	 * smtp, smtp.server and smtp.settings are distinct entries, and none is built from another.
	 */
	@Key("smtp")
	String smtp();

	@Key("protocol")
	String protocol();

	@Key("conditions")
	String conditions();

	String actions();

	@Key("add.condition")
	String addCondition();

	@Key("submit.ticket.rule.failed")
	String submitTicketRuleFailed();

	@Key("assign.to")
	String assignTo();

	@Key("set.priority")
	String setPriority();

	@Key("set.status")
	String setStatus();

	@Key("set.request.type")
	String setRequestType();

	@Key("set.category")
	String setCategory();

	@Key("move.to")
	String moveTo();

	@Key("rule.action.required")
	String ruleActionRequired();

	/**
	 * all and any are short keys. all is also separate from txt.all and all.tickets.
	 */
	@Key("all")
	String all();

	@Key("any")
	String any();

	@Key("contains")
	String contains();

	/**
	 * The key is does.not.contains, matching the method name doesNotContains. An entry written
	 * does.not.contain would not be found.
	 */
	@Key("does.not.contains")
	String doesNotContains();

	@Key("begins.with")
	String beginsWith();

	@Key("ends.with")
	String endsWith();

	@Key("get.ticket.rule.failed")
	String getTicketRuleFailed();

	@Key("create.ticket.rule")
	String createTicketRule();

	@Key("edit.ticket.rule")
	String editTicketRule();

	@Key("support.email.account.required")
	String supportEmailAccountRequired();

	/**
	 * meet and above.conditions are separate entries, and meet.all.above.conditions for
	 * meetAllAboveConditions is one more entry holding its own text.
	 */
	@Key("meet")
	String meet();

	@Key("above.conditions")
	String aboveConditions();

	@Key("filter.by.subject")
	String filterBySubject();

	@Key("get.faq.failed")
	String getFAQFailed();

	@Key("original.ticket")
	String originalTicket();

	@Key("show.all")
	String showAll();

	@Key("filter.by.status")
	String filterByStatus();

	@Key("filter.by.type")
	String filterByType();

	@Key("filter.by.assign.to")
	String filterByAssignTo();

	@Key("filter.by.priority")
	String filterByPriority();

	/**
	 * filter, advanced.filter, apply.filter and no.filter are separate entries.
	 */
	@Key("filter")
	String filter();

	@Key("advanced.filter")
	String advancedFilter();

	@Key("other")
	String other();

	@Key("apply.filter")
	String applyFilter();

	@Key("get.user.failed")
	String getUserFailed();

	/**
	 * required and is.required are separate, as are the many *.required keys such as
	 * name.required.
	 */
	@Key("required")
	String required();

	@Key("is.required")
	String isRequired();

	@Key("num.users")
	String numUsers();

	@Key("num.tickets")
	String numTickets();

	@Key("site.address")
	String siteAddress();

	/**
	 * save, update, update.succeed and update.failed are separate entries.
	 */
	@Key("save")
	String save();

	@Key("update")
	String update();

	/**
	 * due.date, token.due.date, history.set.due.date and history.change.due.date are four entries.
	 */
	@Key("due.date")
	String dueDate();

	@Key("total")
	String total();

	@Key("unassigned")
	String unassigned();

	/**
	 * request and problem are bare keys, distinct from type.request and type.problem.
	 */
	@Key("request")
	String request();

	@Key("problem")
	String problem();

	@Key("created.by.myself")
	String createdByMyself();

	@Key("pickup")
	String pickup();

	@Key("problem.list")
	String problemList();

	@Key("pickup.tickets.failed")
	String pickupTicketsFailed();

	@Key("reopen")
	String reopen();

	@Key("resolved")
	String resolved();

	@Key("leave.it.as.it.is")
	String leaveItAsItIs();

	@Key("confirm.select.items")
	String confirmSelectItems();

	@Key("assign.tickets.failed")
	String assignTicketsFailed();

	@Key("edit.tickets")
	String editTickets();

	@Key("assign.tickets")
	String assignTickets();

	/**
	 * over.due is the entry for overDue, and status.over.due is separate from it.
	 */
	@Key("over.due")
	String overDue();

	@Key("due.today")
	String dueToday();

	@Key("auto.close.ticket")
	String autoCloseTicket();

	@Key("invalid.time.skip.close.ticket")
	String invalidTimeSkipCloseTicket();

	@Key("hours.after.ticket.solved")
	String hoursAfterTicketSolved();

	@Key("label.name.required")
	String labelNameRequired();

	@Key("apply.labels.failed")
	String applyLabelsFailed();

	@Key("labels")
	String labels();

	@Key("color")
	String color();

	@Key("font.size")
	String fontSize();

	@Key("move.labels.failed")
	String moveLabelsFailed();

	@Key("help")
	String help();

	@Key("before.drag")
	String beforeDrag();

	@Key("dragging")
	String dragging();

	@Key("after.drag")
	String afterDrag();

	@Key("recipients.required")
	String recipientsRequired();

	/**
	 * bulk.import, import.from.csv, import.from.ad, import.failed and import.partly are separate
	 * entries.
	 */
	@Key("bulk.import")
	String bulkImport();

	@Key("select.csv.file")
	String selectCsvFile();

	@Key("paste.in.csv.data")
	String pasteInCsvData();

	@Key("more.about.csv")
	String moreAboutCsv();

	@Key("import.failed")
	String importFailed();

	@Key("import.partly")
	String importPartly();

	@Key("import.from.csv")
	String importFromCsv();

	@Key("import.from.ad")
	String importFromAd();

	/**
	 * server.name, server.name.required, server.required and server are four entries.
	 */
	@Key("server.name")
	String serverName();

	@Key("server.required")
	String serverRequired();

	/**
	 * domain.name, domain, domain.required and domain.mapping are separate entries.
	 */
	@Key("domain.name")
	String domainName();

	@Key("domain.required")
	String domainRequired();

	@Key("calendar")
	String calendar();

	@Key("created")
	String created();

	@Key("closed")
	String closed();

	@Key("set.label")
	String setLabel();

	@Key("all.user")
	String allUser();

	@Key("for.all.users")
	String forAllUsers();

	@Key("root.customer")
	String rootCustomer();

	@Key("contact.us")
	String contactUs();

	/**
	 * apply.license.file, apply.license and license.file are three entries.
	 */
	@Key("apply.license.file")
	String applyLicenseFile();

	@Key("product")
	String product();

	@Key("vendor")
	String vendor();

	/**
	 * Like every other method here, version returns whatever text the version entry holds, not a
	 * number read from the build. build and edition work the same way.
	 */
	@Key("version")
	String version();

	@Key("build")
	String build();

	@Key("edition")
	String edition();

	@Key("licensed.msp.edition")
	String licensedMspEdition();

	/**
	 * The keys max.number.of.stuff and exceed.stuff further down are used as they stand, so the
	 * properties entries must use the word stuff.
	 */
	@Key("max.number.of.stuff")
	String maxNumberOfStuff();

	/**
	 * The entry must be msp.trail.edition, spelled as here.
	 */
	@Key("msp.trail.edition")
	String mspTrailEdition();

	@Key("expire")
	String expire();

	@Key("licensed.standard.edition")
	String licensedStandardEdition();

	@Key("free.edition")
	String freeEdition();

	@Key("about.helpdesk")
	String aboutHelpdesk();

	@Key("license.file")
	String licenseFile();

	@Key("upload")
	String upload();

	@Key("apply.license")
	String applyLicense();

	/**
	 * refresh and refresh.all are separate entries.
	 */
	@Key("refresh")
	String refresh();

	@Key("note")
	String note();

	@Key("calendar.note")
	String calendarNote();

	@Key("today")
	String today();

	@Key("appointments")
	String appointments();

	/**
	 * data.series.name, data.series and add.data.series are three entries.
	 */
	@Key("data.series.name")
	String dataSeriesName();

	@Key("select.one.condition")
	String selectOneCondition();

	/**
	 * The *.tickets keys from created.tickets to all.tickets are each filled separately.
	 * over.due.tickets does not reuse over.due.
	 */
	@Key("created.tickets")
	String createdTickets();

	@Key("open.tickets")
	String openTickets();

	@Key("on.hold.tickets")
	String onHoldTickets();

	@Key("resolved.tickets")
	String resolvedTickets();

	@Key("over.due.tickets")
	String overDueTickets();

	@Key("assigned.tickets")
	String assignedTickets();

	@Key("unclosed.tickets")
	String unclosedTickets();

	@Key("closed.tickets")
	String closedTickets();

	@Key("all.tickets")
	String allTickets();

	@Key("global")
	String global();

	@Key("register")
	String register();

	@Key("create.customer")
	String createCustomer();

	@Key("register.user")
	String registerUser();

	@Key("account.validation")
	String accountValidation();

	@Key("refresh.all")
	String refreshAll();

	@Key("full.view")
	String fullView();

	/**
	 * The method ends in URL in capitals, while the key is customer.login.url in lower case.
	 */
	@Key("customer.login.url")
	String customerLoginURL();

	@Key("customer.exist")
	String customerExist();

	@Key("url.used")
	String urlUsed();

	@Key("exceed.stuff")
	String exceedStuff();

	@Key("account.register.failed")
	String accountRegisterFailed();

	@Key("user.exist")
	String userExist();

	/**
	 * email.used and email.exists, which emailExists reads, are separate entries.
	 */
	@Key("email.used")
	String emailUsed();

	/**
	 * The key is no.smtp in lower case, read by noSMTP.
	 */
	@Key("no.smtp")
	String noSMTP();

	@Key("validation.required.note")
	String validationRequiredNote();

	@Key("account.register.succeed")
	String accountRegisterSucceed();

	@Key("account.register.complete")
	String accountRegisterComplete();

	@Key("register.to")
	String registerTo();

	/**
	 * The note.* keys here are separate from note and from calendar.note.
	 */
	@Key("note.site.address.requirement")
	String noteSiteAddressRequirement();

	@Key("note.enter.site.address")
	String noteEnterSiteAddress();

	@Key("note.contact.admin")
	String noteContactAdmin();

	@Key("note.user.name.requirement")
	String noteUserNameRequirement();

	@Key("invalid.site.address")
	String invalidSiteAddress();

	@Key("msg.creating")
	String msgCreating();

	@Key("goto.login.page")
	String gotoLoginPage();

	@Key("goto.home.page")
	String gotoHomePage();

	@Key("bulk.edit")
	String bulkEdit();

	@Key("delete.ticket")
	String deleteTicket();

	/**
	 * delete.comment, history.del.comment and remove.ticket.comment.failed are three entries.
	 */
	@Key("delete.comment")
	String deleteComment();

	@Key("delete.others")
	String deleteOthers();

	@Key("personal.settings")
	String personalSettings();

	@Key("global.settings")
	String globalSettings();

	/**
	 * timeout and minutes are single-word keys, and minutes is separate from minute further down.
	 */
	@Key("timeout")
	String timeout();

	@Key("minutes")
	String minutes();

	@Key("enabled")
	String enabled();

	/**
	 * The key is matched literally and differs from the method name. The properties files must
	 * keep this exact spelling, whatever the method is called.
	 */
	@Key("imcoming.settings")
	String incomingSettings();

	/**
	 * change, changed, changed.to and changed.from are all separate entries.
	 */
	@Key("change")
	String change();

	@Key("outgoing.settings")
	String outgoingSettings();

	@Key("send.test.mail")
	String sendTestMail();

	@Key("server")
	String server();

	/**
	 * port, server.port.required and non.ssl.port are three entries.
	 */
	@Key("port")
	String port();

	@Key("user")
	String user();

	@Key("update.existing.users")
	String updateExistingUsers();

	/**
	 * Like all methods here, this returns a String from the delimiter.char entry, not a char.
	 */
	@Key("delimiter.char")
	String delimiterChar();

	@Key("done")
	String done();

	/**
	 * small, medium and large are plain entries.
	 */
	@Key("small")
	String small();

	@Key("medium")
	String medium();

	@Key("large")
	String large();

	@Key("sign.with.desktop.account")
	String signWithDesktopAccount();

	@Key("note.default.user")
	String noteDefaultUser();

	@Key("have.no.account")
	String haveNoAccount();

	@Key("secure.access")
	String secureAccess();

	@Key("license.expired")
	String licenseExpired();

	@Key("license.expired.suggest")
	String licenseExpiredSuggest();

	@Key("message")
	String message();

	@Key("resend.validation.mail")
	String resendValidationMail();

	@Key("customer.not.validated")
	String customerNotValidated();

	@Key("or")
	String or();

	@Key("account.not.validated")
	String accountNotValidated();

	@Key("check.mail.suggest")
	String checkMailSuggest();

	@Key("waiting")
	String waiting();

	@Key("sending.validation.mail")
	String sendingValidationMail();

	@Key("smtp.settings")
	String smtpSettings();

	/**
	 * date is a separate entry from txt.date and choose.date.
	 */
	@Key("date")
	String date();

	@Key("report.setting")
	String reportSetting();

	@Key("new.report")
	String newReport();

	/**
	 * error and warning are short keys, and warning.data.series.requirement is yet another entry.
	 */
	@Key("error")
	String error();

	@Key("report.title")
	String reportTitle();

	@Key("relative")
	String relative();

	@Key("absolute")
	String absolute();

	@Key("period")
	String period();

	@Key("data.series")
	String dataSeries();

	@Key("add.data.series")
	String addDataSeries();

	@Key("warning")
	String warning();

	@Key("warning.data.series.requirement")
	String warningDataSeriesRequirement();

	/**
	 * ip.host and host are separate entries.
	 */
	@Key("ip.host")
	String ipHost();

	@Key("non.ssl.port")
	String nonSslPort();

	@Key("server.name.required")
	String serverNameRequired();

	@Key("server.port.required")
	String serverPortRequired();

	@Key("set.server.site.failed")
	String setServerSiteFailed();

	@Key("confirm.close.ticket")
	String confirmCloseTicket();

	/**
	 * Callers use confirmResoveTicket as spelled. The entry is confirm.resolve.ticket.
	 */
	@Key("confirm.resolve.ticket")
	String confirmResoveTicket();

	@Key("create.problem.from.ticket")
	String createProblemFromTicket();

	@Key("info.enter.add.more.email")
	String infoEnterAddMoreEmail();

	@Key("sending.mail")
	String sendingMail();

	@Key("comment.attachment.required")
	String commentAttachmentRequired();

	/**
	 * The method name is plural, while the key uploading.attachment is singular. The properties
	 * entry must use the key's form.
	 */
	@Key("uploading.attachment")
	String uploadingAttachments();

	@Key("applying.your.action")
	String applyingYourAction();

	@Key("remove.attachment.failed")
	String removeAttachmentFailed();

	@Key("on.behalf.required")
	String onBehalfRequired();

	/**
	 * getMail is a text getter like the others. It returns the get.mail entry and performs no mail
	 * retrieval itself.
	 */
	@Key("get.mail")
	String getMail();

	@Key("checking.mail.box")
	String checkingMailBox();

	@Key("new.user.not.allowed.under.current.license")
	String newUserNotAllowedUnderCurrentLicense();

	@Key("confirm")
	String confirm();

	@Key("get.check.interval.failed")
	String getCheckIntervalFailed();

	@Key("check.mail.every")
	String checkMailEvery();

	@Key("failure")
	String failure();

	@Key("email.exists")
	String emailExists();

	@Key("succeed")
	String succeed();

	@Key("global.smtp.cannot.modified.or.delete")
	String globalSmtpCannotModifiedOrDelete();

	/**
	 * The key check.fallow.message is used as it stands.
	 */
	@Key("check.fallow.message")
	String checkFallowMessage();

	@Key("part.complete")
	String partComplete();

	/**
	 * failed.to.check.statistic.info and failed.to.get.statistic.info differ only in check versus
	 * get.
	 */
	@Key("failed.to.check.statistic.info")
	String failedToCheckStatisticInfo();

	/**
	 * The key is matched character for character. Changing its spelling here without changing
	 * every properties file breaks the compile for the default locale.
	 */
	@Key("from.date.eailier")
	String fromDateEailier();

	@Key("failed.to.get.statistic.info")
	String failedToGetStatisticInfo();

	@Key("customize")
	String customize();

	@Key("email.address")
	String emailAddress();

	@Key("smtp.server")
	String smtpServer();

	@Key("folder")
	String folder();

	@Key("details")
	String details();

	/**
	 * update.succeed, data.save.succeed, send.succeed and smtp.add.succeed are separate entries.
	 */
	@Key("update.succeed")
	String updateSucceed();

	@Key("data.save.succeed")
	String dataSaveSucceed();

	@Key("send.succeed")
	String sendSucceed();

	@Key("settings.take.effect.sign.in.again")
	String settingsTakeEffectSignInAgain();

	@Key("timeout.of.session")
	String timeoutOfSession();

	@Key("smtp.add.succeed")
	String smtpAddSucceed();

	@Key("update.smtp.failed")
	String updateSmtpFailed();

	@Key("question")
	String question();

	@Key("forgot.password")
	String forgotPassword();

	@Key("sign.in")
	String signIn();

	@Key("get.password")
	String getPassword();

	@Key("found.password.failed")
	String foundPasswordFailed();

	/**
	 * user.not.exist here and user.not.exists further down are two keys that differ by one letter.
	 */
	@Key("user.not.exist")
	String userNotExist();

	@Key("incorrect.email")
	String incorrectEmail();

	@Key("found.password.succeed")
	String foundPasswordSucceed();

	@Key("reset.password")
	String resetPassword();

	@Key("invalid.url")
	String invalidUrl();

	@Key("reset.password.succeed")
	String resetPasswordSucceed();

	@Key("reset.password.failed")
	String resetPasswordFailed();

	@Key("hosted.config.mail.failed")
	String hostedConfigMailFailed();

	@Key("view.ticket.not.permitted")
	String viewTicketNotPermitted();

	/**
	 * ticket.url is read by ticketURL, and ticket.id by ticketId.
	 */
	@Key("ticket.url")
	String ticketURL();

	@Key("ticket.id")
	String ticketId();

	@Key("remove.ticket.comment.failed")
	String removeTicketCommentFailed();

	@Key("web.client")
	String webClient();

	@Key("validate.account.failed")
	String validateAccountFailed();

	@Key("emails")
	String emails();

	@Key("primary")
	String primary();

	@Key("set.primary")
	String setPrimary();

	@Key("add.email.address")
	String addEmailAddress();

	@Key("add.email.message")
	String addEmailMessage();

	@Key("validate.register.user.succeed")
	String validateRegisterUserSucceed();

	@Key("note.auto.jump.to.login.page")
	String noteAutoJumpToLoginPage();

	@Key("suggest.auto.jump")
	String suggestAutoJump();

	@Key("click.here")
	String clickHere();

	@Key("validate.register.user.failed")
	String validateRegisterUserFailed();

	@Key("validate")
	String validate();

	@Key("validate.email.failed")
	String validateEmailFailed();

	@Key("validate.email.succeed")
	String validateEmailSucceed();

	@Key("note.auto.jump.to.home.page")
	String noteAutoJumpToHomePage();

	/**
	 * This key is separate from txt.ticket.closed and from closed. Each is translated on its own,
	 * and changing one never affects the others.
	 */
	@Key("ticket_closed")
	String ticketClosed();

	@Key("display.name")
	String displayName();

	@Key("set.primary.email.failed")
	String setPrimaryEmailFailed();

	@Key("not.validated")
	String notValidated();

	@Key("no.email")
	String noEmail();

	@Key("msg.delete.yourself")
	String msgDeleteYourself();

	@Key("unknown.error.occurred")
	String unknownErrorOccurred();

	/**
	 * add.admin, add.technician and add.end.user are separate from add.user and
	 * add.admin.to.customer.
	 */
	@Key("add.admin")
	String addAdmin();

	@Key("add.technician")
	String addTechnician();

	@Key("add.end.user")
	String addEndUser();

	@Key("send.email")
	String sendEmail();

	/**
	 * workTime reads work.time, while workHoursOnly reads work.time.only. set.workhours writes
	 * workhours as one word.
	 */
	@Key("work.time")
	String workTime();

	@Key("holiday")
	String holiday();

	@Key("time.zone.required")
	String timezoneRequired();

	/**
	 * The key mixes a dot with camelCase, so the entry must be txt.logoTitle with the capital T.
	 */
	@Key("txt.logoTitle")
	String txtLogoTitle();

	/**
	 * Six related keys run from changed to not.changed.from, and each is a separate entry.
	 */
	@Key("changed")
	String changed();

	@Key("not.changed")
	String notChanged();

	@Key("changed.to")
	String changedTo();

	@Key("not.changed.to")
	String notChangedTo();

	@Key("changed.from")
	String changedFrom();

	@Key("not.changed.from")
	String notChangedFrom();

	/**
	 * trigger.created and trigger.updated are separate from history.create.ticket and
	 * history.update.ticket.
	 */
	@Key("trigger.created")
	String triggerCreated();

	@Key("trigger.updated")
	String triggerUpdated();

	@Key("when.ticket.is")
	String whenTicketIs();

	@Key("noReportText")
	String noReportText();

	@Key("noReportHintText")
	String noReportHintText();

	@Key("isText")
	String isText();

	@Key("isNotText")
	String isNotText();

	/**
	 * last7Days, last30Days and last90Days are separate from txt.last.week and txt.last.month.
	 */
	@Key("last7Days")
	String last7Days();

	@Key("last30Days")
	String last30Days();

	@Key("last90Days")
	String last90Days();

	@Key("txtExport")
	String txtExport();

	@Key("txtImport")
	String txtImport();

	/**
	 * Each weekday has its own entry, from monday to sunday, in lower case.
	 */
	@Key("monday")
	String monday();

	@Key("tuesday")
	String tuesday();

	@Key("wednesday")
	String wednesday();

	@Key("thursday")
	String thursday();

	@Key("friday")
	String friday();

	@Key("saturday")
	String saturday();

	@Key("sunday")
	String sunday();

	@Key("save.work.time.failed")
	String saveWorkTimeFailed();

	/**
	 * emailFrom and emailTo are camelCase keys, distinct from from, to and toInEmail.
	 */
	@Key("emailFrom")
	String emailFrom();

	@Key("emailTo")
	String emailTo();

	/**
	 * confirm.delete here and msgDeleteConfirm at the end are separate entries.
	 */
	@Key("confirm.delete")
	String confirmDelete();

	@Key("delete.failed")
	String deleteFailed();

	@Key("edit.report")
	String editReport();

	@Key("clone.report")
	String cloneReport();

	@Key("add.failed")
	String addFailed();

	@Key("send.failed")
	String sendFailed();

	@Key("add.time.period")
	String addTimePeriod();

	/**
	 * repeat and repeat.yearly are separate entries.
	 */
	@Key("repeat")
	String repeat();

	@Key("txt.for")
	String txtFor();

	/**
	 * txtPublic and txtPublicOrg are camelCase keys that match their method names.
	 */
	@Key("txtPublic")
	String txtPublic();

	@Key("txtPublicOrg")
	String txtPublicOrg();

	@Key("group")
	String group();

	@Key("organization.name.required")
	String organizationNameRequired();

	@Key("already.exists")
	String alreadyExists();

	@Key("domain")
	String domain();

	/**
	 * The method says Domains, while the key organization.domain.note is singular.
	 */
	@Key("organization.domain.note")
	String organizationDomainsNote();

	@Key("access.to")
	String accessTo();

	@Key("address")
	String address();

	@Key("post.code")
	String postCode();

	/**
	 * these.domains.exist, already.exists and what.exists are separate entries.
	 */
	@Key("these.domains.exist")
	String theseDomainsExist();

	@Key("add.admin.to.customer")
	String addAdminToCustomer();

	@Key("repeat.yearly")
	String repeatYearly();

	@Key("txt.group.tickets")
	String txtGroupTickets();

	@Key("txt.assigned.tickets")
	String txtAssignedTickets();

	@Key("txt.view.non.group.tickets")
	String txtViewNonGroupTickets();

	@Key("add.request")
	String addRequest();

	@Key("add.problem")
	String addProblem();

	@Key("notify.end.user")
	String notifyEndUser();

	@Key("notify.technician")
	String notifyTechnician();

	/**
	 * The methods use 4 where the keys spell for. The properties entries keep the key spelling,
	 * e.g. received.for.end.user.
	 */
	@Key("received.for.end.user")
	String received4EndUser();

	@Key("replied.for.end.user")
	String replied4EndUser();

	@Key("resolved.for.end.user")
	String resolved4EndUser();

	@Key("closed.for.end.user")
	String closed4EndUser();

	@Key("created.for.technician")
	String created4Technician();

	@Key("assigned.for.technician")
	String assigned4Technician();

	@Key("replied.for.technician")
	String replied4Technician();

	@Key("closed.for.technician")
	String closed4Technician();

	@Key("reopened.for.technician")
	String reopened4Technician();

	/**
	 * The method says HoursOnly, but the key is work.time.only.
	 */
	@Key("work.time.only")
	String workHoursOnly();

	@Key("edit.ticket.note")
	String editTicketNote();

	/**
	 * The method is resolvedTicket and the key is resolve.ticket. resolved and
	 * confirm.resolve.ticket are separate entries.
	 */
	@Key("resolve.ticket")
	String resolvedTicket();

	@Key("close.ticket")
	String closeTicket();

	@Key("modify.due.date")
	String modifyDueDate();

	/**
	 * update.comment and update.others.comment are separate from history.update.comment.
	 */
	@Key("update.comment")
	String updateComment();

	@Key("update.others.comment")
	String updateOthersComment();

	@Key("create.password")
	String createPassword();

	@Key("meet.all.above.conditions")
	String meetAllAboveConditions();

	/**
	 * appendValidationURL is a camelCase key identical to its method name.
	 */
	@Key("appendValidationURL")
	String appendValidationURL();

	@Key("root.user.management")
	String rootUserManagement();

	@Key("view.sla.tickets")
	String viewSlaTickets();

	@Key("ticket.template")
	String ticketTemplate();

	@Key("available.for")
	String availableFor();

	/**
	 * for.self, for.group and for.all.agent are separate entries, as is for.all.users.
	 */
	@Key("for.self")
	String forSelf();

	@Key("for.group")
	String forGroup();

	@Key("for.all.agent")
	String forAllAgent();

	@Key("add.ticket.template")
	String addTicketTemplate();

	@Key("edit.ticket.template")
	String editTicketTemplate();

	@Key("apply.template")
	String applyTemplate();

	@Key("template.name.required")
	String templateNameRequired();

	@Key("ticket.view")
	String ticketView();

	@Key("add.ticket.view")
	String addTicketView();

	@Key("edit.ticket.view")
	String editTicketView();

	/**
	 * deleted, delete.permanent and delete.ticket are separate entries.
	 */
	@Key("deleted")
	String deleted();

	@Key("click.to.active")
	String clickToActive();

	@Key("delete.permanent")
	String deletePermanent();

	@Key("name.required")
	String nameRequired();

	/**
	 * order.by, ascending and descending are three entries.
	 */
	@Key("order.by")
	String orderBy();

	@Key("manage.ticket.views")
	String manageTicketViews();

	@Key("user.admission")
	String userAdmission();

	@Key("account.owner")
	String accountOwner();

	@Key("reply.email")
	String replyEmail();

	@Key("open.registration")
	String openRegistration();

	@Key("add.item")
	String addItem();

	@Key("modify.failed")
	String modifyFailed();

	/**
	 * emailOrDomain, blockThem and allowThem are camelCase keys identical to their method names.
	 */
	@Key("emailOrDomain")
	String emailOrDomain();

	@Key("blockThem")
	String blockThem();

	@Key("allowThem")
	String allowThem();

	String language();

	String english();

	String chinese();

	String french();

	String german();

	String spanish();

	String japanese();

	@Key("general.notifications")
	String generalNotifications();

	@Key("reset.password.notification")
	String resetPasswordNotification();

	@Key("register.user.notification")
	String registerUserNotification();

	@Key("add.email.notification")
	String addEmailNotification();

	@Key("customer.settings")
	String customerSettings();

	@Key("account.settings")
	String accountSettings();

	@Key("notification")
	String notification();

	@Key("keyword.in.content")
	String keywordInContent();

	/**
	 * time.spend, label.set.time.spend and time.spend.info are separate entries.
	 */
	@Key("time.spend")
	String timeSpend();

	/**
	 * auto.start, pause, start and reset are plain entries.
	 */
	@Key("auto.start")
	String autoStart();

	@Key("pause")
	String pause();

	@Key("start")
	String start();

	@Key("reset")
	String reset();

	@Key("modify.history")
	String modifyHistory();

	@Key("positive.required")
	String positiveRequired();

	@Key("reason.required")
	String reasonRequired();

	@Key("reason")
	String reason();

	@Key("label.set.time.spend")
	String labelSetTimeSpend();

	@Key("time.spend.info")
	String timeSpendInfo();

	/**
	 * by is a single-word key, separate from report.by and order.by.
	 */
	@Key("by")
	String by();

	@Key("generate.code")
	String generateCode();

	@Key("plugin")
	String plugin();

	@Key("plugin.settings")
	String pluginSettings();

	@Key("result.code")
	String resultCode();

	@Key("plugin.usage")
	String pluginUsage();

	@Key("closed.tickets.only")
	String closedTicketsOnly();

	@Key("top.ten")
	String topTen();

	/**
	 * tab.text, tab.color, tab.position and tab.offset share the tab. prefix with the navbar keys,
	 * but lookup matches whole keys, so no grouping follows from the prefix.
	 */
	@Key("tab.text")
	String tabText();

	@Key("tab.color")
	String tabColor();

	@Key("tab.position")
	String tabPosition();

	/**
	 * left and right are plain entries.
	 */
	@Key("left")
	String left();

	@Key("right")
	String right();

	@Key("tab.offset")
	String tabOffset();

	@Key("with.captcha")
	String withCaptcha();

	@Key("fixed.position")
	String fixedPosition();

	@Key("message.root.notification")
	String messageRootNotification();

	@Key("account.already.verified")
	String accountAlreadyVerified();

	/**
	 * report.by, report.by.organization and report.by.agent are three entries.
	 */
	@Key("report.by")
	String reportBy();

	@Key("report.by.organization")
	String reportByOrganization();

	@Key("report.by.agent")
	String reportByAgent();

	@Key("organization.required")
	String organizationRequired();

	@Key("agent.required")
	String agentRequired();

	@Key("general.report")
	String generalReport();

	@Key("time.report")
	String timeReport();

	@Key("domain.mapping")
	String domainMapping();

	/**
	 * unit and time.display.unit are separate. minute, hour and second are singular, unlike
	 * minutes above.
	 */
	@Key("unit")
	String unit();

	@Key("time.display.unit")
	String timeDisplayUnit();

	@Key("minute")
	String minute();

	@Key("hour")
	String hour();

	@Key("second")
	String second();

	@Key("host")
	String host();

	/**
	 * what.exists, already.exists and these.domains.exist are separate entries.
	 */
	@Key("what.exists")
	String whatExists();

	@Key("email.send.succeed")
	String emailSendSucceed();

	@Key("email.send.failed")
	String emailSendFailed();

	@Key("draft")
	String draft();

	@Key("save.as.draft")
	String saveAsDraft();

	@Key("no.subject")
	String noSubject();

	@Key("select.all")
	String selectAll();

	@Key("select.none")
	String selectNone();

	/**
	 * The key writes workhours as one word: set.workhours.
	 */
	@Key("set.workhours")
	String setWorkhours();

	@Key("ascending")
	String ascending();

	@Key("descending")
	String descending();

	/**
	 * This key is separate from non_ticket, which is read by nonTicket(). Both must exist in the
	 * default properties file.
	 */
	@Key("not.ticket")
	String notTicket();

	@Key("is.ticket")
	String isTicket();

	@Key("company.name")
	String companyName();

	@Key("country")
	String country();

	/**
	 * status.unverified, status.normal and status.suspended share the status. prefix with the
	 * ticket status keys but are separate entries.
	 */
	@Key("status.unverified")
	String statusUnverified();

	@Key("status.normal")
	String statusNormal();

	@Key("status.suspended")
	String statusSuspended();

	/**
	 * sent.mail here and mail.sent further down use the same words in opposite order and are two
	 * entries.
	 */
	@Key("sent.mail")
	String sentMail();

	@Key("email.parser")
	String emailParser();

	@Key("sending")
	String sending();

	@Key("used.storage")
	String usedStorage();

	/**
	 * empty returns the text stored under the empty key, and the method name refers to the key.
	 */
	@Key("empty")
	String empty();

	/**
	 * Keys in this file mix dots, underscores and camelCase. Lookup does not normalize them, so
	 * last_login and a dotted form would be two separate entries.
	 */
	@Key("last_login")
	String lastLogin();

	@Key("last_login_before")
	String lastLoginBefore();

	@Key("password_expired")
	String passwordExpired();

	@Key("expand.all")
	String expandAll();

	@Key("collapse.all")
	String collapseAll();

	/**
	 * The password_policy_* keys use underscores, while their methods are named lowPasswordMsg,
	 * mediumPasswordMsg and highPasswordMsg.
	 */
	@Key("password_policy_low_msg")
	String lowPasswordMsg();

	@Key("password_policy_medium_msg")
	String mediumPasswordMsg();

	@Key("password_policy_high_msg")
	String highPasswordMsg();

	@Key("invalid_password")
	String invalidPassword();

	/**
	 * never is a plain entry.
	 */
	@Key("never")
	String never();

	@Key("password_policy")
	String passwordPolicy();

	@Key("password.expiry.date")
	String passwordExpiryDate();

	@Key("choose.date")
	String chooseDate();

	@Key("txt.modify")
	String txtModify();

	@Key("apply_rule_now")
	String applyRuleNow();

	@Key("ticket.properties")
	String ticketProperties();

	@Key("sent_spam")
	String sentSpam();

	@Key("download.all")
	String downloadAll();

	@Key("normal")
	String normal();

	@Key("priority.alias")
	String priorityAlias();

	@Key("confirm.priority.alias")
	String confirmPriorityAlias();

	/**
	 * free, enterprise, professional, trial and standard are separate from free.edition and the
	 * other *.edition keys.
	 */
	@Key("free")
	String free();

	@Key("enterprise")
	String enterprise();

	@Key("professional")
	String professional();

	@Key("add.announcement")
	String addAnnouncement();

	@Key("edit.announcement")
	String editAnnouncement();

	@Key("announcement.title")
	String announcementTitle();

	@Key("announcement.content")
	String announcementContent();

	@Key("valid")
	String valid();

	@Key("text.color")
	String textColor();

	@Key("background.color")
	String backgroundColor();

	@Key("announcement")
	String announcement();

	@Key("welcome.page")
	String welcomePage();

	/**
	 * single.sign.on, sso.settings and the sso.* tip keys are separate entries.
	 */
	@Key("single.sign.on")
	String singleSignOn();

	@Key("home.widgets")
	String homeWidgets();

	@Key("remote.login.url")
	String remoteLoginUrl();

	@Key("remote.logout.url")
	String remoteLogoutUrl();

	@Key("shared.secret")
	String sharedSecret();

	@Key("sso.enable.tip")
	String ssoEnableTip();

	@Key("sso.login.url.tip")
	String ssoLoginUrlTip();

	@Key("sso.logout.url.tip")
	String ssoLogoutUrlTip();

	@Key("sso.shared.secret.tip")
	String ssoSharedSecretTip();

	@Key("generate.shared.secret")
	String generateSharedSecret();

	@Key("ip.range")
	String ipRange();

	@Key("sso.ip.range.tip")
	String ssoIpRangeTip();

	/**
	 * Each show.* key is a single entry.
	 */
	@Key("show.overview")
	String showOverview();

	@Key("show.welcome")
	String showWelcome();

	@Key("show.announcement")
	String showAnnouncement();

	@Key("show.faq")
	String showFAQ();

	@Key("show.account")
	String showAccount();

	@Key("event.log")
	String eventLog();

	@Key("no.new.msg")
	String noNewMsg();

	/**
	 * Constants cannot substitute values, so this returns the stored text unchanged. Any count
	 * shown with it has to be inserted by the caller.
	 */
	@Key("n.new.msgs")
	String nNewMsgs();

	/**
	 * mark.read, mark.unread and mark.hot are separate entries.
	 */
	@Key("mark.read")
	String markRead();

	@Key("mark.unread")
	String markUnread();

	@Key("mark.hot")
	String markHot();

	@Key("change.status.to.pending")
	String changeStatusToPending();

	@Key("create.email.parser")
	String createEmailParser();

	@Key("edit.email.parser")
	String editEmailParser();

	@Key("user.guide")
	String userGuide();

	/**
	 * manage.sla.views, sla.views and view.sla.tickets are separate entries.
	 */
	@Key("manage.sla.views")
	String manageSlaViews();

	@Key("sla.views")
	String slaViews();

	/**
	 * A method added here needs a matching entry in the default properties file before the GWT
	 * compile will pass.
	 */
	@Key("txt.count")
	String txtCount();

	/**
	 * comment, label.comment, add.comment and history.comment are four entries.
	 */
	@Key("comment")
	String comment();

	@Key("delete.label")
	String deleteLabel();

	@Key("delivered")
	String delivered();

	@Key("edit.label")
	String editLabel();

	/**
	 * label.status.new and label.status.read are separate from label.status.
	 */
	@Key("label.status.new")
	String labelStatusNew();

	@Key("label.status.read")
	String labelStatusRead();

	@Key("load.script.failed")
	String loadScriptFailed();

	@Key("loading")
	String loading();

	@Key("mail.sent")
	String mailSent();

	/**
	 * pending and change.status.to.pending are separate entries.
	 */
	@Key("pending")
	String pending();

	@Key("sent.to")
	String sentTo();

	@Key("ticket")
	String ticket();

	/**
	 * unknow is its own key, distinct from unknown.
	 */
	@Key("unknow")
	String unknow();

	@Key("update.failed")
	String updateFailed();

	/**
	 * user.not.exists here is separate from user.not.exist.
	 */
	@Key("user.not.exists")
	String userNotExists();

	/**
	 * support.email and support.email.account.required are separate entries.
	 */
	@Key("support.email")
	String supportEmail();

	@Key("sla.rules")
	String slaRules();

	@Key("sso.settings")
	String ssoSettings();

	@Key("customer.created.notification")
	String customerCreatedNotification();

	@Key("trial")
	String trial();

	@Key("standard")
	String standard();

	@Key("more")
	String more();

	@Key("settings")
	String settings();

	String notes();

	String saving();

	String deleting();

	String confirmTitle();

	/**
	 * msgDeleteConfirm and msgDeleteEmailConfirm are read under those names, separate from
	 * confirm.delete.
	 */
	String msgDeleteConfirm();

	String msgDeleteEmailConfirm();

	String dataFormatError();

	/**
	 * exceededMaxUserInfo and exceededMaxAgentInfo are separate from exceed.stuff and
	 * new.user.not.allowed.under.current.license.
	 */
	String exceededMaxUserInfo();

	String exceededMaxAgentInfo();

	/**
	 * importUserPartFailed is read under its method name and is separate from import.partly.
	 */
	String importUserPartFailed();
}
