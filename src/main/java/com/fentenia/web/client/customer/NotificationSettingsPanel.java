/*
 * Edits notification settings in GXT tabs and sends them to the server. The constructor that takes
 * NotificationRules builds three tabs: general account mails, built at once, and ticket mails for
 * end users and for technicians, built only when each tab is first selected. Each ticket item
 * starts from a fixed rule template made by a create method (trigger, conditions, one SEND_EMAIL
 * action) and copies over the stored rule's enabled flag and first mail's fields. getRules
 * collects the items into a fresh NotificationRules, and submit validates it, stores it through
 * the ticket service, then hides the enclosing Window. The constructor that takes a
 * GlobalNotification builds one tab for the customer-created mail, which commit stores through the
 * main service.
 */
package com.fentenia.web.client.customer;

import com.common.client.data.UserEmail;
import com.common.client.ui.HtmlEditor2;
import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.MultiField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.Condition;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.GlobalNotification;
import com.fentenia.data.NotificationRules;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.TokenPanel;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.Map;

public class NotificationSettingsPanel extends TabPanel {

    /**
     * Null until the end user tab is first selected. All four are set together, and
     * _received4EndUser stands for the whole group in the Select listener and in getRules.
     */
    private TicketNotificationItem _received4EndUser,  _replied4EndUser,  _resolved4EndUser,  _closed4EndUser;
    /**
     * Null until the technician tab is first selected. All five are set in one block, so the
     * listener and getRules test only _assigned4Tech.
     */
    private TicketNotificationItem _created4Tech,  _assigned4Tech,  _replied4Tech,  _closed4Tech,  _reopened4Tech;
    /**
     * Built eagerly by the NotificationRules constructor. They stay null when the panel is built
     * from a GlobalNotification.
     */
    private NotificationItem _resetPassword,  _accountRegister,  _userAddEmail;

    /**
     * rules must not be null, because its getters are called here and again inside the Select
     * listeners, which keep a reference to the same object. Only the general tab is filled now;
     * the other two tabs are empty shells until they are selected.
     */
    public NotificationSettingsPanel(final NotificationRules rules) {
        TabItem item = new TabItem(AppGlobal.getAppConstants().generalNotifications());
        item.setLayout(new FitLayout());
        ContentPanel pane = new ContentPanel(new FormLayout());
        pane.setHeaderVisible(false);
        pane.setWidth(500);
        pane.setBodyStyle("padding: 10px");
        pane.setScrollMode(Scroll.AUTOY);

        // Each item keeps the map it is given and writes edits into its entries in place. getRules
        // later hands back that same map.
        _resetPassword = new NotificationItem(
                AppGlobal.getAppConstants().resetPasswordNotification(),
                rules.getResetPasswordNotifications());
        _accountRegister = new NotificationItem(
                AppGlobal.getAppConstants().registerUserNotification(),
                rules.getAccountRegisterNotifications());
        _userAddEmail = new NotificationItem(
                AppGlobal.getAppConstants().addEmailNotification(),
                rules.getUserAddEmailNotifications());

        pane.add(_resetPassword);
        pane.add(_accountRegister);
        pane.add(_userAddEmail);
        item.add(pane);
        add(item);

        item = new TabItem(AppGlobal.getAppConstants().notifyEndUser());
        item.setLayout(new FitLayout());
        final ContentPanel endUserPane = new ContentPanel();
        endUserPane.setHeaderVisible(false);
        endUserPane.setWidth(500);
        endUserPane.setBodyStyle("padding: 10px");
        endUserPane.setScrollMode(Scroll.AUTOY);
        item.add(endUserPane);

        // end user items are built lazily when the tab is first selected
        item.addListener(Events.Select, new Listener() {

            public void handleEvent(BaseEvent be) {

                // Select fires on every visit to the tab. The null check makes the items get built
                // once, so edits survive when the user switches tabs.
                if (_received4EndUser == null) {
                    // for received4EndUser
                    TicketRule rule = rules.getReceived4EndUser();
                    _received4EndUser = createReceived4EndUserItem(rule);

                    // for replied4EndUser
                    rule = rules.getReplied4EndUser();
                    _replied4EndUser = createReplied4EndUserItem(rule);

                    // for resolved4EndUser
                    rule = rules.getResolved4EndUser();
                    _resolved4EndUser = createResolved4EndUserItem(rule);

                    // for closed4EndUser
                    rule = rules.getClosed4EndUser();
                    _closed4EndUser = createClosed4EndUserItem(rule);

                    // The items appear in the order they are added. layout() is needed because the
                    // pane may already be rendered when they are added.
                    endUserPane.add(_received4EndUser);
                    endUserPane.add(_replied4EndUser);
                    endUserPane.add(_resolved4EndUser);
                    endUserPane.add(_closed4EndUser);
                    endUserPane.layout();
                }
            }
        });

        add(item);
        item = new TabItem(AppGlobal.getAppConstants().notifyTechnician());
        item.setLayout(new FitLayout());
        final ContentPanel techPane = new ContentPanel(new FormLayout());
        techPane.setHeaderVisible(false);
        techPane.setWidth(500);
        techPane.setBodyStyle("padding: 10px");
        techPane.setScrollMode(Scroll.AUTOY);

        item.add(techPane);
        // technician items are built lazily when the tab is first selected
        item.addListener(Events.Select, new Listener() {

            public void handleEvent(BaseEvent be) {
                // The other four technician fields are assigned in the same block, so testing this
                // one is enough to tell that the group was built.
                if (_assigned4Tech == null) {
                    // for created
                    TicketRule rule = rules.getCreated4Tech();
                    _created4Tech = createCreated4TechItem(rule);

                    // for assigned4Tech
                    rule = rules.getAssigned4Tech();
                    _assigned4Tech = createAssigned4TechItem(rule);

                    // for replied4Tech
                    rule = rules.getReplied4Tech();
                    _replied4Tech = createReplied4TechItem(rule);

                    // for closed4Tech
                    rule = rules.getClosed4Tech();
                    _closed4Tech = createClosed4TechItem(rule);

                    // for reopen4Tech
                    rule = rules.getReopened4Tech();
                    _reopened4Tech = createReopened4TechItem(rule);

                    // Display order follows add order. layout() makes the pane draw items added
                    // after it was rendered.
                    techPane.add(_created4Tech);
                    techPane.add(_assigned4Tech);
                    techPane.add(_replied4Tech);
                    techPane.add(_closed4Tech);
                    techPane.add(_reopened4Tech);
                    techPane.layout();
                }
            }
        });
        add(item);
    }

    /**
     * In the global mode, where _customerCreated is set, only that editor is switched. Otherwise
     * the three account editors are switched, and the ticket item editors are left as they are.
     */
    public void setSrcEditMode() {
        if (_customerCreated != null) {
            _customerCreated._editor.setSourceEditMode();
            return;
        }
        this._resetPassword._editor.setSourceEditMode();
        this._accountRegister._editor.setSourceEditMode();
        this._userAddEmail._editor.setSourceEditMode();
    }

    /**
     * Returns a new object, not the one passed to the constructor. A ticket group whose tab was
     * never opened is left unset, at whatever NotificationRules holds by default. The account mail
     * maps are always copied.
     */
    public NotificationRules getRules() {
        NotificationRules rules = new NotificationRules();
        // end user notifications
        if (_received4EndUser != null) {
            rules.setReceived4EndUser(_received4EndUser.getRule());
            rules.setReplied4EndUser(_replied4EndUser.getRule());
            rules.setResolved4EndUser(_resolved4EndUser.getRule());
            rules.setClosed4EndUser(_closed4EndUser.getRule());
        }
        // technician notifications
        if (_assigned4Tech != null) {
            rules.setCreated4Tech(_created4Tech.getRule());
            rules.setAssigned4Tech(_assigned4Tech.getRule());
            rules.setReplied4Tech(_replied4Tech.getRule());
            rules.setClosed4Tech(_closed4Tech.getRule());
            rules.setReopened4Tech(_reopened4Tech.getRule());
        }

        // Each getNotifications call first writes back the text of the language shown, so edits
        // not yet saved by a language switch are included.
        rules.setResetPasswordNotifications(_resetPassword.getNotifications());
        rules.setAccountRegisterNotifications(_accountRegister.getNotifications());
        rules.setUserAddEmailNotifications(_userAddEmail.getNotifications());
        return rules;
    }

    /**
     * Template: trigger CREATED, no conditions, one mail addressed to the requester. From the
     * stored rule it copies the enabled flag and, from its first action's mail, the subject,
     * content, validation-link flag and work-time flag. The recipient is always reset to the
     * requester. With a null rule, or one with no actions, the mail starts blank.
     */
    private TicketNotificationItem createReceived4EndUserItem(TicketRule rule) {
        TicketRule newRule = new TicketRule();
        newRule.setTrigger(TicketRule.Trigger.CREATED);
        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SEND_EMAIL);
        EmailNotification en = new EmailNotification();
        en.setTo(User.REQUESTER);
        action.setValue(en);
        newRule.setTicketRuleActions(
                new TicketRuleAction[]{action});
        // Without a stored rule, enabled stays at TicketRule's default, which decides whether the
        // item starts expanded.
        if (rule != null) {
            newRule.setEnabled(rule.isEnabled());
            TicketRuleAction[] actions = rule.getTicketRuleActions();
            if (actions != null && actions.length > 0) {
                // Only the first action is read, and its value is expected to be an
                // EmailNotification.
                EmailNotification old = (EmailNotification) actions[0].getValue();
                if (old != null) {
                    en.setSubject(old.getSubject());
                    en.setContent(old.getContent());
                    en.setAppendValidationUrlIfNoValidated(old.isAppendValidationUrlIfNoValidated());
                    en.setCheckInWorkTime(old.isCheckInWorkTime());
                }
            }
        }
        // This subclass adds the checkbox for the validation-link flag copied above.
        return new Received4EndUserItem(AppGlobal.getAppConstants().received4EndUser(), newRule);
    }

    /**
     * Template: trigger UPDATED, with two conditions on the comment property, COMMENT_ADDED and
     * COMMENT_NOT_ADDED_BY with the requester as value. The mail goes to the requester. The
     * conditions and recipient are rebuilt every time, so only the enabled flag, subject, content
     * and work-time flag survive from the stored rule.
     */
    private TicketNotificationItem createReplied4EndUserItem(TicketRule rule) {
        TicketRule newRule = new TicketRule();
        newRule.setTrigger(TicketRule.Trigger.UPDATED);
        TicketRuleCondition condition = new TicketRuleCondition();
        condition.setProperty(Ticket.Property.COMMENT);
        condition.setComparator(Condition.Comparator.COMMENT_ADDED);

        TicketRuleCondition condition1 = new TicketRuleCondition();
        condition1.setProperty(Ticket.Property.COMMENT);
        condition1.setComparator(Condition.Comparator.COMMENT_NOT_ADDED_BY);
        condition1.setValue(User.REQUESTER);

        newRule.setTicketRuleConditions(new TicketRuleCondition[]{condition, condition1});

        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SEND_EMAIL);
        EmailNotification en = new EmailNotification();
        en.setTo(User.REQUESTER);
        action.setValue(en);

        newRule.setTicketRuleActions(
                new TicketRuleAction[]{action});
        if (rule != null) {
            newRule.setEnabled(rule.isEnabled());
            TicketRuleAction[] actions = rule.getTicketRuleActions();
            if (actions != null && actions.length > 0) {
                EmailNotification old = (EmailNotification) actions[0].getValue();
                if (old != null) {
                    en.setSubject(old.getSubject());
                    en.setContent(old.getContent());
                    en.setCheckInWorkTime(old.isCheckInWorkTime());
                }
            }
        }
        return new TicketNotificationItem(AppGlobal.getAppConstants().replied4EndUser(), newRule);
    }

    /**
     * Template: trigger UPDATED, with a STATUS condition CHANGED_TO a TicketStatus built here with
     * ID 2 and name "solved", not looked up. The mail goes to the requester. Only enabled,
     * subject, content and work-time carry over.
     */
    private TicketNotificationItem createResolved4EndUserItem(TicketRule rule) {
        TicketRule newRule = new TicketRule();
        newRule.setTrigger(TicketRule.Trigger.UPDATED);
        TicketRuleCondition condition = new TicketRuleCondition();
        condition.setProperty(Ticket.Property.STATUS);
        condition.setComparator(Condition.Comparator.CHANGED_TO);
        TicketStatus status = new TicketStatus();
        status.setID((short) 2);
        status.setName("solved"); //$NON-NLS-1$
        condition.setValue(status);

        newRule.setTicketRuleConditions(new TicketRuleCondition[]{condition});
        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SEND_EMAIL);
        EmailNotification en = new EmailNotification();
        en.setTo(User.REQUESTER);
        action.setValue(en);

        newRule.setTicketRuleActions(
                new TicketRuleAction[]{action});
        if (rule != null) {
            newRule.setEnabled(rule.isEnabled());
            TicketRuleAction[] actions = rule.getTicketRuleActions();
            if (actions != null && actions.length > 0) {
                EmailNotification old = (EmailNotification) actions[0].getValue();
                if (old != null) {
                    en.setSubject(old.getSubject());
                    en.setContent(old.getContent());
                    en.setCheckInWorkTime(old.isCheckInWorkTime());
                }
            }
        }
        return new TicketNotificationItem(AppGlobal.getAppConstants().resolved4EndUser(), newRule);
    }

    /**
     * Uses the same status value, ID 3 named "closed", as createClosed4TechItem and the
     * CHANGED_FROM condition of createReopened4TechItem, so these three rules refer to one status.
     */
    private TicketNotificationItem createClosed4EndUserItem(TicketRule rule) {
        TicketRule newRule = new TicketRule();
        newRule.setTrigger(TicketRule.Trigger.UPDATED);
        TicketRuleCondition condition = new TicketRuleCondition();
        condition.setProperty(Ticket.Property.STATUS);
        condition.setComparator(Condition.Comparator.CHANGED_TO);
        TicketStatus status = new TicketStatus();
        status.setID((short) 3);
        status.setName("closed"); //$NON-NLS-1$
        condition.setValue(status);

        newRule.setTicketRuleConditions(new TicketRuleCondition[]{condition});
        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SEND_EMAIL);
        EmailNotification en = new EmailNotification();
        en.setTo(User.REQUESTER);
        action.setValue(en);

        newRule.setTicketRuleActions(
                new TicketRuleAction[]{action});
        if (rule != null) {
            newRule.setEnabled(rule.isEnabled());
            TicketRuleAction[] actions = rule.getTicketRuleActions();
            if (actions != null && actions.length > 0) {
                EmailNotification old = (EmailNotification) actions[0].getValue();
                if (old != null) {
                    en.setSubject(old.getSubject());
                    en.setContent(old.getContent());
                    en.setCheckInWorkTime(old.isCheckInWorkTime());
                }
            }
        }
        return new TicketNotificationItem(AppGlobal.getAppConstants().closed4EndUser(), newRule);
    }

    /**
     * Unlike the other templates, no recipient is fixed. The recipient is copied from the stored
     * mail, and Created4AgentItem lets the user type it. With no stored mail, getTo stays unset
     * until getRule fills it from the address field.
     */
    private TicketNotificationItem createCreated4TechItem(TicketRule rule) {
        TicketRule newRule = new TicketRule();
        newRule.setTrigger(TicketRule.Trigger.CREATED);
        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SEND_EMAIL);
        EmailNotification en = new EmailNotification();
        action.setValue(en);
        newRule.setTicketRuleActions(new TicketRuleAction[]{action});
        if (rule != null) {
            newRule.setEnabled(rule.isEnabled());
            TicketRuleAction[] actions = rule.getTicketRuleActions();
            if (actions != null && actions.length > 0) {
                EmailNotification old = (EmailNotification) actions[0].getValue();
                if (old != null) {
                    en.setTo(old.getTo());
                    en.setSubject(old.getSubject());
                    en.setContent(old.getContent());
                    en.setCheckInWorkTime(old.isCheckInWorkTime());
                }
            }
        }
        return new Created4AgentItem(AppGlobal.getAppConstants().created4Technician(), newRule);
    }

    /**
     * Trigger CREATED_OR_UPDATED, with an ASSIGNED_TO condition using CHANGED and no value. The
     * mail goes to the assignee, and the stored recipient is ignored.
     */
    private TicketNotificationItem createAssigned4TechItem(TicketRule rule) {
        TicketRule newRule = new TicketRule();
        newRule.setTrigger(TicketRule.Trigger.CREATED_OR_UPDATED);
        TicketRuleCondition condition = new TicketRuleCondition();
        condition.setProperty(Ticket.Property.ASSIGNED_TO);
        condition.setComparator(Condition.Comparator.CHANGED);

        newRule.setTicketRuleConditions(new TicketRuleCondition[]{condition});

        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SEND_EMAIL);
        EmailNotification en = new EmailNotification();
        en.setTo(User.ASSIGNEE);
        action.setValue(en);
        newRule.setTicketRuleActions(new TicketRuleAction[]{action});

        if (rule != null) {
            newRule.setEnabled(rule.isEnabled());
            TicketRuleAction[] actions = rule.getTicketRuleActions();
            if (actions != null && actions.length > 0) {
                EmailNotification old = (EmailNotification) actions[0].getValue();
                if (old != null) {
                    en.setSubject(old.getSubject());
                    en.setContent(old.getContent());
                    en.setCheckInWorkTime(old.isCheckInWorkTime());
                }
            }
        }
        return new TicketNotificationItem(AppGlobal.getAppConstants().assigned4Technician(), newRule);
    }

    /**
     * Trigger UPDATED, with a COMMENT_ADDED_BY condition whose value is the requester. The mail
     * goes to the assignee. Only enabled, subject, content and work-time carry over.
     */
    private TicketNotificationItem createReplied4TechItem(TicketRule rule) {
        TicketRule newRule = new TicketRule();
        newRule.setTrigger(TicketRule.Trigger.UPDATED);
        TicketRuleCondition condition = new TicketRuleCondition();
        condition.setProperty(Ticket.Property.COMMENT);
        condition.setComparator(Condition.Comparator.COMMENT_ADDED_BY);
        condition.setValue(User.REQUESTER);

        newRule.setTicketRuleConditions(new TicketRuleCondition[]{condition});

        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SEND_EMAIL);
        EmailNotification en = new EmailNotification();
        en.setTo(User.ASSIGNEE);
        action.setValue(en);
        newRule.setTicketRuleActions(new TicketRuleAction[]{action});

        if (rule != null) {
            newRule.setEnabled(rule.isEnabled());
            TicketRuleAction[] actions = rule.getTicketRuleActions();
            if (actions != null && actions.length > 0) {
                EmailNotification old = (EmailNotification) actions[0].getValue();
                if (old != null) {
                    en.setSubject(old.getSubject());
                    en.setContent(old.getContent());
                    en.setCheckInWorkTime(old.isCheckInWorkTime());
                }
            }
        }

        return new TicketNotificationItem(AppGlobal.getAppConstants().replied4Technician(), newRule);
    }

    /**
     * Same status condition as createClosed4EndUserItem, but the mail goes to the assignee instead
     * of the requester.
     */
    private TicketNotificationItem createClosed4TechItem(TicketRule rule) {
        TicketRule newRule = new TicketRule();
        newRule.setTrigger(TicketRule.Trigger.UPDATED);
        TicketRuleCondition condition = new TicketRuleCondition();
        condition.setProperty(Ticket.Property.STATUS);
        condition.setComparator(Condition.Comparator.CHANGED_TO);
        TicketStatus status = new TicketStatus();
        status.setID((short) 3);
        status.setName("closed"); //$NON-NLS-1$
        condition.setValue(status);
        newRule.setTicketRuleConditions(new TicketRuleCondition[]{condition});


        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SEND_EMAIL);
        EmailNotification en = new EmailNotification();
        en.setTo(User.ASSIGNEE);
        action.setValue(en);
        newRule.setTicketRuleActions(new TicketRuleAction[]{action});

        if (rule != null) {
            newRule.setEnabled(rule.isEnabled());
            TicketRuleAction[] actions = rule.getTicketRuleActions();
            if (actions != null && actions.length > 0) {
                EmailNotification old = (EmailNotification) actions[0].getValue();
                if (old != null) {
                    en.setSubject(old.getSubject());
                    en.setContent(old.getContent());
                    en.setCheckInWorkTime(old.isCheckInWorkTime());
                }
            }
        }

        return new TicketNotificationItem(AppGlobal.getAppConstants().closed4Technician(), newRule);
    }

    /**
     * Compared with createClosed4TechItem, CHANGED_FROM is used here instead of CHANGED_TO, with
     * the same status value. The mail goes to the assignee.
     */
    private TicketNotificationItem createReopened4TechItem(TicketRule rule) {
        TicketRule newRule = new TicketRule();
        newRule.setTrigger(TicketRule.Trigger.UPDATED);
        TicketRuleCondition condition = new TicketRuleCondition();
        condition.setProperty(Ticket.Property.STATUS);
        condition.setComparator(Condition.Comparator.CHANGED_FROM);

        TicketStatus status = new TicketStatus();
        status.setID((short) 3);
        status.setName("closed"); //$NON-NLS-1$
        condition.setValue(status);
        newRule.setTicketRuleConditions(new TicketRuleCondition[]{condition});

        TicketRuleAction action = new TicketRuleAction();
        action.setAction(TicketRuleAction.Action.SEND_EMAIL);
        EmailNotification en = new EmailNotification();
        en.setTo(User.ASSIGNEE);
        action.setValue(en);
        newRule.setTicketRuleActions(new TicketRuleAction[]{action});

        if (rule != null) {
            newRule.setEnabled(rule.isEnabled());
            TicketRuleAction[] actions = rule.getTicketRuleActions();
            if (actions != null && actions.length > 0) {
                EmailNotification old = (EmailNotification) actions[0].getValue();
                if (old != null) {
                    en.setSubject(old.getSubject());
                    en.setContent(old.getContent());
                    en.setCheckInWorkTime(old.isCheckInWorkTime());
                }
            }
        }
        return new TicketNotificationItem(AppGlobal.getAppConstants().reopened4Technician(), newRule);
    }

    /**
     * Only the created-for-technician item is consulted. When the technician tab was never opened,
     * this returns true. Created4AgentItem's override checks its address field only while the item
     * is expanded.
     */
    public boolean validate() {
        if (this._created4Tech != null) {
            return this._created4Tech.validate();
        } else {
            return true;
        }
    }

    /**
     * Stores the rules when they validate; once stored, the window holding the panel closes.
     */
    public void submit() {
        // Validation runs before getRules, so a failed check sends nothing and leaves the window
        // open.
        if (!validate()) {
            return;
        }
        // getRules is evaluated when the call is made. The callback runs later, asynchronously,
        // and on failure the window stays open.
        ServiceProvider.getInstance().getTicketService().storeNotificationRules(getRules(), new AsyncCallback<String>() {
            public void onFailure(Throwable caught) {
                AppGlobal.handleRequestException(caught);
            }

            public void onSuccess(String result) {
                AppGlobal.info(AppGlobal.getAppConstants().succeed());
                // Walks up the widget parents to the first Window. If the panel is not inside one,
                // the loop ends at null and nothing is hidden.
                Widget parent = getParent();
                while (parent != null && !(parent instanceof Window)) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    ((Window) parent).hide();
                }
            }
        });
    }

    /**
     * The system manager's notifications, sent for all customers (GlobalNotification): the mail
     * of a newly created customer, one text per language.
     */
    private GlobalNotification _globalNotification;
    /**
     * Set only by the GlobalNotification constructor. setSrcEditMode treats a non-null value as
     * the sign of that mode.
     */
    private NotificationItem _customerCreated;

    /**
     * A null notification is replaced with an empty GlobalNotification, so commit always has an
     * object to fill. The account items and all ticket item fields stay null in this mode.
     */
    public NotificationSettingsPanel(GlobalNotification notification) {
        _globalNotification = notification == null ? new GlobalNotification() : notification;
        TabItem item = new TabItem(AppGlobal.getAppConstants().generalNotifications());
        item.setLayout(new FitLayout());
        ContentPanel pane = new ContentPanel(new FormLayout());
        pane.setHeaderVisible(false);
        pane.setWidth(500);
        pane.setBodyStyle("padding: 10px");
        pane.setScrollMode(Scroll.AUTOY);
        _customerCreated = new NotificationItem(
                AppGlobal.getAppConstants().customerCreatedNotification(),
                _globalNotification.getCustomerCreatedNotifications());
        pane.add(_customerCreated);
        item.add(pane);
        add(item);
    }

    /**
     * Stores the texts entered with MainService.setGlobalNotification.
     */
    public void commit() {
        // The edited texts are written back into the held GlobalNotification before it is sent, so
        // repeated commits send the latest texts.
        _globalNotification.setCustomerCreatedNotifications(_customerCreated.getNotifications());
        ServiceProvider.getInstance().getMainService().setGlobalNotification(_globalNotification, new AsyncCallback<Void>() {
            public void onFailure(Throwable caught) {
                AppGlobal.handleRequestException(caught);
            }

            public void onSuccess(Void result) {
                AppGlobal.info(AppGlobal.getAppConstants().succeed());
            }
        });
    }

    /**
     * Expects the panel to have been built from a GlobalNotification, because _customerCreated is
     * dereferenced without a check.
     */
    public void setSrcViewMode() {
        _customerCreated._editor.setSourceEditMode(false);
    }

	/**
	 * A mail the help desk sends about an account (password reset, registration, added address), one
	 * text per language: the language chosen is the one edited.
	 */
	static class NotificationItem extends FieldSet {

		/**
		 * Keyed by language. Entries are edited in place and returned as is by getNotifications.
		 * It may be null, which leaves the combo empty.
		 */
		private Map<String, EmailNotification> _notifications;
		private SimpleComboBox2<String> _langCombo = new SimpleComboBox2<String>();
		private TextField<String> _subjectField = new TextField<String>();
		protected HtmlEditor2 _editor = new HtmlEditor2();
		/**
		 * The language whose text the fields currently hold. It stays null until a language is
		 * selected, and keep uses it to know where to write.
		 */
		private String _lang;

		public NotificationItem(String label, Map<String, EmailNotification> notifications) {
			_notifications = notifications;
			setHeadingHtml(label);
			setLayout(new FormLayout());
			setCollapsible(true);

			_langCombo.setFieldLabel(AppGlobal.getAppConstants().language());
			_langCombo.setEditable(false);
			// Store order follows the map's key iteration order. A null map gives no languages, so
			// nothing is ever shown or kept.
			if (notifications != null) {
				for (String lang : notifications.keySet()) {
					_langCombo.getStore().add(new SimpleComboStore<String>(lang, lang));
				}
			}
			add(_langCombo);

			_subjectField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
			add(_subjectField);
			_editor.addToolbarButton(TokenPanel.createTokenButton(_editor));
			_editor.setHeight(120);
			_editor.setFieldLabel(AppGlobal.getAppConstants().txtContent());
			add(_editor);

			// keep must run before show, so the text of the language being left is saved before
			// the fields are overwritten. For example, when the user edits "en" and then picks
			// "de", keep writes the fields into the en mail and show loads the de mail. In the
			// reverse order the en edits would be lost.
			_langCombo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<String>>() {
				public void selectionChanged(SelectionChangedEvent<SimpleComboStore<String>> se) {
					keep();
					show(_langCombo.getSimpleValue());
				}
			});
			// Preselects the first language in store order when there is at least one.
			if (_langCombo.getStore().getCount() > 0) {
				_langCombo.setValue(_langCombo.getStore().getAt(0));
			}
		}

		/**
		 * A null language, or one with no entry in the map, clears both fields.
		 */
		private void show(String lang) {
			_lang = lang;
			EmailNotification en = lang == null ? null : _notifications.get(lang);
			_subjectField.setValue(en == null ? null : en.getSubject());
			_editor.setValue(en == null ? null : en.getContent());
		}

		// the text of the language shown goes back into its mail
		private void keep() {
			// Writes only into an existing entry and never creates one, so text typed while no
			// known language is shown is dropped.
			EmailNotification en = _lang == null ? null : _notifications.get(_lang);
			if (en != null) {
				en.setSubject(_subjectField.getValue());
				en.setContent(_editor.getValue());
			}
		}

		/**
		 * Flushes the shown language first, so the returned map includes edits that no language
		 * switch has saved yet.
		 */
		public Map<String, EmailNotification> getNotifications() {
			keep();
			return _notifications;
		}
	}

	/**
	 * One ticket notification: the mail its rule sends (subject, content, work hours only). The rule is
	 * on while the item is expanded; its fields are built the first time it is.
	 */
	static class TicketNotificationItem extends FieldSet {

		/**
		 * The template from a create method. getRule writes into it and returns this same object,
		 * not a copy.
		 */
		protected TicketRule _rule;
		/**
		 * These fields are null until showContent runs. A non-null editor marks that they have
		 * been built.
		 */
		protected TextField<String> subjectField;
		protected HtmlEditor2 editor;
		protected CheckBox _checkWorkTimeField;

		/**
		 * The checkbox in the heading expands or collapses the set, and the expanded state is the
		 * rule's enabled flag. Fields are built now only for an enabled rule; otherwise they are
		 * built on the first expand.
		 */
		public TicketNotificationItem(String label, TicketRule rule) {
			_rule = rule;
			setHeadingHtml(label);
			setLayout(new FormLayout());
			setCheckboxToggle(true);
			setExpanded(rule.isEnabled());
			if (rule.isEnabled()) {
				showContent();
			}
		}

		/**
		 * The first expand builds the fields, and layout() draws them. Later expands find the
		 * fields already built and keep what the user typed.
		 */
		@Override
		protected void onExpand() {
			super.onExpand();
			showContent();
			layout();
		}

		/**
		 * Builds the fields once, filled from the rule's mail.
		 */
		protected void showContent() {
			// The guard keeps a second expand from adding a duplicate set of fields.
			if (editor != null) {
				return;
			}
			subjectField = new TextField<String>();
			MultiField subject = new MultiField();
			subject.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
			subject.add(subjectField);
			final AdapterField token = new AdapterField(TokenPanel.createTokenButton(subjectField));
			subject.add(token);
			add(subject);
			// The button's width is known only once it has rendered, so the subject is sized then.
			// For example, a 60px button leaves the subject 500px of the 560px row.
			token.addListener(Events.Render, new Listener<ComponentEvent>() {
				public void handleEvent(ComponentEvent be) {
					subjectField.setWidth(560 - token.getWidth());
				}
			});

			editor = new HtmlEditor2();
			editor.addToolbarButton(TokenPanel.createTokenButton(editor));
			editor.setHeight(120);
			editor.setFieldLabel(AppGlobal.getAppConstants().txtContent());
			add(editor);

			_checkWorkTimeField = new CheckBox();
			_checkWorkTimeField.setHideLabel(true);
			_checkWorkTimeField.setBoxLabel(AppGlobal.getAppConstants().workHoursOnly());
			add(_checkWorkTimeField);

			// With no mail on the rule, the fields start empty and the checkbox unchecked.
			EmailNotification en = getEmailNotification();
			if (en != null) {
				subjectField.setValue(en.getSubject());
				editor.setValue(en.getContent());
				_checkWorkTimeField.setValue(en.isCheckInWorkTime());
			}
		}

		/**
		 * Reads the value of the first action as the rule's mail. It returns null when the rule
		 * has no actions.
		 */
		protected EmailNotification getEmailNotification() {
			TicketRuleAction[] actions = _rule.getTicketRuleActions();
			return actions == null || actions.length == 0 ? null : (EmailNotification) actions[0].getValue();
		}

		/**
		 * The rule with what the fields hold; fields never built leave the mail as it was.
		 */
		public TicketRule getRule() {
			// If the item was never expanded, the fields are null and the mail keeps its stored
			// values. Enabled still follows the expanded state, and collapsing after editing keeps
			// the typed values in the fields, which are then written.
			EmailNotification en = getEmailNotification();
			if (en != null && editor != null) {
				en.setSubject(subjectField.getValue());
				en.setContent(editor.getValue());
				en.setCheckInWorkTime(_checkWorkTimeField.getValue());
			}
			_rule.setEnabled(isExpanded());
			return _rule;
		}

		/**
		 * Always passes. Created4AgentItem overrides it to require a recipient address.
		 */
		public boolean validate() {
			return true;
		}
	}

    static class Created4AgentItem extends TicketNotificationItem {

        /**
         * The typed recipient address. It is null until showContent builds it, and getRule skips
         * it while null.
         */
        private TextField<String> _emailField;

        public Created4AgentItem(String label, TicketRule rule) {
            super(label, rule);
        }

        @Override
        protected void showContent() {
            // Builds its own field set instead of calling super, so the address field comes first.
            // It is marked not blank, which validate relies on.
            if (this.editor == null) {
                _emailField = new TextField<String>();
                _emailField.setAllowBlank(false);
                _emailField.setFieldLabel(AppGlobal.getAppConstants().to());
                add(_emailField);

                subjectField = new TextField<String>();
                subjectField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());

                MultiField _multiField = new MultiField();
                _multiField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
                _multiField.add(subjectField);
                final AdapterField creationLink = new AdapterField(TokenPanel.createTokenButton(subjectField));
                _multiField.add(creationLink);

                add(_multiField);

                // The subject field and the token button share a 560px row. For example, a 60px button
                // leaves 500px for the subject. The button width is only known once it has been rendered.
                creationLink.addListener(Events.Render, new Listener<ComponentEvent>() {
                    public void handleEvent(ComponentEvent be) {
                        subjectField.setWidth(560 - creationLink.getWidth());
                    }
                });

                editor = new HtmlEditor2();
                editor.addToolbarButton(TokenPanel.createTokenButton(editor));
                editor.setHeight(120);
                editor.setFieldLabel(AppGlobal.getAppConstants().txtContent());
                add(editor);

                _checkWorkTimeField = new CheckBox();
                _checkWorkTimeField.setHideLabel(true);
                _checkWorkTimeField.setBoxLabel(AppGlobal.getAppConstants().workHoursOnly());
                add(_checkWorkTimeField);

                if (_rule != null) {
                    TicketRuleAction[] ticketRuleActions = _rule.getTicketRuleActions();
                    // Reads the first action without a null or length check.
                    // createCreated4TechItem always gives the rule one action holding a mail.
                    EmailNotification en = (EmailNotification) ticketRuleActions[0].getValue();
                    if (en.getTo() != null) {
                        // Only the primary address of the stored recipient is shown.
                        _emailField.setValue(en.getTo().getPrimaryEmailAccount());
                    }
                    subjectField.setValue(en.getSubject());
                    editor.setValue(en.getContent());
                    _checkWorkTimeField.setValue(en.isCheckInWorkTime());
                }
            }
        }

        @Override
        public TicketRule getRule() {
            TicketRuleAction[] ticketRuleActions = _rule.getTicketRuleActions();
            if (ticketRuleActions != null && ticketRuleActions.length > 0) {
                EmailNotification en = (EmailNotification) ticketRuleActions[0].getValue();
                if (en != null) {
                    // Each field is checked on its own because all of them stay null until the
                    // item is first expanded.
                    if (_emailField != null) {
                        // The recipient is rebuilt on every call as a new User with one primary
                        // UserEmail holding the typed address, replacing whatever recipient was
                        // stored.
                        User user = new User();
                        UserEmail email = new UserEmail();
                        email.setEmail(_emailField.getValue());
                        email.setPrimary(true);
                        user.addEmail(email);
                        en.setTo(user);
                    }
                    if (subjectField != null) {
                        en.setSubject(subjectField.getValue());
                    }

                    if (editor != null) {
                        en.setContent(editor.getValue());
                    }

                    if (_checkWorkTimeField != null) {
                        en.setCheckInWorkTime(_checkWorkTimeField.getValue());
                    }
                }
            }
            _rule.setEnabled(isExpanded());
            return _rule;
        }

        @Override
        public boolean validate() {
            // Only an expanded, and so enabled, item is checked. Expanding always builds the
            // fields, so _emailField is set whenever this branch runs.
            if (isExpanded()) {
                return _emailField.validate();
            }
            return true;
        }
    }

	/**
	 * The mail to the requester of a new ticket, which may carry the validation link of a requester
	 * who is not validated yet.
	 */
	static class Received4EndUserItem extends TicketNotificationItem {

		/**
		 * Null until showContent builds it. getRule then leaves the stored flag untouched.
		 */
		private CheckBox _appendValidationUrlField;

		public Received4EndUserItem(String label, TicketRule rule) {
			super(label, rule);
		}

		@Override
		protected void showContent() {
			// The guard is repeated here because the return inside super would not stop the
			// checkbox from being added a second time on a later expand.
			if (editor != null) {
				return;
			}
			// The common fields are built first, so the checkbox sits below the work-hours box.
			super.showContent();
			_appendValidationUrlField = new CheckBox();
			_appendValidationUrlField.setHideLabel(true);
			_appendValidationUrlField.setBoxLabel(AppGlobal.getAppConstants().appendValidationURL());
			EmailNotification en = getEmailNotification();
			// A missing mail leaves the checkbox unchecked.
			_appendValidationUrlField.setValue(en != null && en.isAppendValidationUrlIfNoValidated());
			add(_appendValidationUrlField);
		}

		@Override
		public TicketRule getRule() {
			// Writes the validation flag into the mail, then lets super write the subject,
			// content, work-time flag and enabled flag into the same rule.
			EmailNotification en = getEmailNotification();
			if (en != null && _appendValidationUrlField != null) {
				en.setAppendValidationUrlIfNoValidated(_appendValidationUrlField.getValue());
			}
			return super.getRule();
		}
	}
}
