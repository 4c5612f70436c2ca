/*
 * Wraps an attachment so grid and bean-model code can read display-ready strings: a bare file
 * name, a display name with a fallback, a download link chosen by attachment kind, and a formatted
 * upload date. Every getter reads the wrapped attachment, so setAttach must be called first.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Attach;
import com.fentenia.data.CommentAttach;
import com.fentenia.data.TicketAttach;
import com.fentenia.web.client.AppGlobal;

import java.io.Serializable;

public class ModelAttach implements Serializable,BeanModelTag{
	private Attach _attach;
	
	public ModelAttach(){
	}
	
	public void setAttach(Attach attach){
		_attach=attach;
	}
	
	public Attach getAttach(){
		return _attach;
	}
	
	public String getName(){
		// Strips any leading path, so "docs/a.txt" yields "a.txt"; "/a.txt" has its slash at index
		// 0 and comes back unchanged.
		String name=_attach.getName();
		if(name.lastIndexOf("/")>0)
			return name.substring(name.lastIndexOf("/")+1);
		else
			return name;
	}
	
	public String getDisplayName(){
		return _attach.getDisplayName()==null?getName():_attach.getDisplayName();
	}
	
	public String getLink(){
		if( _attach instanceof TicketAttach)
			return AppGlobal.getBaseURL()+"AttachServlet.hd?attachID="+_attach.getID()+"&attachType=ticket";
		else if(_attach instanceof CommentAttach)
			return AppGlobal.getBaseURL()+"AttachServlet.hd?attachID="+_attach.getID()+"&attachType=comment";
		return null;
	}
	
	public String getUploadDate(){
		return AppGlobal.formatDate(_attach.getUploadDate(),AppGlobal.DateFormat.YMD_HMS);
	}
}
