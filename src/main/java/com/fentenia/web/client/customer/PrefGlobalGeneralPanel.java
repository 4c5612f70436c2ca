/*
 * Lets a user edit customer-level ticket preferences: a default priority, four priority aliases,
 * whether a reply sends email, the hour count after which solved tickets auto-close, the time
 * zone, and an upload limit shown with an (M) suffix. The constructor builds one field set per
 * group and then calls initData, which fills the controls from the preference object and customer
 * held by AppGlobal. When applySettings is called, saveSettings checks the default priority, the
 * alias count and the hour count, sends the alias string to the server, writes the other values
 * into the in-memory preferences and calls the inherited applyGlobalSettings. The time zone goes
 * to the server through a separate request.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.PrefPanel;
import com.fentenia.web.client.comm.TimeZoneCombo;

public class PrefGlobalGeneralPanel extends PrefPanel {
	/**
	 * The four alias fields are read and written in the fixed order low, normal, high, urgent,
	 * matching the comma-separated string held on the customer.
	 */
	private TextField<String> priorityAliasLow;
	private TextField<String> priorityAliasNormal;
	private TextField<String> priorityAliasHigh;
	private TextField<String> priorityAliasUrgent;
	
	/**
	 * Offers the Short values 0 to 3; getDefaultPriority turns an empty selection into -1.
	 */
	protected SimpleComboBox2<Short> defaultPriorityCombo;
	protected CheckBox _chkReplySendEmail;
	/**
	 * Hour count for auto-closing solved tickets, going by the label after it; must be at least 12
	 * to save.
	 */
	protected NumberField _timeSkipField;
	protected TimeZoneCombo _timeZoneCombo;
	/**
	 * Upload limit; only written to the preferences when filled in.
	 */
	protected NumberField _uploadLimitField;
	
	public PrefGlobalGeneralPanel() {
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setScrollMode(Scroll.AUTO);
		
		
		FieldSet ticketSet = new FieldSet();
		ticketSet.setHeadingHtml(AppGlobal.getAppConstants().txtTickets());
		ticketSet.setStyleAttribute("margin", "20px");
		
		FormLayout formLayout = new FormLayout(LabelAlign.LEFT);
		formLayout.setDefaultWidth(250);
		ticketSet.setLayout(formLayout);
		
		
		defaultPriorityCombo = new SimpleComboBox2<Short>();
		defaultPriorityCombo.setFieldLabel(AppGlobal.getAppConstants().labelDefaultPriority());
		String displayField = "priority";
		defaultPriorityCombo.setDisplayField(displayField);
		defaultPriorityCombo.setForceSelection(true);
		ListStore<SimpleComboStore<Short>> cStore = new ListStore<SimpleComboStore<Short>>();
		// Values 0 to 3 are listed in ascending order and labelled by AppGlobal.getPriorityLabel;
		// initData picks one of them by value.
		cStore.add(new SimpleComboStore(AppGlobal.getPriorityLabel((short) 0), (short) 0, displayField));
		cStore.add(new SimpleComboStore(AppGlobal.getPriorityLabel((short) 1), (short) 1, displayField));
		cStore.add(new SimpleComboStore(AppGlobal.getPriorityLabel((short) 2), (short) 2, displayField));
		cStore.add(new SimpleComboStore(AppGlobal.getPriorityLabel((short) 3), (short) 3, displayField));
		
		defaultPriorityCombo.setStore(cStore);
		defaultPriorityCombo.setEditable(false);
		
		ticketSet.add(defaultPriorityCombo);
		
		add(ticketSet);
		
		priorityAliasLow = new TextField<String>();
		priorityAliasLow.setWidth(80);
		priorityAliasNormal = new TextField<String>();
		priorityAliasNormal.setWidth(80);
		priorityAliasHigh = new TextField<String>();
		priorityAliasHigh.setWidth(80);
		priorityAliasUrgent = new TextField<String>();
		priorityAliasUrgent.setWidth(80);
		
		LayoutContainer aliasContainer = new LayoutContainer();
		// Four columns make the labels fill the first row and the alias fields the second, each
		// cell a quarter of the width.
		TableLayout layout = new TableLayout(4);
		layout.setCellSpacing(2);
		aliasContainer.setLayout(layout);
		
		TableData td = new TableData(HorizontalAlignment.LEFT, 
    			VerticalAlignment.MIDDLE);
    	td.setWidth("25%");
    	aliasContainer.add(new Html(AppGlobal.getAppConstants().priorityLow()), td);
    	
    	td = new TableData(HorizontalAlignment.LEFT, 
    			VerticalAlignment.MIDDLE);
    	td.setWidth("25%");
    	aliasContainer.add(new Html(AppGlobal.getAppConstants().priorityNormal()), td);
    	
    	td = new TableData(HorizontalAlignment.LEFT, 
    			VerticalAlignment.MIDDLE);
    	td.setWidth("25%");
    	aliasContainer.add(new Html(AppGlobal.getAppConstants().priorityHigh()), td);
    	
    	td = new TableData(HorizontalAlignment.LEFT, 
    			VerticalAlignment.MIDDLE);
    	td.setWidth("25%");
    	aliasContainer.add(new Html(AppGlobal.getAppConstants().priorityUrgent()), td);
    	
    	
    	td = new TableData(HorizontalAlignment.LEFT, 
    			VerticalAlignment.MIDDLE);
    	td.setWidth("25%");
    	aliasContainer.add(priorityAliasLow, td);
    	
    	td = new TableData(HorizontalAlignment.LEFT, 
    			VerticalAlignment.MIDDLE);
    	td.setWidth("25%");
    	aliasContainer.add(priorityAliasNormal, td);
    	
    	td = new TableData(HorizontalAlignment.LEFT, 
    			VerticalAlignment.MIDDLE);
    	td.setWidth("25%");
    	aliasContainer.add(priorityAliasHigh, td);
    	
    	td = new TableData(HorizontalAlignment.LEFT, 
    			VerticalAlignment.MIDDLE);
    	td.setWidth("25%");
    	aliasContainer.add(priorityAliasUrgent, td);
		
		// Wrapping the table in an AdapterField lets the FormLayout give it a field label like the
		// combo above.
		AdapterField field = new AdapterField(aliasContainer);
		field.setFieldLabel(AppGlobal.getAppConstants().priorityAlias());
		ticketSet.add(field);
		
		FieldSet replySet = new FieldSet();
		replySet.setStyleAttribute("margin", "20px");
		replySet.setHeadingHtml(AppGlobal.getAppConstants().replyTicket());
		_chkReplySendEmail = new CheckBox();
		_chkReplySendEmail.setBoxLabel(AppGlobal.getAppConstants().sendEmailWhenReplyTicket());
		replySet.add(_chkReplySendEmail);
		
		add(replySet);
		
		FieldSet autoCloseSet = new FieldSet();
		autoCloseSet.setStyleAttribute("margin", "20px");
		autoCloseSet.setHeadingHtml(AppGlobal.getAppConstants().autoCloseTicket());
		
		HorizontalPanel hGroup = new HorizontalPanel();
		_timeSkipField = new NumberField();
		_timeSkipField.setWidth(45);
		_timeSkipField.setValidateOnBlur(true);
		// The minimum of 12 only drives field validation; saveSettings checks the same bound
		// itself before saving.
		_timeSkipField.setMinValue(12);
		_timeSkipField.setStyleAttribute("text-align", "center");
		
		TableData baseData = new TableData();
		baseData.setHorizontalAlign(HorizontalAlignment.RIGHT);
		baseData.setVerticalAlign(VerticalAlignment.MIDDLE);
		hGroup.add(new Html(AppGlobal.getAppConstants().autoCloseTicket()), baseData);
		
		baseData = new TableData();
		baseData.setWidth("50px");
		baseData.setHorizontalAlign(HorizontalAlignment.CENTER);
		baseData.setVerticalAlign(VerticalAlignment.MIDDLE);
		hGroup.add(_timeSkipField, baseData);
		
		baseData = new TableData();
		baseData.setHorizontalAlign(HorizontalAlignment.LEFT);
		baseData.setVerticalAlign(VerticalAlignment.MIDDLE);
		hGroup.add(new Html(AppGlobal.getAppConstants().hoursAfterTicketSolved()), baseData);
		
		autoCloseSet.add(hGroup);
		
		add(autoCloseSet);
		
		FieldSet timeZoneSet = new FieldSet();
		timeZoneSet.setHeadingHtml(AppGlobal.getAppConstants().labelTimeZone());
		timeZoneSet.setStyleAttribute("margin", "20px");
		
		formLayout = new FormLayout(LabelAlign.TOP);
		formLayout.setDefaultWidth(500);
		timeZoneSet.setLayout(formLayout);
		
		_timeZoneCombo = new TimeZoneCombo();
		_timeZoneCombo.setHideLabel(true);
		timeZoneSet.add(_timeZoneCombo);
		
		add(timeZoneSet);
		
		FieldSet uploadSet = new FieldSet();
		uploadSet.setHeadingHtml(AppGlobal.getAppConstants().labelUploadLimit());
		uploadSet.setStyleAttribute("margin", "20px");
		
		hGroup = new HorizontalPanel();
		_uploadLimitField = new NumberField();
		_uploadLimitField.setHideLabel(true);
		hGroup.add(_uploadLimitField, new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE));
		hGroup.add(new Html("(M)"), new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE));
		
		uploadSet.add(hGroup);
		
		add(uploadSet);
		
		// initData runs last because it writes into every field created above.
		initData();
	}
	
	protected void initData() {
		short defaultPriority = AppGlobal.getPrefCustomer().getPrefGeneral().getDefaultPriority();
		// Selects the combo item whose value equals the stored default; if none matches, for
		// example a stored 7, the combo stays empty, getDefaultPriority returns -1 and
		// saveSettings later returns without saving anything.
		int count = defaultPriorityCombo.getStore().getCount();
		for (int i = 0; i < count; i++) {
			SimpleComboStore comboItem = (SimpleComboStore) defaultPriorityCombo.getStore().getAt(i);
			// The Short from the item is unboxed, so this compares numbers rather than object
			// identity.
			if (defaultPriority == (Short)comboItem.getValue()) {
				defaultPriorityCombo.setValue(comboItem);
				break;
			}
		}
		_chkReplySendEmail.setValue(AppGlobal.getPrefCustomer().getPrefGeneral().sendEmailWhenReplyTicket());
		_timeSkipField.setValue(AppGlobal.getPrefCustomer().getPrefGeneral().getTimeSkipCloseSolvedTickets());
		_uploadLimitField.setValue(AppGlobal.getPrefCustomer().getPrefGeneral().getUploadMaxLimit());
		_timeZoneCombo.setSimpleValue(AppGlobal.getCustomer().getTimeZoneData());
		
		if (AppGlobal.getCustomer().getPriorityAlias() != null) {
			String v = AppGlobal.getCustomer().getPriorityAlias();
			String[] aliases = v.split(",");
			// Only an alias string of exactly four parts is shown; "a,b,c" splits into three and
			// leaves all four fields empty. String.split also drops trailing empty parts, so
			// "a,b,c," gives three as well.
			if (aliases.length == 4) {
				priorityAliasLow.setValue(aliases[0]);
				priorityAliasNormal.setValue(aliases[1]);
				priorityAliasHigh.setValue(aliases[2]);
				priorityAliasUrgent.setValue(aliases[3]);
			}
		}
		
	}
	
	@Override
	public void applySettings() {
		saveSettings();
	}
	
	private void saveSettings() {
		// -1 means no default priority is selected; the save is abandoned with no message.
		short defaultPriority = getDefaultPriority();
		if (defaultPriority == -1) {
			return;
		}
		
		String priorityAlias = buildPriorityAlias();
		boolean hasError = false;
		// An empty alias string, from all four fields blank, skips the count check and is sent as
		// it is.
		if (priorityAlias.length() > 0) {
			String[] vs = priorityAlias.toString().split(",");
			// Blank fields are dropped by buildPriorityAlias, so this fails whenever fewer than
			// four are filled or a field itself holds a comma; a, b, blank, d gives "a,b,d", three
			// parts, and the alias becomes null.
			if (vs.length != 4) {
				hasError = true;
				priorityAlias = null;
			}
		}
		
		if (hasError) {
			// Declining returns before anything is sent or stored; accepting carries on with a
			// null alias.
			if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmPriorityAlias())) return;
		}
		
		// Checked after the alias confirmation, so the user may confirm and still be stopped here;
		// nothing is saved until both checks pass.
		if (_timeSkipField.getValue() == null || _timeSkipField.getValue().intValue() < 12) {
			AppGlobal.alert(AppGlobal.getAppConstants().invalidTimeSkipCloseTicket());
			return;
		}
		
		// The alias request is asynchronous; the preference setters below run without waiting for
		// its result.
		savePriorityAlias(priorityAlias);
		AppGlobal.getPrefCustomer().getPrefGeneral().setDefaultPriority(defaultPriority);
		AppGlobal.getPrefCustomer().getPrefGeneral().setSendEmailWhenReplyTicket(_chkReplySendEmail.getValue());
		AppGlobal.getPrefCustomer().getPrefGeneral().setTimeSkipCloseSolvedTickets(_timeSkipField.getValue().intValue());
		// A blank upload limit leaves the stored limit unchanged rather than clearing it.
		if (_uploadLimitField.getValue() != null) AppGlobal.getPrefCustomer().getPrefGeneral().setUploadMaxLimit(_uploadLimitField.getValue().intValue());
		
		// Called only after every setter above has run.
		applyGlobalSettings(0);
		
		// The time zone goes through its own request and is skipped when none is selected; its
		// success message comes from its own callback.
		if (_timeZoneCombo.getSimpleValue() != null) {
			ServiceProvider.getInstance().getMainService().updateTimezone(_timeZoneCombo.getSimpleValue(), new AsyncCallback<String>() {

				@Override
				public void onFailure(Throwable caught) {
					AppGlobal.handleRequestException(caught);
				}

				@Override
				public void onSuccess(String result) { 
					AppGlobal.info(AppGlobal.getAppConstants().dataSaveSucceed());
				}
			});
		}
	}
	
	private void savePriorityAlias(final String priorityAlias) {
		// The alias, possibly null or empty, is sent to the server; the customer copy in AppGlobal
		// changes only in onSuccess, so a failed request leaves the previous alias for the next
		// initData.
		ServiceProvider.getInstance().getMainService().updatePriorityAlias(priorityAlias, new AsyncCallback<String>() {

			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			@Override
			public void onSuccess(String result) {
				AppGlobal.getCustomer().setPriorityAlias(priorityAlias);
			}
		});
	}
	
	/**
	 * Joins the trimmed non-blank fields with commas in low, normal, high, urgent order, with a
	 * comma only between present values; " a ", null, "c", "" gives "a,c".
	 */
	private String buildPriorityAlias() {
		String low = priorityAliasLow.getValue();
		String normal = priorityAliasNormal.getValue();
		String high = priorityAliasHigh.getValue();
		String urgent = priorityAliasUrgent.getValue();
		StringBuilder sb = new StringBuilder();
		if (low != null && low.trim().length() > 0) {
			sb.append(low.trim());
		}
		if (normal != null && normal.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(normal.trim());
		}
		if (high != null && high.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(high.trim());
		}
		if (urgent != null && urgent.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(urgent.trim());
		}
		
		return sb.toString();
	}
	
	@Override
	protected void applyCallback() {
		AppGlobal.info(AppGlobal.getAppConstants().dataSaveSucceed());
	}
	
	protected short getDefaultPriority() {
		// Returns -1 when nothing is selected, outside the 0 to 3 the combo offers; otherwise the
		// item's Short value, unboxed.
		SimpleComboStore value = defaultPriorityCombo.getValue();
		if (value == null) return -1;
		
		return (Short)value.getValue();
	}
}
