/*
 * Shows a paged ticket grid above a collapsible pane of ticket detail tabs, and wires the two
 * together. The constructor adds two controls to the paging toolbar: an auto-refresh period field
 * for all users, and, for users who are not end users, a mail-check button. It then lays out the
 * split view and registers the grid's listeners and context menu. The detail panel reports
 * updates, new problems and comment requests back through overridable hooks, and list reloads
 * always go through the paging toolbar's bound loader. Two GWT timers are kept in fields: one for
 * auto refresh and one for mail polling, and each is cancelled before it is replaced.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.AppCallback;
import com.common.client.ui.PeriodField;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.fx.BaseEffect;
import com.extjs.gxt.ui.client.fx.FxConfig;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.menu.SeparatorMenuItem;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.google.gwt.user.client.Timer;
import com.fentenia.data.Condition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.User;
import com.fentenia.data.UserCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicket;
import com.fentenia.web.client.tech.TabTicket;
import com.fentenia.web.client.tech.TabTicketPlain;

import java.util.ArrayList;
import java.util.List;

public class TicketWithDetailPanel extends TicketGridBase{


    protected Grid<BeanModel> _ticketGrid;

    protected PagingToolBar pagingToolBar;

    protected TicketDetailTabPanel ticketDetailTabPanel;

    private SplitPanel splitPanel;
    private Timer _timer;
    private Timer _mailTimer;

    /**
     * 
     * @param ticketGrid
     */
    public TicketWithDetailPanel(final Grid<BeanModel> ticketGrid){
        setHeaderVisible(false);
        setLayout(new FitLayout());
        this.setBorders(false);
        this.setBodyBorder(false);

        pagingToolBar = new PagingToolBar(PAGE_LIMIT);

        // A period of zero or less stops auto refresh and gives back the manual refresh button. A
        // positive period disables that button and replaces any running timer, so at most one
        // refresh timer is active at a time.
        final PeriodField autoRefresh = new PeriodField(PeriodField.Unit.MINUTE) {
            @Override
            protected void doReset() {
            }

            @Override
            protected void doUpdate(int number, Unit unit) {
                if (number <= 0) {
                    if (_timer != null) _timer.cancel();
                    _timer = null;
                    pagingToolBar.getItem(10).enable(); // 10: the refresh button of GXT's PagingToolBar
                    setEnabled(false);
                    return;
                }

                pagingToolBar.getItem(10).disable();
                setEnabled(true);

                if (_timer != null) _timer.cancel();

                _timer = new Timer() {
                    @Override
                    public void run() {
                        // Each tick reloads the current page through the loader bound below,
                        // exactly as a manual refresh would.
                        pagingToolBar.refresh();
                    }
                };

                _timer.scheduleRepeating(unit.calcMs(number));
            }
        };

        UIUtils.setRefreshButtonText(pagingToolBar);
        // Inserting at the item count minus two keeps the added controls ahead of the toolbar's
        // last two items; each later insert uses the same offset, so the controls appear in the
        // order they are inserted.
        pagingToolBar.insert(new SeparatorToolItem(), pagingToolBar.getItemCount() - 2);
        pagingToolBar.insert(autoRefresh, pagingToolBar.getItemCount() - 2);
        autoRefresh.apply();

        // The cast requires the grid store's loader to be a BasePagingLoader. Once bound, every
        // refresh and reloadTickets call reloads the grid's data.
        pagingToolBar.bind((BasePagingLoader) ticketGrid.getStore().getLoader());

        if (!AppGlobal.getCurrentUser().isEndUser()) {
            //Email
            pagingToolBar.insert(new SeparatorToolItem(), pagingToolBar.getItemCount() - 2);
            // The loading image stands in for the mail button while a check is running, and the
            // text shows the result of that check.
            final Html html = new Html("<img src='resources/images/default/grid/loading.gif' />");
            final Text text = new Text("");
            text.setStyleAttribute("color", "blue");
            text.setStyleAttribute("fontWeight", "bold");
            final Button button = new Button(AppGlobal.getAppConstants().getMail());
            button.addSelectionListener(new SelectionListener<ButtonEvent>() {
                @Override
                public void componentSelected(ButtonEvent ce) {
                    // Hiding the button stops a second click from starting another check before
                    // this one has finished.
                    button.setVisible(false);
                    html.setVisible(true);

                    ServiceProvider.getInstance().getEmailService().checkMails(new AppCallback<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                            if (_mailTimer != null) _mailTimer.cancel();

                            // Mail polling uses its own timer, so it leaves any running auto
                            // refresh timer alone.
                            _mailTimer = new Timer() {
                                @Override
                                public void run() {
                                    ServiceProvider.getInstance().getEmailService().getNewMails(new AppCallback<Integer>() {
                                        @Override
                                        public void onSuccess(final Integer integer) {
                                            // A negative count means the result is not ready yet,
                                            // so the repeating timer keeps polling. A count of
                                            // zero or more ends polling and restores the button.
                                            if (integer.intValue() >= 0) {
                                                if (_mailTimer != null) _mailTimer.cancel();
                                                _mailTimer = null;

                                                button.setVisible(true);
                                                html.setVisible(false);

                                                if (integer > 0) {
                                                    text.setText(integer + " " + AppGlobal.getAppConstants().nNewMsgs());
                                                } else {
                                                    text.setText(AppGlobal.getAppConstants().noNewMsg());
                                                }

                                                // The message fades in, and a one-shot timer fades
                                                // it out five seconds later. Only when the count was
                                                // positive does that timer also reload the main
                                                // ticket tab, which is looked up under the key
                                                // "ticket".
                                                BaseEffect.fadeIn(text.el(), new FxConfig(1000));

                                                new Timer() {
                                                    @Override
                                                    public void run() {
                                                        BaseEffect.fadeOut(text.el(), new FxConfig(3000));
                                                        if (integer > 0) {
                                                            ((TabTicket) ((MainTabsBase)HelpDesk.getMainPanel().getMainTabs()).getTabPanel("ticket")).reloadTickets();
                                                        }
                                                    };
                                                }.schedule(5000);
                                            }
                                        }
                                    });
                                }
                            };
                            _mailTimer.scheduleRepeating(3000);
                        }
                    });
                }
            });
            pagingToolBar.insert(button, pagingToolBar.getItemCount() - 2);
            pagingToolBar.insert(html, pagingToolBar.getItemCount() - 2);
            html.setVisible(false);
            pagingToolBar.insert(text, pagingToolBar.getItemCount() - 2);
            //E-mail
        }

        this._ticketGrid = ticketGrid;
        // The grid is the main widget, with the paging toolbar docked under it; the detail tabs
        // fill the secondary area through a fit layout.
        splitPanel = new SplitPanel(SplitPanel.SplitAlignment.BOTTOM, 0.75f);
        splitPanel.getTopPanel().setBottomComponent(this.pagingToolBar);
        splitPanel.setMainWidget(this._ticketGrid);
        
        // This factory is called from the constructor, so a subclass override runs before the
        // subclass's own field initializers and must not depend on them.
        ticketDetailTabPanel = createTicketDetailTabPanel();
        
        final ContentPanel secondaryWidget = new ContentPanel();
        secondaryWidget.setHeaderVisible(false);
        secondaryWidget.setBorders(false);
        secondaryWidget.setBodyBorder(false);
        secondaryWidget.setLayout(new FitLayout());
        splitPanel.setSecondaryWidget(secondaryWidget);
        secondaryWidget.add(ticketDetailTabPanel);
        
        this.add(splitPanel);
        // This call has to come last because its listeners use splitPanel and
        // ticketDetailTabPanel, which are assigned above.
        initTicketGridEvent();
    }
    
    protected void initTicketGridEvent() {
        _ticketGrid.addListener(Events.RowMouseDown, new Listener<BaseEvent>() {
            @Override
            public void handleEvent(BaseEvent be) {
                // Pressing on a row only ever opens the detail pane; it never closes it.
                if (!splitPanel.isSecondaryVisible()) splitPanel.toggleSecondary();
            }
        });
        
        AppGlobal.getCurrentUser().getRole();

        //RightClick Menu
        final Menu ticketContextMenu = new Menu();
        ticketContextMenu.add(new MenuItem(AppGlobal.getAppConstants().fullView(), new SelectionListener<MenuEvent>() {
            @Override
            public void componentSelected(MenuEvent ce) {
                // Both menu actions act on the grid's selected row, or on the ticket already held
                // by the detail panel.
                final ModelTicket modelTicket = _ticketGrid.getSelectionModel().getSelectedItem().getBean();
                ticketDetailTabPanel.getDetailPanel().viewTicket(modelTicket.getTicket());
            }
        }));
        
        ticketContextMenu.add(new SeparatorMenuItem());
        MenuItem closeMenu = new MenuItem(AppGlobal.getAppConstants().resolved(), new SelectionListener<MenuEvent>() {
            @Override
            public void componentSelected(MenuEvent ce) {
            	ticketDetailTabPanel.getDetailPanel().resolveTicket();
            }
        });
        
        ticketContextMenu.add(closeMenu);
        _ticketGrid.setContextMenu(ticketContextMenu);
    }

    protected TicketDetailTabPanel createTicketDetailTabPanel() {
        // Each callback from the detail panel is forwarded to this panel. After a ticket update or
        // a new problem, the grid is reloaded through the paging toolbar.
        return new TicketDetailTabPanel(false) {

            @Override
            protected void updateTicketCallback() {
                TicketWithDetailPanel.this.reloadTickets();
            }

            @Override
            protected void clickOnNumTickets(User user) {
                TicketWithDetailPanel.this.clickOnNumTickets(user);
                
            }

            @Override
            protected void createProblemCallback(Ticket problem) {
                TicketWithDetailPanel.this.reloadTickets();
            }

			@Override
			protected void handleGetComments() {
				TicketWithDetailPanel.this.handleGetComments();
			}
        };
	}

    /**
     * This hook does nothing here; subclasses override it to react when the detail panel fetches
     * comments.
     */
    protected void handleGetComments() {
	}

	public void reloadTickets() {
        this.pagingToolBar.refresh();
    }

    /**
     * Opens a new closable main tab, titled with the user's name, that searches for tickets whose
     * creator is that user. Each call adds another tab, even if one for the same user is already
     * open.
     */
    protected void clickOnNumTickets(User user) {
        // The condition list is built once here, and the tab's onComplete uses it as the default
        // search.
        final List<Condition> list = new ArrayList<Condition>();
        final UserCondition condition = new UserCondition();
        condition.setComparator(Condition.Comparator.IS);
        condition.setProperty(Ticket.Property.CREATOR);
        condition.setValue(user);
        list.add(condition);

        final TabItem item = new TabItem(user.getName());
        item.setLayout(new FitLayout());
        item.setClosable(true);

        final TabTicketPlain o = new TabTicketPlain() {
          @Override
          public void onComplete() {
            if(getWestContainer()!=null){
                getWestContainer().setHeadingHtml(AppGlobal.getAppConstants().txtSearch());
                getWestContainer().setIconStyle("icon-btn-search");
            }

            //load all tickets of 'user' by default
            TicketSearchCondition ts = new TicketSearchCondition();
            ts.setConditions(list);
            doSearch(ts);
          }

          @Override
          public void refreshRequired() {
        	  // The flag is only recorded here. The Select listener below reloads the tab's
        	  // tickets the next time the tab is shown.
        	  item.setData("refresh", "true");
          }
        };

        item.add(o);

        HelpDesk.getMainPanel().getMainTabs().add(item);
        HelpDesk.getMainPanel().getMainTabs().setSelection(item);

        item.addListener(Events.Select, new Listener<ComponentEvent>() {
            public void handleEvent(ComponentEvent be) {
            	// Comparing from the literal also handles a tab whose flag was never set.
            	// Resetting the flag to "false" limits each refresh request to a single reload.
            	if("true".equals(item.getData("refresh"))) {
	                o.loadTickets(false);
	                item.setData("refresh", "false");
            	}
            }
        });
    }

    public Ticket getTicket(){
        return this.ticketDetailTabPanel.getTicket();
    }

    /**
     * view ticket
     * 
     * @param ticket
     */
    public void viewTicket(Ticket ticket){
        viewTicket(ticket.getID());
    }

    /**
     * view ticket
     * 
     * @param ticketID
     */
    public void viewTicket(long ticketID){
        ticketDetailTabPanel.viewTicket(ticketID);
    }

    /**
     * view ticket and open problem with problemID
     * 
     * @param ticketID
     * @param problemID
     */
    @Override
    protected void viewDetail(long ticketId){
        // The ticket is found by ID among the rows of the current page. If no row matches, nothing
        // is shown; every row that does match is passed to showTicketDetail.
        for (BeanModel model : _ticketGrid.getStore().getModels()) {
            Ticket ticket = ((ModelTicket) model.getBean()).getTicket();
            if (ticket.getID() == ticketId)
                ticketDetailTabPanel.showTicketDetail(ticket);
        }
    }

    public void viewTicket(long ticketID, long problemID){
        ticketDetailTabPanel.viewTicket(ticketID, problemID);
    }

    /**
     * toggleSecondary flips the pane's visibility, so calling this while the detail is open hides
     * the pane even though its content is still updated with the given ticket.
     */
    private void toggleDetail(Ticket ticket){
        splitPanel.toggleSecondary();
        ticketDetailTabPanel.showTicketDetail(ticket);
    }

    public void refreshDetailContent(final Ticket ticket){
        // Unlike the no-argument form, this also toggles the detail pane as well as loading the
        // ticket.
        toggleDetail(ticket);
    }

    /**
     * refresh the ticket detail content
     */
    public void refreshDetailContent(){
       // The pane's visibility is left unchanged; only the content of the current detail is
       // reloaded.
       ticketDetailTabPanel.refreshDetailContent();
    }


    /** Called after a successful load of the ticket list. */
    public void enablePagingToolBar() {
        pagingToolBar.enable();
    }
}
