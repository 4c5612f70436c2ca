/*
 * Builds a form for changing several tickets at once: ticket type, status, priority, category with
 * sub-category, an optional due date, and whether to apply the edit to all tickets. A field left
 * empty means that property is left as it is. Status choices and sub-categories come from the
 * ticket service, and the sub-category list is loaded page by page for whichever category is
 * picked at that moment. doSubmit gathers the chosen values into one condition of rule actions
 * through buildCondition and sends it with the ticket IDs. After a successful reply it calls
 * editTicketsCallback, which a subclass can override.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.data.DataReader;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.PrefTechnician;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketsEditCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelTicketType;

import java.util.ArrayList;
import java.util.Date;

public class TicketsEditPanel extends FormPanel {
    
    /**
     * Type and category combos come from ConditionComboBoxFactory; buildCondition casts their bean
     * values to ModelTicketType and ModelCategory.
     */
    private BeanModelComboBox<BeanModelTag> _comboType;
    private SimpleComboBox2<TicketStatus> _comboStatus;
    private SimpleComboBox2<Short> _comboPriority;
    private BeanModelComboBox<BeanModelTag> _comboCategory;
    private BeanModelComboBox<ModelCategory> _comboSubCategory;
    /**
     * Stays null when the user may not change due times, so every use must check for null first.
     */
    private DateField _dueDateField;
    /**
     * Its value is sent as the condition's all-tickets flag; when it is checked, doSubmit also
     * accepts an empty ID array.
     */
    private CheckBox _applyToAll = new CheckBox();
    
    public TicketsEditPanel() {
        setHeaderVisible(false);
        setLabelWidth(180);
        setFieldWidth(360);
        
        _comboType = ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.REQUEST_TYPE);
        _comboType.setFieldLabel(AppGlobal.getAppConstants().labelType());
        _comboType.setEmptyText(AppGlobal.getAppConstants().leaveItAsItIs());
        add(_comboType);
        
        _comboStatus = new SimpleComboBox2<TicketStatus>();
        _comboStatus.setFieldLabel(AppGlobal.getAppConstants().labelStatus());
        _comboStatus.setEmptyText(AppGlobal.getAppConstants().leaveItAsItIs());
        _comboStatus.setDisplayField("status");
        // The store starts empty and is filled by the asynchronous status request below, so the
        // list can be empty until the reply arrives.
        ListStore store = new ListStore();
        _comboStatus.setStore(store);
        add(_comboStatus);
        
        ServiceProvider.getInstance().getTicketService().getTicketStatuses(new AsyncCallback<ArrayList<TicketStatus>>() {
            public void onFailure(Throwable caught) {
                AppGlobal.handleRequestException(caught);
            }
            public void onSuccess(ArrayList<TicketStatus> statuses) {
                if (statuses != null) {
                    // The four known server names get localized labels, and any other name is
                    // shown as sent; the TicketStatus object itself is stored as the value.
                    for (TicketStatus status : statuses) {
                        String name = status.getName();
                        if ("open".equals(name))
                            name = AppGlobal.getAppConstants().statusOpen();
                        if ("onhold".equals(name))
                            name = AppGlobal.getAppConstants().statusOnhold();
                        if ("solved".equals(name))
                            name = AppGlobal.getAppConstants().statusSolved();
                        if ("closed".equals(name))
                            name = AppGlobal.getAppConstants().statusClosed();
                        getStatusCombo().getStore().add(new SimpleComboStore(name, status, "status"));
                    }
                }
            }
        });
        
        _comboPriority = ConditionComboBoxFactory.createPriorityComboBox((short)-1);
        _comboPriority.setFieldLabel(AppGlobal.getAppConstants().labelPriority());
        _comboPriority.setEmptyText(AppGlobal.getAppConstants().leaveItAsItIs());
        add(_comboPriority);
        
        _comboCategory = ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.CATEGORY);
        _comboCategory.setFieldLabel(AppGlobal.getAppConstants().labelCategory());
        _comboCategory.setEmptyText(AppGlobal.getAppConstants().leaveItAsItIs());
        add(_comboCategory);
        // A subcategory belongs to one category, so changing the category drops the old choice.
        _comboCategory.addListener(Events.Change, new Listener<BaseEvent>() {
            public void handleEvent(BaseEvent be) {
                _comboSubCategory.clear();
            }
        });
        
        _comboSubCategory = new BeanModelComboBox<ModelCategory>();
        _comboSubCategory.setFieldLabel(AppGlobal.getAppConstants().labelSubCategory());
        _comboSubCategory.setDisplayField("category");
        // Querying starts after one typed character and asks for 10 entries a page, which matches
        // the loader limit below.
        _comboSubCategory.setMinChars(1);
        _comboSubCategory.setPageSize(10);
        // With the query cache off, the same typed text queries again, which matters because the
        // result depends on the selected category and not only on the text.
        _comboSubCategory.setUseQueryCache(false);
        // The proxy reads the category combo on every load, so the subcategory list follows
        // whatever category is selected at that moment.
        RpcProxy<PagingLoadResult<ModelCategory>> proxy = new RpcProxy<PagingLoadResult<ModelCategory>>() {
            @Override
            protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<ModelCategory>> callback) {
                BasePagingLoadConfig load = (BasePagingLoadConfig)loadConfig;
                ModelCategory category = (ModelCategory)getCategoryCombo().getBeanValue();
                // The sub-categories of the selected category; with none selected (-1) the list is empty.
                load.set("categoryID", category == null ? -1L : category.getTicketCategory().getID());
                ServiceProvider.getInstance().getTicketService().getSubCategories(load, false, callback);
            }
        };
        _comboSubCategory.setEmptyText(AppGlobal.getAppConstants().leaveItAsItIs());
        BasePagingLoader loader = new BasePagingLoader(proxy, (DataReader) new BeanModelReader());
        loader.setLimit(10);
        ListStore<BeanModel> subCategoryStore = new ListStore<BeanModel>(loader);
        _comboSubCategory.setStore(subCategoryStore);
        // Forced selection keeps typed text that matches no loaded entry from being kept as the
        // value.
        _comboSubCategory.setForceSelection(true);
        _comboSubCategory.setMinListWidth(380);
        _comboCategory.setMinListWidth(380);
        add(_comboSubCategory);
        
        PrefTechnician.PrefPermission techPermission = AppGlobal.getTechPermission();
        // The due date field is added only for root, admins, or technicians whose edit permission
        // allows changing due times; the null checks guard a missing permission object.
        if (AppGlobal.isRoot() || AppGlobal.isAdmin() || (techPermission != null &&
                techPermission.getPermissionEdit() != null &&
                techPermission.getPermissionEdit().canModifyDueTime())) {
            _dueDateField = new DateField();
            _dueDateField.setFieldLabel(AppGlobal.getAppConstants().dueDate());
            _dueDateField.setEmptyText(AppGlobal.getAppConstants().leaveItAsItIs());
            // Dates before the moment the panel was built cannot be picked.
            _dueDateField.setMinValue(new Date());
            add(_dueDateField);
        }
        
        _applyToAll.setFieldLabel(AppGlobal.getAppConstants().applyRuleNow());
        _applyToAll.setBoxLabel("&nbsp;");
        add(_applyToAll);
    }

    /**
     * Returns null when no field was set; the all-tickets checkbox alone does not count as a
     * change. Each non-empty combo adds one action, in the order type, status, priority, category,
     * while the due date is set on the condition itself. Example: choosing only a status and a
     * priority gives a condition with two actions and no due date.
     */
    private TicketsEditCondition buildCondition() {
        boolean isModified = false;
        TicketsEditCondition condition = new TicketsEditCondition();
        condition.setFromUI(true);
        
        if (_comboType.getBeanValue() != null) {
            isModified = true;
            ModelTicketType model = (ModelTicketType)_comboType.getBeanValue();
            TicketRuleAction action = new TicketRuleAction();
            action.setAction(TicketRuleAction.Action.SET_TICKET_TYPE);
            action.setValue(model.getTicketType());
            condition.addAction(action);
        }
        
        if (_comboStatus.getSimpleValue() != null) {
            isModified = true;
            TicketRuleAction action = new TicketRuleAction();
            action.setAction(TicketRuleAction.Action.SET_STATUS);
            action.setValue(_comboStatus.getSimpleValue());
            condition.addAction(action);
        }
        
        if (_comboPriority.getSimpleValue() != null) {
            isModified = true;
            TicketRuleAction action = new TicketRuleAction();
            action.setAction(TicketRuleAction.Action.SET_PRIORITY);
            action.setValue(_comboPriority.getSimpleValue());
            condition.addAction(action);
        }
        
        // A sub-category is sent only inside the category action, so one chosen without a category
        // is ignored.
        if (_comboCategory.getBeanValue() != null) {
            isModified = true;
            ModelCategory module = (ModelCategory)_comboCategory.getBeanValue();
            TicketRuleAction action = new TicketRuleAction();
            action.setAction(TicketRuleAction.Action.SET_CATEGORY);
            TicketCategorySet ticketCate = new TicketCategorySet();
            ticketCate.setTicketCategory((TicketCategory)module.getTicketCategory());
            if (_comboSubCategory.getBeanValue() != null) {
                ModelCategory subModule = _comboSubCategory.getBeanValue();
                isModified = true;
                // The sub-category's ModelCategory wraps its entity in getTicketCategory, which is
                // cast here to TicketSubCategory.
                ticketCate.setTicketSubCategory((TicketSubCategory)subModule.getTicketCategory());
            }
            action.setValue(ticketCate);
            condition.addAction(action);
        }

        if (_dueDateField != null && _dueDateField.getValue() != null) {
            isModified = true;
            condition.setDueDate(_dueDateField.getValue());
        }
        
        condition.setAllTickets(_applyToAll.getValue());
            
        if (!isModified)
            return null;
        return condition;
    }
    
    /**
     * Does nothing here and runs only after the service answers "succeed"; a subclass can override
     * it to react to a finished edit.
     */
    protected void editTicketsCallback() {
    }
    
    public void doSubmit(long[] ticketIds) {
        final TicketsEditCondition condition = buildCondition();
        // The same alert appears whether no field was set or no ticket was given without
        // apply-to-all; ticketIds.length is read only when apply-to-all is off.
        if (condition == null || (!condition.isAllTickets() && ticketIds.length == 0)) {
            AppGlobal.alert("No ticket selected");
            return;
        }
        ServiceProvider.getInstance().getTicketService().editTickets(ticketIds, condition,
                new AsyncCallback<String>() {
                    public void onFailure(Throwable caught) {
                        AppGlobal.handleRequestException(caught);
                    }
                    public void onSuccess(String result) {
                        // Any reply other than the exact string "succeed", including null, is
                        // reported as a failed change.
                        if ("succeed".equals(result)) {
                            editTicketsCallback();
                        } else {
                            AppGlobal.alert(AppGlobal.getAppConstants().modifyFailed());
                        }
                    }
        });
    }
    
    /**
     * Raw-typed accessors used from inside the anonymous status callback and the sub-category
     * proxy.
     */
    private SimpleComboBox2 getStatusCombo() {
        return _comboStatus;
    }
    
    private BeanModelComboBox getCategoryCombo() {
        return _comboCategory;
    }
    
}
