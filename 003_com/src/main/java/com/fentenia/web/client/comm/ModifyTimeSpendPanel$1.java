package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.Html;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TimeSpent;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;
import java.util.Iterator;

class ModifyTimeSpendPanel$1 implements AsyncCallback<ArrayList<TimeSpent>>
{
  final ModifyTimeSpendPanel this$0;

  ModifyTimeSpendPanel$1(ModifyTimeSpendPanel panel)
  {
    this.this$0 = panel; } 
  public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

  public void onSuccess(ArrayList<TimeSpent> result)
  {
    if ((result == null) || (result.size() <= 0))
      return;
    StringBuilder builder = new StringBuilder();
    builder.append("<div class=\"time-spend-history-title\">").append(AppGlobal.getAppConstants().modifyHistory()).append("</div>");
    builder.append("<div class=\"time-spend-separator\"></div>");
    Iterator iterator = result.iterator();
    while (iterator.hasNext())
    {
      TimeSpent timeSpent = (TimeSpent)iterator.next();
      builder.append("<div class=\"time-spend-history\">");
      builder.append("<div class=\"time-spend-info\">").append(ModifyTimeSpendPanel.accessTimeSpentInfo(this.this$0, timeSpent)).append("</div>");
      builder.append("<div class=\"time-spend-hl\">").append(AppGlobal.getAppConstants().reason()).append("</div>");
      // the reason is free text, so it is escaped before being put into the markup
      String reason = timeSpent.getReason();
      builder.append("<div class=\"time-spend-reason\">").append(reason == null ? null : SafeHtmlUtils.htmlEscape(reason)).append("</div>");

      builder.append("</div>");
    }
    ModifyTimeSpendPanel.accessHistoryContainer(this.this$0).add(new Html(builder.toString()));
  }
}
