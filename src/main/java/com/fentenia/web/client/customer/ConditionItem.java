/*
 * Builds one editable row of a ticket rule's condition list: a property combo, then a tail panel
 * holding a comparator combo and a value widget, then a delete button that removes the row from
 * its parent. The property chosen decides which ConditionTail subclass is built. That tail picks
 * its comparators from the property and from the rule's trigger combo, which the row shares with
 * every tail it creates. When built from an existing TicketRuleCondition, the row selects its
 * property, builds the tail and pushes the stored comparator and value into it, and
 * getTicketRuleCondition reads them back into a new condition. Nothing here listens to the trigger
 * combo, so after the trigger changes, rebuild() has to be called to refill the property and
 * comparator lists.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.data.BaseListLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.button.IconButton;
import com.extjs.gxt.ui.client.widget.form.ComboBox.TriggerAction;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.fentenia.data.Condition;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketType;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;
import com.fentenia.web.client.comm.NotificationUserCombobox;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelCategorySet;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelOrganization;
import com.fentenia.web.client.data.ModelTicketStatus;
import com.fentenia.web.client.data.ModelTicketType;
import com.fentenia.web.client.data.ModelUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Child order is the property combo at index 0, the current tail at index 1 once one exists, and
 * the delete button last; rebuildConditionTail relies on index 1 when it inserts a tail.
 */
class ConditionItem extends HorizontalPanel {
	
	/**
	 * Rule-level trigger selector supplied by the caller. It is only read, here and in every tail,
	 * each time a property list or comparator list is built.
	 */
	private SimpleComboBox2<TicketRule.Trigger> _triggerField;
	private SimpleComboBox2<Ticket.Property> _propertiesCombo;
	/**
	 * Condition to load at construction; null for a new, empty row, in which case loadCondition
	 * returns at once.
	 */
	private TicketRuleCondition _ticketRuleCondition;
	/**
	 * Tail for the selected property; null until a property is chosen or loaded. rebuild()
	 * detaches it from the panel without clearing this field.
	 */
	private ConditionTail _conditionTail;
	
	/**
	 * Properties offered when the trigger is CREATED. UPDATED_PROPERTIES holds the same eleven
	 * plus COMMENT, so COMMENT rows can only be built under UPDATED.
	 */
	private static final Ticket.Property[] CREATED_PROPERTIES = new Ticket.Property[] {
			Ticket.Property.CREATOR, Ticket.Property.SUBJECT,
			Ticket.Property.DESCRIPTION, Ticket.Property.PRIORITY,
			Ticket.Property.STATUS, Ticket.Property.CATEGORY,
			Ticket.Property.SUB_CATEGORY, Ticket.Property.ASSIGNED_TO,
			Ticket.Property.REQUEST_TYPE, Ticket.Property.ORGANIZATION,
			Ticket.Property.GROUP, };

	/**
	 * Also the order rebuild() lists the entries in when the trigger is not CREATED.
	 */
	private static final Ticket.Property[] UPDATED_PROPERTIES = new Ticket.Property[] {
			Ticket.Property.CREATOR, Ticket.Property.SUBJECT,
			Ticket.Property.DESCRIPTION, Ticket.Property.PRIORITY,
			Ticket.Property.STATUS, Ticket.Property.CATEGORY,
			Ticket.Property.SUB_CATEGORY, Ticket.Property.ASSIGNED_TO,
			Ticket.Property.REQUEST_TYPE, Ticket.Property.ORGANIZATION,
			Ticket.Property.GROUP, Ticket.Property.COMMENT, };

	
	/**
	 * Base for the part of the row to the right of the property combo: a comparator combo, then
	 * whatever value widget a subclass adds after it. Subclasses supply rebuildValueField,
	 * setData, validateValue and getValue. The comparator list comes from getConditionStore, which
	 * a subclass may override.
	 */
	static abstract class ConditionTail extends HorizontalPanel {
		private SimpleComboBox2<TicketRule.Trigger> _triggerField;
		protected SimpleComboBox2<Ticket.Property> _propertiesCombo;
		protected SimpleComboBox2<Condition.Comparator> _conditionCombo;

		public ConditionTail(SimpleComboBox2<Ticket.Property> propertiesCombo,
				SimpleComboBox2<TicketRule.Trigger> triggerField) {
			super();
			this._propertiesCombo = propertiesCombo;
			this._triggerField = triggerField;
			
			setSpacing(1);
			
			// The comparator list is built once, for the property selected at construction. A
			// property change replaces the whole tail rather than refilling this combo.
			_conditionCombo = new SimpleComboBox2<Condition.Comparator>();
			_conditionCombo.setWidth(230);
			_conditionCombo.setDisplayField("condition");
			_conditionCombo.setForceSelection(true);
			_conditionCombo.setEditable(false);
			_conditionCombo.setStore(new ListStore<SimpleComboStore<Condition.Comparator>>());
			// getConditionStore is overridable and runs here, inside the super constructor, before
			// any subclass field initialisers. An override must not depend on subclass fields, and
			// CommentConditionTail's does not.
			_conditionCombo.getStore().add(getConditionStore(propertiesCombo.getSimpleValue()));
			// Defaults to the first entry: IS for the lists built below, or COMMENT_ADDED for
			// comments. So the value widgets each subclass starts with match this default without
			// a rebuildValueField call.
			_conditionCombo.setValue(_conditionCombo.getStore().getAt(0));
			add(_conditionCombo);
			
			// Only a user's selection of a comparator toggles the value widget here. setData sets
			// the comparator in code and then calls rebuildValueField itself.
			_conditionCombo.addListener(Events.Select, new Listener<FieldEvent>() {

				@Override
				public void handleEvent(FieldEvent be) {
					rebuild();
				}
			});
		}

		private void rebuild() {
			//rebuild value depend on condition selected.
			rebuildValueField();
		}

		/**
		 * Show or hide the value field depending on the selected condition.
		 */
		protected abstract void rebuildValueField();
		
		/**
		 * Each helper pairs a label with a comparator. The third argument matches the display
		 * field set on _conditionCombo.
		 */
		private List<SimpleComboStore<Condition.Comparator>> yesNoComparators() {
			List<SimpleComboStore<Condition.Comparator>> conditionStores = new ArrayList<SimpleComboStore<Condition.Comparator>>();
			
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().isText(), Condition.Comparator.IS, "condition"));
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().isNotText(), Condition.Comparator.IS_NOT, "condition"));
			
			return conditionStores;
		}

		private List<SimpleComboStore<Condition.Comparator>> textComparators() {
			List<SimpleComboStore<Condition.Comparator>> conditionStores = new ArrayList<SimpleComboStore<Condition.Comparator>>();
			
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().contains(), Condition.Comparator.CONTAINS, "condition"));
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().doesNotContains(), Condition.Comparator.DOES_NOT_CONTAINS, "condition"));
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().beginsWith(), Condition.Comparator.STARTS_WITH, "condition"));
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().endsWith(), Condition.Comparator.ENDS_WITH, "condition"));
			
			return conditionStores;
		}

		private List<SimpleComboStore<Condition.Comparator>> numericComparators() {
			List<SimpleComboStore<Condition.Comparator>> conditionStores = new ArrayList<SimpleComboStore<Condition.Comparator>>();
			
			conditionStores.add(new SimpleComboStore(">", Condition.Comparator.GT, "condition"));
			conditionStores.add(new SimpleComboStore("<", Condition.Comparator.LT, "condition"));
			
			return conditionStores;
		}
		private List<SimpleComboStore<Condition.Comparator>> changeComparators() {
			List<SimpleComboStore<Condition.Comparator>> conditionStores = new ArrayList<SimpleComboStore<Condition.Comparator>>();
			
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().changed(), Condition.Comparator.CHANGED, "condition"));
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().notChanged(), Condition.Comparator.NOT_CHANGED, "condition"));
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().changedTo(), Condition.Comparator.CHANGED_TO, "condition"));
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().notChangedTo(), Condition.Comparator.NOT_CHANGED_TO, "condition"));
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().changedFrom(), Condition.Comparator.CHANGED_FROM, "condition"));
			conditionStores.add(new SimpleComboStore(AppGlobal.getAppConstants().notChangedFrom(), Condition.Comparator.NOT_CHANGED_FROM, "condition"));
			
			return conditionStores;
		}
		
		/**
		 * Builds the list in a fixed order: yes/no first, then numeric or text comparators, then
		 * change comparators. Change comparators are offered only under UPDATED, and never for
		 * ORGANIZATION. For example, UPDATED with PRIORITY gives ten entries: IS, IS_NOT, GT, LT
		 * and the six change ones. CREATED with SUBJECT gives six: IS, IS_NOT and the four text
		 * ones. A trigger other than CREATED or UPDATED yields an empty list.
		 */
		protected List<SimpleComboStore<Condition.Comparator>> getConditionStore(final Ticket.Property property) {
			// Read on every call, so refreshConditionStore picks up a changed trigger without the
			// tail being rebuilt.
			TicketRule.Trigger trigger = _triggerField.getSimpleValue();
			List<SimpleComboStore<Condition.Comparator>> conditionStores = new ArrayList<SimpleComboStore<Condition.Comparator>>();
			
			if (trigger == TicketRule.Trigger.CREATED) {
				switch (property) {
				case STATUS:
				case ASSIGNED_TO:
				case CATEGORY:
				case REQUEST_TYPE:
				case SUB_CATEGORY:
				case GROUP:
				case ORGANIZATION:
					conditionStores.addAll(yesNoComparators());
					break;
				case PRIORITY:
					conditionStores.addAll(yesNoComparators());
					conditionStores.addAll(numericComparators());
					break;
				default:
					conditionStores.addAll(yesNoComparators());
					conditionStores.addAll(textComparators());
					break;
				}
			} else if (trigger == TicketRule.Trigger.UPDATED) {
				switch (property) {
				case STATUS:
				case ASSIGNED_TO:
				case CATEGORY:
				case REQUEST_TYPE:
				case SUB_CATEGORY:
				case GROUP:
					conditionStores.addAll(yesNoComparators());
					conditionStores.addAll(changeComparators());
					break;
				case ORGANIZATION:
					conditionStores.addAll(yesNoComparators());
					break;
				case PRIORITY:
					conditionStores.addAll(yesNoComparators());
					conditionStores.addAll(numericComparators());
					conditionStores.addAll(changeComparators());
					break;
				default:
					conditionStores.addAll(yesNoComparators());
					conditionStores.addAll(textComparators());
					conditionStores.addAll(changeComparators());
					break;
				}
			}

			return conditionStores;
		}

		/**
		 * Read by getTicketRuleCondition and by CommentConditionTail; the other tails read the
		 * combo directly.
		 */
		public Condition.Comparator getCondition() {
			return _conditionCombo.getSimpleValue();
		}

		/**
		 * Refills the comparators for the current trigger and keeps the selected one when it is
		 * still offered. Returns false when it is not.
		 */
		boolean refreshConditionStore() {
			// Captured before removeAll clears the store. Example: STATUS with CHANGED selected,
			// then the trigger switched to CREATED. The refilled list holds only IS and IS_NOT, so
			// CHANGED cannot be reselected and false is returned, which makes
			// ConditionItem.rebuild build a fresh tail.
			Condition.Comparator current = getCondition();
			_conditionCombo.getStore().removeAll();
			_conditionCombo.getStore().add(getConditionStore(_propertiesCombo.getSimpleValue()));
			_conditionCombo.setSimpleValue(current);
			return _conditionCombo.getValue() != null;
		}

		/**
		 * Set data from TicketRuleCondition
		 */
		abstract void setData(TicketRuleCondition ticketRuleCondition);
		
		/**
		 * Validate value
		 */
		abstract boolean validateValue();
		
		/**
		 * Return compared value.
		 */
		abstract Serializable getValue();
	}
	
	/**
	 * Free-text value for properties with no dedicated tail, which among the shown lists are
	 * CREATOR, SUBJECT and DESCRIPTION.
	 */
	private static class TextConditionTail extends ConditionTail {
		private TextField<String> _valueField = new TextField<String>();

		public TextConditionTail(SimpleComboBox2<Ticket.Property> propertiesCombo, 
				SimpleComboBox2<TicketRule.Trigger> triggerField) {
			super(propertiesCombo, triggerField);
			
			_valueField.setWidth(280);
			add(_valueField);
		}
		
		/**
		 * The box is hidden only for CHANGED and NOT_CHANGED, the comparators for which this tail
		 * takes no value. Every other comparator offered to these properties shows it.
		 */
		@Override
		protected void rebuildValueField() {
			Condition.Comparator condition = _conditionCombo.getSimpleValue();
			if (condition == Condition.Comparator.CHANGED || condition == Condition.Comparator.NOT_CHANGED) {
				_valueField.setVisible(false);
			} else {
				_valueField.setVisible(true);
			}
		}
		
		/**
		 * Sets the comparator and refreshes visibility from it before filling the box. A non-null
		 * stored value is shown through toString, and a null one leaves the box as it is.
		 */
		@Override
		public void setData(TicketRuleCondition ticketRuleCondition) {
			_conditionCombo.setSimpleValue(ticketRuleCondition.getComparator());
			rebuildValueField();
			if (ticketRuleCondition.getValue() != null) {
				_valueField.setValue(ticketRuleCondition.getValue().toString());
			}
		}

		/**
		 * Returns the typed text whether or not the box is visible.
		 */
		@Override
		public Serializable getValue() {
			return _valueField.getValue();
		}
		
		/**
		 * A hidden box always passes. When visible, allowBlank becomes false (the negation of
		 * true) before validating, so an empty box fails.
		 */
		@Override
		boolean validateValue() {
			if (!_valueField.isVisible()) {
				return true;
			} else {
				_valueField.setAllowBlank(!_valueField.isVisible());
				return _valueField.validate();
			}
		}
	}
	
	/**
	 * Tail for COMMENT with its own eight comparators. It holds a text box for the contains
	 * variants and a user combo for the added-by and deleted-by variants, with at most one shown
	 * at a time.
	 */
	private static class CommentConditionTail extends ConditionTail {
		private TextField<String> _valueField = new TextField<String>();
		private NotificationUserCombobox _valueCombo;
		
		public CommentConditionTail(SimpleComboBox2<Ticket.Property> propertiesCombo, 
				SimpleComboBox2<TicketRule.Trigger> triggerField) {
			super(propertiesCombo, triggerField);
			
			_valueField.setWidth(280);
			add(_valueField);
			
			_valueCombo = new NotificationUserCombobox();
			_valueCombo.setWidth(280);
			add(_valueCombo);
			
			// Both start hidden to match COMMENT_ADDED, the first comparator, which the base
			// constructor selects.
			_valueField.setVisible(false);
			_valueCombo.setVisible(false);
		}
		
		@Override
		protected void rebuildValueField() {
			// Plain added or deleted shows nothing, the two by variants show the user combo, and
			// the four text comparators fall to the default and show the text box.
			switch (getCondition()) {
			case COMMENT_ADDED:
			case COMMENT_DELETED:
				_valueField.setVisible(false);
				_valueCombo.setVisible(false);
				break;
			case COMMENT_ADDED_BY:
			case COMMENT_DELETED_BY:
				_valueField.setVisible(false);
				_valueCombo.setVisible(true);
				break;
			default:
				_valueField.setVisible(true);
				_valueCombo.setVisible(false);
			}
		}
		
		/**
		 * Ignores both property and trigger. The store is therefore always refilled with the same
		 * eight entries, so refreshConditionStore always finds the current choice again.
		 */
		@Override
		protected List<SimpleComboStore<Condition.Comparator>> getConditionStore(final Ticket.Property property) {
			return commentComparators();
		}

		private List<SimpleComboStore<Condition.Comparator>> commentComparators() {
			List<SimpleComboStore<Condition.Comparator>> conditionStores = new ArrayList<SimpleComboStore<Condition.Comparator>>();
			
			conditionStores.add(new SimpleComboStore("is added", Condition.Comparator.COMMENT_ADDED, "condition"));
			conditionStores.add(new SimpleComboStore("is added by", Condition.Comparator.COMMENT_ADDED_BY, "condition"));
			conditionStores.add(new SimpleComboStore("is added and text contains", Condition.Comparator.COMMENT_ADDED_AND_CONTAINS, "condition"));
			conditionStores.add(new SimpleComboStore("is added and text does not contain", Condition.Comparator.COMMENT_ADDED_AND_DOES_NOT_CONTAIN, "condition"));
			conditionStores.add(new SimpleComboStore("is deleted", Condition.Comparator.COMMENT_DELETED, "condition"));
			conditionStores.add(new SimpleComboStore("is deleted by", Condition.Comparator.COMMENT_DELETED_BY, "condition"));
			conditionStores.add(new SimpleComboStore("is deleted and text contains", Condition.Comparator.COMMENT_DELETED_AND_CONTAINS, "condition"));
			conditionStores.add(new SimpleComboStore("is deleted and text does not contain", Condition.Comparator.COMMENT_DELETED_AND_DOES_NOT_CONTAIN, "condition"));			
			
			return conditionStores;
		}
		
		/**
		 * The stored value is read according to the comparator: ignored for plain added or
		 * deleted, cast to User for the by variants, and shown as text otherwise. A non-User value
		 * for a by variant fails the cast.
		 */
		@Override
		public void setData(TicketRuleCondition ticketRuleCondition) {
			_conditionCombo.setSimpleValue(ticketRuleCondition.getComparator());
			rebuildValueField();
			
			Serializable value = ticketRuleCondition.getValue();
			switch (getCondition()) {
			case COMMENT_ADDED:
			case COMMENT_DELETED:
				break;
			case COMMENT_ADDED_BY:
			case COMMENT_DELETED_BY:
				_valueCombo.setUser((User) ticketRuleCondition.getValue());
				break;
			default:
				if (value != null) {
					_valueField.setValue(value.toString());
				}
			}
		}

		/**
		 * Only the visible widget is read, so a plain added or deleted comparator yields null
		 * rather than text or a user left from an earlier choice.
		 */
		@Override
		public Serializable getValue() {
			if (_valueField.isVisible()) {
				return _valueField.getValue();
			} else if (_valueCombo.isVisible()) {
				return _valueCombo.getUser();
			} else {
				return null;
			}
		}
		
		/**
		 * Mirrors getValue: it checks whichever widget is shown, and passes when neither is.
		 */
		@Override
		boolean validateValue() {
			if (_valueField.isVisible()) {
				return _valueField.validate();
			} else if (_valueCombo.isVisible()) {
				return _valueCombo.validate();
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Value is a priority stored as a Short, chosen from a combo built by
	 * ConditionComboBoxFactory.
	 */
	private static class PriorityConditionTail extends ConditionTail {
		private SimpleComboBox2<Short> _valueSimpleCombo;

		public PriorityConditionTail(SimpleComboBox2<Ticket.Property> propertiesCombo, 
				SimpleComboBox2<TicketRule.Trigger> triggerField) {
			super(propertiesCombo, triggerField);
			
			_valueSimpleCombo = ConditionComboBoxFactory.createPriorityComboBox();
			_valueSimpleCombo.setWidth(280);
			_valueSimpleCombo.setEditable(false);
			_valueSimpleCombo.setForceSelection(true);
			add(_valueSimpleCombo);
		}
		
		/**
		 * Same rule as the text tail: hidden only for CHANGED and NOT_CHANGED.
		 */
		@Override
		protected void rebuildValueField() {
			Condition.Comparator condition = _conditionCombo.getSimpleValue();
			if (condition == Condition.Comparator.CHANGED || condition == Condition.Comparator.NOT_CHANGED) {
				_valueSimpleCombo.setVisible(false);
			} else {
				_valueSimpleCombo.setVisible(true);
			}
		}

		/**
		 * rebuildValueField runs before the value is set, so visibility follows the stored
		 * comparator even when no value is stored.
		 */
		@Override
		public void setData(TicketRuleCondition ticketRuleCondition) {
			_conditionCombo.setSimpleValue(ticketRuleCondition.getComparator());
			rebuildValueField();
			// The stored value is a Short, or null for comparators that store no value.
			Short s = (Short) ticketRuleCondition.getValue();
			if (s != null) {
				_valueSimpleCombo.setSimpleValue(s);
			}
		}

		/**
		 * Returns the selected priority even while the combo is hidden.
		 */
		@Override
		public Serializable getValue() {
			return _valueSimpleCombo.getSimpleValue();
		}
		
		@Override
		boolean validateValue() {
			if (!_valueSimpleCombo.isVisible()) {
				return true;
			} else {
				return _valueSimpleCombo.validate();
			}
		}
	}
	
	/**
	 * Value is an Organization picked from a combo filled by a list loader. ORGANIZATION is only
	 * ever offered IS and IS_NOT, so the combo stays visible for every comparator this tail gets.
	 */
	private static class OrganizationConditionTail extends ConditionTail {
		private BeanModelComboBox _valueCombo;

		public OrganizationConditionTail(SimpleComboBox2<Ticket.Property> propertiesCombo, 
				SimpleComboBox2<TicketRule.Trigger> triggerField) {
			super(propertiesCombo, triggerField);
			
			_valueCombo = createValueCombo();
			_valueCombo.setWidth(280);
			_valueCombo.setAllowBlank(false);
			_valueCombo.setEditable(false);
			_valueCombo.setForceSelection(true);
			_valueCombo.setMinChars(1);
			_valueCombo.setMinListWidth(350);
			
			add(_valueCombo);
		}

		/**
		 * The ComboBoxCallback is passed as the loader's data proxy and lists one ComboDataItem,
		 * naming the name field and ModelOrganization. BeanModelReader turns what is loaded into
		 * BeanModel records for the store. TriggerAction.ALL makes the trigger button list all
		 * entries instead of filtering by the typed text.
		 */
		private BeanModelComboBox createValueCombo() {
			BeanModelComboBox combo = new BeanModelComboBox();
			
			combo.setDisplayField("name");
			combo.setTriggerAction(TriggerAction.ALL);
	        
			ComboBoxCallback comboBoxCallback = new ComboBoxCallback() {
				protected List<ComboDataItem> getComboData() {
					List<ComboDataItem> list = new ArrayList<ComboDataItem>();

					list.add(new ComboDataItem("name", ModelOrganization.class));
					return list;
				}
			};

			BaseListLoader<ListLoadResult<BeanModel>> loader = new BaseListLoader(
					comboBoxCallback, new BeanModelReader());
			combo.setStore(new ListStore<BeanModel>(loader));

			return combo;

		}
		
		@Override
		protected void rebuildValueField() {
			Condition.Comparator condition = _conditionCombo.getSimpleValue();
			if (condition == Condition.Comparator.CHANGED || condition == Condition.Comparator.NOT_CHANGED) {
				_valueCombo.setVisible(false);
			} else {
				_valueCombo.setVisible(true);
			}
		}
		
		/**
		 * Wraps the stored Organization in a ModelOrganization before handing it to the combo;
		 * this happens even when the stored value is null.
		 */
		@Override
		public void setData(TicketRuleCondition ticketRuleCondition) {
			_conditionCombo.setSimpleValue(ticketRuleCondition.getComparator());
			Organization organization = (Organization) ticketRuleCondition.getValue();
			ModelOrganization model = new ModelOrganization();
			model.setOrganization(organization);
			_valueCombo.setBeanValue(model);
		}

		/**
		 * Unwraps the selected bean back into an Organization. The result is null when nothing is
		 * selected.
		 */
		@Override
		public Serializable getValue() {
			BeanModelTag model = (_valueCombo == null ? null : _valueCombo.getBeanValue());
			if (model != null) {
				return ((ModelOrganization)model).getOrganization();
			}
			return null;
		}
		
		@Override
		boolean validateValue() {
			if (!_valueCombo.isVisible()) {
				return true;
			} else {
				return _valueCombo.validate();
			}
		}
	}
	
	/**
	 * Shared tail for STATUS, ASSIGNED_TO, CATEGORY, REQUEST_TYPE, SUB_CATEGORY and GROUP. Both
	 * the value combo and the bean model class it holds depend on the property selected when the
	 * tail is built.
	 */
	private static class ComboBoxConditionTail extends ConditionTail {
		private BeanModelComboBox _valueCombo;

		public ComboBoxConditionTail(SimpleComboBox2<Ticket.Property> propertiesCombo, 
				SimpleComboBox2<TicketRule.Trigger> triggerField) {
			super(propertiesCombo, triggerField);
			
			// Built for the property current at construction. A property change replaces the whole
			// tail, so this combo never outlives its property.
			_valueCombo = ConditionComboBoxFactory.createConditionValueComboBox(_propertiesCombo.getSimpleValue());
			_valueCombo.setEditable(false);
			_valueCombo.setWidth(280);
			_valueCombo.setPageSize(10);
			_valueCombo.setAllowBlank(false);
			_valueCombo.setForceSelection(true);
			_valueCombo.setMinChars(1);
			_valueCombo.setMinListWidth(350);
			
			add(_valueCombo);
		}
		
		@Override
		protected void rebuildValueField() {
			Condition.Comparator condition = _conditionCombo.getSimpleValue();
			if (condition == Condition.Comparator.CHANGED || condition == Condition.Comparator.NOT_CHANGED) {
				_valueCombo.setVisible(false);
			} else {
				_valueCombo.setVisible(true);
			}
		}
		
		/**
		 * Returns early for CHANGED and NOT_CHANGED, so the stored value is never cast for them.
		 * Otherwise the value is cast to the entity class for the property and wrapped in the
		 * matching model class, the same pairing getValue unwraps.
		 */
		@Override
		public void setData(TicketRuleCondition ticketRuleCondition) {
			_conditionCombo.setSimpleValue(ticketRuleCondition.getComparator());
			rebuildValueField();
			if (!_valueCombo.isVisible()) {
				return;
			}
			switch (_propertiesCombo.getSimpleValue()) {
				case STATUS: {
					TicketStatus status = (TicketStatus) ticketRuleCondition.getValue();
					ModelTicketStatus model = new ModelTicketStatus();
					model.setTicketStatus(status);
					_valueCombo.setBeanValue(model);
					break;
				}
				case ASSIGNED_TO:
				{
					User user = (User) ticketRuleCondition.getValue();
					// A null user hides the combo, so validateValue passes this row until a
					// comparator selection runs rebuildValueField and shows the combo again.
					if (user != null) {
						ModelUser model = new ModelUser();
						model.setUser(user);
						_valueCombo.setBeanValue(model);
					} else {
						_valueCombo.setVisible(false);
					}
					break;
				}
				case CATEGORY:
				{
					TicketCategoryBase category = (TicketCategoryBase) ticketRuleCondition.getValue();
					ModelCategory model  = new ModelCategory();
					model.setTicketCategory(category);
					_valueCombo.setBeanValue(model);
					break;
				}
				case REQUEST_TYPE:
				{
					TicketType ticketType = (TicketType) ticketRuleCondition.getValue();
					ModelTicketType model = new ModelTicketType();
					model.setTicketType(ticketType);
					_valueCombo.setBeanValue(model);
					break;
				}
				case SUB_CATEGORY:
				{
					TicketCategorySet category = (TicketCategorySet) ticketRuleCondition.getValue();
					ModelCategorySet model = new ModelCategorySet();
					model.setTicketCategorySet(category);
					_valueCombo.setBeanValue(model);
					break;
				}
				case GROUP:
				{
					Group group = (Group) ticketRuleCondition.getValue();
					ModelGroup model = new ModelGroup();
					model.setGroup(group);
					_valueCombo.setBeanValue(model);
					break;
				}
			}
		}

		/**
		 * Unwraps by property, with casts that mirror setData. No selection, or a property outside
		 * the six listed, gives null.
		 */
		@Override
		public Serializable getValue() {
			BeanModelTag model = (_valueCombo == null ? null : _valueCombo.getBeanValue());
			if (model != null) {
				switch (_propertiesCombo.getSimpleValue()) {
					case STATUS:
						return ((ModelTicketStatus)model).getTicketStatus();
					case ASSIGNED_TO:
						return ((ModelUser)model).getUser();
					case CATEGORY:
						return ((ModelCategory)model).getTicketCategory();
					case REQUEST_TYPE:
						return ((ModelTicketType)model).getTicketType();
					case SUB_CATEGORY:
						return ((ModelCategorySet)model).getTicketCategorySet();
					case GROUP:
						return ((ModelGroup)model).getGroup();
				}
			}
			
			return null;
		}
		
		@Override
		boolean validateValue() {
			// A hidden combo always passes, so CHANGED and NOT_CHANGED rows need no value.
			if (!_valueCombo.isVisible()) {
				return true;
			} else {
				return _valueCombo.validate();
			}
		}
	}

	/**
	 * Starts an empty row: no property is selected and no tail exists until the user picks a
	 * property.
	 */
	public ConditionItem(SimpleComboBox2<TicketRule.Trigger> triggerField) {
		this(null, triggerField);
	}
	
	public ConditionItem(TicketRuleCondition ticketRuleCondition, SimpleComboBox2<TicketRule.Trigger> triggerField) {
		_ticketRuleCondition = ticketRuleCondition;
		_triggerField = triggerField;
		
		setSpacing(1);
		
		// The property list matches the trigger at construction; later trigger changes take effect
		// only through rebuild().
		_propertiesCombo = ConditionComboBoxFactory.createPropertyComboBox((_triggerField.getSimpleValue() == TicketRule.Trigger.CREATED ? CREATED_PROPERTIES : UPDATED_PROPERTIES));
		
		_propertiesCombo.setForceSelection(true);
		_propertiesCombo.setEditable(false);
		

		// Picking a property replaces the tail, discarding any comparator and value entered in the
		// old one.
		_propertiesCombo.addListener(Events.Select, new Listener() {

			public void handleEvent(BaseEvent be) {
				rebuildConditionTail();
			}

		});
		add(_propertiesCombo);
		_propertiesCombo.setWidth(120);

		IconButton deleteBtn = new IconButton("icon-btn-delete",
				new SelectionListener<IconButtonEvent>() {

					@Override
					public void componentSelected(IconButtonEvent ce) {
						// Only detaches this row from its parent panel; nothing else is notified
						// here.
						ConditionItem.this.removeFromParent();
					}
				});
		// Right-aligned in a fixed 24px cell so the button stays at the end of the row.
		TableData td = new TableData(HorizontalAlignment.RIGHT,
				VerticalAlignment.MIDDLE);
		td.setWidth("24px");
		add(deleteBtn, td);
		
		// Runs last because it needs the property combo filled and the delete button already added
		// before a tail is inserted at index 1.
		loadCondition();
	}
	
	/**
	 * Refills the property list for the current trigger. The selection is kept only if it is still
	 * offered, for example COMMENT survives only under UPDATED. Otherwise the selection is cleared
	 * and the tail is detached. A kept selection gets the comparators of the trigger, and a new tail
	 * when its comparator is no longer offered.
	 */
	public void rebuild() {
		// Captured before the store is cleared so it can be looked up in the refilled list.
		SimpleComboStore<Ticket.Property> currentProperty = _propertiesCombo.getValue();
		_propertiesCombo.getStore().removeAll();

		Ticket.Property[] properties = (_triggerField.getSimpleValue() == TicketRule.Trigger.CREATED ? CREATED_PROPERTIES : UPDATED_PROPERTIES);
		for (Ticket.Property property : properties) {
			SimpleComboStore<Ticket.Property> store = new SimpleComboStore<Ticket.Property>(
					ConditionComboBoxFactory.getPropertyLabel(property), 
					property, "property");
			_propertiesCombo.getStore().add(store);
		}

		// Example: COMMENT selected and the trigger switched to CREATED. COMMENT is not in
		// CREATED_PROPERTIES, so the selection is cleared and the tail detached.
		if (_propertiesCombo.getStore().findModel(currentProperty) == null) {
			_propertiesCombo.setValue(null);
			if (_conditionTail != null) {
				_conditionTail.removeFromParent();
			}
		} else if (!_conditionTail.refreshConditionStore()) {
			rebuildConditionTail();
		}
	}
	
	/**
	 * Does nothing when no property is selected. Otherwise it drops the old tail and builds the
	 * subclass matching the property; the switch default covers the free-text properties.
	 */
	public void rebuildConditionTail() {
		SimpleComboStore<Ticket.Property> selected = _propertiesCombo.getValue();
		if (selected != null) {
			Ticket.Property property = selected.getValue();
			if (property == null) {
				return;
			}

			if (_conditionTail != null) {
				remove(_conditionTail);
			}

			switch (property) {
				case STATUS:
				case ASSIGNED_TO:
				case CATEGORY:
				case REQUEST_TYPE:
				case SUB_CATEGORY:
				case GROUP:
					_conditionTail = new ComboBoxConditionTail(_propertiesCombo, _triggerField);
					break;
				case ORGANIZATION: 
					_conditionTail = new OrganizationConditionTail(_propertiesCombo, _triggerField);
					break;
				case PRIORITY:
					_conditionTail = new PriorityConditionTail(_propertiesCombo, _triggerField);
					break;
				case COMMENT:
					_conditionTail = new CommentConditionTail(_propertiesCombo, _triggerField);
					break;
				default: 
					_conditionTail = new TextConditionTail(_propertiesCombo, _triggerField);
					break;
			}
			// Index 1 puts the tail after the property combo and before the delete button.
			// layout() makes the panel render the newly inserted child.
			this.insert(_conditionTail, 1);
			this.layout();
		}
	}
	
	
	private void loadCondition() {
		if (_ticketRuleCondition == null) {
			return;
		}
		
		// Matches by enum identity against the combo entries. The selection must be set before
		// rebuildConditionTail, which reads it, and setData follows to fill the new tail's
		// widgets.
		Ticket.Property property = _ticketRuleCondition.getProperty();
		for (int i = 0; i< _propertiesCombo.getStore().getCount(); i++) {
			if (_propertiesCombo.getStore().getAt(i).getValue() == property) {
				_propertiesCombo.setValue(_propertiesCombo.getStore().getAt(i));
				break;
			}
		}
		
		rebuildConditionTail();
		_conditionTail.setData(_ticketRuleCondition);
	}
	
	/**
	 * Returns null for a row with no property. Otherwise it returns a new condition whose value
	 * can be null, for example for a plain comment added or deleted comparator, or a bean combo
	 * with nothing selected.
	 */
	public TicketRuleCondition getTicketRuleCondition() {
		SimpleComboStore<Ticket.Property>  store = _propertiesCombo.getValue();
		if (store == null) {
			return null;
		}
			
		TicketRuleCondition condition = new TicketRuleCondition();
		condition.setProperty(store.getValue());
		condition.setComparator(_conditionTail.getCondition());
		condition.setValue(_conditionTail.getValue());
		
		return condition;
	}

	public Ticket.Property getProperty() {
		return _propertiesCombo.getSimpleValue();
	}
	
	/**
	 * Expects a tail to exist. It passes when the tail panel is hidden; otherwise the tail checks
	 * only its own visible value widget.
	 */
	public boolean validate() {
		if (!_conditionTail.isVisible()) {
			return true;
		}
		
		return _conditionTail.validateValue();
	}
}
