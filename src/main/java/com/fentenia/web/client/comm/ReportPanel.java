/*
 * Lays out a list of report names on the left and a chart area in the centre, with toolbar actions
 * above. refresh replaces the list from the server and selects a report. Selecting fires
 * showReport, which points the chart image and export link at the servlet for that report's id.
 * New, edit and clone all go through openReport. Its dialog builds either a ReportSetting of data
 * series or a time-report setting from TimeSpendReportPanel, adds a period and saves the result.
 * After a save the saved id is remembered, and refresh selects that report again.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.data.BaseModelData;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.ListView;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.MultiField;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.data.DataSeries;
import com.fentenia.data.Period;
import com.fentenia.data.Period.AbsolutePeriod;
import com.fentenia.data.Period.RelativePeriod;
import com.fentenia.data.ReportSetting;
import com.fentenia.data.ReportSettingBase;
import com.fentenia.data.TimeSpentReportSetting;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.lang.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Reports tab: the user's saved reports (PortletService), and the chosen one's chart as
 * ReportChartServlet draws it, with the link that exports that chart as CSV. A general report
 * counts tickets by its data series (DataItemPanel), a time report charts the time spent
 * (TimeSpendReportPanel); only the administrator's tab (admin) makes time reports. refresh reads
 * the list again.
 */
public class ReportPanel extends ContentPanel
{
	/**
	 * Fixed at construction; decides whether the time-report menu item exists.
	 */
	private final boolean _admin;
	/**
	 * Each entry holds the id, the escaped name and the setting object, which showReport,
	 * openSelected and deleteReport read back.
	 */
	private ListStore<BaseModelData> _store = new ListStore<BaseModelData>();
	private ListView<BaseModelData> _list;
	private ContentPanel _chartPanel;
	private Html _noReport;
	private Image _chart = new Image();
	private Anchor _export;
	/**
	 * Id of the report shown, or 0 when none is shown. It is kept across refresh so that the same
	 * report is selected again.
	 */
	private long _selectedID;

	public ReportPanel(boolean admin)
	{
		_admin = admin;
		final AppConstants c = AppGlobal.getAppConstants();
		setHeaderVisible(false);
		setLayout(new BorderLayout());

		Menu menu = new Menu();
		menu.add(new MenuItem(c.generalReport(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent ce) {
				// Id 0 and no setting mean a new general report.
				openReport(0, null, false, c.newReport());
			}
		}));
		if (_admin) {
			menu.add(new MenuItem(c.timeReport(), new SelectionListener<MenuEvent>() {
				public void componentSelected(MenuEvent ce) {
					openReport(0, null, true, c.newReport());
				}
			}));
		}
		Button newButton = new Button(c.newReport());
		newButton.setMenu(menu);
		ToolBar tb = new ToolBar();
		tb.add(newButton);
		tb.add(new Button(c.editReport(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				openSelected(false, c.editReport());
			}
		}));
		tb.add(new Button(c.cloneReport(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				openSelected(true, c.cloneReport());
			}
		}));
		tb.add(new Button(c.txtDelete(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				// deleteReport ignores a null selection.
				deleteReport(_list.getSelectionModel().getSelectedItem());
			}
		}));
		setTopComponent(tb);

		_list = new ListView<BaseModelData>(_store);
		_list.setDisplayProperty("name");
		_list.getSelectionModel().setSelectionMode(Style.SelectionMode.SINGLE);
		_list.getSelectionModel().addSelectionChangedListener(new SelectionChangedListener<BaseModelData>() {
			public void selectionChanged(SelectionChangedEvent<BaseModelData> se) {
				showReport(se.getSelectedItem());
			}
		});
		ContentPanel listPanel = new ContentPanel(new FitLayout());
		listPanel.setHeadingHtml(c.reportSetting());
		listPanel.add(_list);
		add(listPanel, new BorderLayoutData(LayoutRegion.WEST, 220));

		_chartPanel = new ContentPanel();
		_chartPanel.setScrollMode(Style.Scroll.AUTO);
		_chartPanel.setBodyStyle("padding: 10px");
		_noReport = new Html("<div>" + c.noReportText() + "</div><div>" + c.noReportHintText() + "</div>");
		_export = new Anchor(c.txtExport());
		_chartPanel.add(_noReport);
		_chartPanel.add(_chart);
		_chartPanel.add(_export);
		add(_chartPanel, new BorderLayoutData(LayoutRegion.CENTER));
		// Starts with the hint visible and the chart hidden until refresh selects a report.
		showReport(null);
	}

	public void refresh()
	{
		ServiceProvider.getInstance().getPortletService().getReports(new BaseAsyncCallback<TreeMap<Long, ReportSettingBase>>() {
			public void onSuccess(TreeMap<Long, ReportSettingBase> result) {
				// emptying the list clears the selection, and with it _selectedID
				long selectedID = _selectedID;
				_store.removeAll();
				BaseModelData selected = null;
				// A TreeMap iterates in ascending id order, so the list is ordered by id.
				for (Map.Entry<Long, ReportSettingBase> e : result.entrySet()) {
					BaseModelData m = new BaseModelData();
					m.set("id", e.getKey());
					// Escaped because the list shows the name as markup and showReport puts it
					// into the chart heading as HTML.
					m.set("name", AppGlobal.escapeHtml(e.getValue().getName()));
					m.set("setting", e.getValue());
					_store.add(m);
					// The first report is the fallback, and a later one whose id equals the
					// remembered id replaces it. For ids 3, 5 and 9 with 5 remembered, 5 is
					// selected; with 7 remembered, 3 is selected.
					if (selected == null || e.getKey() == selectedID) {
						selected = m;
					}
				}
				// An empty result leaves nothing to select, so the hint is shown directly.
				if (selected == null) {
					showReport(null);
				} else {
					// Selecting fires the selection listener, which calls showReport and so sets
					// _selectedID again.
					_list.getSelectionModel().select(selected, false);
				}
			}
		});
	}

	/**
	 * The report's chart and export link; without a report, the hint to make one.
	 */
	private void showReport(BaseModelData m)
	{
		_noReport.setVisible(m == null);
		_chart.setVisible(m != null);
		_export.setVisible(m != null);
		if (m == null) {
			_selectedID = 0;
			_chartPanel.setHeadingHtml("&nbsp;");
			return;
		}
		_selectedID = m.<Long>get("id");
		_chartPanel.setHeadingHtml(m.<String>get("name"));
		// Time-report settings use their own chart action on the servlet.
		String action = m.get("setting") instanceof TimeSpentReportSetting ? "chart.time.spend" : "chart";
		// the time keeps the browser from showing a cached chart
		_chart.setUrl("ReportChartServlet.hd?action=" + action + "&reportID=" + _selectedID + "&t=" + System.currentTimeMillis());
		// the export is of the chart the servlet drew last, this one
		_export.setHref("ReportChartServlet.hd?action=export&reportID=" + _selectedID);
	}

	/**
	 * The chosen report's dialog: to change it, or to save a copy of it as a new report.
	 */
	private void openSelected(boolean copy, String heading)
	{
		BaseModelData m = _list.getSelectionModel().getSelectedItem();
		if (m != null) {
			ReportSettingBase setting = m.get("setting");
			// A copy keeps the settings but is saved under id 0, so it is stored as a new report.
			openReport(copy ? 0 : m.<Long>get("id"), setting, setting instanceof TimeSpentReportSetting, heading);
		}
	}

	private void deleteReport(BaseModelData m)
	{
		// Nothing happens without a selection or if the user cancels.
		if (m == null || !AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
			return;
		}
		ServiceProvider.getInstance().getPortletService().deleteReport(m.<Long>get("id"), new BaseAsyncCallback<Boolean>() {
			public void onSuccess(Boolean deleted) {
				// A false answer leaves the list as it is and only shows a warning.
				if (deleted) {
					refresh();
				} else {
					AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
				}
			}
		});
	}

	/**
	 * The dialog of a report: its title and period, and its data series or the rows of a time
	 * report. OK saves it as the report of the id, or as a new one when the id is 0.
	 */
	private void openReport(final long id, ReportSettingBase setting, boolean time, String heading)
	{
		final AppConstants c = AppGlobal.getAppConstants();
		LayoutContainer form = new LayoutContainer(new FormLayout());
		form.setStyleAttribute("padding", "10px");

		final TextField<String> title = new TextField<String>();
		title.setFieldLabel(c.reportTitle());
		title.setAllowBlank(false);
		form.add(title);

		final Radio relative = new Radio();
		relative.setBoxLabel(c.relative());
		Radio absolute = new Radio();
		absolute.setBoxLabel(c.absolute());
		RadioGroup period = new RadioGroup();
		period.setFieldLabel(c.period());
		period.add(relative);
		period.add(absolute);
		form.add(period);
		final SimpleComboBox2<Integer> days = new SimpleComboBox2<Integer>();
		days.setEditable(false);
		days.add(7, c.last7Days());
		days.add(30, c.last30Days());
		days.add(90, c.last90Days());
		final DateField from = new DateField();
		from.setAllowBlank(false);
		final DateField to = new DateField();
		to.setAllowBlank(false);
		// The fields of both period modes sit in one row; the radio group's change listener
		// enables one side and disables the other.
		MultiField<Object> periodFields = new MultiField<Object>("", days, from, to);
		periodFields.setSpacing(5);
		periodFields.setLabelSeparator("");
		form.add(periodFields);
		period.addListener(Events.Change, new Listener<FieldEvent>() {
			public void handleEvent(FieldEvent be) {
				days.setEnabled(relative.getValue());
				from.setEnabled(!relative.getValue());
				to.setEnabled(!relative.getValue());
			}
		});

		final VerticalPanel series = new VerticalPanel();
		// Created only for time reports; its setting is null for a new report.
		final TimeSpendReportPanel timePanel = time ? new TimeSpendReportPanel((TimeSpentReportSetting) setting) : null;
		if (time) {
			form.add(timePanel);
		} else {
			form.add(new Html("<b>" + c.dataSeries() + "</b>"));
			form.add(series);
			// A new general report starts with one empty series row.
			if (setting == null) {
				series.add(new DataItemPanel(null));
			} else {
				for (DataSeries ds : ((ReportSetting) setting).getDataseries()) {
					series.add(new DataItemPanel(ds));
				}
			}
			Anchor addSeries = new Anchor(c.addDataSeries());
			addSeries.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					series.add(new DataItemPanel(null));
					series.layout();
				}
			});
			form.add(addSeries);
		}

		if (setting != null) {
			title.setValue(setting.getName());
		}
		if (setting != null && setting.getPeriod() instanceof AbsolutePeriod) {
			period.setValue(absolute);
			from.setValue(((AbsolutePeriod) setting.getPeriod()).getFrom());
			to.setValue(((AbsolutePeriod) setting.getPeriod()).getTo());
			// The disabled days box still holds 30, so switching to relative mode already has a
			// value.
			days.setSimpleValue(30);
			days.setEnabled(false);
		} else {
			period.setValue(relative);
			// Any setting whose period is not absolute is read as relative; a new report defaults
			// to 30 days.
			days.setSimpleValue(setting == null ? 30 : ((RelativePeriod) setting.getPeriod()).getDays());
			from.setEnabled(false);
			to.setEnabled(false);
		}

		ConfirmDialog dialog = new ConfirmDialog(form, true) {
			protected void doOk() {
				// The single & runs both date validations so that each field shows its own error.
				// Dates are checked only in absolute mode.
				if (!title.validate() || !relative.getValue() && !(from.validate() & to.validate())) {
					return;
				}
				ReportSettingBase s;
				if (timePanel != null) {
					if (!timePanel.validate()) {
						return;
					}
					s = timePanel.getSetting();
				} else {
					List<DataSeries> list = new ArrayList<DataSeries>();
					// The first invalid series stops the save, so no partial list is sent.
					for (Component item : series.getItems()) {
						if (!((DataItemPanel) item).validate()) {
							return;
						}
						list.add(((DataItemPanel) item).getDataSeries());
					}
					if (list.isEmpty()) {
						MessageBox.alert(c.warning(), c.warningDataSeriesRequirement(), null);
						return;
					}
					ReportSetting r = new ReportSetting();
					r.setDataseries(list);
					s = r;
				}
				s.setName(title.getValue());
				Period p;
				if (relative.getValue()) {
					p = new RelativePeriod();
					((RelativePeriod) p).setDays(days.getSimpleValue());
				} else {
					p = new AbsolutePeriod();
					((AbsolutePeriod) p).setFrom(from.getValue());
					((AbsolutePeriod) p).setTo(to.getValue());
				}
				s.setPeriod(p);
				// The dialog is kept in a local for the callback, where this would refer to the
				// callback itself.
				final ConfirmDialog d = this;
				ServiceProvider.getInstance().getPortletService().saveReport(id, s, new BaseAsyncCallback<Long>() {
					public void onSuccess(Long reportID) {
						// A negative id is the server's failure answer; the dialog stays open for
						// another try.
						if (reportID < 0) {
							AppGlobal.alert(c.addFailed());
							return;
						}
						d.hide();
						// Set before refresh so that the saved report, new or edited, is the one
						// selected afterwards.
						_selectedID = reportID;
						refresh();
					}
				});
			}
		};
		dialog.setHeading(heading);
		dialog.setAutoSize(false);
		dialog.setScrollMode(Style.Scroll.AUTO);
		dialog.setSize(640, 560);
		dialog.show();
	}
}
