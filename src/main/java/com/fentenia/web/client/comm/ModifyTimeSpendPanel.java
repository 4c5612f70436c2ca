/*
 * Shows a time editor prefilled with the comment's current time, a reason field and a history
 * area, and starts loading the history during construction. TimeSpendHistoryCallback turns the
 * returned changes into one block of markup. It uses the static access methods to reach the
 * panel's private formatting and container. save sends the new time and reason; a null answer is
 * shown as a failed change, and any other answer goes to submitCallback.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TimeSpent;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.extjs.gxt.ui.client.widget.Html;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Changes the time spent on a comment, with a reason, and lists the earlier changes
 * (TicketService.getTimeSpendHistory, modifyCommentTimeSpend). Times are in seconds.
 */
public class ModifyTimeSpendPanel extends LayoutContainer {

	private TicketComment _comment;
	private TimeSpentPanel _timeSpentPanel = new TimeSpentPanel();
	private TextArea _reasonField = new TextArea();
	private LayoutContainer _historyContainer = new LayoutContainer();

	public ModifyTimeSpendPanel(TicketComment comment) {
		_comment = comment;
		// Layout on change lets the history, which the callback adds later, appear without a
		// manual layout call.
		setLayoutOnChange(true);
		_timeSpentPanel.setTime(comment.getTimeSpend());
		add(_timeSpentPanel);
		_reasonField.setEmptyText(AppGlobal.getAppConstants().reason());
		_reasonField.setWidth("100%");
		add(_reasonField);
		_historyContainer.setLayoutOnChange(true);
		add(_historyContainer);
		ServiceProvider.getInstance().getTicketService().getTimeSpendHistory(comment, new TimeSpendHistoryCallback(this));
	}

	public void save() {
		TimeSpent timeSpent = new TimeSpent();
		timeSpent.setCommentId(_comment.getID());
		// Seconds from TimeSpentPanel, the same unit the history shows.
		timeSpent.setTime(_timeSpentPanel.getTime());
		timeSpent.setReason(_reasonField.getValue());
		ServiceProvider.getInstance().getTicketService().modifyCommentTimeSpend(timeSpent, new AsyncCallback<TimeSpent>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(TimeSpent result) {
				// A null result means the server refused the change even though the call itself
				// succeeded.
				if (result == null) {
					AppGlobal.alert(AppGlobal.getAppConstants().modifyFailed());
				} else {
					submitCallback(result);
				}
			}
		});
	}

	/**
	 * Called with the saved time once the change went through.
	 */
	protected void submitCallback(TimeSpent timeSpent) {
	}

	/** "date: HH:MM:SS" of one earlier change. */
	private String timeSpentInfo(TimeSpent timeSpent) {
		int seconds = timeSpent.getTime();
		// A change without a date shows only the time, with no leading date label.
		String date = timeSpent.getDate() == null ? "" : AppGlobal.formatDate(timeSpent.getDate(), DateFormat.YMD_HM) + ": ";
		// Hours are neither padded nor capped; minutes and seconds get two digits. For 3725
		// seconds: 3725/3600 = 1, (3725 % 3600)/60 = 2 and 3725 % 60 = 5, which gives 1:02:05.
		return date + seconds / 3600 + ":" + twoDigits((seconds % 3600) / 60) + ":" + twoDigits(seconds % 60);
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * These static accessors let the nested callback reach private members through the panel it
	 * holds.
	 */
	static String accessTimeSpentInfo(ModifyTimeSpendPanel panel, TimeSpent timeSpent) {
		return panel.timeSpentInfo(timeSpent);
	}

	static LayoutContainer accessHistoryContainer(ModifyTimeSpendPanel panel) {
		return panel._historyContainer;
	}

	static class TimeSpendHistoryCallback implements AsyncCallback<ArrayList<TimeSpent>>
	{
	  final ModifyTimeSpendPanel panel;

	  TimeSpendHistoryCallback(ModifyTimeSpendPanel panel)
	  {
	    this.panel = panel; } 
	  public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

	  public void onSuccess(ArrayList<TimeSpent> result)
	  {
	    // A null or empty history adds nothing, not even the title.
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
	      builder.append("<div class=\"time-spend-info\">").append(ModifyTimeSpendPanel.accessTimeSpentInfo(this.panel, timeSpent)).append("</div>");
	      builder.append("<div class=\"time-spend-hl\">").append(AppGlobal.getAppConstants().reason()).append("</div>");
	      // the reason is free text, so it is escaped before being put into the markup
	      String reason = timeSpent.getReason();
	      builder.append("<div class=\"time-spend-reason\">").append(reason == null ? "" : SafeHtmlUtils.htmlEscape(reason)).append("</div>");

	      builder.append("</div>");
	    }
	    // The whole history is added as a single Html component.
	    ModifyTimeSpendPanel.accessHistoryContainer(this.panel).add(new Html(builder.toString()));
	  }
	}
}
