/*
 * Builds an editable panel for one data series: a name, a colour, a scope, and a list of condition
 * rows, each of which picks a ticket property, a comparator and a value. The constructor builds
 * the widgets first and then, if a series is given, copies its values into them. Condition rows
 * live in one vertical container between the scope panel at the top and the add-condition row at
 * the bottom. validate and getDataSeries walk that container and act only on condition rows. Each
 * condition row rebuilds its comparator and value widgets whenever a property is selected, and a
 * saved condition is loaded by firing that selection in code.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.button.ToolButton;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.ComboBox;
import com.extjs.gxt.ui.client.widget.form.MultiField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.data.CategoryCondition;
import com.fentenia.data.Condition;
import com.fentenia.data.Condition.Comparator;
import com.fentenia.data.Condition.NumberCondition;
import com.fentenia.data.DataSeries;
import com.fentenia.data.Group;
import com.fentenia.data.GroupCondition;
import com.fentenia.data.Ticket.Property;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketTypeCondition;
import com.fentenia.data.User;
import com.fentenia.data.UserCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelCategorySet;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelOrganization;
import com.fentenia.web.client.data.ModelTicketType;
import com.fentenia.web.client.data.ModelUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The close tool button detaches the whole panel from its parent, so the series disappears along
 * with it.
 */
class DataItemPanel extends LayoutContainer{

	private TextField<String> _nameField;
	private ColorPicker _colorPicker;
	/**
	 * Items run in this order: the scope panel, any condition rows, then the add-condition row,
	 * which always stays last.
	 */
	private VerticalPanel _conditionContainer;
	private ScopeConditionPanel _scopePanel;
	
	/**
	 * A null series leaves the default name and an empty condition list, which is the setup for a
	 * new series.
	 */
	public DataItemPanel(DataSeries dataSeries){

		setWidth(540);
		setStyleAttribute("padding", "10px");
		setStyleName("data-item-panel");

		setLayout(new FormLayout());
		
		add(new ToolButton("x-tool-close", new SelectionListener<IconButtonEvent>() {  
			@Override  
			public void componentSelected(IconButtonEvent ce) {  
				removeFromParent();
			}
		}));  

		add(new Html("<div>&nbsp;</div>"));
		
		// Must run before loadSeries, because loadSeries writes into the fields created here.
		buildFields();


		if(dataSeries != null){
			loadSeries(dataSeries);
		}
	}

	private void buildFields(){
		_nameField = new TextField<String>();
		_nameField.setAllowBlank(false);
		_nameField.setWidth(200);
		_nameField.setValue(AppGlobal.getAppConstants().txtCount());
		
		_colorPicker = new ColorPicker();
		
		// Puts the name field and the colour picker on one labelled form row; AdapterField lets
		// the picker, which is not a form field, sit in the MultiField.
		MultiField mfName = new MultiField(AppGlobal.getAppConstants().dataSeriesName(), 
				_nameField, new AdapterField(_colorPicker));
		mfName.setSpacing(5);
		
		add(mfName);
		
		_conditionContainer = new VerticalPanel();
		_conditionContainer.setSpacing(5);
		
		_scopePanel = new ScopeConditionPanel();
		// Added first, so the scope panel is always item 0 of the container.
		_conditionContainer.add(_scopePanel);
		
		HorizontalPanel addConditionPanel = new HorizontalPanel();
		Anchor addConditionLink = new Anchor(AppGlobal.getAppConstants().addCondition());
		
		addConditionPanel.add(new Image("img/add.gif"));
		addConditionPanel.add(addConditionLink);
		addConditionPanel.add(new Text("&nbsp; (" + AppGlobal.getAppConstants().meetAllAboveConditions() + ")"));
		
		addConditionLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Inserting at itemCount - 1 keeps the add row at the bottom. With the scope
				// panel, two conditions and the add row, the count is 4, so the new row goes in at
				// index 3. layout() is needed because the container is already displayed when the
				// link is clicked.
				_conditionContainer.insert(new ConditionPanel(null), _conditionContainer.getItemCount() - 1);
				_conditionContainer.layout();
			}
		});
		
		_conditionContainer.add(addConditionPanel);		
		
		add(_conditionContainer);
		
	}
	
	private void loadSeries(DataSeries series){
		_nameField.setValue(series.getName());
		_colorPicker.setColor(series.getColor());
		_scopePanel.setScope(series.getScope());
		
		// Uses the same index rule as the add link to keep the add row last; there is no layout()
		// call because this runs only from the constructor.
		for (Condition condition : series.getConditions()) {
			ConditionPanel panel = new ConditionPanel(condition);
			_conditionContainer.insert(panel, _conditionContainer.getItemCount() - 1);
		}
	}
	
	/**
	 * Stops at the first field that fails. Only the name field and the condition rows are checked,
	 * not the scope panel.
	 */
	public boolean validate(){
		
		if(!_nameField.validate()){
			return false;
		}
		
		List<Component> items = _conditionContainer.getItems();
		for (Component item : items) {
			if(item instanceof ConditionPanel){
				ConditionPanel panel = (ConditionPanel) item;
				if(!panel.validate()){
					return false;
				}
			}
		}
		
		return true;
	}
	/**
	 * Conditions follow their on-screen order, and a row whose getCondition returns null is left
	 * out of the series.
	 */
	public DataSeries getDataSeries(){
		
		DataSeries series = new DataSeries();
		series.setName(_nameField.getValue());
		series.setColor(_colorPicker.getColor());
		series.setScope(_scopePanel.getScope());
		
		List<Component> items = _conditionContainer.getItems();
		List<Condition> conditions = new ArrayList<Condition>();
		for (Component item : items) {
			if(item instanceof ConditionPanel){
				ConditionPanel panel = (ConditionPanel) item;
				Condition cond = panel.getCondition();
				if(cond != null){
					conditions.add(cond);
				}
			}
		}
		series.setConditions(conditions);
		return series;
	}
	
	private static class ConditionPanel extends HorizontalPanel{

		public static final Property[] PROPERTIES = new Property[]{	
			Property.REQUEST_TYPE,
			Property.PRIORITY,
			Property.CREATOR,
			Property.CATEGORY,
			Property.SUB_CATEGORY,
			Property.ORGANIZATION,
			Property.GROUP
			};
		
		/**
		 * Holds the display labels shown in the comparator combo. The repeated puts overwrite the
		 * same keys, so the map ends with four entries: IS, IS_NOT, GT and LT.
		 */
		private static final Map<Enum, String> comparatorI18n = new HashMap<Enum, String>();

		private SimpleComboBox2<Property> _propertiesCombo;
		private SimpleComboBox2<Condition.Comparator> _comparatorCombo;
		/**
		 * Declared as TextField because its concrete type depends on the property: a
		 * SimpleComboBox2 for priority and organization, and a combo cast to BeanModelComboBox
		 * elsewhere. It is null until a property is first selected.
		 */
		private TextField _valueCombo;
		
		static{
			comparatorI18n.put(Comparator.IS,  AppGlobal.getAppConstants().isText());
			comparatorI18n.put(Comparator.IS_NOT,  AppGlobal.getAppConstants().isNotText());
			comparatorI18n.put(Comparator.IS,  AppGlobal.getAppConstants().isText());
			comparatorI18n.put(Comparator.IS_NOT, AppGlobal.getAppConstants().isNotText());
			comparatorI18n.put(Comparator.IS,  AppGlobal.getAppConstants().isText());
			comparatorI18n.put(Comparator.IS_NOT,  AppGlobal.getAppConstants().isNotText());
			comparatorI18n.put(Comparator.GT, ">");
			comparatorI18n.put(Comparator.LT, "<");
		}
		
		/**
		 * Controls must exist before fillFromCondition, because filling relies on the Select
		 * listener added in initControls.
		 */
		public ConditionPanel(Condition condition){
			setSpacing(5);
		
			initControls(condition);
			
			if(condition != null){
				fillFromCondition(condition);
			}
		}

		

		/**
		 * The condition is captured here only so the organization combo can select the saved value
		 * once its list has loaded.
		 */
		private void initControls(final Condition condition){
			_propertiesCombo = ConditionComboBoxFactory.createPropertyComboBox(PROPERTIES);
			_propertiesCombo.setAllowBlank(false);
			_propertiesCombo.setEmptyText(AppGlobal.getAppConstants().selectOneCondition());
			_propertiesCombo.setEditable(false);
			add(_propertiesCombo);

			
			Image delImg = new Image("img/delete.gif");
			delImg.addStyleName("img-hover");
			delImg.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					// Removes only this row from the container, so getDataSeries will no longer
					// see it.
					removeFromParent();					
				}
			});
			add(delImg);
			
			_propertiesCombo.addListener(Events.Select, new Listener<FieldEvent>() {
				
				@Override
				public void handleEvent(FieldEvent be) {
					
					// Drops the widgets from an earlier selection so that changing the property
					// does not leave extra combos in the row.
					if(_valueCombo != null){
						_valueCombo.removeFromParent();
					}

					if(_comparatorCombo != null){
						_comparatorCombo.removeFromParent();
					}
					
					// The combo value is a SimpleComboStore wrapper; its inner value is the
					// selected Property.
					Property selValue = (Property) ((SimpleComboStore) _propertiesCombo.getValue()).getValue();
					switch (selValue) {
						case CATEGORY:
						case SUB_CATEGORY:
							
							// Category and sub-category lists get a wider dropdown, pages of 20,
							// and a search that starts after 2 typed characters.
							_comparatorCombo = createComparatorCombo(new Condition.Comparator[]{Condition.Comparator.IS, Condition.Comparator.IS_NOT});
							_valueCombo = ConditionComboBoxFactory.createConditionValueComboBox(selValue);
							((ComboBox)_valueCombo).setMinListWidth(350);
							((ComboBox)_valueCombo).setPageSize(20);
							((ComboBox)_valueCombo).setMinChars(2);
							break;
						
						default:
							
							switch (selValue) {
							case PRIORITY:
								
								// Priority is the only property that also offers the greater-than
								// and less-than comparators.
								_comparatorCombo = createComparatorCombo(new Condition.Comparator[]{Condition.Comparator.IS, Condition.Comparator.IS_NOT, Condition.Comparator.GT, Condition.Comparator.LT});
								_valueCombo = ConditionComboBoxFactory.createPriorityComboBox();
							
							break;

							case ORGANIZATION:
								_comparatorCombo = createComparatorCombo(new Condition.Comparator[]{Condition.Comparator.IS, Condition.Comparator.IS_NOT});
								// Returns at once with an empty list; the options and any saved
								// value arrive in the service callback.
								_valueCombo = createOrganizationCombo(condition);
							
								break;
								
							default:
								
								_comparatorCombo = createComparatorCombo(new Condition.Comparator[]{Condition.Comparator.IS, Condition.Comparator.IS_NOT});
								_valueCombo = ConditionComboBoxFactory.createConditionValueComboBox(selValue);
								((ComboBox)_valueCombo).setPageSize(20);
								((ComboBox)_valueCombo).setMinChars(2);
								
								break;
							}
							break;
					}
					
					
					// Makes an empty value fail validate, so a row cannot pass without a value.
					_valueCombo.setAllowBlank(false);
					// Places the new widgets right after the property combo. With items [property,
					// delete image], the comparator goes to index 1 and the value to index 2,
					// which leaves the delete image last.
					insert(_comparatorCombo,indexOf(_propertiesCombo) + 1);
					insert(_valueCombo, indexOf(_comparatorCombo) + 1);
					layout();
				}
			});
		}
		
		private void fillFromCondition(Condition condition){
			_propertiesCombo.setSimpleValue(condition.getProperty());
			// Fires the Select event in code so the listener builds the comparator and value
			// widgets before they are set below.
			_propertiesCombo.fireEvent(Events.Select);
			
			Comparator comp = condition.getComparator();
			_comparatorCombo.setSimpleValue(comp);
			
			Property property = condition.getProperty();
			// ORGANIZATION falls to the default case because its value can only be selected inside
			// the asynchronous callback of createOrganizationCombo.
			switch (property) {
				case ASSIGNED_TO:
				case CREATOR:
					
					// The stored value must match the type expected for its property, or the cast
					// throws ClassCastException.
					User user = (User) condition.getValue();
					ModelUser mUser = new ModelUser();
					mUser.setUser(user);
					((BeanModelComboBox)_valueCombo).setBeanValue(mUser);
					
					break;
					
				case CATEGORY:
					
					TicketCategory category = (TicketCategory) condition.getValue();
					ModelCategory mCat = new ModelCategory();
					mCat.setTicketCategory(category);
					((BeanModelComboBox)_valueCombo).setBeanValue(mCat);
					break;
					
				case GROUP:
					Group group = (Group) condition.getValue();
					ModelGroup mGroup = new ModelGroup();
					mGroup.setGroup(group);
					((BeanModelComboBox)_valueCombo).setBeanValue(mGroup);
					
					break;
					
				case PRIORITY:
					
					// Priority values are stored as Short, which is the item type of the priority
					// combo.
					Short priority = (Short) condition.getValue();
					((SimpleComboBox2)_valueCombo).setSimpleValue(priority);
					
					break;
					
				case REQUEST_TYPE:
					TicketType type = (TicketType) condition.getValue();
					ModelTicketType mType = new ModelTicketType();
					mType.setTicketType(type);
					((BeanModelComboBox)_valueCombo).setBeanValue(mType);
					
					break;
					
				case SUB_CATEGORY:
					
					TicketSubCategory subCat = (TicketSubCategory) condition.getValue();
					ModelCategory mSubCat = new ModelCategory();
					// A loaded sub-category is wrapped in a ModelCategory; getCondition handles
					// this wrapper separately from one picked from the list.
					mSubCat.setTicketCategory(subCat);
					((BeanModelComboBox)_valueCombo).setBeanValue(mSubCat);
					
					break;
					
				default:
					
					break;
			}
			
		}
		
		/**
		 * The first comparator given is preselected, so a freshly built comparator combo already
		 * has a value. GT and LT show the symbols stored in comparatorI18n.
		 */
		private SimpleComboBox2<Condition.Comparator> createComparatorCombo(Comparator... comps){
			SimpleComboBox2<Condition.Comparator> cb = new SimpleComboBox2<Condition.Comparator>();
			for (Comparator comparator : comps) {
				cb.add(comparator, comparatorI18n.get(comparator));
			}
			cb.setSimpleValue(comps[0]);
			
			cb.setEditable(false);
			
			return cb;
		}
		
		/**
		 * Short-circuit evaluation matters: if no property is selected, the property check fails
		 * first, and _valueCombo, which is still null, is never touched. The comparator combo is
		 * not checked.
		 */
		public boolean validate(){
			return _propertiesCombo.validate() && _valueCombo.validate();
		}
		
		/**
		 * Maps the selected property to a Condition subclass and unwraps the value from its model
		 * wrapper. Any property without a case returns null, and getDataSeries drops that row.
		 */
		public Condition getCondition(){
			Property property = _propertiesCombo.getSimpleValue();
			Condition condition;
			switch (property) {
				case CATEGORY:
					
					condition = new CategoryCondition();
					condition.setValue(((ModelCategory)((BeanModelComboBox)_valueCombo).getBeanValue()).getTicketCategory());
					break;
						
				case CREATOR:
				case ASSIGNED_TO:
					
					condition = new UserCondition();
					condition.setValue(((ModelUser)((BeanModelComboBox)_valueCombo).getBeanValue()).getUser());
					break;
					
				case GROUP:
					
					condition = new GroupCondition();
					condition.setValue(((ModelGroup)((BeanModelComboBox)_valueCombo).getBeanValue()).getGroup());
					break;
					
				case ORGANIZATION:
					
					condition = new NumberCondition();
					// Organization conditions store the organization id as a Long inside a
					// NumberCondition.
					condition.setValue((((SimpleComboBox2<Long>)_valueCombo).getSimpleValue()).longValue());
					break;
					
				case PRIORITY:
					
					condition = new NumberCondition();
					condition.setValue(((SimpleComboBox2<Short>)_valueCombo).getSimpleValue());
					break;
					
				case REQUEST_TYPE:
					
					condition = new TicketTypeCondition();
					condition.setValue(((ModelTicketType)((BeanModelComboBox)_valueCombo).getBeanValue()).getTicketType());
					break;
					
				case SUB_CATEGORY:
					
					condition = new CategoryCondition();
					Object subCatBean = ((BeanModelComboBox)_valueCombo).getBeanValue();
					// A sub-category picked from the list comes back as a ModelCategorySet, whose
					// set carries the sub-category.
					if(subCatBean instanceof ModelCategorySet){
						condition.setValue(((ModelCategorySet)subCatBean).getTicketCategorySet().getTicketSubCategory());
					}else{
						// A value loaded from a saved series holds the sub-category in a ModelCategory.
						condition.setValue(((ModelCategory)subCatBean).getTicketCategory());
					}
					break;
				
				default:
					return null;
			}
			
			// Property and comparator are set the same way for every case, after the switch has
			// chosen the subclass and set the value.
			condition.setProperty(property);
			condition.setComparator(_comparatorCombo.getSimpleValue());
			
			return condition;
		}
		
		
		
		/**
		 * Starts with an empty ListStore and fills it when the organization request returns. Each
		 * entry shows the organization name and holds its id.
		 */
		private SimpleComboBox2<Long> createOrganizationCombo(final Condition condition){
			final SimpleComboBox2<Long> organizationCombo = new SimpleComboBox2<Long>();
			organizationCombo.setStore(new ListStore());
			ServiceProvider.getInstance().getMainService().getOrganizations(new AsyncCallback<ArrayList<ModelOrganization>>() {
				
				@Override
				public void onSuccess(ArrayList<ModelOrganization> result) {
					// A null result shows an alert instead of filling the list; a failed request
					// goes to the shared request error handler.
					if(result != null){
						
						for (ModelOrganization organization : result) {
							organizationCombo.getStore().add(new SimpleComboStore<Long>(organization.getName(), organization.getOrganization().getId()));
						}
						
						// the saved organization can only be selected once the list has loaded
						if(condition != null){
							// The saved value is the organization id as a Long, matching the item
							// type used in this combo.
							Long org = (Long) condition.getValue();
							organizationCombo.setSimpleValue(org);
						}
					}else{
						AppGlobal.alert("Failed to get groups or no groups");
					}
				}
				
				@Override
				public void onFailure(Throwable caught) {
					AppGlobal.handleRequestException(caught);
				}
			});
			
			return organizationCombo;
		}
	}
}
