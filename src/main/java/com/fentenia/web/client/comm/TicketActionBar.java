/*
 * Builds a row of action links for one ticket, choosing which links appear from the current user's
 * numeric role, the technician permissions and the ticket's status. createActionsBar clears the
 * container, stores the ticket and view mode in fields, then adds links in a fixed order; for
 * roles 0 to 2 it may ask the server about a linked problem and append those links when the answer
 * arrives. Clicks call protected hooks that are empty here and do nothing until a subclass
 * overrides them. Resolve, reopen and detach send server calls and call updateTicketCallback when
 * the reply is "succeed".
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.SelectionMode;
import com.fentenia.data.TicketStatus;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ModelData;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.Organization;
import com.fentenia.data.PrefTechnician;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicket;

import java.util.ArrayList;
import java.util.List;

public class TicketActionBar extends LayoutContainer {

	/**
	 * When false, createActionsBar only clears the container and adds no links.
	 */
	protected boolean withActionsBar = true;
	/**
	 * Holds the most recently added expand link; each new expand link replaces it, and the expand
	 * handler reads it at click time.
	 */
	private Anchor lnkExpand;

	/**
	 * Ticket shown by the bar; click handlers read this field when clicked, not when they were
	 * created.
	 */
	private Ticket _ticket;

	private boolean fullView;

	/**
	 * Rebuilds the bar from scratch, so calling it again drops the old links. Link order is edit,
	 * comment, resolve or reopen, close, then FAQ or view links, then the problem links.
	 */
	public void createActionsBar(Ticket ticket, boolean fullView) {

		_ticket = ticket;
		this.fullView = fullView;

		removeAll();
		if (_ticket == null)
			return;

		if (!withActionsBar)
			return;

		PrefTechnician.PrefPermission techPermission = AppGlobal
				.getTechPermission();
		int role = AppGlobal.getCurrentUser().getRole();
		// Because && binds tighter than ||, the closed-status check applies only to role 2: roles
		// 0 and 1 may edit even a closed ticket, while role 2 also needs a non-null edit
		// permission that allows editing.
		boolean canEditTicket = role == 1
				|| role == 0
				|| (role == 2 && techPermission != null
						&& techPermission.getPermissionEdit() != null
						&& techPermission.getPermissionEdit()
								.canEditTicket() && _ticket.getStatus().getID() != TicketStatus.STATUS_CLOSED);
		if (canEditTicket) {
			addLink(AppGlobal.getAppConstants().txtEdit(), "lnk-action")
					.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							createTicketEditPanel(_ticket);
						}
					});
		}
		// The ticket must be open, and an end user must share an organization with the creator or
		// have the same name; within this block only role 3 gets a link, so other roles add
		// nothing here.
		if (_ticket.getStatus().getID() != TicketStatus.STATUS_CLOSED
				&& (!AppGlobal.getCurrentUser().isEndUser()
						|| sharedOrganization(_ticket.getCreator())
						|| _ticket.getCreator().getName()
								.equals(AppGlobal.getCurrentUser().getName()))) {
			if (role == 3) {
				boolean endUserCanComment = false;
				addLink(AppGlobal.getAppConstants().addComment(), "lnk-action").addClickHandler(
						new ClickHandler() {
							public void onClick(ClickEvent event) {
								replyTicket(endUserCanComment ? ReplyTicketPanel.Mode.REPLY : ReplyTicketPanel.Mode.COMMENT);
							}
						});
			}

		}

		// Role 3 sees these links only on tickets whose creator name matches its own; every other
		// role always gets here.
		if (role != 3
				|| _ticket.getCreator().getName()
						.equals(AppGlobal.getCurrentUser().getName())) {
			// Traced cases: an open ticket gets the resolve link; a solved or closed ticket gets
			// reopen only for roles other than 2, since role 2 makes the outer test true and the
			// inner test false, so no link is added.
			if (_ticket.getStatus().getID() != TicketStatus.STATUS_SOLVED && _ticket.getStatus().getID() != TicketStatus.STATUS_CLOSED || role == 2) {
				if (_ticket.getStatus().getID() != TicketStatus.STATUS_SOLVED && _ticket.getStatus().getID() != TicketStatus.STATUS_CLOSED) {
					addLink(AppGlobal.getAppConstants().resolved(),
							"lnk-action").addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							// The resolve request is sent only if the user confirms the dialog.
							if (AppGlobal.confirm(AppGlobal.getAppConstants().confirmResoveTicket()))
								resolveTicket2();
						}
					});
				}
			} else {
				addLink(AppGlobal.getAppConstants().reopen(),
						"lnk-action").addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						reopenTicket2();
					}
				});
			}
		}

		// Close is offered on any non-closed ticket to roles 0 and 1, and to role 2 only when its
		// edit permission allows closing.
		if ((role == 1 || role == 0
				|| (role == 2 && techPermission != null && techPermission.getPermissionEdit() != null && techPermission
						.getPermissionEdit().canCloseTicket())) && _ticket.getStatus().getID() != TicketStatus.STATUS_CLOSED) {
			addLink(AppGlobal.getAppConstants().close(), "lnk-action")
					.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							if(_ticket != null) {
							if (AppGlobal.confirm(AppGlobal.getAppConstants().confirmCloseTicket()))
									closeTicket();
							}
						}
					});
		}

		// Role 3 never reaches the problem links; outside full view it gets full view, refresh and
		// expand, and in full view only expand.
		if (role == 3) {
			if (!fullView) {
				addTicketLinks(_ticket.getID());
			} else {
				lnkExpand = addLink(
						AppGlobal.getAppConstants().expandAll(),
						"lnk-action lnk-action-expand");
				lnkExpand.addClickHandler(createExpandHandler());

			}
		} else if (role == 0 || role == 1
				|| role == 2) {

				addLink(
						AppGlobal.getAppConstants().addToFaq(),
						"lnk-action").addClickHandler(new ClickHandler() {

							@Override
							public void onClick(ClickEvent event) {
								if(_ticket != null)
								showAddFaqDialog(_ticket);
								
							}
				});
		}

		if (role == 0 || role == 1
				|| role == 2) {
			// For roles 0 to 2, a non-ticket gets the plain view links, while any other ticket
			// goes through the problem lookup, which adds the view links itself.
			if (_ticket.isNonTicket()) {
				addTicketLinks(_ticket.getID());
			} else {
				addProblemActions();
			}
		}
	}

	/**
	 * Links added inside the callback appear only after the server replies, so they come after
	 * every link that createActionsBar added synchronously.
	 */
	private void addProblemActions() {
		final long id = _ticket.getID();
		if (_ticket.getType().linkToProblem()) {
			ServiceProvider.getInstance().getTicketService()
					.getProblem(id, new AsyncCallback<Ticket>() {
						public void onFailure(Throwable caught) {
							AppGlobal.handleRequestException(caught);
						}

						public void onSuccess(final Ticket ticket) {
							// an ID of -1 means no problem is linked yet
							if (ticket.getID() == -1L) {
								if (AppGlobal.getCurrentUser().getRole() == 3)
									return;
								PrefTechnician.PrefPermission techPermission = AppGlobal
										.getTechPermission();
								// A null permission object counts as allowed, so that user also
								// gets the create-problem link; the link-to-problem link below is
								// added without any permission check.
								if (techPermission == null
										|| techPermission.getPermissionAdd()
												.canAddProblem()) {
									addLink(
											AppGlobal.getAppConstants()
													.createProblem(),
											"lnk-action lnk-action-problem")
											.addClickHandler(new ClickHandler() {
												public void onClick(
														ClickEvent event) {
													createProblem();
												}
											});
								}

								addLink(
										AppGlobal.getAppConstants()
												.linkToProblem(),
										"lnk-action lnk-action-problem")
										.addClickHandler(new ClickHandler() {
											public void onClick(ClickEvent event) {
												linkToProblem();
											}
										});
							} else {
								addLink(
										AppGlobal.getAppConstants()
												.viewProblem(),
										"lnk-action lnk-action-problem")
										.addClickHandler(new ClickHandler() {
											public void onClick(
													ClickEvent event) {
												viewProblem(ticket);
											}
										});
								addLink(
										AppGlobal.getAppConstants()
												.detachProblem(),
										"lnk-action lnk-action-problem")
										.addClickHandler(new ClickHandler() {
											public void onClick(
													ClickEvent event) {
												detachLinkedProblem(ticket);
											}
										});
							}

							// The view links are added here, after the problem links, so they stay
							// after them on the bar.
							if (!fullView) {
								addTicketLinks(id);
							} else {
								lnkExpand = addLink(
										AppGlobal.getAppConstants()
												.expandAll(),
										"lnk-action lnk-action-expand");
								lnkExpand.addClickHandler(createExpandHandler());

							}

						}

					});
		} else {
			if (!fullView) {
				addTicketLinks(id);
			} else {
				lnkExpand = addLink(
						AppGlobal.getAppConstants().expandAll(),
						"lnk-action lnk-action-expand");
				lnkExpand.addClickHandler(createExpandHandler());

			}
		}

	}

	/**
	 * Adds full view, refresh and expand in that order; refresh passes the id captured when the
	 * links were built, not the current field.
	 */
	private void addTicketLinks(final long id) {
		addLink(AppGlobal.getAppConstants().fullView(), "lnk-action")
				.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						viewTicket(_ticket);
					}
				});
		addLink(AppGlobal.getAppConstants().refresh(),
				"lnk-action lnk-action-refresh").addClickHandler(
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						showTicketDetail(id);
					}
				});
		lnkExpand = addLink(
				AppGlobal.getAppConstants().expandAll(),
				"lnk-action lnk-action-expand");
		lnkExpand.addClickHandler(createExpandHandler());
	}

	/**
	 * The text is wrapped in a span with class "c" and rendered as HTML, and the anchor is
	 * appended to this container.
	 */
	private Anchor addLink(String text, String style) {
		Anchor lnk = new Anchor("<span class=\"c\">" + text //$NON-NLS-1$
				+ "</span>", true);
		lnk.setStyleName(style);
		add(lnk);
		return lnk;
	}

	/**
	 * The handler reads lnkExpand when clicked, so after several expand links are added any of
	 * them passes the latest one to expandAll.
	 */
	private ClickHandler createExpandHandler() {
		return new ClickHandler() {
			public void onClick(ClickEvent event) {
				expandAll(lnkExpand);
			}
		};
	}

	/**
	 * These protected hooks have empty bodies here; a click that reaches one does nothing unless a
	 * subclass overrides it.
	 */
	protected void createTicketEditPanel(Ticket _ticket) {
	}

	protected void showTicketDetail(long id) {
	}

	protected void replyTicket(ReplyTicketPanel.Mode mode) {
	}

	protected void viewTicket(Ticket ticket) {
	}

	protected void expandAll(Anchor lnk) {
	}

	protected void viewProblem(Ticket ticket) {
	}
	
	protected void createProblem() {
	}
	
	protected void closeTicket() {
		
	}
	
	protected void pickupTicket() {
	}
	
	protected void linkToProblem() {

	}

	/**
	 * Returns without a request when no ticket is set; a failure goes to the shared exception
	 * handler.
	 */
	private void resolveTicket2() {
		
		if (_ticket == null)
			return;
		ServiceProvider.getInstance().getTicketService()
				.resolveTicket(_ticket.getID(), new AsyncCallback<String>() {
					public void onFailure(Throwable caught) {
						AppGlobal.handleRequestException(caught);
					}

					public void onSuccess(String result) {
						// Only the exact result "succeed" triggers a refresh. Any other string is
						// shown to the user.
						if ("succeed".equals(result)) {
							updateTicketCallback();
						} else {
							AppGlobal.alert(result);
						}
					}
				});
	}

	/**
	 * Follows the same reply handling as resolveTicket2: only "succeed" refreshes, and any other
	 * string is shown in an alert.
	 */
	private void reopenTicket2() {
		if (_ticket == null)
			return;
		ServiceProvider.getInstance().getTicketService()
				.reopenTicket(_ticket.getID(), new AsyncCallback<String>() {
					public void onFailure(Throwable caught) {
						AppGlobal.handleRequestException(caught);
					}

					public void onSuccess(String result) {
						if ("succeed".equals(result)) {
							updateTicketCallback();
						} else {
							AppGlobal.alert(result);
						}
					}
				});
	}
	
	/**
	 * Called after a resolve, reopen or detach reply of "succeed"; empty here.
	 */
	protected void updateTicketCallback() {
		
	}
	
	/**
	 * Opens a paged problem picker whose checkbox column allows a single selection; confirming
	 * stores the chosen problem's ID on the ticket and calls the linkToProblem hook.
	 */
	protected void searchProblem() {

		List<ColumnConfig> columnExs = new ArrayList<ColumnConfig>();
		CheckBoxSelectionModel<BeanModel> sm = new CheckBoxSelectionModel<BeanModel>();
		sm.setSelectionMode(SelectionMode.SINGLE);
		columnExs.add(sm.getColumn());
		columnExs.addAll(TicketGridBase.createColumnConfigs());
		
		RpcProxy<PagingLoadResult<ModelTicket>> proxy = new RpcProxy<PagingLoadResult<ModelTicket>>() {
			@Override
			public void load(Object loadConfig,
					final AsyncCallback<PagingLoadResult<ModelTicket>> callback) {
				// The picker lists the problems a request can be linked to.
				ServiceProvider.getInstance().getTicketService()
						.getProblems((PagingLoadConfig) loadConfig, callback);
			}
		};

		BasePagingLoader<PagingLoadResult<ModelData>> loader = new BasePagingLoader<PagingLoadResult<ModelData>>(
				proxy, new BeanModelReader());
		// Requests 25 problems per page.
		loader.setLimit(25);
		loader.load();
		final ListStore<BeanModel> ticketStore = new ListStore<BeanModel>(loader);

		ColumnModel cm = new ColumnModel(columnExs);
		final Grid<BeanModel> ticketGrid = new Grid<BeanModel>(ticketStore, cm);
		ticketGrid.setLoadMask(true);
		ticketGrid.setStripeRows(true);
		ticketGrid.setSelectionModel(sm);
		ticketGrid.addPlugin(sm);

		TicketWithDetailPanel contentPanel = new TicketWithDetailPanel(ticketGrid);

		ConfirmDialog dialog = new ConfirmDialog(contentPanel, true) {
			@Override
			public void doOk() {
				BeanModel selModel = ticketGrid.getSelectionModel()
						.getSelectedItem();
				// With no row selected, OK returns early and the dialog stays open.
				if (selModel == null)
					return;
				final ModelTicket tktModel = selModel.getBean();
				// The linked ID is set on the ticket before the hook is called, so linkToProblem
				// can read it.
				_ticket.setLinkedProblemID(tktModel.getTicket().getID());
				linkToProblem();
				this.setVisible(false);
			}
		};
		dialog.setHeading(AppGlobal.getAppConstants().problemList());
		dialog.getOkButton().setText(
				AppGlobal.getAppConstants().linkToProblem());
		dialog.setLayout(new FitLayout());
		dialog.setAutoSize(false);
		dialog.setSize(800,580);
		dialog.setMaximizable(true);
		dialog.show();
	}

	/**
	 * The problem's ID is written onto the ticket before the whole ticket is sent, so the request
	 * carries the problem to detach.
	 */
	private void detachLinkedProblem(final Ticket problem) {
		if (problem == null)
			return;
		_ticket.setLinkedProblemID(problem.getID());
		ServiceProvider.getInstance().getTicketService()
				.detachProblem(_ticket, new AsyncCallback<String>() {
					public void onFailure(Throwable caught) {
						AppGlobal.handleRequestException(caught);
					}

					public void onSuccess(String result) {
						// A failed detach shows a fixed message rather than the server's string.
						if ("succeed".equals(result))
							updateTicketCallback();
						else
							AppGlobal.alert(AppGlobal.getAppConstants()
									.detachProblemFailed());
					}
				});
	}

	/**
	 * Kept in a field so the FAQ panel's submit callback, built before the dialog exists, can hide
	 * that dialog.
	 */
	private ConfirmDialog confirmDialogFaq;

	/**
	 * OK submits the panel; the dialog closes only when submitCallback runs, which also shows a
	 * success message.
	 */
	private void showAddFaqDialog(Ticket ticket) {
				final AddFAQPanel contentPanel = new AddFAQPanel(ticket) {
					@Override
					public void submitCallback() {
						AppGlobal.info(AppGlobal.getAppConstants().addFaqSucceed());
						confirmDialogFaq.hide();
					}
				};
		 confirmDialogFaq = new ConfirmDialog(contentPanel, true) {
			@Override
			public void doOk() {
				contentPanel.doSubmit();
			}
		};
		confirmDialogFaq.setHeading(AppGlobal.getAppConstants().addToFaq());
		confirmDialogFaq.setAutoSize(false);
		confirmDialogFaq.setWidth(586);
		confirmDialogFaq.show();
	}

	/**
	 * Returns true only when some shared organization of user is also in the current user's list,
	 * compared with contains. Example: the user has A (shared) and B (not shared) and the current
	 * user has B; B is not shared and A is absent, so the result is false. A null or empty list on
	 * either side gives false.
	 */
	public boolean sharedOrganization(User user){
		boolean result = false;
		if (AppGlobal.getCurrentUser().getOrganizations() == null || AppGlobal.getCurrentUser().getOrganizations().size() == 0) {
			result = false;
		} else {
			if (user.getOrganizations() == null || user.getOrganizations().size() == 0) {
				result = false;
			} else {
				for (Organization org : user.getOrganizations()) {
					// The loop stops at the first match, since one shared organization in common
					// is enough.
					if (org.shared() && AppGlobal.getCurrentUser().getOrganizations().contains(org)) {
						result = true;
						break;
					}
				}
			}
		}
        return result;
	}
}
