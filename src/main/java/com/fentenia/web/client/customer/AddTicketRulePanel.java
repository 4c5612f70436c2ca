/*
 * Builds a form for one ticket rule: a name, an enabled flag, a trigger combo, all/any radios, and
 * two growing lists of ConditionItem and ActionItem rows with buttons that add rows. Changing the
 * trigger makes every condition row rebuild its property and comparator choices. storeRule checks
 * the name, the rows and that there is at least one action. Only then does it copy the form into
 * _rule and send it with TicketService.addTicketRule, and the rule in the reply goes to
 * submitCallback.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.RuleBase;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of a ticket rule: its name, when it runs, whether all or any of its conditions must
 * hold, the conditions and the actions. doSubmit stores it (a rule without an id is added) and
 * hands the stored rule to submitCallback.
 */
public class AddTicketRulePanel extends FormPanel {
	/**
	 * The rule given, or a new TicketRule when none was; storeRule writes the form into this same
	 * object before sending it.
	 */
	protected TicketRule _rule;
	private TextField<String> _nameField = new TextField<String>();
	private CheckBox _enabledCheck = new CheckBox();
	private SimpleComboBox2<TicketRule.Trigger> _triggerCombo = new SimpleComboBox2<TicketRule.Trigger>();
	private Radio _allRadio = new Radio();
	private Radio _anyRadio = new Radio();
	private LayoutContainer _conditions = new LayoutContainer();
	private LayoutContainer _actions = new LayoutContainer();

	/**
	 * @param rule the rule to edit, or null for a new one
	 */
	public AddTicketRulePanel(TicketRule rule) {
		_rule = rule == null ? new TicketRule() : rule;
		setHeaderVisible(false);
		setBodyBorder(false);
		setScrollMode(Scroll.AUTOY);

		_nameField.setFieldLabel(AppGlobal.getAppConstants().name());
		_nameField.setAllowBlank(false);
		_nameField.setValue(_rule.getName());
		add(_nameField);

		_enabledCheck.setFieldLabel(AppGlobal.getAppConstants().enabled());
		// This tests the argument rather than _rule, so a new rule starts enabled while an
		// existing one shows its own flag.
		_enabledCheck.setValue(rule == null || _rule.isEnabled());
		add(_enabledCheck);

		_triggerCombo.setFieldLabel(AppGlobal.getAppConstants().whenTicketIs());
		_triggerCombo.setEditable(false);
		_triggerCombo.add(TicketRule.Trigger.CREATED, AppGlobal.getAppConstants().created());
		_triggerCombo.add(TicketRule.Trigger.UPDATED, "updated");
		_triggerCombo.add(TicketRule.Trigger.CREATED_OR_UPDATED, "created or updated");
		// The combo offers only three triggers, so a rule whose trigger is NONE is shown as
		// CREATED and is saved that way.
		_triggerCombo.setSimpleValue(_rule.getTrigger() == TicketRule.Trigger.NONE ? TicketRule.Trigger.CREATED : _rule.getTrigger());
		// the properties a condition can test depend on the trigger
		_triggerCombo.addListener(Events.Select, new Listener<FieldEvent>() {
			public void handleEvent(FieldEvent be) {
				// Every child of _conditions is cast to ConditionItem, so only condition rows may
				// be added there.
				for (Component item : _conditions.getItems()) {
					((ConditionItem) item).rebuild();
				}
			}
		});
		add(_triggerCombo);

		RadioGroup criteria = new RadioGroup();
		criteria.setFieldLabel(AppGlobal.getAppConstants().conditions());
		_allRadio.setBoxLabel(AppGlobal.getAppConstants().all());
		_anyRadio.setBoxLabel(AppGlobal.getAppConstants().any());
		criteria.add(_allRadio);
		criteria.add(_anyRadio);
		// OR selects Any; every other criteria value, null included, selects All, which storeRule
		// saves as AND.
		criteria.setValue(_rule.getCriteria() == RuleBase.Criteria.OR ? _anyRadio : _allRadio);
		add(criteria);

		FieldSet conditionSet = new FieldSet();
		conditionSet.setHeadingHtml(AppGlobal.getAppConstants().conditions());
		_conditions.setLayoutOnChange(true);
		if (_rule.getTicketRuleConditions() != null) {
			for (TicketRuleCondition condition : _rule.getTicketRuleConditions()) {
				// Rows are built after the trigger combo has its value, because each row reads the
				// trigger to choose its property list.
				_conditions.add(new ConditionItem(condition, _triggerCombo));
			}
		}
		conditionSet.add(_conditions);
		conditionSet.add(new Button(AppGlobal.getAppConstants().addCondition(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				// A new row starts with no property, and storeRule skips it until one is chosen.
				_conditions.add(new ConditionItem(_triggerCombo));
			}
		}));
		add(conditionSet);

		FieldSet actionSet = new FieldSet();
		actionSet.setHeadingHtml(AppGlobal.getAppConstants().actions());
		_actions.setLayoutOnChange(true);
		if (_rule.getTicketRuleActions() != null) {
			for (TicketRuleAction action : _rule.getTicketRuleActions()) {
				_actions.add(new ActionItem(action));
			}
		}
		actionSet.add(_actions);
		actionSet.add(new Button("+ " + AppGlobal.getAppConstants().actions(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				_actions.add(new ActionItem());
			}
		}));
		add(actionSet);
	}

	/**
	 * The boolean from storeRule is dropped, so callers learn the outcome only through
	 * submitCallback or an alert.
	 */
	public void doSubmit() {
		storeRule();
	}

	/**
	 * Stores the rule when its name, its conditions and at least one action are valid; a condition
	 * row without a property is left out.
	 *
	 * @return whether the rule was sent
	 */
	protected boolean storeRule() {
		if (!_nameField.validate()) {
			return false;
		}
		List<TicketRuleCondition> conditions = new ArrayList<TicketRuleCondition>();
		for (Component item : _conditions.getItems()) {
			ConditionItem conditionItem = (ConditionItem) item;
			// Rows with no property are dropped before validation, so an added row left untouched
			// does not block saving.
			if (conditionItem.getProperty() == null) {
				continue;
			}
			// Every check runs before any field of _rule is set, so a failed check leaves the rule
			// as it was.
			if (!conditionItem.validate()) {
				return false;
			}
			conditions.add(conditionItem.getTicketRuleCondition());
		}
		List<TicketRuleAction> actions = new ArrayList<TicketRuleAction>();
		for (Component item : _actions.getItems()) {
			ActionItem actionItem = (ActionItem) item;
			if (!actionItem.validate()) {
				return false;
			}
			actions.add(actionItem.getTicketRuleAction());
		}
		// A rule needs at least one action, while it may have no conditions.
		if (actions.isEmpty()) {
			AppGlobal.alert(AppGlobal.getAppConstants().ruleActionRequired());
			return false;
		}

		_rule.setName(_nameField.getValue());
		_rule.setEnabled(_enabledCheck.getValue());
		_rule.setTrigger(_triggerCombo.getSimpleValue());
		_rule.setCriteria(_anyRadio.getValue() ? RuleBase.Criteria.OR : RuleBase.Criteria.AND);
		// The arrays keep row order and replace the rule's previous conditions and actions.
		_rule.setTicketRuleConditions(conditions.toArray(new TicketRuleCondition[conditions.size()]));
		_rule.setTicketRuleActions(actions.toArray(new TicketRuleAction[actions.size()]));
		ServiceProvider.getInstance().getTicketService().addTicketRule(_rule, new AsyncCallback<RuleBase>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(RuleBase result) {
				// A null reply means the service did not store the rule, and submitCallback is not
				// called.
				if (result == null) {
					AppGlobal.alert(AppGlobal.getAppConstants().submitTicketRuleFailed());
				} else {
					submitCallback((TicketRule) result);
				}
			}
		});
		// True means only that the request was sent; whether the rule was stored is known only in
		// the callback above.
		return true;
	}

	/**
	 * Runs once the rule is stored; does nothing unless overridden.
	 */
	public void submitCallback(TicketRule rule) {
	}
}
