/*
 * Wraps one Ticket as a bean model for grid display and turns each field into a display string:
 * missing values mostly become "-", priority and default statuses go through localized labels, and
 * AppGlobal formats the dates. setTicket must run before any getter other than getTicket, because
 * those getters dereference the wrapped ticket.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;

import java.io.Serializable;

public class ModelTicket implements Serializable, BeanModelTag {

	private Ticket _ticket;
	
	public ModelTicket() {
		
	}
	
	public void setTicket(Ticket t) {
		_ticket = t;
	}
	
	public Ticket getTicket() {
		return _ticket;
	}
	
	public String getSubject() {
		return _ticket.getSubject();
	}
	
	public String getDescription() {
		return _ticket.getDescription();
	}
	
	public String getMailBox() {
		return _ticket.getMailBox();
	}
	
	public String getPriority() {
		return AppGlobal.getPriorityLabel(_ticket.getPriority());
	}
	
	public String getGroup() {
		if (_ticket.getGroup() != null) {
			return _ticket.getGroup().getName();
		}
		return "-";
	}
	
	public String getAssignees() {
		if (_ticket.getAssignees() != null) {
			return _ticket.getAssignees();
		} 
		return "-";
	}
	
	public String getStatus() {
		if (_ticket.getStatus() == null) {
			return "-";
		}
		if (_ticket.getStatus().isDefault()) {
			// Default statuses are mapped by ID to localized names: 0 is open, 1 on hold, 2 solved
			// and 3 closed. Any other ID on a default status falls through to "-".
			switch(_ticket.getStatus().getID()) {
			case 0:		return AppGlobal.getAppConstants().statusOpen();
			case 1:		return AppGlobal.getAppConstants().statusOnhold();
			case 2:		return AppGlobal.getAppConstants().statusSolved();
			case 3:		return AppGlobal.getAppConstants().statusClosed();
			}
		} else if (!_ticket.getStatus().isDefault()) {
			return _ticket.getStatus().getName();
		}
		
		return "-";
	}
	
	public String getCreator() {
		// For a non-ticket that has no creator user, the getFrom value is shown instead.
		if (_ticket.isNonTicket()) {
			if (_ticket.getCreator() != null) {
				return _ticket.getCreator().getName();
			} else {
				return _ticket.getFrom();
			}
		}
		return _ticket.getCreator().getName();
	}
	
	public String getCategory() {
		if (_ticket.getCategory() != null) {
			return _ticket.getCategory().getCategory();
		}
		return "-";
	}
	
	public String getSubCategory() {
		if (_ticket.getSubCategory() != null) {
			return _ticket.getSubCategory().getCategory();
		}
		return "-";
	}
	
	public String getCreateDate() {
		if (_ticket.getCreateDate() == null) {
			return "-";
		} else {
			return AppGlobal.formatDate(_ticket.getCreateDate(), DateFormat.YMD_HM);
		}
	}
	
	public String getLastModifiedDate() {
		if (_ticket.getLastModifiedDate() == null) {
			if (_ticket.getCreateDate() == null) {
				return "-";
			} else {
				// A missing last-modified date is copied from the create date onto the ticket
				// itself, so this getter changes the wrapped ticket and later calls find the
				// copied date.
				_ticket.setLastModifiedDate(_ticket.getCreateDate());
			}
		} 
		return AppGlobal.formatDate(_ticket.getLastModifiedDate(), DateFormat.YMD_HM);
	}
	
	public String getLastModifiedBy() {
		return (_ticket.getLastModifiedBy() == null) ? ("") : _ticket.getLastModifiedBy().getName();
	}

	public String getLastCommentBy() {
		return (_ticket.getLastCommentBy() == null) ? ("") : _ticket.getLastCommentBy().getName();
	}
	
	public String getTimeSpend() {
		// The time is read as minutes and shown as two-digit hours:minutes. For example, 135
		// becomes 02:15 and 5 becomes 00:05, and hours above 99 keep all their digits.
		int hr = _ticket.getTimeSpent() / 60;
		int min = _ticket.getTimeSpent() % 60;

		return (hr < 10 ? "0" + hr : hr) + ":" + (min < 10 ? "0" + min : min);
	}
	
	public String getDueDate() {
		if (_ticket.getDueDate() == null) {
			return "-";
		} else {
			return AppGlobal.formatDate(_ticket.getDueDate(), DateFormat.YMD);
		}
	}
}
