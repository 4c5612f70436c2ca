/*
 * Builds a ticket search form and turns whatever the user filled in into a TicketSearchCondition,
 * one condition per non-empty field. The constructor creates the fields and adds the creator,
 * group and assigned-to filters only when the user's permissions allow them. Both the Enter key in
 * the keyword field and the Search button go to searchButtonEventReceived, and the add-view button
 * passes the current conditions to showAddTicketViewDialog. Statuses and sub-categories load from
 * the ticket service asynchronously, while types come from HelpDesk initial data. The nested
 * static classes reach private fields through the package-level static accessors: StatusesCallback
 * fills the status store and TicketViewDialogPanel hides the dialog held in
 * confirmDialogTicketView.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.KeyListener;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.button.ButtonBar;
import com.extjs.gxt.ui.client.widget.form.ComboBox;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.CategoryCondition;
import com.fentenia.data.Condition;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.PrefTechnician;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.UserCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import com.fentenia.data.TicketView;

abstract public class TicketSearchPanel extends TicketSearchBase {
	private TextField<String> _subjectField;
	/**
	 * Null unless the admin constructor ran and the creator filter was allowed; getSearchCondition
	 * checks for null before reading it.
	 */
	private BeanModelComboBox<BeanModelTag> _creatorCombo;
	/**
	 * Null when the technician view check set groupViewAdded, so readers must treat a null combo
	 * as no group filter.
	 */
	private BeanModelComboBox<BeanModelTag> _groupCombo;
	/**
	 * Null when ownViewAdded is true; getSearchCondition reads it through a null check.
	 */
	private BeanModelComboBox<BeanModelTag> _assignToCombo;
	private BeanModelComboBox<BeanModelTag> _categoryCombo;
	/**
	 * Plain combo backed by a paging loader whose query depends on the category currently selected
	 * in _categoryCombo.
	 */
	private ComboBox<BeanModel> _subCategoryCombo;
	private SimpleComboBox2<TicketStatus> _statusCombo;
	private SimpleComboBox2<Short> _priorityCombo;
	private SimpleComboBox2<TicketType> _typeCombo;
	private DateField _startDateField;
	private DateField _endDateField;
	private NumberField _minSizeField;
	/**
	 * Replaced by a new dialog on each showAddTicketViewDialog call and read back by
	 * TicketViewDialogPanel through getConfirmDialog to hide it after submit.
	 */
	private ConfirmDialog confirmDialogTicketView;

	/**
	 * Builds the form without the creator filter, because the admin flag is false.
	 */
	public TicketSearchPanel() {
		this(false);
	}

	/**
	 * The admin flag only decides whether the creator filter may be added; every other field is
	 * governed by its own checks below.
	 */
	public TicketSearchPanel(boolean admin) {
		this.setStyleName("search-panel");
		this.setHeadingHtml(AppGlobal.getAppConstants().txtSearch());
		this.setIconStyle("icon-btn-search");

		final FormLayout f = new FormLayout();
		f.setLabelAlign(LabelAlign.TOP);
		// Fields default to 156 pixels wide; the type and sub-category combos override this with
		// 210.
		f.setDefaultWidth(156);
		this.setLayout(f);
		this.setScrollMode(Scroll.AUTO);
		this.setBorders(false);
		this.setBodyBorder(false);

		_subjectField = new TextField<String>();
		_subjectField.setFieldLabel(AppGlobal.getAppConstants()
				.keywordInContent());
		// Enter in the keyword field runs the same search as the Search button; the native key
		// event is wrapped in a ButtonEvent with no source so the handler always receives one
		// event type.
		_subjectField.addKeyListener(new KeyListener() {
			public void componentKeyPress(ComponentEvent event) {
				if (event.getKeyCode() == KeyCodes.KEY_ENTER) {
					ButtonEvent evt = new ButtonEvent(null);
					evt.setEvent(event.getEvent());

					searchButtonEventReceived(evt);
				}
			}
		});
		this.add(_subjectField);

		if (admin) {
			PrefGlobal.PrefClientPermission clientPermission = AppGlobal
					.getPrefCustomer().getPrefPermission()
					.getPrefClientPermission();
			boolean canfilteruser = clientPermission != null
					&& clientPermission.canViewAllTickets();
			// Role 3 may only filter by creator when allowed to view all tickets
			if (!canfilteruser)
				if (AppGlobal.getCurrentUser().getRole() == 3)
					canfilteruser = false;
				else
					canfilteruser = true;

			// Trace: with view-all permission the combo is shown; without it (or with no
			// permission object) a role-3 user gets none and any other role still gets it.
			if (canfilteruser) {
				_creatorCombo = ConditionComboBoxFactory
						.createConditionValueComboBox(Ticket.Property.CREATOR);
				_creatorCombo.setFieldLabel(AppGlobal.getAppConstants()
						.labelCreator());
				_creatorCombo.setForceSelection(true);
				this.add(_creatorCombo);
			}
		}

		_statusCombo = new SimpleComboBox2<TicketStatus>();
		_statusCombo.setFieldLabel(AppGlobal.getAppConstants().labelStatus());
		_statusCombo.setDisplayField("status");
		_statusCombo.setForceSelection(true);
		ListStore<SimpleComboStore<TicketStatus>> newstatusStore = new ListStore<SimpleComboStore<TicketStatus>>();
		_statusCombo.setStore(newstatusStore);

		this.add(_statusCombo);
		// Statuses load asynchronously. The store starts empty and StatusesCallback fills it
		// when the reply arrives.
		loadStatuses();

		_priorityCombo = new SimpleComboBox2<Short>();
		_priorityCombo.setFieldLabel(AppGlobal.getAppConstants()
				.labelPriority());
		_priorityCombo.setName("priority");
		_priorityCombo.setDisplayField("priority");
		_priorityCombo.setFieldLabel(AppGlobal.getAppConstants()
				.labelPriority());
		_priorityCombo.setForceSelection(true);

		ListStore<SimpleComboStore<Short>> priorities = new ListStore<SimpleComboStore<Short>>();
		// Four priorities, 0 to 3, each labelled by AppGlobal.getPriorityLabel; the Short value
		// itself later becomes the PRIORITY condition value.
		for (short i = 0; i < 4; i++) {
			priorities.add(new SimpleComboStore<Short>(AppGlobal
					.getPriorityLabel(i), i, "priority"));
		}

		_priorityCombo.setStore(priorities);
		this.add(_priorityCombo);

		_typeCombo = new SimpleComboBox2<TicketType>();
		_typeCombo.setFieldLabel(AppGlobal.getAppConstants().labelType());
		_typeCombo.setDisplayField("type");
		_typeCombo.setWidth(210);
		ListStore<SimpleComboStore<TicketType>> newtypeStore = new ListStore<SimpleComboStore<TicketType>>();
		_typeCombo.setStore(newtypeStore);
		// Fills the type store synchronously from already-loaded initial data, unlike the status
		// list.
		loadTypeCombo();

		this.add(_typeCombo);

		_categoryCombo = ConditionComboBoxFactory
				.createConditionValueComboBox(Ticket.Property.CATEGORY);
		_categoryCombo.setFieldLabel(AppGlobal.getAppConstants()
				.labelCategory());
		_categoryCombo.setItemSelector("div.search-item");
		_categoryCombo.setTemplate(getTemplate());
		this.add(_categoryCombo);

		_subCategoryCombo = new ComboBox<BeanModel>();
		_subCategoryCombo.setName("subcategory");
		_subCategoryCombo.setDisplayField("category");
		_subCategoryCombo.setFieldLabel(AppGlobal.getAppConstants()
				.labelSubCategory());
		_subCategoryCombo.setTemplate(getTemplate());
		_subCategoryCombo.setItemSelector("div.search-item");
		_subCategoryCombo.setWidth(210);
		_subCategoryCombo.setMinChars(1);
		_subCategoryCombo.setPageSize(10);

		// Fetch function for the sub-category loader. It reads the category selected at the moment
		// of the query, so with no category chosen it returns without calling back and nothing
		// loads.
		FillListCallback f1 = new FillListCallback() {
			@Override
			public void fillAll(
					AsyncCallback<ArrayList<BeanModel>> callback,
					int offset, int limit) {
				BeanModel parent = _categoryCombo.getValue();
				if (parent == null || callback == null)
					return;

				ModelCategory category = (ModelCategory) parent
						.getBean();
				// Offset and limit come from the loader; with the limit of 10 set below, the
				// second page asks for offset 10 and limit 10.
				BasePagingLoadConfig config = new BasePagingLoadConfig(offset, limit);
				config.set("categoryID", category.getTicketCategory().getID());
				final AsyncCallback<ArrayList<BeanModel>> models = callback;
				ServiceProvider.getInstance().getTicketService()
						.getSubCategories(config, false, new AsyncCallback<PagingLoadResult<ModelCategory>>() {
							public void onFailure(Throwable caught) {
								models.onFailure(caught);
							}

							public void onSuccess(PagingLoadResult<ModelCategory> result) {
								ArrayList<BeanModel> read = new ArrayList<BeanModel>();
								// BeanModelReader wraps each ModelCategory of the page in a
								// BeanModel, which is the type the combo's store holds.
								for (Object model : new BeanModelReader().read(null, result.getData()).getData()) {
									read.add((BeanModel) model);
								}
								models.onSuccess(read);
							}
						});
			}
		};

		// Picking a category empties the sub-category store so entries of the previous parent do
		// not remain listed; the next query reloads using the new parent.
		_categoryCombo.addListener(Events.Select, new Listener<FieldEvent>() {
			@Override
			public void handleEvent(FieldEvent be) {
				_subCategoryCombo.getStore().removeAll();
			}
		});

		@SuppressWarnings({ "rawtypes", "unchecked" })
		final BasePagingLoader loader = new BasePagingLoader(f1,
				new BeanModelReader());
		// Loader limit 10 matches the combo's page size of 10 set above.
		loader.setLimit(10);

		final ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
		_subCategoryCombo.setStore(store);
		_subCategoryCombo.setForceSelection(true);
		this.add(_subCategoryCombo);

		boolean groupViewAdded = false;
		boolean ownViewAdded = false;
		if (AppGlobal.isTechnician()) {
			if (AppGlobal.getTechPermission() != null) {
				if (AppGlobal.getTechPermission().getPermissionView() != null
						&& AppGlobal.getTechPermission().getPermissionView()
								.getView() == PrefTechnician.PrefPermission.View.ASSIGNED)
					groupViewAdded = true;
				else if (AppGlobal.getTechPermission().getPermissionView() != null
						&& AppGlobal.getTechPermission().getPermissionView()
								.getView() == PrefTechnician.PrefPermission.View.ASSIGNED)
					ownViewAdded = true;
			}
		}

		// The group filter is shown unless a technician's view permission is ASSIGNED;
		// non-technicians and technicians without permission data always get it.
		if (!groupViewAdded) {
			_groupCombo = ConditionComboBoxFactory
					.createConditionValueComboBox(Ticket.Property.GROUP);

			_groupCombo.setFieldLabel(AppGlobal.getAppConstants().group());
			this.add(_groupCombo);
		}

		if (!ownViewAdded) {
			_assignToCombo = ConditionComboBoxFactory
					.createConditionValueComboBox(Ticket.Property.ASSIGNED_TO);
			_assignToCombo.setFieldLabel(AppGlobal.getAppConstants()
					.labelAssignTo());
			this.add(_assignToCombo);
		}
		_startDateField = new DateField();
		_startDateField.setFieldLabel(AppGlobal.getAppConstants()
				.labelStartDate());
		this.add(_startDateField);
		_endDateField = new DateField();
		_endDateField
				.setFieldLabel(AppGlobal.getAppConstants().labelEndDate());
		this.add(_endDateField);

		_minSizeField = new NumberField();
		// The number is entered as a whole value, at least 0, and getSearchCondition sends it as a
		// SIZE condition with GE.
		_minSizeField.setFieldLabel("Ticket Storage(MB) > ");
		_minSizeField.setPropertyEditorType(Integer.class);
		_minSizeField.setMinValue(0);
		this.add(_minSizeField);

		ButtonBar buttonBar = new ButtonBar();
		// End users get no button for saving the current search as a ticket view.
		if (!AppGlobal.getCurrentUser().isEndUser()) {
			Button b3 = new Button(AppGlobal.getAppConstants().addTicketView(),
					new SelectionListener<ButtonEvent>() {
						@Override
						public void componentSelected(ButtonEvent ce) {

							// getSearchCondition returns null when every field is empty, and
							// showAddTicketViewDialog then opens nothing.
							showAddTicketViewDialog(getSearchCondition());
						}
					});
			b3.setIconStyle("icon-btn-add");
			buttonBar.add(b3);
		}

		Button b2 = new Button(AppGlobal.getAppConstants().txtSearch(),
				new SelectionListener<ButtonEvent>() {
					public void componentSelected(ButtonEvent ce) {
						searchButtonEventReceived(ce);
					}
				});
		b2.setIconStyle("icon-btn-search");
		this.setButtonAlign(HorizontalAlignment.RIGHT);

		buttonBar.setAlignment(HorizontalAlignment.RIGHT);
		buttonBar.add(b2);
		this.setBottomComponent(buttonBar);
	}

	public void loadTypeCombo() {
		loadTypeCombo(-1L);
	}

	/**
	 * Clearing first keeps a reload from duplicating entries; the new entries arrive later through
	 * StatusesCallback, so the store is empty until the reply comes.
	 */
	public void loadStatuses() {
		_statusCombo.getStore().removeAll();
		ServiceProvider.getInstance().getTicketService()
				.getAllTicketStatuses(new StatusesCallback(this));
	}

	/**
	 * Rebuilds the type store from HelpDesk initial data. Default types with IDs 0 to 3 get
	 * localized names and all others keep their stored name; a null list leaves the store empty
	 * and shows an alert.
	 */
	public void loadTypeCombo(final long type) {
		_typeCombo.getStore().removeAll();
		List<TicketType> types = HelpDesk.getInitialData().ticketTypes;
		if (types != null) {
			Iterator<TicketType> iterator = types.iterator();

			while (iterator.hasNext()) {
				TicketType status = iterator.next();
				String name = status.getName();
				if (status.isDefault()) {
					// Example: a default type with ID 2 is shown with the typeIncident label,
					// while a non-default type with ID 2 keeps its own name.
					switch ((short) status.getID()) {
					case 0:
						name = AppGlobal.getAppConstants().typeRequest();
						break;
					case 1:
						name = AppGlobal.getAppConstants().typeProblem();
						break;
					case 2:
						name = AppGlobal.getAppConstants().typeIncident();
						break;
					case 3:
						name = AppGlobal.getAppConstants().typeTask();
						break;
					default:
						break;
					}
				}
				// The third argument names the property the combo displays, matching
				// setDisplayField("type") above.
				SimpleComboStore<TicketType> type2 = new SimpleComboStore<TicketType>(name, status, "type");
				_typeCombo.getStore().add(type2);
			}
		}else{
		
			AppGlobal.alert(AppGlobal.getAppConstants().getTicketTypeFailed());
				
		}

	}

	/**
	 * A null condition means nothing was filled in, so no dialog is built.
	 */
	private void showAddTicketViewDialog(TicketSearchCondition condition) {
		if (condition == null)
			return;

		// TicketViewDialogPanel hides this dialog and refreshes the ticket views menu after submit. It
		// reaches the dialog through the confirmDialogTicketView field.
		final AddTicketViewPanel addpanel = new TicketViewDialogPanel(this, null);
		addpanel.setCondition(condition);

		// A new dialog is made on each call and overwrites the field; the panel doubles as the
		// dialog's content and its confirm handler.
		confirmDialogTicketView = new ConfirmDialog(addpanel, true, addpanel);
		confirmDialogTicketView.setHeading(AppGlobal.getAppConstants()
				.addTicketView());
		confirmDialogTicketView.setLayout(new FitLayout());
		// Auto size is turned off so the fixed 800 by 600 size set next takes effect.
		confirmDialogTicketView.setAutoSize(false);
		confirmDialogTicketView.setSize(800, 600);
		confirmDialogTicketView.show();
	}

	/**
	 * Reads each field in turn, skips empty ones and appends one condition per filled field. The
	 * only exception is category plus sub-category, which merge into a single condition. Returns
	 * null instead of an empty condition list.
	 */
	public TicketSearchCondition getSearchCondition() {
		ArrayList<Condition> conditions = new ArrayList<Condition>();

		String subject = _subjectField.getValue();
		// A keyword of only spaces is ignored, but a kept keyword is sent untrimmed, so "  abc "
		// goes out with its spaces.
		if (subject != null && subject.trim().length() > 0) {
			Condition.StringCondition subjectCondition = new Condition.StringCondition();
			subjectCondition.setComparator(Condition.Comparator.CONTAINS);
			subjectCondition.setProperty(Ticket.Property.SUBJECT);
			subjectCondition.setValue(subject);
			conditions.add(subjectCondition);
		}

		BeanModel categoryModel = _categoryCombo.getValue();
		if (categoryModel != null) {
			// With a sub-category chosen, one SUB_CATEGORY condition carries both category and
			// sub-category in a TicketCategorySet; otherwise only the category is matched. A
			// sub-category is never read without a category.
			BeanModel subcategoryModel = _subCategoryCombo.getValue();
			if (subcategoryModel != null) {
				ModelCategory category = (ModelCategory) categoryModel
						.getBean();
				TicketRuleCondition rc = new TicketRuleCondition();
				rc.setProperty(Ticket.Property.SUB_CATEGORY);
				rc.setComparator(Condition.Comparator.IS);
				TicketCategorySet ticketCategoryList = new TicketCategorySet();
				ticketCategoryList.setTicketCategory((TicketCategory) category
						.getTicketCategory());
				ModelCategory subcategory = (ModelCategory) subcategoryModel
						.getBean();
				ticketCategoryList.setTicketSubCategory((TicketSubCategory) subcategory
						.getTicketCategory());
				rc.setValue(ticketCategoryList);
				conditions.add(rc);
			} else {

				ModelCategory category = (ModelCategory) categoryModel
						.getBean();
				CategoryCondition categoryCdt = new CategoryCondition();
				categoryCdt.setComparator(Condition.Comparator.IS);
				categoryCdt.setProperty(Ticket.Property.CATEGORY);
				categoryCdt.setValue(category.getTicketCategory());
				conditions.add(categoryCdt);
			}
		}

		BeanModel value = _groupCombo == null ? null : _groupCombo
				.getValue();

		if (value != null) {
			Condition.NumberCondition cdt = new Condition.NumberCondition();
			cdt.setComparator(Condition.Comparator.IS);
			cdt.setProperty(Ticket.Property.GROUP);
			// The group is matched by its numeric ID instead of the group object.
			cdt.setValue(((ModelGroup) value.getBean()).getGroup().getID());
			conditions.add(cdt);
		}

		BeanModel assignValue = _assignToCombo == null ? null
				: _assignToCombo.getValue();
		if (assignValue != null) {
			ModelUser user = (ModelUser) assignValue.getBean();
			UserCondition assignToCdt = new UserCondition();
			assignToCdt.setProperty(Ticket.Property.ASSIGNED_TO);
			assignToCdt.setValue(user.getUser());
			assignToCdt.setComparator(Condition.Comparator.IS);
			conditions.add(assignToCdt);
		}

		if (_creatorCombo != null) {
			BeanModel creatorModel = _creatorCombo.getValue();
			if (creatorModel != null) {
				ModelUser creator = (ModelUser) creatorModel.getBean();
				UserCondition creatorCdt = new UserCondition();
				creatorCdt.setProperty(Ticket.Property.CREATOR);
				creatorCdt.setComparator(Condition.Comparator.IS);
				creatorCdt.setValue(creator.getUser());
				conditions.add(creatorCdt);
			}
		}

		// getSimpleValue returns the TicketStatus held in the selected store entry, or null if
		// none is selected.
		TicketStatus status = _statusCombo.getSimpleValue();
		if (status != null) {
			Condition.NumberCondition statusCdt = new Condition.NumberCondition();
			statusCdt.setComparator(Condition.Comparator.IS);
			statusCdt.setProperty(Ticket.Property.STATUS);
			statusCdt.setValue(status.getID());
			conditions.add(statusCdt);
		}

		Short priority = _priorityCombo.getSimpleValue();
		if (priority != null) {
			Condition.NumberCondition priorityCdt = new Condition.NumberCondition();
			priorityCdt.setProperty(Ticket.Property.PRIORITY);
			priorityCdt.setComparator(Condition.Comparator.IS);
			priorityCdt.setValue(priority);
			conditions.add(priorityCdt);
		}

		TicketType type = _typeCombo.getSimpleValue();
		if (type != null) {
			Condition.NumberCondition typeCdt = new Condition.NumberCondition();
			typeCdt.setComparator(Condition.Comparator.IS);
			typeCdt.setProperty(Ticket.Property.REQUEST_TYPE);
			typeCdt.setValue(type.getID());
			conditions.add(typeCdt);
		}

		// The start and end dates become GT and LT conditions on CREATE_DATE, compared as
		// millisecond timestamps from getTime(); either bound can be set alone.
		Date start = _startDateField.getValue();
		if (start != null) {
			Condition.NumberCondition dateCdt = new Condition.NumberCondition();
			dateCdt.setProperty(Ticket.Property.CREATE_DATE);
			dateCdt.setComparator(Condition.Comparator.GT);
			dateCdt.setValue(start.getTime());
			conditions.add(dateCdt);
		}

		Date end = _endDateField.getValue();
		if (end != null) {
			Condition.NumberCondition dateCdt = new Condition.NumberCondition();
			dateCdt.setProperty(Ticket.Property.CREATE_DATE);
			dateCdt.setComparator(Condition.Comparator.LT);
			dateCdt.setValue(end.getTime());
			conditions.add(dateCdt);
		}

		Number minSize = _minSizeField.getValue();
		if (minSize != null) {
			Condition.NumberCondition numberCondition = new Condition.NumberCondition();
			numberCondition.setProperty(Ticket.Property.SIZE);
			numberCondition.setComparator(Condition.Comparator.GE);
			// intValue drops any fractional part before the value is sent.
			numberCondition.setValue(minSize.intValue());
			conditions.add(numberCondition);
		}

		// Callers must handle null here; showAddTicketViewDialog does so by returning early.
		if (conditions.size() == 0)
			return null;

		TicketSearchCondition searchCondition = new TicketSearchCondition();
		searchCondition.setConditions(conditions);
		return searchCondition;
	}

	/**
	 * Only fills the keyword field; no search runs until Enter or the Search button.
	 */
	public void setSubjectKeyword(String subjectKeyword) {
		_subjectField.setValue(subjectKeyword);
	}

	// Accessors used by the panel's helper classes
	static BeanModelComboBox getCategoryCombo(TicketSearchPanel panel) {
		return panel._categoryCombo;
	}

	static ComboBox getSubCategoryCombo(TicketSearchPanel panel) {
		return panel._subCategoryCombo;
	}

	static void openAddTicketViewDialog(TicketSearchPanel panel, TicketSearchCondition condition) {
		panel.showAddTicketViewDialog(condition);
	}

	/**
	 * Lets StatusesCallback add entries to the private status combo.
	 */
	static SimpleComboBox2 getStatusCombo(TicketSearchPanel panel) {
		return panel._statusCombo;
	}

	/**
	 * Null until showAddTicketViewDialog has run at least once.
	 */
	static ConfirmDialog getConfirmDialog(TicketSearchPanel panel) {
		return panel.confirmDialogTicketView;
	}


	/**
	 * Receives the service reply started by loadStatuses. On failure it hands the error to
	 * AppGlobal.handleRequestException, and the store stays empty because loadStatuses already
	 * cleared it.
	 */
	static class StatusesCallback implements AsyncCallback<ArrayList<TicketStatus>> {
	   final TicketSearchPanel panel;

	   StatusesCallback(TicketSearchPanel searchPanel) {
	      this.panel = searchPanel;
	   }

	   public void onFailure(Throwable caught) {
	      AppGlobal.handleRequestException(caught);
	   }

	   public void onSuccess(ArrayList<TicketStatus> result) {
	      // A null reply adds nothing, leaving the status combo with no choices.
	      if(result != null) {
	         Iterator iterator = result.iterator();

	         while(iterator.hasNext()) {
	            TicketStatus status = (TicketStatus)iterator.next();
	            String name = status.getName();
	            if(status.isDefault()) {
	               // Example: a default status with ID 3 shows the statusClosed label, while
	               // custom statuses keep their own names.
	               switch((int)status.getID()) {
	               case 0:
	                  name = AppGlobal.getAppConstants().statusOpen();
	                  break;
	               case 1:
	                  name = AppGlobal.getAppConstants().statusOnhold();
	                  break;
	               case 2:
	                  name = AppGlobal.getAppConstants().statusSolved();
	                  break;
	               case 3:
	                  name = AppGlobal.getAppConstants().statusClosed();
	               }
	            }

	            // The "status" property matches the status combo's display field, so the entry
	            // shows the resolved name.
	            SimpleComboStore store = new SimpleComboStore(name, status, "status");
	            TicketSearchPanel.getStatusCombo(this.panel).getStore().add(store);
	         }
	      }

	   }
	}

	/**
	 * Created by showAddTicketViewDialog with a null view and the current conditions set
	 * afterwards.
	 */
	static class TicketViewDialogPanel extends AddTicketViewPanel {
	   final TicketSearchPanel panel;

	   TicketViewDialogPanel(TicketSearchPanel searchPanel, TicketView view) {
	      super(view);
	      this.panel = searchPanel;
	   }

	   /**
	    * Runs after the panel submits: it refreshes the main ticket views menu, then hides, rather
	    * than disposes, the dialog this panel last opened.
	    */
	   protected void submitCallback(TicketView view) {
	      HelpDesk.getMainPanel().refreshTicketViewsMenu();
	      TicketSearchPanel.getConfirmDialog(this.panel).setVisible(false);
	   }
	}
}
