/*
 * Provides a narrow grid column that draws a clickable icon in each row and turns clicks on that
 * icon into calls to the subclass's onClick, once it is added to the grid as a plugin. Each
 * instance marks its cells with its own CSS class. init listens for row clicks and checks whether
 * the clicked element or a near ancestor carries that class. The renderer reads the title, cursor,
 * icon, tooltip and text through getters each time a cell is drawn.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.ModelData;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.ComponentPlugin;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.google.gwt.dom.client.Element;

public abstract class RowAction extends ColumnConfig implements ComponentPlugin  {
	
	/**
	 * Static counter appended to the class name so that two actions built in the same millisecond
	 * still get different names.
	 */
	private static int _tail = 0;
	
	/**
	 * Unique per instance: "row_" plus a millisecond timestamp plus the counter value. This name
	 * is what ties a clicked cell back to this action.
	 */
	private String _class = "row_" + System.currentTimeMillis() + (_tail++);
	
	public static final String ICON_DELETE = "./img/hd/icon_delete.gif";
	public static final String ICON_EDIT = "./img/hd/icon_edit.gif";
	
	protected Grid grid;

	public RowAction(String iconUrl) {
		super();
		setHeaderHtml("");
		setWidth(25);
		setSortable(false);
		setResizable(false);
		setFixed(true);
		setMenuDisabled(true);
		setDataIndex("");
		// The column is a fixed 25 px with no header, sorting, resizing or menu, and shows an icon
		// instead of a field value.
		setId("action");
		// This also installs the renderer; _cursor is already "pointer" here because field
		// initializers run before this constructor body.
		setIconUrl(iconUrl);
	}
	
	@Override
	public void init(Component component) {
		// Stored for subclasses' onClick; the action must be added as a grid plugin so that this
		// runs before any click is handled.
		grid = (Grid) component;
		grid.addListener(Events.RowClick, new Listener<GridEvent>() {

			@Override
			public void handleEvent(GridEvent e) {
				Boolean click=false;
				Element row = (Element) e.getTarget();
				// Checks the target and at most nine ancestors, so clicks elsewhere in the row
				// than this action's div do not fire onClick.
				for (int i = 10; i > 0; i--) {
					if (row.getClassName() != null && row.getClassName().contains(_class)) {
						click=true;
						break;
					}else{
						row = row.getParentElement();
					}
				}
				if(click){
					onClick(e);
				}
			}
		});
	}
	
	private String _cursor = "pointer";
	
	public void updateRenderer(){
		setRenderer(new GridCellRenderer() {
			
			@Override
			public Object render(ModelData model, String property,
					ColumnData config, int rowIndex, int colIndex,
					ListStore store, Grid grid) {
				 StringBuilder sb = new StringBuilder();
				  sb.append("<div class='").append(getRowClass());
				  sb.append("'");
				  if(getActionTitle()!=null && getActionTitle().trim().length()>0){
					  sb.append(" title='").append(getActionTitle()).append("'");
				  }
				  sb.append(" style=\"text-decoration: underline;")
				  .append("cursor:" ).append(getCursor());
				  sb.append(";background-position:center;")
				  .append("background-repeat:no-repeat;");
				  if(getIconUrl()!=null){
					  sb.append("background-image:url(")
					  .append(getIconUrl()).append(")");
				  }
				  sb.append("\"");
				  
				 
				  
				  if(getToolTip()!=null){
					  sb.append("qtip='").append(getToolTip()).append("' ");
				  }
				  sb.append(">");
				  // With no text, the div holds a non-breaking space so the background icon still
				  // has content to sit behind.
				  if(getText()==null){
					  sb.append("&nbsp;");
				  }else{
					  sb.append("  ").append(getText()).append("  ");
				  }
				  sb.append("</div>");
				  return sb.toString();
			}
		});
	}
	
	public void setHandCursor(){
		_cursor="pointer";
		updateRenderer();
	}
	
	public void setArrowCursor(){
		_cursor="normal";
		updateRenderer();
	}
	
	private String _iconUrl;
	
	public void setIconUrl(String iconUrl){
		_iconUrl = iconUrl;
		updateRenderer();
	}
	
	private String _title;
	
	public void setActionTitle(String title){
		_title = title;
		updateRenderer();
	}
	
	private String _text;
	
	/**
	 * Unlike the other setters, this does not reinstall the renderer; the value is picked up the
	 * next time cells are drawn, because the renderer reads it through getText.
	 */
	public void setText(String txt){
		_text = txt;
	}
	
	public abstract void onClick(GridEvent ge);
	
	private String getRowClass(){
		return this._class;
	}
	
	private String getActionTitle(){
		return this._title;
	}
	
	private String getCursor(){
		return this._cursor;
	}
	
	private String getIconUrl(){
		return _iconUrl;
	}
	
	private String getText(){
		return this._text;
	}

}
