/*
 * Shows one help-desk ticket: a header with its subject, a properties tooltip and a copyable URL,
 * a collapsible detail block, and the ticket's comments fetched asynchronously from the ticket
 * service. refreshContent is the entry point and rebuilds the content from scratch; it must run
 * before the expand, collapse and ticket-action methods, which read the fields it sets. The action
 * bar, the basic panel and each comment item are anonymous subclasses that send their events back
 * into this panel, and several of those end in empty protected hooks for a subclass to fill in.
 * Component data keys "ticket", "expanded" and "expand" hold the current ticket id, the expand-all
 * toggle state and whether the detail is pinned open.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.fentenia.data.TicketStatus;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.core.Template;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Dialog;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.HtmlContainer;
import com.extjs.gxt.ui.client.widget.Label;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;
import com.extjs.gxt.ui.client.widget.tips.ToolTipConfig;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TimeSpent;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelComment;
import com.fentenia.web.client.data.ModelTicket;
import com.fentenia.web.client.tech.TabTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Most fields below are rebuilt by refreshContent; the two dialog fields are replaced each time
 * their dialog opens.
 */
public class TicketDetailPanel extends ContentPanel {

	/**
	 * Built once in the constructor and kept across refreshes; refreshContent only asks it to
	 * rebuild its buttons for the new ticket.
	 */
	protected TicketActionBar _actionsBar;

	private Ticket _ticket;
	private ContentPanel _commentsPanel;
	private ContentPanel _ticketDetailContentPanel;
	private LayoutContainer _ticketInfoPanel;
	/**
	 * Null until the first expansion; isBasicPanelVisible and toggleDetail treat null as not yet
	 * built.
	 */
	private TicketDetailBasicPanel _ticketBasicPanel;
	/**
	 * Summary line shown while the detail is collapsed; always shown or hidden opposite to the
	 * basic panel.
	 */
	private LayoutContainer _ticketBasicSummaryPanel;
	/**
	 * Passed from refreshContent to the action bar and reused when the panel rebuilds itself after
	 * a reply or a comment removal.
	 */
	private boolean fullView;

	private ConfirmDialog maxViewDialog;
	private ConfirmDialog _timeSpendDialog;

	/**
	 * Maps a user id to the display index given to that user's comments: the ticket creator gets 0
	 * and each further commenter the next number in comment order. Reset on every refresh.
	 */
	private Map<Long, Integer> user2index;

	public TicketDetailPanel() {
		this.setScrollMode(Scroll.AUTO);
		this.setHeaderVisible(false);
		this.setBorders(false);
		this.setBodyBorder(false);
		// Placeholder id until refreshContent stores the real ticket id under the same key.
		setData("ticket", 0);
		// Each override sends an action-bar event to this panel, so a subclass changes behaviour
		// by overriding the panel's hooks rather than the bar.
		_actionsBar = new TicketActionBar() {

			@Override
			protected void viewProblem(Ticket problem) {
				TicketDetailPanel.this.viewProblem(problem);
			}

			@Override
			protected void viewTicket(Ticket linkedTicket) {
				// Only the id is passed on; the linked ticket is shown through the
				// showTicketDetail hook, not the viewTicket hook.
				TicketDetailPanel.this.showTicketDetail(linkedTicket.getID());

			}

			@Override
			protected void updateTicketCallback() {
				TicketDetailPanel.this.updateTicketCallback();

			}

			@Override
			protected void createTicketEditPanel(Ticket ticket) {
				TicketDetailPanel.this.createTicketEditPanel(ticket);
			}

			protected void removeTicketCallback() {
				// Detaches this panel first, then reloads the ticket list so the removed ticket
				// disappears from it.
				TicketDetailPanel.this.removeFromParent();
				// The cast assumes the "ticket" tab of the main tabs is a
				// TabTicket. Otherwise a ClassCastException is thrown.
				TabTicket tabTicket = (TabTicket) ((MainTabsBase) HelpDesk.getMainPanel()
						.getMainTabs()).getTabPanel("ticket");
				tabTicket.reloadTickets();
			}

			@Override
			protected void linkToProblem() {
				TicketDetailPanel.this.linkToProblem();
			}

			@Override
			protected void createProblem() {
				TicketDetailPanel.this.createProblem();
			}

			@Override
			protected void expandAll(Anchor anchor) {
				TicketDetailPanel.this.expandAll(anchor);
			}

		};

		_actionsBar.setStyleName("lnk-actions-bar");
		_actionsBar.setLayoutOnChange(true);
		_actionsBar.setHeight(25);
		setTopComponent(_actionsBar);
	}

	/**
	 * Rebuilds the panel for the given ticket. The reset steps come before the null check, so a
	 * null ticket leaves an empty panel with no stale state; createDetailPanel must run before
	 * loadComments because it seeds user2index with the creator, which comment numbering depends
	 * on.
	 */
	public void refreshContent(Ticket ticket, boolean fullView) {
		this._ticket = ticket;
		this._ticketBasicPanel = null;
		this.fullView = fullView;
		user2index = new HashMap<Long, Integer>();
		// Resets the state read by expandAll(Anchor), so its next click expands.
		setData("expanded", "false");
		removeAll();
		if (ticket == null) {
			return;
		}
		setData("ticket", ticket.getID());

		StringBuilder sb = new StringBuilder();
		// Per-ticket element ids, e.g. s_info_42 and url_42 for ticket 42, let the widgets below
		// be placed into this HTML by selector.
		String propertiesId = "s_info_" + ticket.getID();
		String urlId = "url_" + ticket.getID();
		sb.append("<div class=\"ticket-subject-c\">");
		// The subject is escaped, and a null subject becomes empty text.
		sb.append("<div class=\"ticket-subject\"><span>").append(
				htmlEscape(ticket.getSubject()));
		sb.append("</span>").append("<span id=\"").append(propertiesId).append(
				"\" " + "class=\"ticket-properties\"></span>")
				.append("</div>").append("<div id=\"").append(urlId).append(
						"\" class=\"ticket-url\"></div>").append(
						"<div class=\"clearer\"></div>").append("</div>");
		HtmlContainer propertiesPanel = new HtmlContainer(sb.toString());

		// onClick returns false so the link does not navigate; it only serves as the tooltip
		// target.
		Html ticETxt = new Html("<a href=\"#\" onClick=\"return false;\">"
				+ AppGlobal.getAppConstants().ticketProperties() + "</a>");
		ticETxt.setTagName("span");
		// The tooltip body comes from the ticket's template; it stays 3000 ms after the mouse
		// leaves and is at most 415 px wide.
		ToolTipConfig properties = new ToolTipConfig();
		properties.setTitle(AppGlobal.getAppConstants().ticketProperties());
		properties.setMouseOffset(new int[] { 0, 0 });
		properties.setAnchor("left");
		Template ticketTemplate = new Template(TicketDetailInfoPanel
				.getTemplate(ticket));
		properties.setTemplate(ticketTemplate);
		properties.setHideDelay(3000);
		properties.setMaxWidth(415);
		ticETxt.setToolTip(properties);
		propertiesPanel.add(ticETxt, "span#" + propertiesId);

		Html ticketId = new Html(AppGlobal.getAppConstants().ticketId() + ""
				+ ": <a href=\"#\" onClick=\"return false;\">" + ticket.getID()
				+ "</a>");
		ToolTipConfig url = new ToolTipConfig();
		url.setTitle(AppGlobal.getAppConstants().ticketURL());
		url.setAnchor("right");
		// The URL is escaped because it goes inside an attribute value; onFocus selects the text
		// so it can be copied.
		url.setTemplate(new Template(
				"<div class=\"url-field\"><input type=\"text\" onFocus=\"this.select();\" "
						+ " value=\""
						+ htmlEscape(TicketDetailInfoPanel.getTicketUrl(ticket))
						+ "\"></div>"));
		url.setCloseable(true);
		url.setMouseOffset(new int[] { 0, 0 });
		url.setMaxWidth(560);
		ticketId.setToolTip(url);

		propertiesPanel.add(ticketId, "div#" + urlId);
		ticketId.setToolTip(url);

		add(propertiesPanel);

		// Created anew on each refresh; loadComments compares against this reference to drop
		// responses meant for an earlier refresh.
		_commentsPanel = new ContentPanel();
		_commentsPanel.setLayoutOnChange(true);
		_commentsPanel.setId("ticket-comments");
		_commentsPanel.setHeaderVisible(false);
		_commentsPanel.setBorders(false);
		_commentsPanel.setBodyBorder(false);

		// One-column table with fixed layout, so the detail block and each comment box take a full
		// row and long content cannot widen the table.
		TableLayout tl = new TableLayout(1);
		tl.setWidth("100%");
		tl.setTableStyle("table-layout:fixed");
		_commentsPanel.setLayout(tl);

		add(_commentsPanel);

		// The detail block is always the first row; comment boxes are appended after it once the
		// comments arrive.
		_commentsPanel.add(createDetailPanel(ticket));

		loadComments(ticket);

		_actionsBar.createActionsBar(_ticket, fullView);

		layout();

	}

	public Ticket getTicket() {
		return _ticket;
	}

	/**
	 * Escaping that tolerates null: null gives an empty string.
	 */
	private static String htmlEscape(String text) {
		return text == null ? "" : SafeHtmlUtils.htmlEscape(text);
	}

	/**
	 * Builds the collapsed detail block: a click-aware container holding the summary line, wrapped
	 * in a rounded box. The fuller basic panel is not built here; toggleDetail adds it on first
	 * expansion.
	 */
	private LayoutContainer createDetailPanel(Ticket ticket) {
		ModelTicket mTicket = new ModelTicket();
		mTicket.setTicket(ticket);
		_ticketDetailContentPanel = new ContentPanel();
		_ticketDetailContentPanel.setLayoutOnChange(true);
		_ticketDetailContentPanel.setId("ticket-detail");
		_ticketDetailContentPanel
				.setStyleName("ticket-detail ticket-detail-collapsed");
		_ticketDetailContentPanel.setHeaderVisible(false);
		_ticketDetailContentPanel.setBorders(false);
		_ticketDetailContentPanel.setBodyBorder(false);
		_ticketInfoPanel = new LayoutContainer();

		_ticketInfoPanel.setLayoutOnChange(true);
		// Sinking OnClick makes the container receive browser clicks, including those on child
		// labels, which the listener then filters by source.
		_ticketInfoPanel.sinkEvents(Events.OnClick.getEventCode());
		_ticketInfoPanel.addListener(Events.OnClick, new Listener<BaseEvent>() {

			@Override
			public void handleEvent(BaseEvent be) {
				// Reacts only to a Label with id "org" that has a tooltip. The user is taken from
				// its "agent" data.
				if (be.getSource() instanceof Label) {
					Label lbl = (Label) be.getSource();
					if ("org".equals(lbl.getId())) {
						if (lbl.getToolTip() != null) {
							clickOnNumTickets((User) lbl
									.getData("agent"));
						}
					}
				}
			}

		});
		_ticketInfoPanel.add(createSummaryPanel(ticket));

		_ticketDetailContentPanel.add(new RoundCornerBox(_ticketInfoPanel));

		return _ticketDetailContentPanel;
	}

	/**
	 * Empty hook, also reached from the basic panel; a subclass decides what clicking a user's
	 * ticket count does.
	 */
	protected void clickOnNumTickets(User user) {

	}

	/**
	 * Opens the detail block if it is hidden or not yet built, then expands every comment.
	 */
	public void expandAll() {
		if (!isBasicPanelVisible()) {
			toggleDetail();
		}
		expandComments();
	}

	/**
	 * Collapses only when the basic panel exists and is visible; before it is built there is
	 * nothing to hide.
	 */
	public void collapseAll() {
		if (isBasicPanelVisible()) {
			toggleDetail();
		}
		collapseComments();
	}

	private boolean isBasicPanelVisible() {
		return _ticketBasicPanel != null && _ticketBasicPanel.isVisible();
	}

	/**
	 * Comment items are normally wrapped in a rounded box, so both the bare item and the box's
	 * content are checked; the detail block in the first row matches neither and is skipped.
	 */
	private void expandComments() {
		for (Component cpn : _commentsPanel.getItems()) {
			if (cpn instanceof TicketCommentItemPanel) {
				((TicketCommentItemPanel) cpn).expand();
			} else if (cpn instanceof RoundCornerBox) {
				Component box = ((RoundCornerBox) cpn).getComponent();
				if (box instanceof TicketCommentItemPanel) {
					((TicketCommentItemPanel) box).expand();
				}
			}
		}
	}

	private void collapseComments() {
		for (Component cpn : _commentsPanel.getItems()) {
			if (cpn instanceof TicketCommentItemPanel) {
				((TicketCommentItemPanel) cpn).collapse();
			} else if (cpn instanceof RoundCornerBox) {
				Component box = ((RoundCornerBox) cpn).getComponent();
				if (box instanceof TicketCommentItemPanel) {
					((TicketCommentItemPanel) box).collapse();
				}
			}
		}
	}

	/**
	 * True only once loadComments has found no comments; before the response arrives the key is
	 * unset and this returns false.
	 */
	public boolean alwaysExpand() {
		Object expand = getData("expand");
		return "true".equals(expand);
	}

	/**
	 * The first call builds the basic panel and shows it in place of the summary, whatever
	 * alwaysExpand says. Later calls flip between basic and summary views, using the expanded
	 * style class as the current state, and do nothing while alwaysExpand holds.
	 */
	private void toggleDetail() {
		if (_ticketBasicPanel == null) {
			_ticketInfoPanel.add(createBasicPanel(null));
			_ticketBasicSummaryPanel.hide();
			_ticketDetailContentPanel.removeStyleName("ticket-detail-collapsed");
			_ticketDetailContentPanel.addStyleName("ticket-detail-expanded");
		} else {
			if (alwaysExpand()) {
				return;
			}
			if (_ticketDetailContentPanel.getStyleName().contains(
					"ticket-detail-expanded")) {
				_ticketDetailContentPanel
						.removeStyleName("ticket-detail-expanded");
				_ticketDetailContentPanel
						.addStyleName("ticket-detail-collapsed");
				_ticketBasicPanel.hide();
				_ticketBasicSummaryPanel.show();
			} else {
				_ticketDetailContentPanel
						.removeStyleName("ticket-detail-collapsed");
				_ticketDetailContentPanel.addStyleName("ticket-detail-expanded");
				_ticketBasicPanel.show();
				_ticketBasicSummaryPanel.hide();
			}
		}
	}

	/**
	 * Builds the one-line summary shown while the detail is collapsed: creator name, subject,
	 * creation date and a maximize anchor. A null creator gives an empty name and no index 0 entry
	 * in user2index.
	 */
	private LayoutContainer createSummaryPanel(final Ticket ticket) {
		_ticketBasicSummaryPanel = new LayoutContainer();
		// For ticket 42 this is s_max_42; the maximize anchor below is placed into that div.
		String expandId = "s_max_" + ticket.getID();

		StringBuilder sb = new StringBuilder();
		// The creator, when there is one, always gets index 0, which comment numbering in
		// loadComments relies on.
		if (ticket.getCreator() != null) {
			user2index.put(ticket.getCreator().getId(), 0);
		}
		sb.append("<div class=\"ticket-basic-title\">")
				.append("<div class=\"txt-basic-title\">")
				.append("<span class=\"user\">").append(
						htmlEscape(ticket.getCreator() == null ? null : ticket.getCreator().getName())).append("&nbsp;:</span>&nbsp;")
				.append(htmlEscape(ticket.getSubject())).append("&nbsp;</div>").append(
						"<div id=\"").append(expandId).append(
						"\" class=\"lnk-action-maximize\"></div>").append(
						"<span class=\"date\">").append(
						AppGlobal.formatDate(ticket.getCreateDate(),
								DateFormat.YMD_HM)).append("</span>").append(
						"<div class=\"clearer\"></div>").append("</div>");

		HtmlContainer propertiesPanel = new HtmlContainer(sb.toString());
		// The second argument marks the text as HTML, so the span is rendered as markup.
		Anchor expandAnchor = new Anchor("<span class=\"c\"></span>", true);
		expandAnchor.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				openTicketDialog(ticket);
			}
		});
		propertiesPanel.add(expandAnchor, "div#" + expandId);

		_ticketBasicSummaryPanel.add(propertiesPanel);
		return _ticketBasicSummaryPanel;
	}

	/**
	 * A null argument means the current ticket. The new panel replaces the stored reference, so a
	 * caller swapping panels must remove the old one from the container itself, as the max-view
	 * dialog does.
	 */
	private TicketDetailBasicPanel createBasicPanel(Ticket t) {
		if (t == null) {
			t = _ticket;
		}
		_ticketBasicPanel = new TicketDetailBasicPanel(t) {

			@Override
			protected void maxView(Ticket ticket) {
				openTicketDialog(ticket);
			}

			@Override
			protected void replyTicket(ReplyTicketPanel.Mode mode, String mail) {
				// Replies started from the basic panel carry no source comment.
				TicketDetailPanel.this.replyTicket(mode, mail, null);
			}

			@Override
			protected void clickOnNumTickets(User user) {
				TicketDetailPanel.this.clickOnNumTickets(user);
			}

		};
		return _ticketBasicPanel;
	}

	/**
	 * Fetches the comments and appends one rounded box per comment. The panel and ticket are
	 * captured at call time because the response can arrive after another refreshContent.
	 */
	private void loadComments(final Ticket ticket) {
		final ContentPanel targetCommentsPanel = _commentsPanel;
		ServiceProvider.getInstance().getTicketService()
				.getAllTicketComments(ticket.getID(),
						new AsyncCallback<ArrayList<ModelComment>>() {

							@Override
							public void onFailure(Throwable caught) {
								AppGlobal.handleRequestException(caught);

							}

							@Override
							public void onSuccess(
									ArrayList<ModelComment> comments) {
								// Drops a response that belongs to an earlier refresh, so comments
								// of a previous ticket are never added to the current panel.
								if (targetCommentsPanel != _commentsPanel || ticket != _ticket) {
									return;
								}
								// With no comments the detail block is opened and pinned open
								// through the expand flag, which alwaysExpand, toggleDetail and
								// expandAll(Anchor) then honour.
								if (comments == null || comments.size() <= 0) {
									toggleDetail();
									setData("expand", "true");
								} else {
									setData("expand", "false");
									// Index 0 belongs to the creator, so new commenters are
									// numbered from 1. Example: creator 7 with commenters 9, 7, 9,
									// 12 gives indexes 1, 0, 1, 2.
									int index = 1;
									// status 3 means the ticket is closed
									boolean closed = ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED;
									for (int i = 0, l = comments.size(); i < l; i++) {
										Long uId = comments
												.get(i)
												.getTicketComment()
												.getCommenter().getId();
										if (user2index.get(uId) == null) {
											user2index.put(uId, index++);
										}
										// Every comment but the last starts in a collapsed box;
										// the last one, handled below, starts expanded.
										if (i < (l - 1)) {

											// Differs from the last-comment item only in the third
											// constructor argument, true here, and in relaying out
											// the comments panel after an expand.
											TicketCommentItemPanel item = new TicketCommentItemPanel(
													comments.get(i), user2index
															.get(uId), true, false, closed) {

												@Override
												protected void viewAndModifyTimeSpend (
														Anchor anchor, TicketComment comment) {
													showTimeSpendDialog(anchor, comment);
												}

												@Override
												protected void replyTicket(
														com.fentenia.web.client.comm.ReplyTicketPanel.Mode mode,
														String comment,
														TicketComment ticketComment) {
													TicketDetailPanel.this
															.replyTicket(mode,
																	comment,
																	ticketComment);

												}

												@Override
												protected void maxView(
														ModelComment currentComment) {
													showMaxView(currentComment);
												}

												@Override
												protected void handleRemoveComment() {
													// Removes the wrapping box, then rebuilds the whole
													// panel, which refetches the comments and renumbers
													// users.
													this.getParent().removeFromParent();

													TicketDetailPanel.this.refreshContent(
															TicketDetailPanel.this._ticket,
															TicketDetailPanel.this.fullView);
												}

												@Override
												protected void expandCallback() {

													// The box classes are set two levels above the item,
													// the same classes the box was given when created;
													// the relayout then recalculates the comments table.
													this.getParent().getParent()
															.addStyleName(
																	"x-round-box-expanded");
													this.getParent().getParent()
															.removeStyleName(
																	"x-round-box-collapsed");

													_commentsPanel.layout(true);
												}

												@Override
												protected void collapseCallback() {
													this.getParent().getParent()
															.addStyleName(
																	"x-round-box-collapsed");
													this.getParent().getParent()
															.removeStyleName(
																	"x-round-box-expanded");
												}

											};
											RoundCornerBox box = new RoundCornerBox(
													item);
											box.addStyleName("x-round-box-collapsed");
											_commentsPanel.add(box);
										} else {

											TicketCommentItemPanel item = new TicketCommentItemPanel(
													comments.get(i), user2index
															.get(uId), false, false, closed) {
												@Override
												protected void viewAndModifyTimeSpend(
														Anchor anchor, TicketComment comment) {
													showTimeSpendDialog(anchor, comment);
												}

												@Override
												protected void replyTicket(
														com.fentenia.web.client.comm.ReplyTicketPanel.Mode mode,
														String comment,
														TicketComment ticketComment) {
													TicketDetailPanel.this
															.replyTicket(mode,
																	comment,
																	ticketComment);
												}

												@Override
												protected void maxView(
														ModelComment currentComment) {
													showMaxView(currentComment);
												}

												@Override
												protected void handleRemoveComment() {
													this.getParent().removeFromParent();
													TicketDetailPanel.this.refreshContent(
															TicketDetailPanel.this._ticket,
															TicketDetailPanel.this.fullView);
												}

												@Override
												protected void expandCallback() {
													this.getParent().getParent()
															.addStyleName(
																	"x-round-box-expanded");
													this.getParent().getParent()
															.removeStyleName(
																	"x-round-box-collapsed");
												}

												@Override
												protected void collapseCallback() {
													this.getParent().getParent()
															.addStyleName(
																	"x-round-box-collapsed");
													this.getParent().getParent()
															.removeStyleName(
																	"x-round-box-expanded");
												}

											};
											RoundCornerBox box = new RoundCornerBox(
													item);
											box.addStyleName("x-round-box-expanded");
											_commentsPanel.add(box);
										}

									}
								}
							}
						});
	}

	/**
	 * Opens a modal dialog that loads the server's page for this ticket id; it is shown before
	 * being maximized, and the Close button hides it.
	 */
	protected void openTicketDialog(Ticket ticket) {
		final Dialog box = new Dialog();
		box.setButtons(com.extjs.gxt.ui.client.widget.Dialog.CLOSE);
		box.setButtonAlign(HorizontalAlignment.CENTER);
		box.setHideOnButtonClick(true);
		box.setSize(680, 510);
		box.setUrl(AppGlobal.getBaseURL() + "TicketServlet.hd?type=ticket&id="
				+ ticket.getID());
		box.setModal(true);
		box.setHeadingHtml(htmlEscape(ticket.getSubject()));
		box.setMaximizable(true);
		box.setBorders(false);
		box.setBodyBorder(false);
		box.setStyleName("max-view-panel");
		box.show();
		box.maximize();
	}

	/**
	 * Shows one comment alone in a maximized dialog, with index 0 and the fourth constructor
	 * argument true, unlike the list items. The dialog is kept in a field so the item's removal
	 * handler can hide it.
	 */
	private void showMaxView(final ModelComment currentComment) {
		boolean closed = _ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED;
		final TicketCommentItemPanel item = new TicketCommentItemPanel(
				currentComment, 0, false, true, closed) {
			@Override
			protected void viewAndModifyTimeSpend(
					Anchor anchor, TicketComment comment) {
				showTimeSpendDialog(anchor, comment);
			}

			@Override
			protected void replyTicket(
					com.fentenia.web.client.comm.ReplyTicketPanel.Mode mode,
					String comment, TicketComment ticketComment) {
				TicketDetailPanel.this
						.replyTicket(mode, comment, ticketComment);
			}

			@Override
			protected void handleRemoveComment() {
				maxViewDialog.setVisible(false);
				TicketDetailPanel.this.refreshContent(
						TicketDetailPanel.this._ticket,
						TicketDetailPanel.this.fullView);
			}

		};
		// When the detail is expanded, swaps in a freshly built basic panel for the current
		// ticket; nothing happens while alwaysExpand holds or while collapsed.
		maxViewDialog = new ConfirmDialog(item, true) {
			@Override
			public void onOkBtnClicked() {
				if (TicketDetailPanel.this.alwaysExpand()) {
					return;
				}
				if (_ticketDetailContentPanel.getStyleName().contains(
						"ticket-detail-expanded")) {
					_ticketInfoPanel.remove(_ticketBasicPanel); _ticketInfoPanel.add(createBasicPanel(_ticket));
				}
			}

		};
		maxViewDialog.hideOkButton();
		maxViewDialog.setSize(680, 510);
		maxViewDialog.setLayout(new FitLayout());
		maxViewDialog.setHeading(AppGlobal.getAppConstants().labelComment());
		maxViewDialog.setMaximizable(true);
		maxViewDialog.setBorders(false);
		maxViewDialog.setBodyBorder(false);
		maxViewDialog.setStyleName("max-view-panel");
		maxViewDialog.show();
		maxViewDialog.maximize();
	}

	/**
	 * Opens a small dialog to change one comment's time. On submit the anchor text and the ticket
	 * total are updated locally, without refetching.
	 */
	private void showTimeSpendDialog (
			final Anchor anchor, final TicketComment comment) {
		final ModifyTimeSpendPanel p = new ModifyTimeSpendPanel(comment) {
			@Override
			protected void submitCallback(TimeSpent timeSpend) {
				// The time is in seconds and is shown as HH:MM:SS, as the comment first shows it.
				anchor.setText(ModelComment.formatTimeSpend(timeSpend.getTime()));
				// Adds the difference between new and old time: total 3600, old 600 and new 900
				// give 3900.
				TicketDetailPanel.this._ticket.setTimeSpent(
						TicketDetailPanel.this._ticket.getTimeSpent() + timeSpend.getTime()
								- comment.getTimeSpend());
				ModelTicket mTicket = new ModelTicket();
				mTicket.setTicket(TicketDetailPanel.this._ticket);
				// The field is read at submit time, after the assignment below has run.
				_timeSpendDialog.setVisible(false);
			}

		};
		_timeSpendDialog = new ConfirmDialog(p, true, p) {
			@Override
			public void onOkBtnClicked() {
				// OK only triggers the panel's save; the dialog is hidden from submitCallback.
				p.save();
			}
		};
		_timeSpendDialog.setHeading(AppGlobal.getAppConstants().labelSetTimeSpend());
		_timeSpendDialog.setAutoWidth(false);
		_timeSpendDialog.setWidth(300);
		_timeSpendDialog.show();
	}

	/**
	 * Does nothing when there is no ticket or it is already closed. Only the exact result
	 * "succeed" triggers the update hook; any other result is ignored without a message.
	 */
	public void closeTicket() {
		if (_ticket == null || _ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED) {
			// do nothing.
		} else {
			ServiceProvider.getInstance().getTicketService()
					.closeTicket(_ticket.getID(), new AsyncCallback<String>() {

						@Override
						public void onFailure(Throwable caught) {
							AppGlobal.handleRequestException(caught);
						}

						@Override
						public void onSuccess(String result) {
							if ("succeed".equals(result)) {
								TicketDetailPanel.this.updateTicketCallback();
							}
						}
					});
		}
	}

	/**
	 * Skipped for a missing, solved or closed ticket; otherwise the same success rule as
	 * closeTicket applies.
	 */
	public void resolveTicket() {

		if (_ticket == null
				|| _ticket.getStatus().getID() == TicketStatus.STATUS_SOLVED
				|| _ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED) {
			// do nothing.
		} else {
			ServiceProvider.getInstance().getTicketService()
					.resolveTicket(_ticket.getID(), new AsyncCallback<String>() {

						@Override
						public void onFailure(Throwable caught) {
							AppGlobal.handleRequestException(caught);
						}

						@Override
						public void onSuccess(String result) {
							if ("succeed".equals(result)) {
								TicketDetailPanel.this.updateTicketCallback();
							}
						}
					});
		}
	}

	/**
	 * Unlike close and resolve, sent for any status; only a missing ticket is skipped.
	 */
	public void pickupTicket() {
		if (_ticket == null) {
			return;
		}
		ServiceProvider.getInstance().getTicketService()
				.pickupTicket(_ticket.getID(), new AsyncCallback<String>() {

					@Override
					public void onFailure(Throwable caught) {
						AppGlobal.handleRequestException(caught);
					}

					@Override
					public void onSuccess(String result) {
						if ("succeed".equals(result)) {
							TicketDetailPanel.this.updateTicketCallback();
						}
					}
				});
	}

	/**
	 * Opens a reply, forward, modify, resend or comment editor in a new main tab. The title falls
	 * back to the reply text for REPLY and any mode not listed. For REPLY the passed text becomes
	 * a quoted original message and the source comment is dropped; other modes use both as given.
	 */
	public void replyTicket(final ReplyTicketPanel.Mode mode, String comment,
			TicketComment tComment) {
		String title = AppGlobal.getAppConstants().replyTicket();
		if (mode == ReplyTicketPanel.Mode.FORWARD || mode == ReplyTicketPanel.Mode.FORWARD2) {
			title = AppGlobal.getAppConstants().forward();
		} else if (mode == ReplyTicketPanel.Mode.MODIFY) {
			title = AppGlobal.getAppConstants().txtModify();
		} else if (mode == ReplyTicketPanel.Mode.RESEND) {
			title = AppGlobal.getAppConstants().resend();
		} else if (mode == ReplyTicketPanel.Mode.COMMENT) {
			title = AppGlobal.getAppConstants().labelComment();
		}
		if (mode == ReplyTicketPanel.Mode.REPLY) {
			tComment = null;
		}

		final TabItem item = new TabItem(title);

		final ReplyTicketPanel replyPanel = new ReplyTicketPanel(_ticket, mode) {
			@Override
			protected void onClosingWaitingDialog() {

			}

			@Override
			public void submitReplyCallback(TicketComment ticketComment) {
				super.submitReplyCallback(ticketComment);
				if (ticketComment != null) {
					_ticket.setTimeSpent(_ticket.getTimeSpent() + ticketComment.getTimeSpend());
				}
				ModelTicket mTicket = new ModelTicket();
				mTicket.setTicket(_ticket);
				HelpDesk.getMainPanel().getMainTabs().remove(item);
				if (mode == ReplyTicketPanel.Mode.REPLY
						|| mode == ReplyTicketPanel.Mode.COMMENT
						|| mode == ReplyTicketPanel.Mode.MODIFY) {
					TabPanel parentPnl = HelpDesk.getMainPanel().getMainTabs();
					// The list reload is skipped when the main tabs are not a MainTabsBase, but
					// the panel is still rebuilt.
					if (parentPnl instanceof MainTabsBase) {
						((TabTicket) ((MainTabsBase) parentPnl).getTabPanel("ticket")).reloadTickets();
					}
					TicketDetailPanel.this.refreshContent(_ticket, TicketDetailPanel.this.fullView);
				}

			}

		};
		// A null comment leaves the editor empty.
		if (comment != null) {
			if (mode == ReplyTicketPanel.Mode.REPLY) {
				replyPanel.setComment(
						"<br><p>" +
						" -----Original Message----- <br clear=all>"
								+ "<div style=\"border-left: 2px solid rgb(65, 105, 225); padding-left: 4px;\">"
								+ "<i>" + comment + "</i>");
			} else {
				replyPanel.setComment(comment);
			}
		}
		if (tComment != null) {
			replyPanel.setTicketComment(tComment);
		}
		replyPanel.setCommentEditorHeight(350);
		// Only replies get a save-as-draft button.
		if (mode == ReplyTicketPanel.Mode.REPLY) {
			replyPanel.addSaveAsDraftButton();
		}

		Button btn = new Button(AppGlobal.getAppConstants().ok(),
				new SelectionListener<ButtonEvent>() {
					@Override
					public void componentSelected(ButtonEvent ce) {
						replyPanel.doSubmit();
					}
				});
		btn.setStyleName("ticket-tab-btn");

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setTableWidth("100%");
		buttonPanel.add(btn, new TableData(HorizontalAlignment.CENTER,
				VerticalAlignment.MIDDLE));

		replyPanel.add(buttonPanel);

		// Inserted at index 0, above the editor, after the OK button row was appended at the end.
		replyPanel.insert(replyPanel.createApplyTemplateTool(), 0);

		item.setLayout(new FitLayout());
		item.setClosable(true);
		item.add(replyPanel);
		// The tab is added and selected at once, so the editor opens in front.
		HelpDesk.getMainPanel().getMainTabs().add(item);
		HelpDesk.getMainPanel().getMainTabs().setSelection(item);
	}

	public void hideActionsBar() {
		if (_actionsBar != null) {
			_actionsBar.hide();
		}
	}

	public void showActionsBar() {
		if (_actionsBar != null) {
			_actionsBar.show();
		}
	}
	
	public boolean sharedOrganization(User user) {
		return _actionsBar.sharedOrganization(user);
	}

	/**************************** Ticket Actions Related Callback **************************************************************/

	protected void createTicketEditPanel(Ticket ticket) {

	}

	/**
	 * Empty hook, called after a successful close, resolve or pickup and from the action bar, for
	 * a subclass to refresh its view.
	 */
	protected void updateTicketCallback() {

	}

	protected void createProblem() {

	}

	protected void viewProblem(Ticket problem) {

	}

	protected void viewTicket(Ticket linkedTicket) {

	}

	/**
	 * Receives linked-ticket clicks from the action bar; empty here.
	 */
	protected void showTicketDetail(long ticketId) {

	}

	protected void linkToProblem() {

	}

	/**
	 * Toggles expand-all and relabels the anchor with the next action; after expanding it shows
	 * the collapse-all text. Ignored while the detail is pinned open.
	 */
	protected void expandAll(Anchor anchor) {
		if (alwaysExpand()) {
			return;
		}
		Object expanded = this.getData("expanded");
		if ("true".equals(expanded)) {
			collapseAll();
			this.setData("expanded", "false");
			anchor.setHTML("<span class=\"c\">"
					+ AppGlobal.getAppConstants().expandAll() + "</span>");
		} else {
			expandAll();
			this.setData("expanded", "true");
			anchor.setHTML("<span class=\"c\">"
					+ AppGlobal.getAppConstants().collapseAll() + "</span>");
		}

	}

}
