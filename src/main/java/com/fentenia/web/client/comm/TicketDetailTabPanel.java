/*
 * Shows one ticket in tabs: detail, history, and a linked tickets tab added only for tickets whose
 * type ID is 1. The inner TicketDetailPanel forwards its actions back here, so one class owns the
 * current ticket in _ticket and the follow-up flows. showTicketDetail(long) fetches a ticket,
 * stores it and calls refreshContent, which updates every tab. Viewing a ticket or problem opens
 * another instance in full view inside a dialog, and editing or creating a problem opens a
 * closable tab in the main tabs. The empty protected hooks let subclasses react to saves, comments
 * and similar events.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.BoxComponentEvent;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.event.TabPanelEvent;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.TabPanel.TabPosition;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;

public class TicketDetailTabPanel extends TabPanel
{
  /**
   * Detail view whose action hooks are all routed to this panel's methods in the constructor.
   */
  private TicketDetailPanel _detailPanel;
  /**
   * Created once on the first type 1 ticket, then added to or removed from the tabs as later
   * tickets require.
   */
  private TabItem tabItemLinkedTickets;
  private TicketHistoryPanel _historyPanel;
  /**
   * Built lazily on the first selection of the linked tab, so it stays null until then.
   */
  private LinkedTicketsPanel _linkedTicketsPanel;
  /**
   * Latest type 1 ticket, read when the linked panel is first built so that panel starts from the
   * ticket shown at that moment.
   */
  private Ticket _linkedTicketsTicket;

  /**
   * Passed to the detail panel on each refresh; the dialogs this panel opens create instances with
   * true.
   */
  protected boolean fullView = false;
  protected ConfirmDialog confirmDialogEditTicket;
  /**
   * Current ticket, set by showTicketDetail or by the dialog code; linkToProblem and createProblem
   * act on it.
   */
  protected Ticket _ticket;

  protected ConfirmDialog createProblemDialog;

  public TicketDetailTabPanel(boolean fullView)
  {
    this.fullView = fullView;
    // Each override hands the call to the outer panel, so subclasses of this panel change the
    // detail panel's behaviour too.
    _detailPanel = new TicketDetailPanel()
    {
      @Override
      protected void openTicketDialog(Ticket ticket)
      {
        TicketDetailTabPanel.this.openTicketDialog(ticket);
      }

      public void refreshDetailContent()
      {
        TicketDetailTabPanel.this.refreshDetailContent();
      }

      public void refreshDetailContent(Ticket ticket)
      {
        TicketDetailTabPanel.this.refreshDetailContent(ticket);
      }

      protected void openAddLinkedTicketDialog()
      {
        // NOOP
      }

      @Override
      protected void linkToProblem()
      {
        TicketDetailTabPanel.this.linkToProblem();
      }

      @Override
      protected void createTicketEditPanel(Ticket ticket)
      {
        TicketDetailTabPanel.this.createTicketEditPanel(ticket);
      }

      @Override
      protected void createProblem()
      {
        TicketDetailTabPanel.this.createProblem();
      }

      @Override
      protected void viewTicket(Ticket ticket)
      {
        // Opens the full-view dialog by ID, which fetches a fresh copy of the ticket.
        TicketDetailTabPanel.this.viewTicket(ticket.getID());
      }

      @Override
      protected void viewProblem(Ticket ticket)
      {
        TicketDetailTabPanel.this.viewProblem(ticket);
      }

      @Override
      protected void showTicketDetail(long ticketId)
      {
        TicketDetailTabPanel.this.showTicketDetail(ticketId);
      }

      @Override
      protected void clickOnNumTickets(User creator)
      {
        TicketDetailTabPanel.this.clickOnNumTickets(creator);
      }

      @Override
      protected void updateTicketCallback()
      {
        TicketDetailTabPanel.this.updateTicketCallback();
      }

      protected void handleGetComments()
      {
        TicketDetailTabPanel.this.handleGetComments();
      }

      protected void chooseBestAnswerCallback()
      {
        TicketDetailTabPanel.this.chooseBestAnswerCallback();
      }

      protected void createProblemCallback(Ticket problem)
      {
        TicketDetailTabPanel.this.createProblemCallback(problem);
      }

    };

    // Marks the panel as holding no ticket until refreshContent stores an ID.
    setData("ticket", 0);

    setBorders(false);
    setBodyBorder(false);

    setTabPosition(TabPosition.TOP);

    TabItem item = new TabItem(AppGlobal.getAppConstants().ticketDetail());
    item.setBorders(false);
    item.add(_detailPanel);

    TabItem eventItem = new TabItem(AppGlobal.getAppConstants().history());
    eventItem.setBorders(false);
    _historyPanel = new TicketHistoryPanel();
    eventItem.add(_historyPanel);

    item.setLayout(new FitLayout());
    eventItem.setLayout(new FitLayout());

    // The two fixed tabs come first, so the linked tab is always added after them.
    add(item);
    add(eventItem);
  }

  public TicketDetailPanel getDetailPanel()
  {
    return _detailPanel;
  }

  protected void createProblemCallback(Ticket problem)
  {
  }

  protected void chooseBestAnswerCallback()
  {
  }

  protected void updateTicketCallback()
  {
  }

  protected void handleGetComments()
  {
  }

  /**
   * Detail and history are refreshed first, even for null; the linked tab is then removed for
   * types that link to a problem, shown for type 1, and removed for any other type.
   */
  public void refreshContent(final Ticket ticket)
  {
    _detailPanel.refreshContent(ticket, fullView);
    _historyPanel.refreshContent(ticket);

    // create/remove the linked tickets tab if condition matches
    if (ticket == null)
    { // ticket == null, so set the data to 0
      setData("ticket", "0");
    }
    else
    { // add/remove the linked tab according to the ticket type
      setData("ticket", ticket.getID());
      if (ticket.getType().linkToProblem())
      {
        if ((tabItemLinkedTickets != null) && (indexOf(tabItemLinkedTickets) > 0))
          remove(tabItemLinkedTickets);
      }
      else if (ticket.getType().getID() == 1L)
      {
        // Stored on every type 1 refresh, since the select listener below may run later and reads
        // this field.
        _linkedTicketsTicket = ticket;
        if (tabItemLinkedTickets == null)
        { // done one time only
          tabItemLinkedTickets = new TabItem(AppGlobal.getAppConstants().linkedTickets());
          tabItemLinkedTickets.setBorders(false);
          tabItemLinkedTickets.setLayout(new FitLayout());
          tabItemLinkedTickets.setLayoutOnChange(true);
          // Fires on each select of the tab but builds the panel only once; later tickets reach it
          // through refreshContent.
          tabItemLinkedTickets.addListener(Events.Select,
            new Listener<TabPanelEvent>()
            {
              public void handleEvent(TabPanelEvent tabPanelEvent)
              {
                if (_linkedTicketsPanel == null)
                { // create when needed
                  _linkedTicketsPanel = new LinkedTicketsPanel(_linkedTicketsTicket)
                  {
                    @Override
                    protected void viewProblem(Ticket ticket)
                    {
                      TicketDetailTabPanel.this.viewProblem(ticket);
                    }

                    @Override
                    protected void createProblem()
                    {
                      TicketDetailTabPanel.this.createProblem();
                    }

                    @Override
                    protected void linkToProblem()
                    {
                      TicketDetailTabPanel.this.linkToProblem();
                    }

                    @Override
                    public void refreshDetailContent()
                    {
                      TicketDetailTabPanel.this.refreshDetailContent();
                    }
                  };
                  _linkedTicketsPanel.setBorders(false);
                  tabItemLinkedTickets.add(_linkedTicketsPanel);
                }
              }
            });
        }
        // Adds the tab only when absent, so repeated refreshes of type 1 tickets do not duplicate
        // it.
        if (indexOf(tabItemLinkedTickets) < 0)
          add(tabItemLinkedTickets);
        // Before the first selection there is no panel; it reads _linkedTicketsTicket when it is
        // built.
        if (_linkedTicketsPanel != null)
        {
          if (_linkedTicketsPanel.isVisible())
            _linkedTicketsPanel.refreshContent(ticket);
          else
            _linkedTicketsPanel.refreshContent(ticket);
        }
      }
      else if (tabItemLinkedTickets != null && indexOf(tabItemLinkedTickets) >= 0)
      {
        remove(tabItemLinkedTickets);
      }
    }
  }

  /**
   * Opens a full-view copy in a dialog; a save there refreshes this outer panel through
   * updateTicketCallback.
   */
  private void openTicketDialog(final Ticket ticket)
  {
    final TicketDetailTabPanel ticketPanel = new TicketDetailTabPanel(true)
    {
      @Override
      protected void updateTicketCallback()
      {
        TicketDetailTabPanel.this.refreshDetailContent();
      }
    };

    final ConfirmDialog dialog = new ConfirmDialog(ticketPanel, true)
    {
      @Override
      public void onOkBtnClicked()
      {
        hide();
      }
    };
    dialog.setHeading(AppGlobal.getAppConstants().viewTicket());
    dialog.hideOkButton();
    dialog.hideCancelButton();
    dialog.setAutoSize(false);
    dialog.setLayout(new FitLayout());
    dialog.setSize(680, 500);
    dialog.setMaximizable(true);
    // The dialog is shown at once and filled when getTicket answers.
    dialog.show();

    ServiceProvider.getInstance().getTicketService().getTicket(ticket.getID(), new AsyncCallback<Ticket>()
    {
      public void onFailure(Throwable caught)
      {
        AppGlobal.handleRequestException(caught);
      }

      public void onSuccess(Ticket result)
      {
        // Sets the nested panel's current ticket directly, so its own actions and refreshes use
        // the fetched copy.
        ticketPanel._ticket = result;
        ticketPanel.refreshContent(result);
      }
    });
  }

  /**
   * Same flow as openTicketDialog with the problem heading, but the dialog opens maximized.
   */
  protected void viewProblem(Ticket ticket)
  {
    final TicketDetailTabPanel ticketPanel = new TicketDetailTabPanel(true)
    {
      @Override
      protected void updateTicketCallback()
      {
        TicketDetailTabPanel.this.refreshDetailContent();
      }
    };

    final ConfirmDialog dialog = new ConfirmDialog(ticketPanel, true)
    {
      @Override
      public void onOkBtnClicked()
      {
        hide();
      }
    };
    dialog.setHeading(AppGlobal.getAppConstants().viewProblem());
    dialog.hideOkButton();
    dialog.hideCancelButton();
    dialog.setAutoSize(false);
    dialog.setLayout(new FitLayout());
    dialog.setSize(680, 500);
    dialog.setMaximizable(true);
    dialog.show();
    dialog.maximize();

    ServiceProvider.getInstance().getTicketService().getTicket(ticket.getID(), new AsyncCallback<Ticket>()
    {
      public void onFailure(Throwable caught)
      {
        AppGlobal.handleRequestException(caught);
      }

      public void onSuccess(Ticket result)
      {
        ticketPanel._ticket = result;
        ticketPanel.refreshContent(result);
      }
    });
  }

  public void hideActionsBar()
  {
    _detailPanel.hideActionsBar();
  }

  /**
   * Sends the current ticket; any successful reply, whatever string it holds, reloads the ticket.
   */
  protected void linkToProblem()
  {
    ServiceProvider.getInstance().getTicketService().linkToProblem(_ticket,
      new AsyncCallback<String>()
      {

        public void onFailure(Throwable caught)
        {
          AppGlobal.handleRequestException(caught);
        }

        public void onSuccess(String result)
        {
          refreshDetailContent();
        }
      });
  }

  /**
   * Opens the edit form in a new closable main tab and selects it; a completed save closes the tab
   * and reloads this panel's ticket.
   */
  protected void createTicketEditPanel(final Ticket ticket)
  {
    final TabItem tabItem = new TabItem(AppGlobal.getAppConstants().txtEditTicket());

    final TicketPanel ticketPanel = new TicketPanel(ticket)
    {
      @Override
      protected void submitCallback(Ticket saved)
      {
        super.submitCallback(saved);
        tabItem.close();
        TicketDetailTabPanel.this.refreshDetailContent();
      }
    };

    ticketPanel.setDescEditorHeight(350);
    ticketPanel.addSaveAsDraftButton();

    Button buttonOk = new Button(AppGlobal.getAppConstants().ok(), new SelectionListener<ButtonEvent>()
    {
      @Override
      public void componentSelected(ButtonEvent e)
      {
        ticketPanel.doSubmit();
      }
    });
    buttonOk.setStyleName("ticket-tab-btn");

    HorizontalPanel hp = new HorizontalPanel();
    hp.setTableWidth("100%");
    hp.add(buttonOk, new TableData(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE));
    ticketPanel.add(hp);

    // Inserted at index 0 after the OK row was appended, so the template tool sits at the top and
    // OK at the bottom.
    ticketPanel.insert(ticketPanel.createApplyTemplateTool(), 0);
    tabItem.setLayout(new FitLayout());
    tabItem.setClosable(true);
    tabItem.add(ticketPanel);
    HelpDesk.getMainPanel().getMainTabs().add(tabItem);
    HelpDesk.getMainPanel().getMainTabs().setSelection(tabItem);
  }

  /**
   * Same tab flow as createTicketEditPanel, built from the current ticket, with a shorter editor
   * and no draft button.
   */
  protected void createProblem()
  {

    final TabItem tabItem = new TabItem(AppGlobal.getAppConstants().createProblem());

    final TicketPanel ticketPanel = new TicketPanel(_ticket, 1L)
    {
      @Override
      protected void submitCallback(Ticket saved)
      {
        super.submitCallback(saved);
        tabItem.close();
        TicketDetailTabPanel.this.refreshDetailContent();
      }
    };
    ticketPanel.setDescEditorHeight(200);

    Button buttonOk = new Button(AppGlobal.getAppConstants().ok(), new SelectionListener<ButtonEvent>()
    {
      @Override
      public void componentSelected(ButtonEvent e)
      {
        ticketPanel.doSubmit();
      }
    });
    buttonOk.setStyleName("ticket-tab-btn");

    HorizontalPanel hp = new HorizontalPanel();
    hp.setTableWidth("100%");
    hp.add(buttonOk, new TableData(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE));
    ticketPanel.add(hp);

    ticketPanel.insert(ticketPanel.createApplyTemplateTool(), 0);
    tabItem.setLayout(new FitLayout());
    tabItem.setClosable(true);
    tabItem.add(ticketPanel);
    HelpDesk.getMainPanel().getMainTabs().add(tabItem);
    HelpDesk.getMainPanel().getMainTabs().setSelection(tabItem);
  }

  protected void clickOnNumTickets(User creator)
  {
  }

  public Ticket getTicket()
  {
    return _ticket;
  }

  /**
   * -1 is never above 0, so this overload never expands the detail panel.
   */
  public void viewTicket(long ticketId)
  {
    viewTicket(ticketId, -1L);
  }

  public void viewTicket(long ticketId, final long commenId)
  {
    final TicketDetailTabPanel ticketPanel = new TicketDetailTabPanel(true)
    {
      @Override
      public void refreshContent(Ticket ticket)
      {
        super.refreshContent(ticket);
        // A positive comment ID makes the detail panel expand everything once a ticket is loaded.
        if (ticket != null && commenId > 0)
          getDetailPanel().expandAll();
      }
    };

    ConfirmDialog dialog = new ConfirmDialog(ticketPanel, true)
    {
      @Override
      public void onOkBtnClicked()
      {
        hide();
      }
    };

    // Hiding the dialog shows this panel's actions bar again.
    dialog.addListener(Events.Hide, new Listener<BoxComponentEvent>()
    {
      public void handleEvent(BoxComponentEvent be)
      {
        _detailPanel.showActionsBar();
      }
    });

    dialog.setHeading(AppGlobal.getAppConstants().fullView());
    dialog.hideOkButton(); dialog.hideCancelButton();
    dialog.setAutoSize(false);
    dialog.setLayout(new FitLayout());
    dialog.setSize(680, 500);
    dialog.setMaximizable(true);
    dialog.show();
    dialog.maximize();

    ServiceProvider.getInstance().getTicketService().getTicket(ticketId, new AsyncCallback<Ticket>()
    {
      public void onFailure(Throwable caught)
      {
        AppGlobal.handleRequestException(caught);
      }

      public void onSuccess(Ticket result)
      {
        ticketPanel._ticket = result;
        ticketPanel.refreshContent(result);
      }
    });
  }

  public void viewTicket(Ticket ticket)
  {
    viewTicket(ticket.getID());
  }

  /**
   * A null ticket clears _ticket and the tabs at once; otherwise the ticket is fetched again by
   * ID.
   */
  public void showTicketDetail(Ticket ticket)
  {
    if (ticket == null)
    { // no ticket, so show an empty panel
      _ticket = null;
      refreshContent(_ticket);
      return;
    }
    else
    {
      showTicketDetail(ticket.getID());
    }
  }

  public void showTicketDetail(final long ticketId)
  {

    ServiceProvider.getInstance().getTicketService().getTicket(ticketId, new AsyncCallback<Ticket>()
    {
      @Override
      public void onFailure(Throwable caught)
      {
        AppGlobal.handleRequestException(caught);
      }

      @Override
      public void onSuccess(Ticket result)
      {
        // A missing or spam ticket clears the view instead of showing stale data, so _ticket
        // becomes null.
        if (result != null && !result.isSpam())
        { // successfully reloaded ticket
          _ticket = result;
          refreshContent(_ticket);
        }
        else
        { // refresh ticket failed or ticket was marked as spam. The active ticket is no longer valid:

          _ticket = null;
          refreshContent(_ticket);
        }
      }
    });
  }

  /**
   * Reloads the current ticket from the server, and does nothing when none is shown.
   */
  public void refreshDetailContent()
  {
    if (_ticket != null)
      showTicketDetail(_ticket);
  }

  public void refreshDetailContent(Ticket ticket)
  {
    showTicketDetail(ticket);
  }
}
