/*
 * Builds a form from the shared personal preference object and writes the user's choices back into
 * that same object. The constructor reads the auto-start flag, the start-up tab and the ticket
 * columns into a checkbox, a combo and a checkbox group. applySettings reads those controls back,
 * changes the preference object in place, and then hands it to applyPersonalSettings. It checks
 * the columns first, so an empty choice returns before any preference is touched.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.CheckBoxGroup;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.PrefPersonal;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.PrefPanel;

import java.util.List;

/**
 * The personal settings of an agent or administrator: whether the time-spent clock starts when a
 * ticket is opened, the tab shown at start (the keys the main tabs read) and the columns of the
 * ticket list. Apply writes the personal preferences.
 */
public class PersonalSettingsPanel extends PrefPanel {
	private static final String DISPLAY_FIELD = "tab";
	/**
	 * Parallel to the labels array in the constructor: entry i of each describes the same
	 * checkbox, so both arrays must keep the same length and order (eleven entries each).
	 */
	private static final String[] COLUMNS = { "c_subject", "c_category", "c_assign_to", "c_status", "c_priority",
			"c_due_date", "c_creator", "c_create_date", "c_last_modified_date", "c_last_modified_by",
			"c_last_comment_by" };

	private CheckBox _autoStartField = new CheckBox();
	/**
	 * Its values are the keys that MainTabs.selectStartUpTab compares, such as "t_ticket"; the
	 * home tab has no entry here.
	 */
	private SimpleComboBox2<String> _tabCombo = new SimpleComboBox2<String>();
	private CheckBoxGroup _columnGroup = new CheckBoxGroup();

	public PersonalSettingsPanel() {
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setScrollMode(Style.Scroll.AUTO);
		// The personal preferences must be loaded before construction, since they are dereferenced
		// below without a null check.
		PrefPersonal pref = AppGlobal.getPrefPersonal();

		FieldSet general = createFieldSet(AppGlobal.getAppConstants().txtGeneral(), 250);
		_autoStartField.setFieldLabel(AppGlobal.getAppConstants().autoStart());
		_autoStartField.setValue(pref.getPrefGeneral().getTimeSpentAutoStart());
		general.add(_autoStartField);
		add(general);

		FieldSet tab = createFieldSet(AppGlobal.getAppConstants().labelStartupTab(), 250);
		_tabCombo.setFieldLabel(AppGlobal.getAppConstants().labelStartupTab());
		_tabCombo.setDisplayField(DISPLAY_FIELD);
		// Only store entries can be chosen, so any value read back in applySettings is one of the
		// six keys below.
		_tabCombo.setForceSelection(true);
		ListStore<SimpleComboStore<String>> store = new ListStore<SimpleComboStore<String>>();
		store.add(new SimpleComboStore<String>(AppGlobal.getAppConstants().tabDashboard(), "t_dashboard", DISPLAY_FIELD));
		store.add(new SimpleComboStore<String>(AppGlobal.getAppConstants().tabTickets(), "t_ticket", DISPLAY_FIELD));
		store.add(new SimpleComboStore<String>(AppGlobal.getAppConstants().tabReport(), "t_report", DISPLAY_FIELD));
		store.add(new SimpleComboStore<String>(AppGlobal.getAppConstants().tabFAQs(), "t_faq", DISPLAY_FIELD));
		store.add(new SimpleComboStore<String>(AppGlobal.getAppConstants().tabUsers(), "t_user", DISPLAY_FIELD));
		store.add(new SimpleComboStore<String>(AppGlobal.getAppConstants().tabAdmin(), "t_pref", DISPLAY_FIELD));
		_tabCombo.setStore(store);
		// With no saved start tab the combo stays empty, and getSimpleValue later returns null.
		if (pref.getPrefAppearance().getStartupTab() != null) {
			_tabCombo.setSimpleValue(pref.getPrefAppearance().getStartupTab().getStartUpTab());
		}
		tab.add(_tabCombo);
		add(tab);

		// A width of 0 makes createFieldSet skip setDefaultWidth, so the checkbox column keeps its
		// natural width.
		FieldSet columns = createFieldSet(AppGlobal.getAppConstants().labelTicketDisplayColumns(), 0);
		_columnGroup.setFieldLabel(AppGlobal.getAppConstants().labelTicketDisplayColumns());
		_columnGroup.setOrientation(Style.Orientation.VERTICAL);
		String[] labels = { AppGlobal.getAppConstants().labelSubject(), AppGlobal.getAppConstants().labelCategory(),
				AppGlobal.getAppConstants().labelAssignTo(), AppGlobal.getAppConstants().labelStatus(),
				AppGlobal.getAppConstants().labelPriority(), AppGlobal.getAppConstants().tokenDueDate(),
				AppGlobal.getAppConstants().labelCreator(), AppGlobal.getAppConstants().labelCreateDate(),
				AppGlobal.getAppConstants().labelLastModifiedDate(), AppGlobal.getAppConstants().labelLastModifiedBy(),
				AppGlobal.getAppConstants().labelLastCommentBy() };
		PrefPersonal.PrefTicketColumns shown = pref.getPrefAppearance().getTicketColumns();
		// A new empty instance is used so that contains can be called below without a null check.
		if (shown == null) {
			shown = new PrefPersonal.PrefTicketColumns();
		}
		for (int i = 0; i < COLUMNS.length; i++) {
			CheckBox box = new CheckBox();
			box.setBoxLabel(labels[i]);
			// The column key is stored on the box itself; applySettings reads it back with
			// getValueAttribute.
			box.setValueAttribute(COLUMNS[i]);
			box.setValue(shown.contains(COLUMNS[i]));
			_columnGroup.add(box);
		}
		columns.add(_columnGroup);
		add(columns);

		setActionButtons();
	}

	private static FieldSet createFieldSet(String heading, int fieldWidth) {
		FieldSet set = new FieldSet();
		set.setHeadingHtml(heading);
		set.setStyleAttribute("margin", "10px");
		FormLayout layout = new FormLayout(FormPanel.LabelAlign.LEFT);
		// The label width comes from the labelWidth field, not from a parameter, so every field
		// set shares it.
		layout.setLabelWidth(labelWidth);
		if (fieldWidth > 0) {
			layout.setDefaultWidth(fieldWidth);
		}
		set.setLayout(layout);
		return set;
	}

	/**
	 * Nothing is saved without at least one ticket column. The start tab is kept as it was when
	 * none is chosen.
	 */
	@Override
	public void applySettings() {
		// Only checked boxes are returned, in the order they were added. For example, if Subject
		// and Status are checked, columns becomes {"c_subject", "c_status"}.
		List<CheckBox> checked = _columnGroup.getValues();
		// Returning here, before any write, leaves the preference object unchanged.
		if (checked == null || checked.size() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().columnRequired());
			return;
		}
		String[] columns = new String[checked.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = checked.get(i).getValueAttribute();
		}
		PrefPersonal pref = AppGlobal.getPrefPersonal();
		PrefPersonal.PrefAppearance appearance = pref.getPrefAppearance();
		// Missing nested preference objects are created first, so the setters that follow never
		// run on null.
		if (appearance.getTicketColumns() == null) {
			appearance.setTicketColumns(new PrefPersonal.PrefTicketColumns());
		}
		appearance.getTicketColumns().setColumns(columns);
		String tab = _tabCombo.getSimpleValue();
		if (tab != null) {
			if (appearance.getStartupTab() == null) {
				appearance.setStartupTab(new PrefPersonal.PrefStartUpTab());
			}
			appearance.getStartupTab().setStartUpTab(tab);
		}
		// Boolean.TRUE.equals turns a null checkbox value into false instead of throwing on
		// unboxing.
		pref.getPrefGeneral().setTimeSpentAutoStart(Boolean.TRUE.equals(_autoStartField.getValue()));
		// A type other than 0 (general), 1 (appearance) and 2 (dashboard) writes all three parts;
		// the dashboard part is the user's own, unchanged.
		applyPersonalSettings(-1);
	}
}
