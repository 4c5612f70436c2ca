/*
 * Renders one ticket comment either as a collapsed one-line summary (commenter, summary text,
 * date, maximize link) or as a full panel with a header of action links, the commenter's photo and
 * name, the comment body loaded from the ticket servlet, and any attachments. The constructor
 * picks which panel to build. expand builds the full panel on first use and afterwards only swaps
 * visibility between the two panels; collapse reverses it. The header's actions depend on the
 * current user, on whether the comment is theirs, on whether the ticket is closed, and on
 * technician permissions. Reply, resend, forward and modify go through sendReply, which first
 * fetches the full comment when its content is missing. maxView, handleRemoveComment,
 * expandCallback, collapseCallback, viewAndModifyTimeSpend and replyTicket do nothing here, so
 * their effect comes only from an overriding subclass.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.HtmlContainer;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.PrefTechnician.PrefPermission;
import com.fentenia.data.TicketComment;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ReplyTicketPanel.Mode;
import com.fentenia.web.client.data.ModelAttach;
import com.fentenia.web.client.data.ModelComment;

import java.util.List;

public class TicketCommentItemPanel extends LayoutContainer
{
    /**
     * The comment being shown; sendReply may replace its TicketComment with a fully loaded one
     * fetched from the server.
     */
    private ModelComment model ;
    
    /**
     * Chooses the commenter CSS class: 0 or less gives "user", positive values give "user" plus
     * index%5, e.g. index 7 gives "user2".
     */
    private int index = 0;
    
    /**
     * Built only in summary mode; expand and collapse toggle its visibility.
     */
    private ContentPanel summaryPanel;
    /**
     * Stays null until a full view is built; expanded() treats null as not expanded.
     */
    private ContentPanel contentPanel;
    /**
     * True when the item started collapsed; collapse acts only in this mode, so an item built as a
     * full view never collapses.
     */
    private boolean summary = false;
    
    /**
     * When true, the header leaves out the reply, modify and delete actions.
     */
    private boolean _isTicketClosed = false;

    /**
     * In popup mode the header becomes the panel's top component, the body is loaded straight from
     * the servlet URL, and no click-to-expand listener is added.
     */
    public TicketCommentItemPanel(ModelComment model, int index, boolean summary, boolean inPopup, boolean ticketClosed)
    {
        // Lets the container re-lay itself out when expand adds the content panel later.
        setLayoutOnChange(true);
        _isTicketClosed = ticketClosed;
        
        this.model = model;
        this.index = index;
        this.summary = summary;
        
        if (!summary)
        {
            buildContentPanel(inPopup);
        }
        else
        {
            buildSummaryPanel();
        }
        if (!inPopup)
        {
            initClickListener();
        }
    }
    
    // Clicking a collapsed summary item expands it
    private void initClickListener()
    {
        // Sinks the DOM click event so browser clicks reach the GXT OnClick listener registered
        // below.
        sinkEvents(Events.OnClick.getEventCode()); 
        addListener(Events.OnClick, new Listener<BaseEvent>()
        {
            public void handleEvent(BaseEvent be)
            {
                // Only a collapsed summary item reacts; clicks on an expanded or full item are
                // ignored.
                if (summary && (!expanded()))
                {
                    expand();
                }
            }
        }); 
    }
    
    private void buildSummaryPanel()
    {
        summaryPanel = new ContentPanel();
        summaryPanel.setHeaderVisible(false);
        summaryPanel.setLayoutOnChange(true);
        summaryPanel.setBorders(false);
        summaryPanel.setBodyBorder(false);
        
        final String titleClass = "comment-item-title";
        
        String userClass = "user";
        if (index>0)
        {
            userClass += index%5;
        }
        
        // Embedding the comment ID makes the placeholder div unique per comment, so the anchor
        // below is attached to the right element.
        final String maximizeId = "s_max_" + model.getTicketComment().getID();
        
        StringBuilder builder = new StringBuilder();
        // Commenter and summary text are HTML-escaped; String.valueOf turns a null value into the
        // text "null" instead of failing.
        builder.append("<div class=\"").append(titleClass).append("\">")
               .append("<div class=\"txt-comment-title\">")
                   .append("<span class=\"").append(userClass).append("\">")
                       .append(SafeHtmlUtils.htmlEscape(String.valueOf(model.getCommenter()))).append("&nbsp;:</span>&nbsp;")
                       .append(SafeHtmlUtils.htmlEscape(String.valueOf(model.getSummary())))
                   .append("</div>")
               .append("<div id=\"").append(maximizeId).append("\" class=\"lnk-action-maximize\"></div>")
               .append("<span class=\"date\">")
                   .append(model.getCommentDate())
               .append("</span>")
               .append("<div class=\"clearer\"></div>")
           .append("</div>");
        
        HtmlContainer html = new HtmlContainer(builder.toString());
        Anchor max = new Anchor("<span class=\"c\"></span>", true);
        max.addClickHandler(new ClickHandler() 
        {
            public void onClick(ClickEvent event) 
            {
               maxView(model);
            }
        });
        // HtmlContainer.add with a selector places the anchor inside the matching placeholder div
        // of the generated markup.
        html.add(max, "div#" + maximizeId);
        
        summaryPanel.add(html);
        add(summaryPanel);
    }
    
    public boolean expanded()
    {
        // True only when the full panel exists and is visible, which covers items built as full
        // views from the start.
        return (contentPanel!=null && contentPanel.isVisible());
    }
    
    /**
     * Hides the summary, then builds the full panel (non-popup) the first time or just shows it
     * again; expandCallback runs only when the state actually changes.
     */
    public void expand()
    {
        if (!expanded())
        {
            summaryPanel.setVisible(false);
            
            if (contentPanel==null)
            {
                buildContentPanel(false);
            }
            else
            {
                contentPanel.setVisible(true);
            }
            expandCallback();
        }
    }
    
    public void collapse()
    {
        // Does nothing for items built as full views or ones already collapsed; otherwise hides
        // the content, shows the summary again and calls collapseCallback.
        if (summary && expanded())
        {
            contentPanel.setVisible(false);
            
            if (summaryPanel == null) 
            {
                buildSummaryPanel();
            }
            else
            {
                summaryPanel.setVisible(true);
            }
            collapseCallback();
        }
    }
    
    protected void maxView(ModelComment model)
    {
    	
    }
    
    protected void handleRemoveComment()
    {
        
    }
    
    protected void expandCallback()
    {
    	
    }
    
    protected void collapseCallback()
    {
    	
    }
    
    /**
     * The panel is added before it is filled. The header is built first; the body is then either
     * inline HTML (list view) or the servlet page loaded into the panel (popup).
     */
    private void buildContentPanel(boolean inPopup)
    {
        contentPanel = new ContentPanel();
        contentPanel.setHeaderVisible(false);
        contentPanel.setLayoutOnChange(true);
        contentPanel.setBorders(false);
        contentPanel.setBodyBorder(false);
        
        add(contentPanel);
        
        HtmlContainer html = buildHeader(inPopup);
        if (inPopup)
        {
            contentPanel.setTopComponent(html);
        }
        else
        {
            contentPanel.add(html);
        }
        
        // The same servlet URL serves the comment body both as the list view's iframe source and
        // as the popup panel's URL.
        String url =  AppGlobal.getBaseURL() + "TicketServlet.hd?type=comment&id=" +  model.getTicketComment().getID();
        if (!inPopup)
        {
            // A commenter with no photo gets the default image; otherwise the stored name is
            // resolved under ./data/.
            String userImage = model.getTicketComment().getCommenter().getPhoto();
            if (userImage==null)
                userImage = "./img/hd/user_80.png";
            else
                userImage = "./data/" + userImage;
            
            String html1 = "<div class=\"" + "comment-item" 
            + "\" id=\"comment_item_" + model.getTicketComment().getID()
            + "\">";
            
            html1 += ("<table width=100% class=\"tb-comment\"><tr>");
            html1 += ("<td width=120 align=center valign=top class=\"td-commenter-box\">");
            html1 += ("<div class=\"commenter-box\"><img src=\"" + userImage + "\"></div>");
            
            // Null when the commenter has no primary email, in which case the name is shown
            // without a mailto link.
            String userEmail = model.getTicketComment().getCommenter().getPrimaryEmail()==null?null:model.getTicketComment().getCommenter().getPrimaryEmail().getEmail();
            // Takes the name up to its first "@". Names longer than 15 characters are cut to 13
            // plus "...", e.g. 20 characters become 16. Escaping comes after the cut so that no
            // entity is split.
            String shortName = model.getTicketComment().getCommenter().getName().split("@")[0];
            if (shortName.length()>15)
            {
                shortName = shortName.substring(0, 13) + "...";
            }
            shortName = SafeHtmlUtils.htmlEscape(shortName);
            if (userEmail!=null)
            {
                String escapedEmail = SafeHtmlUtils.htmlEscape(userEmail);
                html1 += ("<div style=\"font-size:10px;overflow:hidden\"><a href=\"mailto:"+ escapedEmail + "\" title=\""+ escapedEmail + "\">" + shortName + "</a></div>");
            }
            else
            {
                html1 += ("<div style=\"font-size:10px\">"+ shortName + "</div>");
            }

            // Best answers get a marker between two 10px spacers.
            if ( model.getTicketComment().isBest() ) {
                html1 += ("<div style=\"height:10px;overflow:hidden\"></div>" +
                  "<div class=\"comment-best-answer\">&nbsp;</div>" +
                  "<div style=\"height:10px;overflow:hidden\"></div>");
            }
            html1 += "</td>";
            html1 += ("<td valign=top class=\"td-comment-box\">");
            // The iframe starts at a fixed height and calls resizeIframe on load, a page-level
            // JavaScript function expected in the host page.
            html1 += ("<div class=\"comment-item-body\"><iframe frameborder=0 style=\"border:none;width:100%;height:300;\" onload=\"javascript:resizeIframe(this);\" src=\"" + url + "\"></iframe></div>");
            List<ModelAttach> list = model.getAttaches();
            // The attachment block appears only for a non-empty list; the download-all link
            // appears only when there are at least two attachments.
            if (list!=null && list.size()>0)
            {
                html1 += ("<div>");
                html1 += ("<div class=\"txt-attaches\">" + AppGlobal.getAppConstants().txtAttaches() + "</div>");
                if (list.size()>1)
                {
                    String downloadAll = AppGlobal.getBaseURL() +  "AttachServlet.hd?commentID=" + model.getTicketComment().getID() + "&attachType=comment&download=all";
                    html1 +=("<div class=\"lnk-download-all\"><a href=\"" + downloadAll  +"\" target=\"_blank\">" + AppGlobal.getAppConstants().downloadAll() + "</a></div>");
                }
                html1 +=("<div class=\"clear\"></div>");
                html1 += ("</div>");
                
                for (ModelAttach attach : list)
                {
                    // Link and display name are escaped; a null value renders as the text "null".
                    html1 += ("<div class=\"comment-item-lnk\"><a href=\"" + SafeHtmlUtils.htmlEscape(String.valueOf(attach.getLink())) +"\" target=\"_blank\">" + SafeHtmlUtils.htmlEscape(String.valueOf(attach.getDisplayName())) + "</a></div>");
                }
            }
            html1 += "</td></tr></table>";
    		html1 += "</div>";
            contentPanel.add(new HtmlContainer(html1));
        }
        else
        {
            // FitLayout makes the loaded page fill the popup panel.
            contentPanel.setLayout(new FitLayout());
            contentPanel.setUrl(url);
        }
     
    }
    
    /**
     * Builds the title row with placeholder divs, then attaches anchors only for the actions this
     * user may use; placeholders without an anchor stay empty.
     */
    private HtmlContainer buildHeader(boolean inPopup)
    {
    	PrefPermission techPer = AppGlobal.getTechPermission();
    	// Without any permission set everything is allowed; a missing permission group denies
    	boolean deleteCommentPer = techPer==null || (techPer.getPermissionDelete()!=null && techPer.getPermissionDelete().canDeleteComment());
    	// Example: with a permission object whose delete group is null, both delete flags are
    	// false, so no delete link appears for any comment.
    	boolean deleteOthersCommentPer = techPer==null || (techPer.getPermissionDelete()!=null && techPer.getPermissionDelete().canDeleteOthersComment());
    	boolean updateCommentPer = techPer==null || (techPer.getPermissionEdit()!=null && techPer.getPermissionEdit().canUpdateComment());
    	boolean updateOthersCommentPer = techPer==null || (techPer.getPermissionEdit()!=null && techPer.getPermissionEdit().canUpdateOthersComment());
    	
        // Because popupSuffix is empty, IDs differ only by the "pop_" prefix. For comment 42 this
        // gives "pop_reply_42" in a popup and "reply_42" in the list, so both copies can exist on
        // one page without clashing.
        String popupSuffix = "";
        String prefix = inPopup?"pop_":"";
        
        final String titleClass = "comment-item-title" + (inPopup? " comment-item-title-pop" : "");
        
        String userClass = "user";
        if (index>0)
        {
            userClass += index%5;
        }
        
        long commentID = model.getTicketComment().getID();
        // Ownership is decided by equals between the commenter and the current user, and it
        // selects both the resend/reply choice and which permission flag applies.
        boolean ownComment = model.getTicketComment().getCommenter().equals(AppGlobal.getCurrentUser());
        
        String peplyId = prefix + "reply" + popupSuffix + "_" + commentID;
    	String forwardId = prefix + "forward" + "_" + commentID;
        String deleteId = prefix + "delete" + popupSuffix + "_"  + commentID;
        String resendId = prefix + "resend" + popupSuffix + "_"  + commentID;
        String modifyId = prefix + "modify" + popupSuffix + "_"  + commentID;
        String timeSpendId = prefix + "timeSpend" + popupSuffix + "_"  + commentID;
        String maxId = ""+ prefix + "max" +popupSuffix+ "_"  + commentID;
        String closedHtml = "";
        
        boolean showTimeSpend = false;
        // Time spent is shown only to non-end-users on their own comments, and only when time
        // tracking is enabled in the client state.
        if (AppGlobal.getCurrentUser().isEndUser() == false && AppGlobal.getCurrentUser().equals(model.getTicketComment().getCommenter()))
        {
            showTimeSpend = ClientState.getInstance().timeTrackingEnabled();
        }
        
        // The maximize placeholder exists only outside a popup, matching the anchor attached
        // below.
        if (!inPopup)
        {
            closedHtml = "<div id=\"" + maxId + "\" class=\"lnk-action-maximize\"></div>";
        }
        
        String html = "<div class=\"" + titleClass + "\">"
        + "<div class=\"txt-comment-title\"><span class=\"" + userClass + "\">" + 
        SafeHtmlUtils.htmlEscape(String.valueOf(model.getCommenter()))  + "</span>&nbsp;:&nbsp;" + model.getCommentDate() + "</div>"
        ;
        if (showTimeSpend)
        {
            html += "<div class=\"lnk-label3\">" + AppGlobal.getAppConstants().timeSpend() +
                    ":</div><div id=\"" + timeSpendId + "\" class=\"lnk-action3\"></div>";
            html += "<div class=\"lnk-label2\">" +  AppGlobal.getAppConstants().minutes() + "</div>";
        }
        
        // Every action placeholder is always emitted, so the layout keeps the same slots whichever
        // anchors are attached.
        html += closedHtml +
        "<div id=\"" + peplyId + "\" class=\"lnk-action2\"></div>" +
        "<div id=\"" + forwardId + "\" class=\"lnk-action2\"></div>" +
        "<div id=\"" + resendId + "\" class=\"lnk-action2\"></div>" +
        "<div id=\"" + modifyId + "\" class=\"lnk-action2\"></div>" +
        "<div id=\"" + deleteId + "\" style=\"width:63px\" class=\"lnk-action2\"></div>" +
        "<div class=\"clearer\"></div>" +
        "</div>";
        
        HtmlContainer htmlContainer = new HtmlContainer(html);
        
        if (!inPopup)
        {
            Anchor maximize = new Anchor("<span class=\"c\"></span>", true);
            htmlContainer.add(maximize, "div#" + maxId);
            maximize.addClickHandler(new ClickHandler() 
            {
                public void onClick(ClickEvent event) 
                {
                   maxView(model);
                }
            });
        }
        
        // End users get no action anchors; only the maximize link (outside popups) remains for
        // them.
        if (!AppGlobal.getCurrentUser().isEndUser())
        {
            Anchor resend = null;
            Anchor forward = null;
            Anchor reply = null;
            
            // The author of a comment may resend it; anyone else may reply to it, but only while
            // the ticket is open. Forward is offered in both cases.
            if (ownComment)
            {
                resend = new Anchor("<span class=\"c\">" + AppGlobal.getAppConstants().resend() + "</span>", true);
                resend.addClickHandler(new ClickHandler() 
                {
                    public void onClick(ClickEvent event) 
                    {
                       sendReply(Mode.RESEND);
                    }
                });
                resend.setStyleName("lnk-action lnk-action-resend");
            }
            else
            {
            	if (_isTicketClosed==false)
            	{
	            	reply = new Anchor("<span class=\"c\">" + AppGlobal.getAppConstants().reply() + "</span>", true);
	                reply.setStyleName("lnk-action lnk-action-forward");
	                reply.addClickHandler(new ClickHandler() 
	                {
	                    public void onClick(ClickEvent event) 
	                    {
	                        sendReply(Mode.REPLY);
	                    }
	                });
            	}
            }
            
            forward = new Anchor("<span class=\"c\">" + AppGlobal.getAppConstants().forward() + "</span>", true);
            forward.setStyleName("lnk-action lnk-action-forward");
            forward.addClickHandler(new ClickHandler() 
            {
                public void onClick(ClickEvent event) 
                {
                    sendReply(Mode.FORWARD2);
                }
            });
            
            if (_isTicketClosed==false)
            {
            	// Editing someone else's comment needs the separate update-others permission.
            	if ((ownComment && updateCommentPer) || (!ownComment && updateOthersCommentPer))
            	{
	                Anchor modify = new Anchor("<span class=\"c\">" + AppGlobal.getAppConstants().txtModify() + "</span>", true);
	                modify.addClickHandler(new ClickHandler() 
	                {
	                    public void onClick(ClickEvent event) 
	                    {
	                        sendReply(Mode.MODIFY);
	                    }
	                });
	                modify.setStyleName("lnk-action lnk-action-modify");
	                htmlContainer.add(modify, "div#" + modifyId);
            	}
            	if ((ownComment && deleteCommentPer) || (!ownComment && deleteOthersCommentPer))
            	{
	                Anchor delete = new Anchor("<span class=\"c\">" + AppGlobal.getAppConstants().txtDelete() + "</span>", true);
	                delete.setStyleName("lnk-action lnk-action-delete");
	                delete.addClickHandler(new ClickHandler() 
	                {
	                    public void onClick(ClickEvent event) 
	                    {
	                        // Deletion runs only after confirmation. Only the exact result
	                        // "succeed" calls handleRemoveComment; any other result shows a
	                        // failure alert, and RPC errors go to the shared request handler.
	                        if (AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
	                        {
	            	     ServiceProvider.getInstance().getTicketService().deleteTicketComment(model.getTicketComment(), new AsyncCallback<String>() 
	    					{
	    						public void onFailure(Throwable caught) 
	    						{
	    							AppGlobal.handleRequestException(caught);
	    						}
	    						public void onSuccess(String result) 
	    						{
	    							if ("succeed".equals(result)) 
	    							{
	    								handleRemoveComment();
	    							}
	    							else
	    							{
	    								AppGlobal.alert(AppGlobal.getAppConstants().removeTicketCommentFailed());
	    							}
	    						}
	    					});
	                        }
	                    }
	                });
	                htmlContainer.add(delete, "div#" + deleteId);
            	}
            }
            
            // Resend, forward and reply are attached only after all three have been created; a
            // null anchor means that action was not offered.
            if (resend!=null)
            {
                htmlContainer.add(resend, "div#" + resendId);
            }
            
            if (forward!=null)
            {
                htmlContainer.add(forward, "div#" + forwardId);
            }
            
            if (reply!=null)
            {
                htmlContainer.add(reply, "div#" + peplyId);
            }
        }
        if (showTimeSpend)
        {
            // The link text is the model's time-spent value; a click passes the anchor itself
            // along with the comment to viewAndModifyTimeSpend.
            final Anchor timeSpend = new Anchor(model.getTimeSpend());
            timeSpend.addClickHandler(new ClickHandler() 
            {
                public void onClick(ClickEvent event) 
                {
                  viewAndModifyTimeSpend(timeSpend, model.getTicketComment());
                }
            });
            htmlContainer.add(timeSpend, "div#" + timeSpendId);
        }
        else
        {
            if (model.getTicketComment().getCommenter().isEndUser())
            {
                
            }
        }
        return htmlContainer;
    }
    
    protected void viewAndModifyTimeSpend(Anchor timeSpend, TicketComment ticketComment)
    {
        
    }
    
    // Loads the full comment first when its content has not been fetched yet
    private void sendReply(final Mode mode)
    {
        // A null content means the comment was loaded without its body. The full comment is
        // fetched by ID, stored in the model, and only then passed on, so replyTicket always
        // receives the complete comment.
        if (model.getTicketComment().getContent()==null)
        {
            ServiceProvider.getInstance().getTicketService().getTicketComment(model.getTicketComment().getID(), 
                new AsyncCallback<TicketComment>()
            {
               
                public void onFailure(Throwable caught)
                {
                    AppGlobal.handleRequestException(caught);
                }

                public void onSuccess(TicketComment result)
                {
                    // A null result from the server shows the fetch-failed alert and does not
                    // continue to replyTicket.
                    if (result!=null)
                    {
                        model.setTicketComment(result);
                        // model.getComment() is read after setTicketComment, so it reflects the
                        // freshly loaded comment.
                        replyTicket(mode, model.getComment(), model.getTicketComment());
                    }
                    else
                    {
                        AppGlobal.alert(AppGlobal.getAppConstants().getTicketFailed());
                    }
                }
            });
        }
        else
        {
            replyTicket(mode, model.getComment(), model.getTicketComment());
        }
    }
    

    
    /**
     * Receives the chosen mode (REPLY, RESEND, FORWARD2 or MODIFY), the model's comment text and
     * the full TicketComment; the body is empty here.
     */
    protected void replyTicket(Mode reply,
            String comment, TicketComment ticketComment)
    {
       
    }
}
