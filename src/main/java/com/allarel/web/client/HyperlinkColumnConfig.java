package com.allarel.web.client;

import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.ComponentPlugin;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.google.gwt.dom.client.Element;

/**
 * A grid column of links, also a grid plugin: init() sets the renderer, whose links carry the
 * class _linkID; a click on such a link calls linkClicked. The grid must register it with
 * addPlugin.
 */
public abstract class HyperlinkColumnConfig extends ColumnConfig implements ComponentPlugin {
	private static int _tail = 0;

	protected String _linkID = "link_" + (_tail++);

	public HyperlinkColumnConfig(String id, String name, int width) {
		super(id, name, width);
		init();
	}

	protected abstract void init();

	public abstract void linkClicked(GridEvent event);

	public void init(Component component) {
		component.addListener(Events.CellClick, new Listener<GridEvent>() {
			public void handleEvent(GridEvent event) {
				Element target = event.getTarget();
				if (target != null && target.getClassName() != null && target.getClassName().contains(_linkID)) {
					linkClicked(event);
				}
			}
		});
	}
}
