/*
 * Gathers the edition, site, user, customer, global and user preferences, a service-expired flag,
 * an account order, ticket templates, views, a page of SLA rules, ticket types and labels into one
 * IsSerializable object so GWT RPC can carry them together. Fields are public and start null or
 * false.
 */
package com.fentenia.data;

import com.common.client.data.AppEdition;
import com.common.client.data.Site;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.fentenia.web.client.data.ModelTicketRule;

import java.util.List;

public class InitialData implements IsSerializable {

    public AppEdition edition;
    public Site site;
    public User user;
    public Customer customer;
    public PrefGlobal pref;
    public Preferences userPref;
    public boolean isServiceExpired;
    public AccountOrder accountOrder;
    public List<TicketTemplate> templates;
    public List<TicketView> views;
    public PagingLoadResult<ModelTicketRule> slaViews;
    public List<TicketType> ticketTypes;
    public List<TicketLabel> labels;
}
