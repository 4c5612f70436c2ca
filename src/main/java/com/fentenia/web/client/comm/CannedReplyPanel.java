/*
 * Two constructors give two modes: the no-argument one fills a read-only grid from the server, and
 * the other builds a form over one reply. The form fields and _cannedReply are set only by the
 * form constructor, so doSubmit belongs to that mode. submitCallback is empty here and is meant to
 * be overridden by code that reacts to the saved reply.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BaseModelData;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.CannedReply;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Canned replies. Built without an argument it lists the customer's canned replies (title and
 * text, from CannedReplyService.getCannedReplies). Built with a reply, or null for a new one, it is
 * the form of one reply: doSubmit stores the entered reply (CannedReplyService.addCannedReply) and
 * hands it to submitCallback.
 */
public class CannedReplyPanel extends LayoutContainer
{
	private TextField<String> _title;
	private TextArea _reply;
	/**
	 * The reply the form edits: the given reply, or a new CannedReply when the constructor got
	 * null. doSubmit writes the entered title and text into it.
	 */
	private CannedReply _cannedReply;

	public CannedReplyPanel()
	{
		setLayout(new FitLayout());
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		columns.add(new ColumnConfig("title", AppGlobal.getAppConstants().name(), 150));
		columns.add(new ColumnConfig("reply", AppGlobal.getAppConstants().reply(), 330));
		// Final so the callback below can fill it; the grid stays empty until the reply list
		// arrives.
		final ListStore<BaseModelData> store = new ListStore<BaseModelData>();
		Grid<BaseModelData> grid = new Grid<BaseModelData>(store, new ColumnModel(columns));
		// The reply column takes whatever width the 150-pixel title column leaves.
		grid.setAutoExpandColumn("reply");
		add(grid);
		ServiceProvider.getInstance().getCannedReplyService().getCannedReplies(new AsyncCallback<List<CannedReply>>()
		{
			public void onFailure(Throwable caught)
			{
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(List<CannedReply> replies)
			{
				for (CannedReply r : replies)
				{
					// The keys match the column ids "title" and "reply", which is how each value
					// reaches its column.
					BaseModelData m = new BaseModelData();
					m.set("title", r.getTitle());
					m.set("reply", r.getReply());
					store.add(m);
				}
			}
		});
	}

	public CannedReplyPanel(CannedReply cannedReply)
	{
		_cannedReply = cannedReply == null ? new CannedReply() : cannedReply;
		FormPanel form = new FormPanel();
		form.setHeaderVisible(false);
		form.setBorders(false);
		_title = new TextField<String>();
		_title.setFieldLabel(AppGlobal.getAppConstants().name());
		_title.setAllowBlank(false);
		_title.setValue(_cannedReply.getTitle());
		form.add(_title);
		_reply = new TextArea();
		_reply.setFieldLabel(AppGlobal.getAppConstants().reply());
		_reply.setAllowBlank(false);
		_reply.setHeight(200);
		_reply.setValue(_cannedReply.getReply());
		form.add(_reply);
		add(form);
	}

	/** Stores the entered reply and hands it to submitCallback once title and text are given. */
	public void doSubmit()
	{
		// The title is checked first; when it is blank, the text field is not validated, so only
		// one invalid mark shows.
		if (_title.validate() && _reply.validate())
		{
			// The edited object is changed before the call, so it holds the new values even if the
			// save fails.
			_cannedReply.setTitle(_title.getValue());
			_cannedReply.setReply(_reply.getValue());
			ServiceProvider.getInstance().getCannedReplyService().addCannedReply(_cannedReply, new BaseAsyncCallback<CannedReply>()
			{
				public void onSuccess(CannedReply cannedReply)
				{
					// A null answer is treated as a failed add.
					if (cannedReply != null)
					{
						submitCallback(cannedReply);
					}
					else
					{
						AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
					}
				}
			});
		}
	}

	protected void submitCallback(CannedReply cannedReply)
	{
	}
}
