package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.data.Organization;
import com.fentenia.data.TimeSpentReportSetting;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelOrganization;
import com.fentenia.web.client.data.ModelUser;
import com.fentenia.web.client.lang.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a time report charts: the time spent for each organization of its rows ("report by
 * organization") or by each technician of its rows ("report by agent"), in minutes or hours, on all
 * tickets or closed ones only. The report's title and period are asked for by ReportPanel.
 */
public class TimeSpendReportPanel extends LayoutContainer {

	private Radio _byOrganization;
	private Radio _byAgent;
	private SimpleComboBox2<Integer> _unitCombo;
	private CheckBox _closedOnly;
	private VerticalPanel _itemContainer;

	public TimeSpendReportPanel(TimeSpentReportSetting setting) {
		setLayout(new FormLayout());
		AppConstants c = AppGlobal.getAppConstants();

		_byOrganization = new Radio();
		_byOrganization.setBoxLabel(c.reportByOrganization());
		_byAgent = new Radio();
		_byAgent.setBoxLabel(c.reportByAgent());
		RadioGroup by = new RadioGroup();
		by.setFieldLabel(c.reportBy());
		by.add(_byOrganization);
		by.add(_byAgent);
		add(by);

		_unitCombo = new SimpleComboBox2<Integer>();
		_unitCombo.setFieldLabel(c.timeDisplayUnit());
		_unitCombo.setEditable(false);
		_unitCombo.add(0, c.minute());
		_unitCombo.add(1, c.hour());
		add(_unitCombo);

		_closedOnly = new CheckBox();
		_closedOnly.setBoxLabel(c.closedTicketsOnly());
		_closedOnly.setHideLabel(true);
		add(_closedOnly);

		_itemContainer = new VerticalPanel();
		_itemContainer.setSpacing(5);
		add(_itemContainer);

		HorizontalPanel addPanel = new HorizontalPanel();
		Anchor addLink = new Anchor(c.txtAdd());
		addPanel.add(new Image("img/add.gif"));
		addPanel.add(addLink);
		addLink.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				addItem(null);
			}
		});
		add(addPanel);

		boolean byAgent = setting != null && setting.getReportList() != null && !setting.getReportList().isEmpty()
				&& setting.getReportList().get(0) instanceof User;
		by.setValue(byAgent ? _byAgent : _byOrganization);
		_unitCombo.setSimpleValue(setting == null ? 1 : setting.getDisplayUnit());
		_closedOnly.setValue(setting != null && setting.getClosedTicketOnly());
		if (setting != null && setting.getReportList() != null) {
			for (Serializable item : setting.getReportList()) {
				addItem(item);
			}
		}
		if (_itemContainer.getItemCount() == 0) {
			addItem(null);
		}

		// other rows for the other kind: the rows so far are dropped
		by.addListener(Events.Change, new Listener<FieldEvent>() {
			public void handleEvent(FieldEvent be) {
				_itemContainer.removeAll();
				addItem(null);
			}
		});
	}

	private void addItem(Serializable value) {
		if (_byAgent.getValue()) {
			_itemContainer.add(new ReportAgentItem((User) value));
		} else {
			_itemContainer.add(new ReportOrganizationItem(this, (Organization) value));
		}
		_itemContainer.layout();
	}

	/**
	 * Every row names its organization or technician; an empty row (or none) is refused with
	 * organization.required or agent.required.
	 */
	public boolean validate() {
		String required = _byAgent.getValue() ? AppGlobal.getAppConstants().agentRequired()
				: AppGlobal.getAppConstants().organizationRequired();
		if (_itemContainer.getItemCount() == 0) {
			AppGlobal.alert(required);
			return false;
		}
		for (Component item : _itemContainer.getItems()) {
			if (((ReportItem) item)._combo.getSimpleValue() == null) {
				AppGlobal.alert(required);
				return false;
			}
		}
		return true;
	}

	/**
	 * The rows, unit and closed-only choice as a new setting; its name and period are not set.
	 */
	public TimeSpentReportSetting getSetting() {
		TimeSpentReportSetting setting = new TimeSpentReportSetting();
		List<Serializable> reportList = new ArrayList<Serializable>();
		for (Component item : _itemContainer.getItems()) {
			reportList.add((Serializable) ((ReportItem) item)._combo.getSimpleValue());
		}
		setting.setReportList(reportList);
		setting.setDisplayUnit(_unitCombo.getSimpleValue());
		setting.setClosedTicketOnly(_closedOnly.getValue());
		return setting;
	}

	/**
	 * One row: a combo and the image that removes the row.
	 */
	static class ReportItem extends HorizontalPanel {
		final SimpleComboBox2 _combo = new SimpleComboBox2();

		ReportItem(String displayField) {
			setSpacing(5);
			_combo.setDisplayField(displayField);
			_combo.setEditable(false);
			_combo.setWidth(250);
			add(_combo);
			Image delImg = new Image("img/delete.gif");
			delImg.addStyleName("img-hover");
			delImg.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					removeFromParent();
				}
			});
			add(delImg);
		}
	}

	/**
	 * A row of the organizations, the given one selected once they have arrived.
	 */
	static class ReportOrganizationItem extends ReportItem {
		ReportOrganizationItem(TimeSpendReportPanel reportPanel, Organization organization) {
			super("organization");
			ServiceProvider.getInstance().getMainService().getOrganizations(
					new OrganizationsCallback(this, reportPanel, _combo.getStore(), organization));
		}

		static SimpleComboBox2 getOrganizationCombo(ReportOrganizationItem item) {
			return item._combo;
		}
	}

	/**
	 * A row of the technicians, the given one selected once they have arrived.
	 */
	static class ReportAgentItem extends ReportItem {
		ReportAgentItem(final User agent) {
			super("name");
			ServiceProvider.getInstance().getUserService().getAllTechnicians(new BaseAsyncCallback<ArrayList<ModelUser>>() {
				public void onSuccess(ArrayList<ModelUser> result) {
					for (int i = 0; result != null && i < result.size(); i++) {
						User user = result.get(i).getUser();
						_combo.getStore().add(new SimpleComboStore<User>(user.getName(), user, "name"));
					}
					if (agent != null) {
						_combo.setSimpleValue(agent);
					}
				}
			});
		}
	}

	/**
	 * Fills the organization combo store once the organization list arrives.
	 */
	static class OrganizationsCallback implements AsyncCallback<ArrayList<ModelOrganization>> {
	    final TimeSpendReportPanel reportPanel;
	    final ListStore store;
	    final Organization organization;
	    final TimeSpendReportPanel.ReportOrganizationItem reportOrganizationItem;

	    OrganizationsCallback(TimeSpendReportPanel.ReportOrganizationItem reportOrganizationItem, TimeSpendReportPanel reportPanel, ListStore store, Organization organization) {
	        this.reportOrganizationItem = reportOrganizationItem;
	       this.reportPanel = reportPanel;
	       this.store = store;
	       this.organization = organization;
	    }
	    
	    public void onFailure(Throwable caught) {
	        AppGlobal.handleRequestException(caught);
	    }
	    public void onSuccess(ArrayList<ModelOrganization> org) {
	        // A null or empty reply leaves the store untouched and selects nothing.
	        if (org != null && org.size() > 0) {
	            for (ModelOrganization pf : org) {
	                store.add(new SimpleComboStore(pf.getName(), pf.getOrganization(), "organization"));
	            }
	            // The organization given at creation is selected only after its entries are added to
	            // the store.
	            if (this.organization != null) {
	                TimeSpendReportPanel.ReportOrganizationItem.getOrganizationCombo(reportOrganizationItem).setSimpleValue(organization);
	            }
	        }
	    }
	}
}
