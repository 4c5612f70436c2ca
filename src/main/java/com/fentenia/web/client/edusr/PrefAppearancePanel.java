/*
 * Edits appearance preferences: a combo box picks the start-up tab and a checkbox group picks
 * which ticket columns are shown. The constructor fills both from the personal preferences and
 * creates empty start-up and column entries there when they are missing, so that applySettings can
 * write into them. applySettings collects the checked columns and the selected tab, stores them in
 * those same preference objects, and then calls applyPersonalSettings.
 */
package com.fentenia.web.client.edusr;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.CheckBoxGroup;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.PrefEndUser;
import com.fentenia.data.PrefPersonal;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.PrefPanel;
import com.fentenia.web.client.comm.SimpleCheckBox;

import java.util.List;

public class PrefAppearancePanel extends PrefPanel
{
	/**
	 * Each combo entry carries its display label under the "tab" field and a preference key as its
	 * value.
	 */
	private SimpleComboBox2<String> tabCombo;
	CheckBoxGroup ticketColumnGroup;
	private static final String displayField = "tab";
	
	public PrefAppearancePanel()
	{
		setHeaderVisible(false);
		setBorders(false);	
		setBodyBorder(false);
		setScrollMode(Style.Scroll.AUTO);
		
		//Initialize startup tab fieldSet
		FieldSet tabFieldSet = new FieldSet();
		tabFieldSet.setStyleAttribute("margin", "10px");
		tabFieldSet.setHeadingHtml(AppGlobal.getAppConstants().labelStartupTab());
		
		FormLayout tabFrmLayout = new FormLayout(FormPanel.LabelAlign.LEFT);
		tabFrmLayout.setLabelWidth(120);
		tabFrmLayout.setDefaultWidth(250);
		tabFieldSet.setLayout(tabFrmLayout);
	
		tabCombo = new SimpleComboBox2<String>();
		tabCombo.setFieldLabel(AppGlobal.getAppConstants().labelStartupTab());
		tabCombo.setDisplayField(displayField);
		tabCombo.setForceSelection(true);
		tabCombo.setStore(getTabStore());
		// Creates and stores a fresh start-up entry when none exists, so applySettings can later
		// set its value without a null check.
		PrefPersonal.PrefStartUpTab startUpTab = AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab();
		if (startUpTab == null) {
			startUpTab = new PrefEndUser.PrefEndUserStartUpTab();
			AppGlobal.getPrefPersonal().getPrefAppearance().setStartupTab(startUpTab);
		}
		
		if (AppGlobal.getPrefPersonal() != null && AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab() != null) {
			tabCombo.setSimpleValue(AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab().getStartUpTab());	
		} else {
			tabCombo.setValue(tabCombo.getStore().getAt(0));
		}
		
		tabFieldSet.add((Widget) tabCombo);
		add(tabFieldSet);
		
		//Initialize Ticket Columns fieldSet
		FieldSet columnsChkFieldSet = new FieldSet();
		columnsChkFieldSet.setHeadingHtml(AppGlobal.getAppConstants().labelTicketDisplayColumns());
		columnsChkFieldSet.setStyleAttribute("margin", "10px");
		
		FormLayout frmLayout = new FormLayout(FormPanel.LabelAlign.LEFT);
		frmLayout.setLabelWidth(180);
		columnsChkFieldSet.setLayout(frmLayout);
		
		ticketColumnGroup = new CheckBoxGroup();
		ticketColumnGroup.setFieldLabel(AppGlobal.getAppConstants().labelTicketDisplayColumns());
		ticketColumnGroup.setOrientation(Style.Orientation.VERTICAL);
		
		// Same pattern as the start-up tab: a missing column set is replaced by a new one stored
		// in the preferences, which applySettings later fills through setColumns.
		PrefPersonal.PrefTicketColumns ticketCols =AppGlobal.getPrefPersonal().getPrefAppearance().getTicketColumns();
		if(ticketCols==null)
		{
			ticketCols=new PrefPersonal.PrefTicketColumns();
			AppGlobal.getPrefPersonal().getPrefAppearance().setTicketColumns(ticketCols);
		}

		// Each checkbox carries its column key as its simple value, which getTicketColumns reads
		// back; a box starts checked when the stored column set contains its key.
		SimpleCheckBox chkBox = new SimpleCheckBox("c_subject");
		chkBox.setBoxLabel(AppGlobal.getAppConstants().labelSubject());
		ticketColumnGroup.add(chkBox);
		chkBox.setValue(ticketCols.contains("c_subject"));
		
		chkBox = new SimpleCheckBox("c_category");
		chkBox.setBoxLabel(AppGlobal.getAppConstants().labelCategory());
		ticketColumnGroup.add(chkBox);
		chkBox.setValue(ticketCols.contains("c_category"));
		
		chkBox = new SimpleCheckBox("c_assign_to");
		chkBox.setBoxLabel(AppGlobal.getAppConstants().labelAssignTo());
		ticketColumnGroup.add(chkBox);
		chkBox.setValue(ticketCols.contains("c_assign_to"));
		
		chkBox = new SimpleCheckBox("c_status");
		chkBox.setBoxLabel(AppGlobal.getAppConstants().labelStatus());
		ticketColumnGroup.add(chkBox);
		chkBox.setValue(ticketCols.contains("c_status"));
		
		chkBox = new SimpleCheckBox("c_priority");
		chkBox.setBoxLabel(AppGlobal.getAppConstants().labelPriority());
		ticketColumnGroup.add(chkBox);
		chkBox.setValue(ticketCols.contains("c_priority"));
		
		chkBox = new SimpleCheckBox("c_creator");
		chkBox.setBoxLabel(AppGlobal.getAppConstants().labelCreator());
		ticketColumnGroup.add(chkBox);
		chkBox.setValue(ticketCols.contains("c_creator"));
		
		chkBox = new SimpleCheckBox("c_create_date");
		chkBox.setBoxLabel(AppGlobal.getAppConstants().labelCreateDate());
		ticketColumnGroup.add(chkBox);
		chkBox.setValue(ticketCols.contains("c_create_date"));
		
		columnsChkFieldSet.add(ticketColumnGroup);
		add(columnsChkFieldSet);
		
		super.setActionButtons();
	}
	
	/**
	 * Offers three start-up tabs in this order: my tickets, FAQs and profile. Their keys
	 * "t_history", "t_faq" and "t_profile" are the values MainTabs.selectStartUpTab matches; home
	 * and search are not offered.
	 */
	protected ListStore<SimpleComboStore<String>> getTabStore(){
		ListStore<SimpleComboStore<String>> store = new ListStore<SimpleComboStore<String>>();
		SimpleComboStore<String> tabHistory = new SimpleComboStore<String>(AppGlobal.getAppConstants().tabMyTickets(), "t_history", displayField);
		store.add(tabHistory);
		
		SimpleComboStore<String> tabFaq = new SimpleComboStore<String>(AppGlobal.getAppConstants().tabFAQs(), "t_faq", displayField);
		store.add(tabFaq);
		
		SimpleComboStore<String> tabProfile = new SimpleComboStore<String>(AppGlobal.getAppConstants().txtProfile(), "t_profile", displayField);
		store.add(tabProfile);
		
		return store;
	}

	@Override
	public void applySettings()
	{
		// At least one column must be checked; with none, getTicketColumns alerts and returns
		// null, and nothing is saved, including the tab choice.
		String[] ticketColumns=getTicketColumns();
		if(ticketColumns==null)
			return;
		
		String tab = getStartupTab();
		// A null tab, meaning no combo selection, leaves the stored start-up tab unchanged, while
		// the columns are still saved.
		if ( tab != null )
			AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab().setStartUpTab(tab);
		
		AppGlobal.getPrefPersonal().getPrefAppearance().getTicketColumns().setColumns(ticketColumns);
		// 1 is the appearance screen
		applyPersonalSettings(1);
	}

	@Override
	protected void applyCallback()
	{	
	}
	
	private String[] getTicketColumns() {
		// getValues returns only the checked boxes, so checking subject and status gives
		// {"c_subject","c_status"}, in the order getValues returns them.
		List<CheckBox> chks = ticketColumnGroup.getValues();
		if (chks == null || chks.size() == 0){
			AppGlobal.alert(AppGlobal.getAppConstants().columnRequired());
			return null;
		}
		
		String[] columns = new String[chks.size()];
		int n = chks.size();
		for ( int i = 0; i < n; i++){	
		   columns[i]= String.valueOf(((SimpleCheckBox)chks.get(i)).getSimpleValue());
		}
		return columns;
	}
	
	protected String getStartupTab(){
		// Returns the selected key, such as "t_faq", or null when nothing is selected.
		SimpleComboStore<String> s = tabCombo.getValue();
		if (s == null)
			return null;
		
		return s.getValue();
	}
}
