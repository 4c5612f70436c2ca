/*
 * Plain ticket tab built on TabTicket. build creates the main view, opens a ticket named by the
 * "_Tid" cookie and then calls onComplete; the toolbar content depends on the delete and edit
 * rights. Deleting marks the selected tickets as trash and saves them through updateMark, and
 * UpdateMarkCallback reloads the list after the reply. A label switch reloads from the first page
 * with the current sort, while doSearch drops requests until build has set complete.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.Iterator;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class TabTicketPlain extends TabTicket
{

    public TabTicketPlain()
    {
    }

    protected void build()
    {
        createMain();
        // complete goes true before the cookie check and onComplete, so doSearch calls from this
        // point on reach doSubmit.
        complete = true;
        // A "_Tid" cookie opens that ticket once. The cookie is removed after a parsable id
        // is viewed, or when its value is not a number.
        String s = AppCookie.getCookie("_Tid");
        if(s != null)
            try
            {
                long l = Long.parseLong(s);
                ticketWithDetailPanel.viewTicket(l);
                AppCookie.removeCookie("_Tid");
            }
            catch(NumberFormatException e)
            {
                AppGlobal.alert(AppGlobal.getAppConstants().getTicketFailed());
                AppCookie.removeCookie("_Tid");
            }
        // onComplete runs whether the cookie was missing, valid or unparsable.
        onComplete();
    }

    protected ToolBar createToolBar()
    {
        // Each group gets a separator before it. The delete and edit groups appear only when
        // AppGlobal grants those rights, so the set of buttons differs from user to user.
        ToolBar toolbar = new ToolBar();
        if(AppGlobal.canDeleteTicket())
        {
            toolbar.add(new SeparatorToolItem());
            addDeleteTicketButton(toolbar);
        }
        toolbar.add(new SeparatorToolItem());
        addLabelButton(toolbar);
        if(AppGlobal.canEditTicket())
        {
            toolbar.add(new SeparatorToolItem());
            addEditButton(toolbar);
        }
        toolbar.add(new SeparatorToolItem());
        addAssignButton(toolbar);
        // Both spam buttons are kept in fields, and the unreport button starts hidden next to the
        // report button.
        _btnReportSpam = createReportSpamButton();
        toolbar.add(new SeparatorToolItem());
        toolbar.add(_btnReportSpam);
        _btnUnreportSpam = createUnreportSpamButton();
        _btnUnreportSpam.setVisible(false);
        toolbar.add(_btnUnreportSpam);
        Button button = new Button(AppGlobal.getAppConstants().txtManagement());
        button.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.preference()));
        Menu menu = new Menu();
        MenuItem categoryItem = new MenuItem(AppGlobal.getAppConstants().labelCategory(), new CategoryMenuListener(this));
        categoryItem.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.category()));
        menu.add(categoryItem);
        MenuItem customAttributeItem = new MenuItem(AppGlobal.getAppConstants().txtCustomAttribute(), new CustomAttributeMenuListener(this));
        customAttributeItem.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.customAttribute()));
        menu.add(customAttributeItem);
        MenuItem cannedReplyItem = new MenuItem(AppGlobal.getAppConstants().cannedReply(), new CannedReplyMenuListener(this));
        cannedReplyItem.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.cannedReply()));
        menu.add(cannedReplyItem);
        button.setMenu(menu);
        toolbar.add(new SeparatorToolItem());
        toolbar.add(button);
        // The storage message is added hidden and kept in storageExceedMsg so it can be shown
        // later.
        storageExceedMsg = createStorageExceedMessage();
        toolbar.add(storageExceedMsg);
        storageExceedMsg.setVisible(false);
        return toolbar;
    }

    /**
     * Returns without action when nothing is selected or the confirm is declined. Otherwise every
     * selected ticket gets the trash mark and the whole list goes to updateMark in one call.
     */
    protected void deleteTickets()
    {
        ArrayList tickets = getSelectedTickets();
        if(tickets == null || tickets.size() == 0)
            return;
        if(!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
            return;
        // Deleting here changes a mark rather than removing anything; each ticket object in the
        // list is updated in place before the service call.
        short mark = Ticket.MARK_AS_TRASH;
        // The loop has no body; the cast and setMarkAs run in the update clause, once for each
        // ticket.
        for(Iterator iterator = tickets.iterator(); iterator.hasNext(); ((Ticket)iterator.next()).setMarkAs(mark));
        ServiceProvider.getInstance().getTicketService().updateMark(tickets, new UpdateMarkCallback(this));
    }

    protected void loadLabelTickets()
    {
        // Offset 0 sends a label switch back to the first page: a user on page three sees page one
        // of the new label. The loader's current sort field and direction carry over.
        BasePagingLoadConfig config = new BasePagingLoadConfig(0, PAGE_LIMIT);
        config.setSortDir(_loader.getSortDir());
        config.setSortField(_loader.getSortField());
        _loader.load(config);
    }

    public void reloadTickets()
    {
        // The toolbar is refreshed first. load() is then called with no config, so no reset to
        // offset 0 is asked for here, unlike loadLabelTickets.
        refreshToolBar();
        _loader.load();
    }

    public void doSearch(TicketSearchCondition condition)
    {
        // Before build sets complete, searches are dropped, not queued.
        if(!complete)
        	return;
        doSubmit(condition);
    }

    /**
     * Management menu, Category: the categories dialog of the ticket tab.
     */
    static class CategoryMenuListener extends SelectionListener<MenuEvent> {
    	final TabTicketPlain tab;

    	CategoryMenuListener(TabTicketPlain tab) {
    		this.tab = tab;
    	}

    	@Override
    	public void componentSelected(MenuEvent ce) {
    		tab.manageCategory();
    	}
    }

    /**
     * Management menu, Custom attribute: the custom attributes dialog of the ticket tab.
     */
    static class CustomAttributeMenuListener extends SelectionListener<MenuEvent> {
    	final TabTicketPlain tab;

    	CustomAttributeMenuListener(TabTicketPlain tab) {
    		this.tab = tab;
    	}

    	@Override
    	public void componentSelected(MenuEvent ce) {
    		tab.manageCustomAttribute();
    	}
    }

    /**
     * Management menu, Canned reply: the canned replies dialog of the ticket tab.
     */
    static class CannedReplyMenuListener extends SelectionListener<MenuEvent> {
    	final TabTicketPlain tab;

    	CannedReplyMenuListener(TabTicketPlain tab) {
    		this.tab = tab;
    	}

    	@Override
    	public void componentSelected(MenuEvent ce) {
    		tab.manageCannedReply();
    	}
    }

        /**
         * Reloads the tickets after updateMark on both success and failure, so the grid is fetched
         * again either way; the reply string is never checked.
         */
        static class UpdateMarkCallback implements AsyncCallback<String> {
            final TabTicketPlain tab;

            public void onFailure(Throwable ex) {
                AppGlobal.handleRequestException(ex);
                tab.reloadTickets();
            }

            public void onSuccess(String value) {
                tab.reloadTickets();
            }

            UpdateMarkCallback(TabTicketPlain tab) {
                this.tab = tab;
            }
        }
}
