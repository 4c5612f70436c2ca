/*
 * Presents a wrapped ticket as strings for display. Missing groups, categories, statuses and dates
 * become "-", the priority becomes a label, and the spent time becomes "mm:ss" text. setTicket
 * must be called before any getter, since each one reads the wrapped ticket.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;

import java.io.Serializable;

public class ModelTicket implements Serializable,BeanModelTag
{
	private Ticket _ticket;
	
	public ModelTicket()
	{
	}
	
	public void setTicket(Ticket ticket)
	{
		_ticket=ticket;
	}
	
	public Ticket getTicket()
	{
		return _ticket;
	}
	
	public String getSubject()
	{
		return _ticket.getSubject();
	}
	
	public String getDescription()
	{
		return _ticket.getDescription();
	}
	
	public String getMailBox()
	{
		return _ticket.getMailBox();
	}
	
	public String getPriority()
	{
		return AppGlobal.getPriorityLabel(_ticket.getPriority());
	}

	public String getGroup()
	{
		if(_ticket.getGroup()!=null)			
			return _ticket.getGroup().getName();
		return "-";
	}
	
	public String getAssignees()
	{
		if(_ticket.getAssignees()!=null)			
			return _ticket.getAssignees();
		return "-";
	}	
	
	public String getStatus()
	{

		if(_ticket.getStatus()==null)
			return "-";
		
		// Default statuses are shown through localized labels picked by ID, and custom statuses
		// show their own name; a default status whose ID is outside 0 to 3 falls through to "-".
		if(_ticket.getStatus().isDefault())
		{
			switch((int)_ticket.getStatus().getID())
			{
			case 0: //STATUS_ID_OPEN
				return AppGlobal.getAppConstants().statusOpen();
				
			case 1: //STATUS_ID_ONHOLD
				return AppGlobal.getAppConstants().statusOnhold();
				
			case 2: //STATUS_ID_SOLVED
				return AppGlobal.getAppConstants().statusSolved();
				
			case 3: //STATUS_ID_CLOSED
				return AppGlobal.getAppConstants().statusClosed();
				
			default:
				break;
			}
		}
		else if(!_ticket.getStatus().isDefault())
		{
			return _ticket.getStatus().getName();
		}

		return "-";
	}

	public String getCreator()
	{
		// Only for tickets flagged as non-tickets does a missing creator fall back to the from
		// value; for other tickets the creator's name is read directly.
		if(_ticket.isNonTicket())
		{
			if (_ticket.getCreator() != null)
				return _ticket.getCreator().getName();
			else
				return _ticket.getFrom();
		}
		else
		{
			return _ticket.getCreator().getName();
		}
	}
	
	public String getCategory()
	{
		if(_ticket.getCategory()!=null)	
			return _ticket.getCategory().getCategory();
		
		return "-";
	}
	
	public String getSubCategory()
	{
		if(_ticket.getSubCategory()!=null)	
			return _ticket.getSubCategory().getCategory();
		
		return "-";
	}	
	
	public String getCreateDate()
	{
		if(_ticket.getCreateDate()==null)
		{
			return "-";
		}
		return AppGlobal.formatDate(_ticket.getCreateDate(), AppGlobal.DateFormat.YMD_HM);
	}
	
	public String getLastModifiedDate()
	{
		if(_ticket.getLastModifiedDate()==null)
		{
			if(_ticket.getCreateDate()==null)
				return "-";
			// Copies the create date into the wrapped ticket itself, so the last-modified date
			// stays set for later reads.
			_ticket.setLastModifiedDate(_ticket.getCreateDate());
		}
		return AppGlobal.formatDate(_ticket.getLastModifiedDate(), AppGlobal.DateFormat.YMD_HM);
	}
	
	public String getLastModifiedBy()
	{
		return _ticket.getLastModifiedBy()==null?"":_ticket.getLastModifiedBy().getName();		
	}
	
	public String getLastCommentBy()
	{
		return _ticket.getLastCommentBy()==null?"":_ticket.getLastCommentBy().getName();		
	}
	
	public String getTimeSpend()
	{
		// Splits the spent value by 60 and pads each part to two digits, so 125 becomes "02:05"; a
		// minute part of 100 or more prints with three digits.
		int m=_ticket.getTimeSpent()/60;
		int s=_ticket.getTimeSpent()%60;
		
		return (m<10?"0"+m:m)+":"+(s<10?"0"+s:s);		
	}
	
	public String getDueDate()
	{
		if(_ticket.getDueDate()==null)
		{
			return "-";
		}
		return AppGlobal.formatDate(_ticket.getDueDate(), AppGlobal.DateFormat.YMD_HM);
	}
}
