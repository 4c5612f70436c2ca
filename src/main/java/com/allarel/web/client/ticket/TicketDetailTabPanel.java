/*
 * Extends the shared ticket detail tabs with device ("asset") handling. refreshContent adds an
 * assets tab once and fills it lazily on first selection. createTicketEditPanel and createProblem
 * each open a closable tab in the application's main tab panel, holding a TicketPanel form and a
 * TicketAssetPanel. When the form's submitCallback runs, the devices chosen in the asset panel are
 * first sent with addTicketAssets, and only after the service answers "succeed" is the tab closed
 * and this panel refreshed. With no devices chosen, that closing and refreshing happens straight
 * away.
 */
package com.allarel.web.client.ticket;

import com.allarel.inventory.Device;
import com.allarel.web.client.LogoutCallback;
import com.allarel.web.client.ServiceProvider;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.comm.TicketPanel;

import java.util.List;

public class TicketDetailTabPanel extends com.fentenia.web.client.comm.TicketDetailTabPanel {
    /**
     * Created on the first selection of tabAssets and reused for every later ticket; it stays null
     * until then.
     */
    private TicketAssetPanel _assetPanel;
    /**
     * Created on the first refreshContent call, so the assets tab is added to this panel only once
     * however often the content is refreshed.
     */
    private TabItem tabAssets;

    public TicketDetailTabPanel(boolean mainPanel) {
        super(mainPanel);
    }

    @Override
    public void refreshContent(final Ticket ticket) {
        super.refreshContent(ticket);

        if (tabAssets == null) {
            tabAssets = new TabItem(AppGlobal.getAppConstants().assets());
            tabAssets.setLayout(new FitLayout());
            tabAssets.setLayoutOnChange(true);
            // The asset panel is built lazily on the first selection of the tab, with the shown
            // ticket's devices. Later selections only re-lay out its grid, which may have been
            // sized while hidden.
            tabAssets.addListener(Events.Select, new Listener<ComponentEvent>() {
                public void handleEvent(ComponentEvent componentEvent) {
                    if (_assetPanel == null) {
                        _assetPanel = new TicketAssetPanel(false);
                        tabAssets.add(_assetPanel);
                        // Reads the inherited _ticket field, not the ticket argument, so the panel
                        // shows whichever ticket is current when the tab is first selected.
                        _assetPanel.refreshContent(_ticket);
                    } else {
                        _assetPanel.layoutGrid();
                    }
                }
            });
            add(tabAssets);
        }

        // Before the tab has ever been selected there is no panel, and the newer ticket is picked
        // up when the panel is built on selection.
        if (_assetPanel != null) {
            _assetPanel.refreshContent(ticket);
        }
    }

    @Override
    protected void createTicketEditPanel(Ticket ticket) {
        // The edit form is opened as its own closable tab in the main tab panel, not inside this
        // detail panel.
        final TabItem tabNewTicket = new TabItem(AppGlobal.getAppConstants().txtEditTicket());
        final TicketAssetPanel ticketAssetPanel = new TicketAssetPanel();
        final TabPanel mainTabs = HelpDesk.getMainPanel().getMainTabs();
        final TicketPanel panel = new TicketPanel(ticket) {
            @Override
            protected void submitCallback(final Ticket ticket) {
                // The devices are read when the form submits, so whatever the user picked on the
                // assets tab up to that moment is attached to the saved ticket.
                final List<Device> devices = ticketAssetPanel.getDevices();
                if (devices != null && devices.size() != 0) {
                    final Ticket t = ticket;
                    ServiceProvider.getInstance().getInventoryService().addTicketAssets(ticket.getID(), devices, new LogoutCallback<String>() {
                        @Override
                        public void doSuccess(String s) {
                            // Only the exact reply "succeed" counts as success. Any other reply
                            // leaves the edit tab open and shows the modify-failed alert, so the
                            // user can retry.
                            if ("succeed".equals(s)) {
                                mainTabs.remove(tabNewTicket);
                                TicketDetailTabPanel.this.updateTicketCallback();
                                TicketDetailTabPanel.this.refreshDetailContent(t);
                            } else {
                                AppGlobal.alert(AppGlobal.getAppConstants().modifyFailed());
                            }
                        }
                    });
                } else {
                    // With no devices to attach, no inventory call is made and the tab is closed
                    // at once, in the same order as on success: remove the tab, run the update
                    // callback, then refresh the details.
                    mainTabs.remove(tabNewTicket);
                    TicketDetailTabPanel.this.updateTicketCallback();
                    TicketDetailTabPanel.this.refreshDetailContent(ticket);
                }
            }

            @Override
            protected void onClosingWaitingDialog() {
            }
        };

        panel.setDescEditorHeight(350);

        final TabPanel tabPanel = new TabPanel();
        TabItem tabGeneral = new TabItem(AppGlobal.getAppConstants().general());
        tabGeneral.setLayout(new FitLayout());
        tabGeneral.add(panel);
        tabPanel.add(tabGeneral);

        TabItem tabAssets = new TabItem(AppGlobal.getAppConstants().assets());
        tabAssets.setLayout(new FitLayout());
        tabAssets.add(ticketAssetPanel);
        tabPanel.add(tabAssets);
        // Fills the asset panel from the ticket being edited, so its current devices show before
        // any change.
        ticketAssetPanel.refreshContent(ticket);

        panel.addSaveAsDraftButton();

        Button createButton = new Button(AppGlobal.getAppConstants().ok(), new SelectionListener<ButtonEvent>() {
            @Override
            public void componentSelected(ButtonEvent buttonEvent) {
                // The OK button only starts the form's submit. Closing the tab is left to
                // submitCallback, after any device save succeeds.
                panel.doSubmit();
            }
        });
        createButton.setStyleName("ticket-tab-btn");

        HorizontalPanel hp = new HorizontalPanel();
        hp.setTableWidth("100%");
        hp.add(createButton, new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE));

        // Inserted at index 0 so the template tool sits above the form's other fields.
        panel.insert(panel.createApplyTemplateTool(), 0);

        tabNewTicket.setLayout(new BorderLayout());
        tabNewTicket.setClosable(true);
        tabNewTicket.add(tabPanel, new BorderLayoutData(Style.LayoutRegion.CENTER));
        // The OK button sits in a 30-pixel south strip with 2-pixel margins, below the general and
        // assets tabs in the centre region.
        BorderLayoutData data = new BorderLayoutData(Style.LayoutRegion.SOUTH, 30);
        data.setMargins(new Margins(2));
        tabNewTicket.add(hp, data);
        mainTabs.add(tabNewTicket);

        mainTabs.setSelection(tabNewTicket);
    }

    @Override
    protected void createProblem() {
        final TabItem tabNewTicket = new TabItem(AppGlobal.getAppConstants().createProblem());
        final TicketAssetPanel ticketAssetPanel = new TicketAssetPanel();
        // Built from the ticket currently shown in this panel; the new problem is returned to
        // submitCallback as its ticket argument.
        final TicketPanel p = new TicketPanel(_ticket, 1L) {
            @Override
            protected void submitCallback(final Ticket ticket) {
                final List<Device> devices = ticketAssetPanel.getDevices();
                if (devices != null && devices.size() != 0) {
                    final Ticket t = ticket;
                    ServiceProvider.getInstance().getInventoryService().addTicketAssets(ticket.getID(), devices, new LogoutCallback<String>() {
                        @Override
                        public void doSuccess(String s) {
                            if ("succeed".equals(s)) {
                                HelpDesk.getMainPanel().getMainTabs().remove(tabNewTicket);
                                // Links the shown ticket to the new problem's ID before
                                // linkToProblem runs, so that call sees the link. The refresh then
                                // redisplays the original ticket, not the new problem.
                                _ticket.setLinkedProblemID(t.getID());
                                TicketDetailTabPanel.this.linkToProblem();
                                TicketDetailTabPanel.this.refreshDetailContent(_ticket);
                                TicketDetailTabPanel.this.updateTicketCallback();
                            } else {
                                AppGlobal.alert(AppGlobal.getAppConstants().modifyFailed());
                            }
                        }
                    });
                } else {
                    HelpDesk.getMainPanel().getMainTabs().remove(tabNewTicket);
                    _ticket.setLinkedProblemID(ticket.getID());
                    TicketDetailTabPanel.this.linkToProblem();
                    TicketDetailTabPanel.this.refreshDetailContent(_ticket);
                    TicketDetailTabPanel.this.updateTicketCallback();
                }
            }

            @Override
            protected void onClosingWaitingDialog() {
                // Hides this panel's createProblemDialog when the form closes its waiting dialog.
                TicketDetailTabPanel.this.createProblemDialog.setVisible(false);
            }
        };
        p.setDescEditorHeight(200);

        final TabPanel tabPanel = new TabPanel();
        TabItem tabGeneral = new TabItem(AppGlobal.getAppConstants().general());
        tabGeneral.setLayout(new FitLayout());
        tabGeneral.add(p);
        tabPanel.add(tabGeneral);

        TabItem tabAssets = new TabItem(AppGlobal.getAppConstants().assets());
        tabAssets.setLayout(new FitLayout());
        tabAssets.add(ticketAssetPanel);
        // Unlike the edit tab, the asset panel is not filled from a ticket, so device choices
        // start from the panel's own initial state.
        tabPanel.add(tabAssets);

        Button createButton = new Button(AppGlobal.getAppConstants().ok(), new SelectionListener<ButtonEvent>() {
            @Override
            public void componentSelected(ButtonEvent buttonEvent) {
                p.doSubmit();
            }
        });
        createButton.setStyleName("ticket-tab-btn");

        HorizontalPanel hp = new HorizontalPanel();
        hp.setTableWidth("100%");
        hp.add(createButton, new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE));
        // Here the OK button is added inside the form itself rather than in a separate south
        // region of the tab.
        p.add(hp);

        p.insert(p.createApplyTemplateTool(), 0);

        tabNewTicket.setLayout(new FitLayout());
        tabNewTicket.setClosable(true);
        tabNewTicket.add(tabPanel);
        HelpDesk.getMainPanel().getMainTabs().add(tabNewTicket);

        HelpDesk.getMainPanel().getMainTabs().setSelection(tabNewTicket);
    }
}
