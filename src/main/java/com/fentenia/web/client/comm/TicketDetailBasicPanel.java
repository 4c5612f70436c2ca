/*
 * Builds the upper part of a ticket detail view as one HTML string: a title bar with the requester
 * and creation date, a left column with the creator's photo, name and profile rows, and a right
 * column with the ticket body in an iframe plus attachment links. Once setHtml has stored that
 * markup, the maximize, forward and reply anchors, the photo and the ticket-count link are added
 * into placeholder divs found by id selector. Clicks on those widgets call the abstract methods,
 * so a subclass decides what each action does. The creator's ticket count arrives later through an
 * asynchronous service call and is placed into its own div when the answer comes back.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.HtmlContainer;
import com.fentenia.data.TicketStatus;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.data.Attach;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicket;
import com.fentenia.web.client.data.ModelUser;

import java.util.List;

/**
 * Subclasses supply maxView, replyTicket and clickOnNumTickets; this class only lays out the view
 * and wires the widgets to those hooks.
 */
public abstract class TicketDetailBasicPanel extends HtmlContainer {
	public TicketDetailBasicPanel(final Ticket ticket) {
		setStyleName("base-panel");
		
		ModelTicket mt = new ModelTicket();
		mt.setTicket(ticket);
		
		ModelUser mUser = new ModelUser();
		User user = ticket.getCreator();
		mUser.setUser(user);
		
		StringBuilder sb = new StringBuilder();
		
		
		sb.append("<div class=\"ticket-detail-top\">");	
		
		String creator = mt.getCreator();
		// escape returns null for null input, and String.replace throws on a null replacement, so
		// a missing creator becomes empty text here.
		if (creator == null) {
			creator = "";
		}
		// The requestedBy constant holds the marker _XXX_, which is replaced by the escaped
		// creator name.
		String sRequested = AppGlobal.getAppConstants().requestedBy().replace("_XXX_", escape(creator));
		
		// These placeholder ids include the ticket ID, and the anchors created after setHtml are
		// attached to them with "div#" selectors.
		String forwardId = "forward_" + ticket.getID();
		String replyId = "reply_" + ticket.getID();
		String maxId = "max_" + ticket.getID();
		
		sb.append("<div class=\"ticket-basic-title\"><div class=\"txt-basic-title\">") 
		  .append("<span class=\"user\">").append(escape(user == null ? "" : user.getName()))
		  .append("&nbsp;:</span>&nbsp;")
		  .append(sRequested)
		  .append("&nbsp;").append(AppGlobal.getAppConstants().on()).append("&nbsp;")
		  .append(mt.getCreateDate())
		  .append("&nbsp;</div>") 
		  .append("<div id=\"").append(maxId).append("\" class=\"lnk-action-maximize\"></div>")
		  .append("<div id=\"").append(replyId).append("\" class=\"lnk-action2\"></div>")
		  .append("<div id=\"").append(forwardId).append("\" class=\"lnk-action2\"></div>")
		  .append("<div class=\"clearer\"></div>")
		  .append("</div>");
		
		sb.append("<table width=100% class=\"tb-ticket-basic\"><tr><td style=\"width:120px\" align=center valign=top class=\"td-creator-box\">");
		
		// This div stays empty in the markup; the photo widget is added to it near the end of the
		// constructor.
		String creatorId = "creator_" + System.currentTimeMillis();
		sb.append("<div id=\"").append(creatorId).append("\"></div>");

		String from = null;
		// A non-ticket shows the sender address. Otherwise the text before the first '@' of the
		// creator's name is used, so "support@host" becomes "support".
		if (ticket.isNonTicket()) {
			from = ticket.getFrom();
		} else {
			from = ticket.getCreator().getName().split("@")[0];
		}
		
		// Labels longer than 16 characters are cut to 13 characters plus "...", which keeps them
		// at 16; a 20-character name therefore shows its first 13 characters and an ellipsis.
		if (from != null && from.length() > 16) {
			from = from.substring(0, 13) + "...";
		}
		
		String fromMail = null;
		if (ticket.getCreator() != null) {
			fromMail = ticket.getCreator().getPrimaryEmail() == null? null : ticket.getCreator().getPrimaryEmail().getEmail();
		}
		// When the creator has a primary email, the name becomes a mailto link with the address as
		// its tooltip; otherwise it is plain text.
		if (fromMail != null) {
			sb.append("<div><a title=\"").append(escape(fromMail)).append("\" href=\"mailto:").append(escape(fromMail)).append("\">")
			  .append(escape(from)).append("</a></div>");	
		} else {
			sb.append("<div>").append(escape(from)).append("</div>");
		}
		
		// The creator panel holds the "lnk-user-ticket-num" div that loadTicketCount fills, and
		// both run only when the ticket has a creator.
		if (user != null) {
			sb.append(buildCreatorPanel(mUser));
		}
		sb.append("</td><td>");
		
		// The ticket body is served by TicketServlet into an iframe rather than inlined; its
		// onload calls the page-level resizeIframe function to fit the frame height.
		String url = AppGlobal.getBaseURL() + "TicketServlet.hd?type=ticket&id=" + ticket.getID();
		sb.append("<div class=\"ticket-detail-item-cont ticket-detail-description\">")
		  .append("<iframe frameborder=0 style=\"border:none;width:100%;height:300;\"")
		  .append(" onload=\"javascript:resizeIframe(this);\"")
		  .append(" src=\"").append(url).append("\"></iframe>")
		  .append("</div>");
		
		List<Attach> attaches = ticket.getAttaches();
		// Any non-null list gets the header, so an empty list shows the heading with no links;
		// "download all" appears only when there is more than one attachment.
		if (attaches != null) {
			sb.append("<div>");
			sb.append("<div class=\"txt-attaches\">").append(AppGlobal.getAppConstants().txtAttaches()).append("</div>");
			if (attaches.size() > 1) {
				sb.append("<div class=\"lnk-download-all\"><a href=\"").append(AppGlobal.getBaseURL()).append("AttachServlet.hd?ticketID=").append(ticket.getID())
				  .append("&attachType=ticket&download=all").append("\" target=\"_blank\">")
				  .append(AppGlobal.getAppConstants().downloadAll())
				  .append("</a></div>");
			}
			sb.append("<div class=\"clear\"></div>");
			sb.append("</div>");
			
			for (Attach attach: attaches) {
				sb.append("<div class=\"ticket-detail-item-cont\">")
				  .append("<a href=\"").append(AppGlobal.getBaseURL()).append("AttachServlet.hd?attachID=")
				  .append(attach.getID()).append("&attachType=ticket")
				  .append("\" target=\"_blank\">")
				  .append(escape(attach.getDisplayName() == null ? attach.getName() : attach.getDisplayName()))
				  .append("</a></div>");
			}
		}
		
		sb.append("</td></tr></table>");
		
		sb.append("<div class=\"ticket-basic-bottom\"></div>");
		
		sb.append("</div>"); // end basic panel
		// The add calls below find their targets inside this HTML, so it must be set before them.
		setHtml(sb.toString());

		Anchor aMax = new Anchor("<span class=\"c\"></span>", true);
		aMax.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				maxView(ticket);
			}
		});
		add(aMax, "div#" + maxId);
		
		// End users get no forward or reply link, and those placeholder divs stay empty.
		if (!AppGlobal.getCurrentUser().isEndUser()) {
			Anchor aForward = new Anchor("<span class=\"c\">" + AppGlobal.getAppConstants().forward() + "</span>", true);
			aForward.setStyleName("lnk-action lnk-action-forward");
			aForward.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// A null mail argument is passed for both forward and reply.
					replyTicket(ReplyTicketPanel.Mode.FORWARD, null);
				}
			});
			add(aForward, "div#" + forwardId);
			
			// status 3: no reply link
			if (ticket.getStatus().getID() != TicketStatus.STATUS_CLOSED) {
		    	Anchor aReply = new Anchor("<span class=\"c\">" + AppGlobal.getAppConstants().reply() + "</span>", true);
				aReply.setStyleName("lnk-action lnk-action-forward");
				aReply.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						replyTicket(ReplyTicketPanel.Mode.REPLY, null);
					}
				});
				add(aReply, "div#" + replyId);
			}
		}
		
		Image imgCreator = new Image();
		String photoFile = ticket.getCreator() == null? null : ticket.getCreator().getPhoto();
		String photoURL = null;
		// Without a photo file a default avatar image is used; otherwise the file is loaded from
		// the ./data/ path.
		if (photoFile == null) {
			photoURL = "./img/hd/user_80.png";
		} else {
			photoURL = "./data/" + photoFile;
		}
		imgCreator.setUrl(photoURL);
		LayoutContainer creatorLayout = new LayoutContainer();
		creatorLayout.add(imgCreator);
		add(creatorLayout, "#" + creatorId);
		
		if (user != null) {
			loadTicketCount(mUser);
		}
	}
	
	/**
	 * Returns rows for the ticket-count placeholder, organizations (only when non-blank), register
	 * date and last login, which is left out when the model reports "-".
	 */
	private StringBuilder buildCreatorPanel(ModelUser mUser) {
		StringBuilder sb = new StringBuilder();
		sb.append("<hr style=\"height:1px;border:none;border-top:1px dashed #75AF2D;\">");
		
		sb.append("<div class=\"creator-thumb-panel\">");
		
		sb.append("<div class=\"row\">")
		  .append("<div class=\"value\" id=\"lnk-user-ticket-num\">")
		  .append("</div><div class=\"clear\"></div></div>");
		
		if (mUser.getOrganizations() != null && mUser.getOrganizations().trim().length() > 0) {
			sb.append("<div class=\"row\"><div class=\"label\">")
				  .append(AppGlobal.getAppConstants().labelOrganization()).append(":</div>")
				  .append("<div class=\"value\"><p>")
				  .append(escape(mUser.getOrganizations()))
				  .append("</div></p><div class=\"clear\"></div></div>");
		}
		
		sb.append("<div class=\"row\"><div class=\"label\">")
		  .append(AppGlobal.getAppConstants().labelRegisterDate()).append(":</div>")
		  .append("<div class=\"value\">").append(mUser.getRegisterDate())
		  .append("</div><div class=\"clear\"></div></div>");
		
		if (!"-".equals(mUser.getLastLogin())) {
			sb.append("<div class=\"row\"><div class=\"label\">")
			  .append(AppGlobal.getAppConstants().lastLogin()).append(":</div>")
			  .append("<div class=\"value\">").append(mUser.getLastLogin())
			  .append("</div><div class=\"clear\"></div></div>");
		}
		
		sb.append("</div>");
		
		return sb;
	}

	/**
	 * Fixed frame height that subclasses can override.
	 */
	protected int getFrameHeight() {
		return 800;
	}
	
	/**
	 * Null passes through unchanged; other text is HTML-escaped with SafeHtmlUtils.
	 */
	private static String escape(String s) {
		return s == null ? null : SafeHtmlUtils.htmlEscape(s);
	}
	
	protected abstract void maxView(Ticket ticket);
	protected abstract void replyTicket(ReplyTicketPanel.Mode mode, String mail);
	protected abstract void clickOnNumTickets(User user);
	
	/**
	 * Asks the user service for the creator's ticket count as a string and wraps it as a label
	 * plus an underlined value. Failures go to AppGlobal.handleRequestException. Clicking the link
	 * passes the creator to clickOnNumTickets.
	 */
	private void loadTicketCount(final ModelUser mUser) {
		ServiceProvider.getInstance().getUserService().getNumTickets(mUser.getUser().getId(), new AsyncCallback<String>() {
			@Override
			public void onFailure(Throwable e) {
				AppGlobal.handleRequestException(e);
			}
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					result = "<span style=\"color:black;text-decoration:none;cursor:pointer\">" + AppGlobal.getAppConstants().numTickets() + "</span>"
							 + " : " + 
							 "<span style=\"color:blue;text-decoration:underline;cursor:pointer\">" + result + "</span>";
				}
				final Anchor lnkTicket = new Anchor(result, true);
				lnkTicket.setStyleName("lnk-ticket-count");
				// The target div is the one written by buildCreatorPanel.
				add(lnkTicket, "div#lnk-user-ticket-num");
				lnkTicket.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						clickOnNumTickets(mUser.getUser());
					}
				});
			}
		});
	}
}
