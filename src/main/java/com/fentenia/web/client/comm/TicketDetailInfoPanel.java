/*
 * Renders a ticket's properties as an HTML two-column table of label and value, returned as a
 * string by getTemplate and shown by the constructor. Optional fields add a row only when they are
 * present, while priority, creation and modification dates, ID and ticket URL always appear. Every
 * row takes its CSS class from one running counter through rowStyleClass, so stripes alternate
 * however many rows are skipped. Values come either from ModelTicket's formatted getters or
 * directly from the Ticket, and free text is escaped with SafeHtmlUtils. getTicketUrl builds the
 * ticket link from the page's query parameters.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.widget.HtmlContainer;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCustomProperty;
import com.fentenia.data.TicketLabel;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;
import com.fentenia.web.client.data.ModelTicket;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TicketDetailInfoPanel extends HtmlContainer {
	public TicketDetailInfoPanel(Ticket ticket) {
		setHtml(getTemplate(ticket));
	}
	
	/**
	 * Being static, this lets callers get the markup without creating the widget.
	 */
	public static String getTemplate(Ticket ticket) {
		ModelTicket mt = new ModelTicket();
		mt.setTicket(ticket);
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<div class=\"ticket-detail-panel\">");

		sb.append("<div class=\"ticket-detail-body\">");

		sb.append("<table width=100%>");

		// The counter is incremented before each row is written, so the first row gets 1, which is
		// odd and gives "d-line", and the second gets "s-line".
		int idx = 0;

		if (ticket.getFrom() != null) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().emailFrom()).append("</td><td class=\"vl\">")
			  .append((ticket.getFrom() == null? "-" : escape(ticket.getFrom()))).append("</td></tr>");
		}
		
		List<String> recipients = ticket.getRecipients();
		if (recipients != null && recipients.size() > 0) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl lbl-cstm\">")
			  .append(AppGlobal.getAppConstants().emailTo()).append("</td><td class=\"vl\">");
			sb.append("<ul>");
			
			// A recipient like "Help Desk <help@host>" is reduced to help@host; with no closing
			// '>' after the '<', the whole trimmed string is kept.
			for (String recipient: recipients) {
				String email = recipient.trim();
				int idxS = email.indexOf("<");
				if (idxS >= 0) {
					int idxE = email.indexOf(">", idxS + 1);
					// The search starts after '<', so any match found is greater than zero.
					if (idxE > 0) {
						email = email.substring(idxS + 1, idxE).trim();
					}
				}
				// Double quotes become single quotes before the address is used in the mailto
				// href.
				if (email.contains("\"")) {
					email = email.replace('"', '\'');
				}
			  	
				sb.append("<li>").append("<a href=\"mailto:").append(escape(email))
				  .append("\" style=\"text-decoration:none;color:blue\">")
				  .append(escape(email)).append("</a></li>");
			}
			sb.append("</ul>");
			sb.append("</td></tr>");
		}
		
		List<String> ccs = ticket.getCcs();
		if (ccs != null && ccs.size() > 0) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl lbl-cstm\">")
			  .append("Cc").append("</td><td class=\"vl\">");
			sb.append("<ul>");
			for (String cc: ccs) {
				// Cc entries are used as given, with no extraction of an address from angle
				// brackets.
				sb.append("<li>").append("<a href=\"mailto:").append(escape(cc)).append("\" style=\"text-decoration:none;color:blue\">")
				  .append(escape(cc)).append("</a></li>");
			}
			sb.append("</ul>");
			sb.append("</td></tr>");
		}
		
		if (ticket.getCategory() != null) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().labelCategory()).append("</td><td class=\"vl\">")
			  .append(mt.getCategory())
			  .append("</td></tr>");
		}
		
		if (ticket.getSubCategory() != null) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().labelSubCategory()).append("</td><td class=\"vl\">")
			  .append(mt.getSubCategory())
			  .append("</td></tr>");
		}
		
		if (ticket.getGroup() != null) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().group()).append("</td><td class=\"vl\">")
			  .append(escape(ticket.getGroup().getName())).append("</td></tr>");			
		}
		
		if (ticket.getAssignees() != null) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().labelAssignTo()).append("</td><td class=\"vl\">")
			  .append(mt.getAssignees())
			  .append("</td></tr>");
		}
		
		// Tickets marked as non-tickets get no status row and, further down, no creator row.
		if (ticket.getMarkAs() != Ticket.MARK_AS_NON_TICKET) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().labelStatus()).append("</td><td class=\"vl\">")
			  .append(mt.getStatus())
			  .append("</td></tr>");
		}
		
		sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
		  .append(AppGlobal.getAppConstants().labelPriority()).append("</td><td class=\"vl\">")
		  .append(mt.getPriority())
		  .append("</td></tr>");
		
		if (ticket.getMarkAs() != Ticket.MARK_AS_NON_TICKET) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().labelCreator()).append("</td><td class=\"vl\">")
			  .append(escape(mt.getCreator()))
			  .append("</td></tr>");
		}
		
		sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
		  .append(AppGlobal.getAppConstants().labelCreateDate()).append("</td><td class=\"vl\">")
		  .append(mt.getCreateDate())
		  .append("</td></tr>");
		
		sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
		  .append(AppGlobal.getAppConstants().labelLastModifiedDate()).append("</td><td class=\"vl\">")
		  .append(mt.getLastModifiedDate())
		  .append("</td></tr>");
		
		if (ticket.getDueDate() != null) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().dueDate()).append("</td><td class=\"vl\">")
			  .append(mt.getDueDate())
			  .append("</td></tr>");
		}
		
		// Properties with a null value are skipped, and end users also skip attributes not visible
		// to users. Dates are formatted as YMD_HM and other values through String.valueOf. Rows
		// follow the map's iteration order.
		Map<Long, TicketCustomProperty> customProperties = ticket.getCustomProperties();
		if (customProperties != null) {
			for (Map.Entry<Long, TicketCustomProperty> e: customProperties.entrySet()) {
				TicketCustomProperty prop = e.getValue();
				if (prop.getValue() == null) {
					continue;
				}
				
				if (AppGlobal.getCurrentUser().isEndUser()) {
					if (!prop.getCustomAttribute().isVisibleToUser()) {
						continue;
					}
				}
				
				String strValue = "";
				if (prop.getValue() instanceof Date) {
					strValue = AppGlobal.formatDate((Date) prop.getValue(), DateFormat.YMD_HM);
				} else {
					strValue = String.valueOf(prop.getValue());
				}
				
				sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\">")
				  .append("<td class=\"lbl lbl-cstm\">").append(escape(prop.getCustomAttribute().getName())).append("</td>")
				  .append("<td class=\"vl\">").append(escape(strValue)).append("</td>");
				sb.append("</tr>");
			}
		}
		
		List<TicketLabel> ticketLabels = ticket.getLabels();
		if (ticketLabels != null && ticketLabels.size() > 0) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl lbl-labels\">")
			  .append(AppGlobal.getAppConstants().txtLabel()).append("</td><td class=\"vl\">");
			sb.append("<ol>");
			for (TicketLabel tl: ticketLabels) {
				sb.append("<li><span style=\"color:blue\">").append(escape(tl.getName()))
				  .append("</span></li>");
			}
			sb.append("</ol>");
			sb.append("</td></tr>");
		}
		
		sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
		  .append(AppGlobal.getAppConstants().ticketId()).append("</td><td class=\"vl\">")
		  .append(ticket.getID())
		  .append("</td></tr>");
		
		sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
		  .append(AppGlobal.getAppConstants().ticketURL()).append("</td><td class=\"vl\">");
		// Escaping the URL turns '&' into "&amp;" inside the attribute, and the browser decodes it
		// back when following the link.
		sb.append("<a href=\"")
		  .append(escape(getTicketUrl(ticket))).append("\" target=\"_blank\">").append(AppGlobal.getAppConstants().viewTicket()).append("</a>");
		sb.append("</td></tr>");
		
		if (ticket.getLastModifiedBy() != null) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().labelLastModifiedBy()).append("</td><td class=\"vl\">");
			sb.append(escape(mt.getLastModifiedBy()));
			sb.append("</td></tr>");
		}
		
		// Only shown when time tracking is enabled; the value sits in a div with the fixed id
		// "detail_timeSpend".
		if (ClientState.getInstance().timeTrackingEnabled()) {
			sb.append("<tr class=\"").append(rowStyleClass(++idx)).append("\"><td class=\"lbl\">")
			  .append(AppGlobal.getAppConstants().timeSpend()).append("</td><td class=\"vl\">");
			sb.append("<div id=\"").append("detail_timeSpend").append("\">").append(mt.getTimeSpend()).append("</div>");
			sb.append("</td></tr>");
		}
		
		sb.append("</table>");
		sb.append("</div>");
		
		sb.append("</div>");
		
		return sb.toString();
	}
	
	/**
	 * Precedence is a non-blank cid, then any non-null c (even empty), then d, and otherwise a
	 * bare tid. For example, cid "  " with c "x" gives serverURL + "?c=x&tid=" + ID.
	 */
	public static String getTicketUrl(Ticket ticket) {
		String serverURL = AppGlobal.getServerURL();
		String param_cid = AppGlobal.getParameter("cid");
		String param_c = AppGlobal.getParameter("c");
		String param_d = AppGlobal.getParameter("d");
					
		String ticketURL = null;
		
		if (param_cid != null && param_cid.trim().length() > 0) {
			ticketURL = serverURL + "?cid=" + param_cid + "&" + "tid" + "=" + ticket.getID();
		} else if (param_c != null) {
			ticketURL = serverURL + "?c=" + param_c + "&" + "tid" + "=" + ticket.getID();
		} else if (param_d != null) {
			ticketURL = serverURL + "?d=" + param_d + "&" + "tid" + "=" + ticket.getID();
		} else {
			ticketURL = serverURL + "?tid=" + ticket.getID();
		}
		
		return ticketURL;
	}
	
	/**
	 * Even indexes give "s-line" and odd indexes give "d-line".
	 */
	private static String rowStyleClass(int idx) {
		return (idx % 2 == 0) ? "s-line" : "d-line";
	}
	
	private static String escape(String s) {
		return s == null ? null : SafeHtmlUtils.htmlEscape(s);
	}
}
