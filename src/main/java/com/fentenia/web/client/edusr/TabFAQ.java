/*
 * Shows a paged, keyword-filtered list of FAQs with the chosen FAQ's answer rendered below it. The
 * loader's proxy reads the keyword field on every load, so the Search button, the Enter key and
 * the paging toolbar all use whatever keyword is typed at that moment. Selecting a row writes that
 * FAQ's answer into the lower panel. The constructor loads nothing: the grid stays empty until
 * loadFAQs is called or the paging toolbar loads a page.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.fentenia.data.FAQSearchCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelFAQ;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The end user's FAQ tab: the FAQs the user may read, paged and searchable by keyword; the chosen
 * FAQ's answer shows below the list.
 */
public class TabFAQ extends ContentPanel {
	/**
	 * Feeds the grid's store and is bound to the paging toolbar, so both share one paging state.
	 */
	private final BasePagingLoader<PagingLoadResult<ModelFAQ>> _loader;
	private final TextField<String> _keywordField = new TextField<String>();
	private final Html _answer = new Html();

	public TabFAQ() {
		setHeaderVisible(false);
		setLayout(new BorderLayout());

		RpcProxy<PagingLoadResult<ModelFAQ>> proxy = new RpcProxy<PagingLoadResult<ModelFAQ>>() {
			@Override
			protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<ModelFAQ>> callback) {
				PagingLoadConfig config = (PagingLoadConfig) loadConfig;
				// The keyword is read here, at load time, not when Search is pressed, so a page
				// change after the text is edited also applies the new text.
				String keyword = _keywordField.getValue();
				// Only non-blank text filters: "  printer " sends the keyword "printer", while "
				// " or an empty field sends no condition.
				if (keyword != null && keyword.trim().length() > 0) {
					FAQSearchCondition condition = new FAQSearchCondition();
					condition.setKeyword(keyword.trim());
					config.set("condition", condition);
				} else {
					// Removing the key means a blank field never carries a condition, even when it
					// is handed a config that still holds one from an earlier search.
					config.remove("condition");
				}
				ServiceProvider.getInstance().getFAQService().getFAQs(config, callback);
			}
		};
		_loader = new BasePagingLoader<PagingLoadResult<ModelFAQ>>(proxy, new BeanModelReader());
		// The page size of 25 is repeated in the PagingToolBar and in loadFAQs; all three must
		// stay equal or the pages and the toolbar's counts disagree.
		_loader.setLimit(25);

		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		ColumnConfig question = new ColumnConfig("question", AppGlobal.getAppConstants().question(), 400);
		question.setRenderer(new GridCellRenderer<BeanModel>() {
			public Object render(BeanModel model, String property, ColumnData config, int rowIndex, int colIndex,
					ListStore<BeanModel> store, Grid<BeanModel> grid) {
				// The text comes from the wrapped FAQ bean, not from a "question" property; the id
				// "question" is still needed by setAutoExpandColumn below.
				return ((ModelFAQ) model.getBean()).getFAQ().getQuestion();
			}
		});
		columns.add(question);
		Grid<BeanModel> grid = new Grid<BeanModel>(new ListStore<BeanModel>(_loader), new ColumnModel(columns));
		grid.setAutoExpandColumn("question");
		grid.setLoadMask(true);
		grid.getSelectionModel().addSelectionChangedListener(new SelectionChangedListener<BeanModel>() {
			@Override
			public void selectionChanged(SelectionChangedEvent<BeanModel> se) {
				BeanModel selected = se.getSelectedItem();
				// A null selection, such as after a reload empties the store, clears the answer.
				// The answer is set as HTML, so any markup it holds is rendered.
				_answer.setHtml(selected == null ? "" : ((ModelFAQ) selected.getBean()).getFAQ().getAnswer());
			}
		});

		ToolBar toolBar = new ToolBar();
		_keywordField.setEmptyText(AppGlobal.getAppConstants().searchFaq());
		_keywordField.addListener(Events.SpecialKey, new Listener<FieldEvent>() {
			public void handleEvent(FieldEvent fe) {
				// Key code 13 is Enter, so pressing Enter in the field searches just like the
				// button does.
				if (fe.getKeyCode() == 13)
					loadFAQs();
			}
		});
		toolBar.add(_keywordField);
		Button search = new Button(AppGlobal.getAppConstants().txtSearch(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				loadFAQs();
			}
		});
		search.setIconStyle("icon-btn-search");
		toolBar.add(search);
		setTopComponent(toolBar);

		ContentPanel list = new ContentPanel(new FitLayout());
		list.setHeaderVisible(false);
		list.add(grid);
		PagingToolBar pagingToolBar = new PagingToolBar(25);
		pagingToolBar.bind(_loader);
		list.setBottomComponent(pagingToolBar);
		add(list, new BorderLayoutData(LayoutRegion.CENTER));

		ContentPanel answer = new ContentPanel();
		answer.setHeaderVisible(false);
		answer.setScrollMode(Scroll.AUTO);
		answer.setStyleName("faq-answer");
		answer.add(_answer);
		// A size below 1 is a fraction of the panel, so the answer area takes 40% of the height,
		// and the split bar lets the user resize it.
		BorderLayoutData south = new BorderLayoutData(LayoutRegion.SOUTH, 0.4f);
		south.setSplit(true);
		add(answer, south);
	}

	/**
	 * Loads the first page of FAQs, filtered by the keyword field when it holds one.
	 */
	public void loadFAQs() {
		// The old answer is cleared first because the load replaces the rows, and the answer
		// belonged to a row that may no longer be listed.
		_answer.setHtml("");
		// Offset 0 always returns to the first page, whichever page was showing.
		_loader.load(0, 25);
	}
}
