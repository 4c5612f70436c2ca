/*
 * A form for creating or editing a saved ticket view: its name, filter conditions, sort field and
 * direction, displayed columns and availability. The constructor builds every widget and then
 * calls initFromView, which fills them from the TicketView passed in or, when that is null, from
 * defaults. doSubmit calls getTicketView to turn the form into a new TicketView. getTicketView
 * returns null after an alert if the name, columns or conditions are missing. Otherwise doSubmit
 * sends the view to addTicketView when editing nothing and to modifyTicketView when editing, and
 * on success hands it to the overridable submitCallback. Condition rows are TicketViewItem
 * components inside _fieldSet, each inserted just before the add-button row so that row stays
 * last, and collectConditions reads them back.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.button.IconButton;
import com.extjs.gxt.ui.client.widget.form.DualListField;
import com.extjs.gxt.ui.client.widget.form.Field;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.ListField;
import com.extjs.gxt.ui.client.widget.form.MultiField;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormData;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Condition;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketView;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.common.CommonConstant;

import java.util.ArrayList;
import java.util.List;

public class AddTicketViewPanel extends FormPanel
{
	/**First line of the panel, text box for view name*/
	private TextField<String> _nameField;	
	
	/**
	 * Provides common order field combo, drop down box contains field name
	 */
	private SimpleComboBox2<String> _orderFieldCombo;
	/**Radio button to select order*/
	private RadioGroup _orderRadioGroup;
	/**Dual list fields, drop down box list of field names, selected will be displayed in grid.*/
	private DualListField _viewColumns;
	/**Radio button to select availability*/
	private RadioGroup _availableRadioGroup;
	/**Field set to hold conditions*/
	private FieldSet _fieldSet;
	
	/**The TicketView to be edited, if null a new view*/
	private TicketView _view;
	
	/**
	 * The order of steps matters: every store and radio group must exist before initFromView runs
	 * at the end. A null view means a new view is being created.
	 */
	public AddTicketViewPanel(TicketView view)
	{
		super();
		setLabelAlign(LabelAlign.TOP);
		setHeaderVisible(false);
		setScrollMode(Scroll.AUTO);
		_view = view;
		
		_nameField = new TextField<String>();
		_nameField.setFieldLabel(AppGlobal.getAppConstants().name());
		add(_nameField);
		
		// The listener refers to _fieldSet, which is assigned a few lines below; this works
		// because the listener only runs on a click, after the constructor has finished.
		IconButton addBtn = new IconButton("icon-btn-add-big", new SelectionListener<IconButtonEvent>(){
			@Override
			public void componentSelected(IconButtonEvent ce)
			{
				// Inserting at getItemCount() - 1 places the new empty row just above the button
				// row. For example, with only the button row present the index is 0, and the
				// button row moves to index 1.
				_fieldSet.insert(new TicketViewItem(null), _fieldSet.getItemCount() - 1);
			}
		});
		
		HorizontalPanel hp = new HorizontalPanel();
		hp.setHorizontalAlign(HorizontalAlignment.CENTER);
		hp.add(addBtn);
		
		TableData td = new TableData();
		td.setVerticalAlign(VerticalAlignment.MIDDLE);
		hp.add(new Html("<div>&nbsp;&nbsp;</div>"));
		// The label tells the user that a ticket must meet every condition row.
		Text text = new Text(AppGlobal.getAppConstants().meet() + " all " + AppGlobal.getAppConstants().aboveConditions());
		hp.add(text, td);

		_fieldSet = new FieldSet();
		_fieldSet.setHeadingHtml("Conditions");
		// Layout on change makes the field set lay itself out again as condition rows are inserted
		// or deleted.
		_fieldSet.setLayoutOnChange(true);
		_fieldSet.add(hp);
		add(_fieldSet);
		
		_orderFieldCombo = new SimpleComboBox2<String>();
		_orderFieldCombo.setDisplayField("field");
		// The store starts empty; initFromView fills it with every ticket field from allColumns.
		ListStore<SimpleComboStore<String>> standardColumns = new ListStore<SimpleComboStore<String>>();
		_orderFieldCombo.setStore(standardColumns);
		_orderFieldCombo.setFieldLabel(AppGlobal.getAppConstants().orderBy());
		
		_orderRadioGroup = new RadioGroup("order");
		Radio descending = new Radio();
		descending.setBoxLabel(AppGlobal.getAppConstants().descending());
		// Each radio carries its Order value under the key "order". selectOrderAndAvailability and
		// getTicketView read that key back.
		descending.setData("order", TicketView.Order.DESCENDING);
		// Descending stays selected when an edited view's order matches neither radio.
		descending.setValue(true);
		_orderRadioGroup.add(descending);
		Radio ascending = new Radio();
		ascending.setBoxLabel(AppGlobal.getAppConstants().ascending());
		ascending.setData("order", TicketView.Order.ASCENDING);
		_orderRadioGroup.add(ascending);
		MultiField multi = new MultiField("Order by", _orderFieldCombo, _orderRadioGroup);
		multi.setSpacing(2);
		add(multi);
		
		_viewColumns = new DualListField();
		_viewColumns.setFieldLabel("Columns");
		_viewColumns.setHeight(150);
		// The "from" list holds the columns still available and the "to" list holds the columns
		// chosen for the grid. Both show each entry's "field" label.
		ListField<SimpleComboStore<String>> from = _viewColumns.getFromField();
		from.setDisplayField("field");
		
		ListStore<SimpleComboStore<String>> allCols = new ListStore<SimpleComboStore<String>>();
		from.setStore(allCols);
		ListField<SimpleComboStore<String>> to = _viewColumns.getToField();
		ListStore<SimpleComboStore<String>> selectedCols = new ListStore<SimpleComboStore<String>>();
		to.setStore(selectedCols);
		to.setDisplayField("field");
		add(_viewColumns, new FormData("80%"));
		
		_availableRadioGroup = new RadioGroup();
		Radio forAll = new Radio();
		forAll.setBoxLabel(AppGlobal.getAppConstants().forAllAgent());
		// Each availability radio carries the integer that getTicketView writes to the view type:
		// 2 for all agents, 1 for group, 0 for self.
		forAll.setData("available", 2);
		forAll.setValue(true);
		_availableRadioGroup.add(forAll);
		Radio forGroup = new Radio();
		forGroup.setBoxLabel(AppGlobal.getAppConstants().forGroup());
		forGroup.setData("available", 1);
		_availableRadioGroup.add(forGroup);
		Radio forSelf = new Radio();
		forSelf.setBoxLabel(AppGlobal.getAppConstants().forSelf());
		forSelf.setData("available", 0);
		_availableRadioGroup.add(forSelf);
		_availableRadioGroup.setFieldLabel(AppGlobal.getAppConstants().availableFor());
		add(_availableRadioGroup);
		
		initFromView();
	}
	
	/**
	 * Method to support overriding.
	 * 
	 * @param ticketView
	 */
	protected void submitCallback(TicketView ticketView){}

	/**
	 * Populate conditions.
	 * @param condition
	 */
	public void setCondition(TicketSearchCondition condition)
	{
		// A null condition, a null list or an empty list adds nothing. Otherwise each condition
		// becomes a row in list order. For example, with only the button row present, the first
		// condition goes to index 0 and the second to index 1, both above the buttons.
		if(condition!=null && condition.getConditions()!=null && condition.getConditions().size()>0)
		{
			for(Condition cond : condition.getConditions())
			{
				TicketViewItem item = new TicketViewItem(cond);
				_fieldSet.insert(item, _fieldSet.getItemCount() - 1);
			}	
		}
	}
	
	/**
	 * Populate the order combo with all fields, then fill the form from the edited view
	 * or with the default columns for a new view.
	 * 
	 */
	private void initFromView()
	{
		// The order combo always offers every ticket field, whether the view is new or edited.
		_orderFieldCombo.getStore().add(allColumns());
		if(_view!=null)
		{
			_nameField.setValue(_view.getName());
			_orderFieldCombo.setSimpleValue(_view.getOrderField());
			selectOrderAndAvailability();
			// Rows are added through setCondition, so they land above the add-button row like rows
			// the user adds.
			setCondition(_view.getCondition());
			populateColumns();
		}
		else
		{
			populateDefaultColumns();
		}
	}
	
	/**
	 * Select the order and availability radios of the edited view.
	 * 
	 */
	private void selectOrderAndAvailability()
	{
		// The order enums are compared by identity. If no radio matches, for example when
		// getOrder() returns null, the loop selects nothing and the default radio stays selected.
		TicketView.Order order = _view.getOrder();
		for(Field<?> order2 : _orderRadioGroup.getAll())
		{
			if(order2 instanceof Radio)
			{
				if(order == (TicketView.Order)order2.getData("order"))
				{
					((Radio)order2).setValue(true);
					_orderRadioGroup.setValue((Radio)order2);
					break;
				}
			}
		}
		
		// getData returns the Integer stored in the constructor, and it is unboxed for the int
		// comparison. A type that matches none of 0, 1 or 2 leaves "for all" selected.
		int availability = _view.getType();
		for(Field<?> field : _availableRadioGroup.getAll())
		{
			if(field instanceof Radio)
			{
				if(availability == (Integer)field.getData("available"))
				{
					((Radio)field).setValue(true);
					_availableRadioGroup.setValue((Radio)field);
					break;
				}
			}
		}
	}
	
	/**
	 * Populate selected column list for ticket view, and remove them from available.
	 * 
	 */
	private void populateColumns()
	{
		// Each stored column key is paired with its label through
		// TicketGridBase.FIELD_TO_COLUMN_MAP. The key becomes the entry value, which getTicketView
		// later reads from the "to" list.
		List<String> ticketColumns = _view.getColumns();
		List<SimpleComboStore<String>> columns = new ArrayList<SimpleComboStore<String>>();
		for(String column : ticketColumns)
		{
			columns.add(new SimpleComboStore<String>(TicketGridBase.FIELD_TO_COLUMN_MAP.get(column), column, "field"));			
		}
		_viewColumns.getToField().getStore().add(columns);
		// Entries are left out of the available list by List.contains, so the exclusion follows
		// SimpleComboStore equality between these entries and the ones unselectedColumns builds.
		_viewColumns.getFromField().getStore().add(unselectedColumns(columns));//remove the selected columns from fromList
	}
	
	/**
	 * For a new ticket view, select the default columns, offer the remaining ones
	 * as available, and order by the first ticket field.
	 * 
	 */
	private void populateDefaultColumns()
	{	
		
		// defaultColumns is called twice and builds two separate but equal lists: one to exclude
		// from the available list and one to fill the selected list.
		_viewColumns.getFromField().getStore().add(unselectedColumns(defaultColumns()));
		_viewColumns.getToList().getStore().add(defaultColumns());
		// A new view sorts by the first ticket field name by default.
		_orderFieldCombo.setSimpleValue(CommonConstant.TICKET_FIELD_NAMES[0]);	
	}
	
	/**
	 * Return unselected ticket properties which are going to be populate into
	 * available list. If a property is selected by user i.e. in <selected> list, drop it
	 * in the return list.
	 * 
	 * @param selected The List of selected ticket properties.
	 */
	private List<SimpleComboStore<String>> unselectedColumns(List<SimpleComboStore<String>> selected)
	{
		// Entry i pairs TicketGridBase.COLUMNS[i] as the label with
		// CommonConstant.TICKET_FIELD_NAMES[i] as the value, so COLUMNS needs at least as many
		// elements as TICKET_FIELD_NAMES. A null selected list returns every field.
		List<SimpleComboStore<String>> unselected = new ArrayList<SimpleComboStore<String>>();
		SimpleComboStore<String> store = null;
		int size = CommonConstant.TICKET_FIELD_NAMES.length;
		for(int i=0; i<size; i++)
		{
			store = new SimpleComboStore<String>(TicketGridBase.COLUMNS[i], 
					CommonConstant.TICKET_FIELD_NAMES[i], "field"); 
			if(selected == null || !selected.contains(store))	unselected.add(store);
		}
		return unselected;
	}
	
	/**
	 * Default columns for ticket view: the first seven ticket fields.
	 */
	private List<SimpleComboStore<String>> defaultColumns()
	{
		List<SimpleComboStore<String>> columns = new ArrayList<SimpleComboStore<String>>();
		// Needs at least seven elements in both COLUMNS and TICKET_FIELD_NAMES.
		for(int i=0; i < 7; i++)
		{
			columns.add(new SimpleComboStore<String>(TicketGridBase.COLUMNS[i], 
					CommonConstant.TICKET_FIELD_NAMES[i], "field")); 
		}
		return columns;
	}
	
	/**
	 * To list all ticket view order fields. 
	 * 
	 * @return All ticket view order fields.
	 */
	private List<SimpleComboStore<String>> allColumns()
	{
		// Uses the same index pairing as unselectedColumns, one entry for each ticket field name.
		List<SimpleComboStore<String>> columns = new ArrayList<SimpleComboStore<String>>();
		int size = CommonConstant.TICKET_FIELD_NAMES.length;
		for(int i=0; i < size; i++)
		{
			columns.add(new SimpleComboStore<String>(TicketGridBase.COLUMNS[i], 
					CommonConstant.TICKET_FIELD_NAMES[i], "field")); 
		}
		return columns;
	}
	
	/**
	 * Collect ticket filter items and send an add or modify ticket view request.
	 * 
	 */
	public void doSubmit()
	{
		final TicketView ticketView = getTicketView();
		// A null result means getTicketView has already shown an alert, so nothing is sent.
		if(ticketView == null) return;
		if(_view == null)// add ticket view
		{
			ServiceProvider.getInstance().getUserService().addTicketView(ticketView, new AsyncCallback<TicketView>(){

				@Override
				public void onFailure(Throwable caught)
				{
					MessageBox.alert("Error", "Error creating ticket view.", null);
				}

				@Override
				public void onSuccess(TicketView view)
				{
					// The add succeeds only when the server returns a view with a non-negative id.
					// A null view, a null id or a negative id such as -1 shows the error instead.
					// The id is copied onto the local ticketView, and that local object goes to
					// submitCallback, not the returned one.
					Long result = view == null ? null : view.getId();
					if(result!=null)
					{
						if(result<0L){
							MessageBox.alert("Error", "Error creating ticket view", null);
						}else{
							ticketView.setId(result);
							submitCallback(ticketView);
						}
					}
					else
					{
						MessageBox.alert("Error", "Error creating ticket view.", null);
					}
				}
			});
		}
		else
		{
			// When editing, the returned object is ignored and the local ticketView goes to
			// submitCallback. getTicketView has already copied the edited view's id onto it.
			ServiceProvider.getInstance().getUserService().modifyTicketView(ticketView, new AsyncCallback<TicketView>(){

				@Override
				public void onFailure(Throwable caught)
				{
					MessageBox.alert("Error", "Error creating ticket view.", null);
				}

				@Override
				public void onSuccess(TicketView result)
				{
					submitCallback(ticketView);
				}
			});
		}
	}
	
	/**
	 * Collect ticket filter items.
	 * 
	 * @return the view, or null if a required value is missing
	 */
	public TicketView getTicketView()
	{
		// The checks run in order (name, then columns, then conditions), and the first one that
		// fails alerts and returns null, so only one message appears. A name of spaces alone is
		// rejected, but a valid name is stored untrimmed.
		TicketView view = new TicketView();
		
		String name = _nameField.getValue();
		if(name==null || name.trim().length()==0) 
		{
			AppGlobal.alert(AppGlobal.getAppConstants().nameRequired());
			return null;
		}
		view.setName(name);
		String orderField = _orderFieldCombo.getSimpleValue();
		// With no order field chosen, the view's order field is left unset rather than set to
		// null.
		if(orderField!=null)
			view.setOrderField(orderField);
		
		Radio orderRadio = _orderRadioGroup.getValue();
		if(orderRadio!=null)
			view.setOrder((TicketView.Order)orderRadio.getData("order"));
		
		Radio type = _availableRadioGroup.getValue();
		if(type!=null && type.getData("available")!=null)
			view.setType((Integer)type.getData("available"));
		
		List<String> selectedColumns = new ArrayList<String>();
		// The values collected are field names, the entry values, not the labels shown.
		int count = _viewColumns.getToList().getStore().getCount();
		for(int i=0; i<count; i++)
		{
			selectedColumns.add(((SimpleComboStore<String>)_viewColumns.getToList().getStore().getAt(i)).getValue());
		}
		if(selectedColumns.size()==0) 
		{
			AppGlobal.alert("No columns selected.");
			return null;
		}
		view.setColumns(selectedColumns);
		
		List<Condition> conditions = collectConditions();
		// collectConditions never returns null here. The list is empty when no row is complete.
		if(conditions==null || conditions.size()==0)
		{
			AppGlobal.alert("Conditions required");
			return null;
		}
		else
		{
			TicketSearchCondition tsc = new TicketSearchCondition();
			tsc.setConditions(conditions);
			view.setCondition(tsc);
			// Copying the id lets modifyTicketView identify the view being edited. A new view
			// keeps no id until addTicketView answers.
			if(_view!=null) view.setId(_view.getId());
			return view;
		}
	}
	
	/**
	 * Collect <i>Condition</i>s from FieldSet.
	 * 
	 * @return Collected conditions
	 */
	@SuppressWarnings("unchecked")
	private List<Condition> collectConditions()
	{
		List<Condition> conditions = new ArrayList<Condition>();
		Condition cond = null;
		// The button row is skipped because it is not a TicketViewItem. A row whose getCondition
		// returns null, because its property, comparator or value is unset, is dropped without a
		// warning.
		for(Component item : _fieldSet.getItems())
		{
			if(item instanceof TicketViewItem)
			{
				cond = ((TicketViewItem)item).getCondition();
				if(cond!=null)
				{
					conditions.add(cond);
				}
			}
		}
		return conditions;
	}
}
