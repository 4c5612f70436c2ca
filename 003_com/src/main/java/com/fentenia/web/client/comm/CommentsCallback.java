/*
 * Turns the comment list returned by an asynchronous call into one HTML string and puts it in the
 * answer field of the given AddFAQPanel. Each comment's text is followed by one link block per
 * attachment, and a gray divider separates consecutive comments; failures go to the global request
 * handler.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelAttach;
import com.fentenia.web.client.data.ModelComment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CommentsCallback implements AsyncCallback<ArrayList<ModelComment>>
{
    final AddFAQPanel panel;

    CommentsCallback(AddFAQPanel panel)
    {
        this.panel = panel;
    }

    public void onFailure(Throwable caught)
    {
        AppGlobal.handleRequestException(caught);
    }

    public void onSuccess(ArrayList<ModelComment> result)
    {
        // A null or empty list leaves the answer field as it was.
        if(result != null && result.size() > 0)
        {
            StringBuffer sb = new StringBuffer();
            int size = result.size();
            for(int i=0;i<size;i++)
            {
                ModelComment mc = (ModelComment)result.get(i);
                sb.append(mc.getComment());
                List attaches = mc.getAttaches();
                if(attaches != null && attaches.size() > 0)
                {
                    for(Iterator it = attaches.iterator();it.hasNext();)
                    {
                        ModelAttach ma = (ModelAttach)it.next();
                        // String.valueOf turns a null link or name into the text "null", so a
                        // missing value is shown rather than throwing; the link is URI-sanitized
                        // before it is HTML-escaped for the attribute.
                        String link = SafeHtmlUtils.htmlEscape(UriUtils.sanitizeUri(String.valueOf(ma.getLink())));
                        String displayName = SafeHtmlUtils.htmlEscape(String.valueOf(ma.getDisplayName()));
                        sb.append("<div class=\"comment-item-lnk\" style=\"font-size:10px;padding-left:15px\"><a href=\"" + link + "\" target=\"_blank\">" + displayName + "</a></div>");
                    }
                }
               
                // Dividers go only between comments: with three comments, i = 0 and i = 1 add one
                // and i = 2 does not.
                if(i < size-1)
                    sb.append("<div style=\"height:1px;overflow:hidden;background:gray;margin:10px 0px\">&nbsp;</div>");
            }
            AddFAQPanel.getAnswerField(panel).setValue(sb.toString());            
        }
    }
}
