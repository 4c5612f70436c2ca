package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.store.ListStore;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Organization;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelOrganization;

import java.util.ArrayList;

/**
 * Fills the organization combo store once the organization list arrives.
 */
class TimeSpendReportPanel$ReportOrganizationItem$1 implements AsyncCallback<ArrayList<ModelOrganization>> {
    final TimeSpendReportPanel reportPanel;
    final ListStore store;
    final Organization organization;
    final TimeSpendReportPanel.ReportOrganizationItem reportOrganizationItem;

    TimeSpendReportPanel$ReportOrganizationItem$1(TimeSpendReportPanel.ReportOrganizationItem reportOrganizationItem, TimeSpendReportPanel reportPanel, ListStore store, Organization organization) {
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
