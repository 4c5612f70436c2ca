/*
 * Declares the localized strings for the home page: tab titles, the about dialog, edition and
 * service details, and the ticket summary labels with their priority and status names. GWT's
 * Constants mechanism generates the implementation and looks up each method's value by the key in
 * its @Key annotation, taking it from the properties file for the active locale. Callers read the
 * labels through these methods and never touch the properties files or key strings directly.
 */
package com.vellelor.web.client;

import com.google.gwt.i18n.client.Constants;

public interface HomeConstants extends Constants {
    
    /**
     * Each tab.* key holds the caption of one navigation tab.
     */
    @Key("tab.home")
    String tabHome();
    
    @Key("tab.dashboard")
    String tabDashboard();
    
    @Key("tab.tickets")
    String tabTickets();
    
    @Key("tab.my.tickets")
    String tabMyTickets();
    
    @Key("tab.search.tickets")
    String tabSearchTickets();
    
    @Key("tab.faq")
    String tabFAQs();
    
    @Key("tab.profile")
    String tabProfile();
    
    @Key("tab.users")
    String tabUsers();
    
    @Key("tab.report")
    String tabReport();
    
    @Key("tab.preferences")
    String tabPreferences();
    
    @Key("tab.customers")
    String tabCustomers();
    
    @Key("tab.admin")
    String tabAdmin();
    
    @Key("logout")
    String logout();
    
    @Key("contact.us")
    String contactUs();
    
    @Key("about")
    String about();
    
    @Key("product")
    String product();
    
    @Key("vendor")
    String vendor();
    
    @Key("version")
    String version();
    
    @Key("build")
    String build();
    
    @Key("edition")
    String edition();
    
    @Key("service.info")
    String serviceInfo();
    
    /**
     * The edition strings are full descriptions; HomePanel's service-info box shows freeEdition,
     * professionalEdition, enterpriseEdition or enterpriseTrailEdition depending on the edition
     * code the server returns.
     */
    @Key("licensed.msp.edition")
    String licensedMspEdition();
    
    @Key("max.number.of.stuff")
    String maxNumberOfStuff();
    
    @Key("msp.trail.edition")
    String mspTrailEdition();
    
    @Key("expire")
    String expire();
    
    @Key("licensed.standard.edition")
    String licensedStandardEdition();
    
    @Key("free.edition")
    String freeEdition();
    
    @Key("enterprise.edition")
    String enterpriseEdition();
    
    @Key("professional.edition")
    String professionalEdition();
    
    @Key("enterprise.trail.edition")
    String enterpriseTrailEdition();
    
    @Key("about.helpdesk")
    String aboutHelpdesk();
    
    @Key("ok")
    String ok();
    
    /**
     * The summary.* keys are descriptive titles, while the short words below (total, low, open and
     * the like) label the individual counts in HomePanel's summary rows.
     */
    @Key("summary.customer")
    String summaryCustomer();
    
    @Key("summary.customer.ticket")
    String summaryCustomerTicket();
    
    @Key("summary.customer.user")
    String summaryCustomerUser();
    
    @Key("summary.total.ticket")
    String summaryTotalTicket();
    
    @Key("summary.priority.ticket")
    String summaryPriorityTicket();
    
    @Key("summary.status.ticket")
    String summaryStatusTicket();
    
    @Key("summary.overdue.ticket")
    String summaryOverdueTicket();
    
    @Key("summary.today.ticket")
    String summaryTodayTicket();
    
    @Key("summary.due.today.ticket")
    String summaryDueTodayTicket();
    
    @Key("total")
    String total();
    
    @Key("low")
    String low();
    
    @Key("normal")
    String normal();
    
    @Key("high")
    String high();
    
    @Key("urgent")
    String urgent();
    
    @Key("overdue")
    String overdue();
    
    @Key("due")
    String due();
    
    @Key("due.today")
    String dueToday();
    
    @Key("open")
    String open();
    
    @Key("pending")
    String pending();
    
    @Key("solved")
    String solved();
    
    @Key("closed")
    String closed();
    
    @Key("free")
    String free();
    
    @Key("professional")
    String professional();
    
    @Key("enterprise")
    String enterprise();
    
    @Key("enterprise.trial")
    String enterpriseTrial();
    
    @Key("ticket")
    String ticket();
    
    @Key("user")
    String user();
    
    @Key("refresh.all")
    String refreshAll();
    
    @Key("priority")
    String priority();
    
    @Key("status")
    String status();
    
    @Key("overview")
    String overview();
    
    @Key("read.more")
    String readMore();
    
    @Key("welcome")
    String welcome();
    
    @Key("announcements")
    String announcements();
    
    @Key("login")
    String login();
    
}
