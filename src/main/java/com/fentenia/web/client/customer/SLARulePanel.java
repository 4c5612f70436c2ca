/*
 * Builds a form that edits one SLA rule, either the one passed in or a fresh SLARule, and copies
 * the inputs back into that same object only when saveRule passes every check. The constructor
 * fills the fields from the rule, adding one SLAConditionItem per stored condition, and timeoutSet
 * does the same for each timeout's ActionItem rows. saveRule reads the rows back through actions
 * and period before sending. Every check runs before any setter, so a failed save leaves the rule
 * untouched.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Period;
import com.fentenia.data.RuleBase;
import com.fentenia.data.SLARule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of an SLA rule: its name, description, whether all or any of its conditions must
 * hold, the conditions, the assign and resolve timeouts in days (counted in work hours only when
 * asked) and the actions of each timeout. saveRule stores it through TicketService.addTicketRule;
 * onOK is what the dialog's OK button runs.
 */
public class SLARulePanel extends FormPanel {
	/**
	 * Never null after construction; saveRule changes this same instance before sending it, so a
	 * caller holding the passed rule sees the edits.
	 */
	protected SLARule _rule;
	private TextField<String> _nameField = new TextField<String>();
	private TextField<String> _descriptionField = new TextField<String>();
	private CheckBox _enabledCheck = new CheckBox();
	private CheckBox _workHourCheck = new CheckBox();
	private Radio _allRadio = new Radio();
	private Radio _anyRadio = new Radio();
	private NumberField _assignDays = new NumberField();
	private NumberField _resolveDays = new NumberField();
	/**
	 * Holds only SLAConditionItem rows; saveRule casts each child, so any other component added
	 * here would throw ClassCastException on save.
	 */
	private LayoutContainer _conditions = new LayoutContainer();
	/**
	 * Holds only ActionItem rows, cast the same way by actions.
	 */
	private LayoutContainer _assignActions = new LayoutContainer();
	private LayoutContainer _resolveActions = new LayoutContainer();

	/**
	 * @param rule the rule to edit, or null for a new one
	 */
	public SLARulePanel(SLARule rule) {
		_rule = rule == null ? new SLARule() : rule;
		setHeaderVisible(false);
		setBodyBorder(false);
		setScrollMode(Scroll.AUTOY);

		_nameField.setFieldLabel(AppGlobal.getAppConstants().name());
		_nameField.setAllowBlank(false);
		_nameField.setValue(_rule.getName());
		add(_nameField);

		_descriptionField.setFieldLabel(AppGlobal.getAppConstants().labelDescription());
		_descriptionField.setValue(_rule.getDescription());
		add(_descriptionField);

		_enabledCheck.setFieldLabel(AppGlobal.getAppConstants().enabled());
		// Tested on the argument rather than _rule, so a new rule starts enabled while an existing
		// one shows its own flag.
		_enabledCheck.setValue(rule == null || _rule.isEnabled());
		add(_enabledCheck);

		RadioGroup criteria = new RadioGroup();
		criteria.setFieldLabel(AppGlobal.getAppConstants().conditions());
		_allRadio.setBoxLabel(AppGlobal.getAppConstants().all());
		_anyRadio.setBoxLabel(AppGlobal.getAppConstants().any());
		criteria.add(_allRadio);
		criteria.add(_anyRadio);
		// Only OR selects Any; AND, null or any other criteria value shows All.
		criteria.setValue(_rule.getCriteria() == RuleBase.Criteria.OR ? _anyRadio : _allRadio);
		add(criteria);

		FieldSet conditionSet = new FieldSet();
		conditionSet.setHeadingHtml(AppGlobal.getAppConstants().conditions());
		// Rows added later by the button are laid out as soon as they are added.
		_conditions.setLayoutOnChange(true);
		if (_rule.getTicketRuleConditions() != null) {
			for (TicketRuleCondition condition : _rule.getTicketRuleConditions()) {
				_conditions.add(new SLAConditionItem(condition));
			}
		}
		conditionSet.add(_conditions);
		conditionSet.add(new Button(AppGlobal.getAppConstants().addCondition(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				_conditions.add(new SLAConditionItem());
			}
		}));
		add(conditionSet);

		_workHourCheck.setFieldLabel("During work hours");
		_workHourCheck.setValue(_rule.isDuringWorkHour());
		add(_workHourCheck);

		add(timeoutSet("Assign timeout (days)", _assignDays, _rule.getAssignTimeout(), _assignActions, _rule.getAssignTimeoutActions()));
		add(timeoutSet("Resolve timeout (days)", _resolveDays, _rule.getResolveTimeout(), _resolveActions, _rule.getResolveTimeoutActions()));
	}

	private FieldSet timeoutSet(String heading, NumberField days, Period period, final LayoutContainer actions, TicketRuleAction[] ruleActions) {
		FieldSet set = new FieldSet();
		set.setHeadingHtml(heading);
		// Whole, non-negative day counts only; with blank disallowed, 0 is the smallest value that
		// passes.
		days.setPropertyEditorType(Integer.class);
		days.setAllowDecimals(false);
		days.setAllowNegative(false);
		days.setAllowBlank(false);
		// Only a RelativePeriod fills the field; null or another Period type leaves it blank,
		// which then fails validation until a value is typed. A rule stored with a 3-day relative
		// period opens showing 3.
		if (period instanceof Period.RelativePeriod) {
			days.setValue(((Period.RelativePeriod) period).getDays());
		}
		set.add(days);
		actions.setLayoutOnChange(true);
		if (ruleActions != null) {
			for (TicketRuleAction action : ruleActions) {
				actions.add(new ActionItem(action));
			}
		}
		set.add(actions);
		set.add(new Button("+ " + AppGlobal.getAppConstants().actions(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				actions.add(new ActionItem());
			}
		}));
		return set;
	}

	/**
	 * What the dialog's OK button runs; the rules list saves the rule and closes the dialog.
	 */
	public void onOK() {
		saveRule();
	}

	/**
	 * Stores the rule when its name, conditions and actions are valid; a condition row without a
	 * property is left out. Both timeouts are required: the SLA worker measures every rule by both.
	 *
	 * @return whether the rule was sent
	 */
	public boolean saveRule() {
		// Short-circuits at the first failure, so a blank name leaves the day fields unchecked and
		// unmarked.
		if (!_nameField.validate() || !_assignDays.validate() || !_resolveDays.validate()) {
			return false;
		}
		List<TicketRuleCondition> conditions = new ArrayList<TicketRuleCondition>();
		for (Component item : _conditions.getItems()) {
			SLAConditionItem conditionItem = (SLAConditionItem) item;
			// Rows with no property are dropped instead of rejected, so an empty row added by the
			// button does not block saving.
			if (conditionItem.getProperty() == null) {
				continue;
			}
			if (!conditionItem.validate()) {
				return false;
			}
			conditions.add(conditionItem.getTicketRuleCondition());
		}
		// Both lists are built before either is tested, so the first invalid row of each timeout
		// is marked in the same attempt.
		TicketRuleAction[] assignActions = actions(_assignActions);
		TicketRuleAction[] resolveActions = actions(_resolveActions);
		if (assignActions == null || resolveActions == null) {
			return false;
		}

		_rule.setName(_nameField.getValue());
		_rule.setDescription(_descriptionField.getValue());
		_rule.setEnabled(_enabledCheck.getValue());
		_rule.setDuringWorkHour(_workHourCheck.getValue());
		// Any yields OR and All yields AND.
		_rule.setCriteria(_anyRadio.getValue() ? RuleBase.Criteria.OR : RuleBase.Criteria.AND);
		_rule.setTicketRuleConditions(conditions.toArray(new TicketRuleCondition[conditions.size()]));
		_rule.setAssignTimeout(period(_assignDays));
		_rule.setResolveTimeout(period(_resolveDays));
		_rule.setAssignTimeoutActions(assignActions);
		_rule.setResolveTimeoutActions(resolveActions);
		// The callback only reports a null result; it neither closes anything nor copies the
		// returned rule back. True is returned once the request is sent, before the server
		// answers.
		ServiceProvider.getInstance().getTicketService().addTicketRule(_rule, new AsyncCallback<RuleBase>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(RuleBase result) {
				if (result == null) {
					AppGlobal.alert(AppGlobal.getAppConstants().submitTicketRuleFailed());
				}
			}
		});
		return true;
	}

	/**
	 * Returns null at the first invalid row. An empty container gives an empty array rather than
	 * null, so a timeout with no actions is accepted.
	 */
	private static TicketRuleAction[] actions(LayoutContainer container) {
		List<TicketRuleAction> actions = new ArrayList<TicketRuleAction>();
		for (Component item : container.getItems()) {
			ActionItem actionItem = (ActionItem) item;
			if (!actionItem.validate()) {
				return null;
			}
			actions.add(actionItem.getTicketRuleAction());
		}
		return actions.toArray(new TicketRuleAction[actions.size()]);
	}

	/**
	 * Called only after saveRule has validated the field as required, so getValue is not null
	 * here. A value of 2 becomes a RelativePeriod of 2 days.
	 */
	private static Period period(NumberField days) {
		Period.RelativePeriod period = new Period.RelativePeriod();
		period.setDays(days.getValue().intValue());
		return period;
	}
}
