package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.HtmlContainer;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.TicketLabel;

/**
 * One row of the label list: a colored icon on the left, the name link and a count on the right.
 * Subclasses supply what a click does.
 */
public abstract class TicketLabelPanel$TicketLabelItem extends HorizontalPanel{
	private LayoutContainer _left;
	private HorizontalPanel _right;
	private TicketLabel _label;
	private String _iconColor;
	private Anchor _anchor;
	private boolean _hasNumbers=true;
	
	public abstract void onItemClick(ClickEvent event);
	
    private Text _numLabel=new Text("");
    private TicketLabelPanel$Link _link;
    
    final TicketLabelPanel panel;

	/**
	 * Defaults hasNumbers to true, so the item is included in count reloads.
	 */
	public TicketLabelPanel$TicketLabelItem(final TicketLabelPanel tlPanel,final TicketLabel label, String iconColor,TicketLabelPanel$Link link){
		this(tlPanel,label,iconColor,true,link);
	}
	
	protected String getTooltipText(){
		return _label.getName();
	}
	
	public TicketLabelPanel$TicketLabelItem(final TicketLabelPanel tlPanel,final TicketLabel label,String iconColor,boolean hasNumbers, TicketLabelPanel$Link link){
		this.panel=tlPanel;
		this.setStyleName("label-item");
		this._link=link;
		this._label=label;
		this._iconColor=iconColor;
		this._hasNumbers=hasNumbers;
		
		this._left=new LayoutContainer(new FitLayout());
		_left.setLayoutOnChange(true);
	    TableData td=new TableData();
	    td.setHorizontalAlign(HorizontalAlignment.LEFT);
	    td.setVerticalAlign(VerticalAlignment.MIDDLE);
	    td.setWidth("16px");
	    this.add(_left,td);
	    refreshIcon();
	    
	    this._right=new HorizontalPanel();
	    _right.setTableWidth("100%");
	    td=new TableData(HorizontalAlignment.CENTER,VerticalAlignment.MIDDLE);
	    td.setWidth("92%");
	    this.add(_right,td);
	    _right.setLayoutOnChange(true);
	    buildContent();
	    
	    // Hovering highlights any row but the current one; leaving restores it, so the selected
	    // row keeps its own style.
	    this.sinkEvents(Events.OnMouseOver.getEventCode());
		this.addListener(Events.OnMouseOver,new Listener<ComponentEvent>(){
			public void handleEvent(ComponentEvent be) {
				if(TicketLabelPanel.getCurrentItem(tlPanel)!=TicketLabelPanel$TicketLabelItem.this)
					TicketLabelPanel$TicketLabelItem.this.setStyleName("label-item-current label-item");
				
				String tt=getTooltipText();
				if(tt!=null)TicketLabelPanel$TicketLabelItem.this.setToolTip(tt);
			}
		});
		
		this.sinkEvents(Events.OnMouseOut.getEventCode());
		this.addListener(Events.OnMouseOut,new Listener<ComponentEvent>(){
			public void handleEvent(ComponentEvent be) {
				if(TicketLabelPanel.getCurrentItem(tlPanel)!=TicketLabelPanel$TicketLabelItem.this)
					TicketLabelPanel$TicketLabelItem.this.setStyleName("label-item");
			}
		});
		
		this.sinkEvents(Events.OnMouseDown.getEventCode());
		this.addListener(Events.OnMouseDown,new Listener<ComponentEvent>(){
			public void handleEvent(ComponentEvent be) {
				// Resets the current item's count style before the click handler selects the new
				// item. The event passed on is null.
				if(TicketLabelPanel.getCurrentItem(tlPanel)!=null && 
						TicketLabelPanel$TicketLabelItem.getNumLabel(TicketLabelPanel.getCurrentItem(tlPanel))!=null)
					TicketLabelPanel$TicketLabelItem.getNumLabel(TicketLabelPanel.getCurrentItem(tlPanel)).setStyleName("label-num");
				
				TicketLabelPanel$TicketLabelItem.this.onItemClick(null);
			}
		});
	}
	
	public TicketLabelPanel$Link getLink(){return _link;}
	
	public void setColor(String color){
		setLinkColor(color);
		
		// "white" means selected: fixed blue icon and selected styles. Any other value, including
		// null, sets the normal look.
		if("white".equals(color)){
			setIconColor("#4096EE");
			this.setStyleName("label-selected");
			
			if(_numLabel!=null)
				_numLabel.setStyleName("label-num-selected");
		}else{
			setIconColor(color);
			this.setStyleName("label-item");
		}
	}
	
	public void setIconColor(String c){
		_iconColor=c;
		refreshIcon();
	}
	
	private void refreshIcon(){
		_left.removeAll();
		
		final StringBuffer sb=new StringBuffer();
		int size=15;
		int border=1;
		int height=15;
		short f=this._label.getFont();
		// Icon color comes from the override, else the label's color, else green. It is escaped
		// because it goes into a style attribute.
		String bgc=_iconColor!=null?_iconColor:_label.getColor();
		if(bgc==null)bgc="rgb(0,128,0)";
		bgc=SafeHtmlUtils.htmlEscape(bgc);
		// Font 0, 1 and 2 give a 13, 15 or 17 box; any other value keeps 15.
		switch(f){
			case 0:
				size=13;
				height=13;
				break;
			case 1:
				size=15;
				height=15;
				break;
			case 2:
				size=17;
				height=17;
				break;
		}
		// Each rebuild takes a new ID, so repeated color changes never reuse one.
		final String divIconID="icon_" + TicketLabelPanel.nextIconIndex();
		sb.append("<div style=\"").append("width:").append(size)
			.append(";height:").append(height).append(";overflow:hidden")
			.append("\">");
		sb.append("<div style=\"").append("height:").append(border)
		.append("px;margin:0px 1px;overflow:hidden;background-color:")
		.append(bgc).append("\"></div>");
		// Middle band is the height minus the top and bottom border rows, e.g. 15 - 2 = 13.
		sb.append("<div style=\"").append("height:").append(height-border*2)
		.append(";overflow:hidden;text-align:center;background-color:")
		.append(bgc).append("\">");
		sb.append("<div style=\"")
	    .append("margin-left:auto;margin-right:auto;text-align:center\" id=\"")
	    .append(divIconID).append("\"></div>");
		sb.append("</div>");
		sb.append("<div style=\"")
		.append("height:").append(border).append("px;overflow:hidden;margin:0px 1px;background-color:")
		.append(bgc).append("\"></div>");
		sb.append("</div>");
	    
	    HtmlContainer ic=new HtmlContainer(sb.toString());
	    ic.setStyleName("icon-color-selector-handler");
	    _left.add(ic);
	}

	private String getLinkFontSize(){
		String fontSize="14px";
		// Font 0, 1 and 2 map to 12, 14 and 16 px; any other value keeps 14px.
		switch(_label.getFont()){
			case 0:
				fontSize="12px";
				break;
			case 1:
				fontSize="14px";
				break;
			case 2:
				fontSize="16px";
				break;
		}
		return fontSize;
	}
	
	private void buildContent(){
		_anchor=new Anchor();
		_anchor.setStyleName("lnk-label-item");
		_anchor.setWordWrap(false);
		
		setLinkColor(null);
		_anchor.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				TicketLabelPanel$TicketLabelItem.this.onItemClick(event);
			}
		});
		_right.add(_anchor,new TableData(HorizontalAlignment.LEFT,VerticalAlignment.MIDDLE));
		
	    _numLabel.setStyleName("label-num");
	    _right.add(_numLabel,new TableData(HorizontalAlignment.RIGHT,VerticalAlignment.MIDDLE));
	}
	
	public void setLinkColor(String color){
		String name=_label.getName();
		// Names over 20 characters keep the first 20 plus "...". Escaping after the cut keeps an
		// entity from being split.
		if(name.length()>20)name=name.substring(0,20) + "...";
		name=SafeHtmlUtils.htmlEscape(name);
		// A null color uses the label's own color; a label without one writes the text "null".
		if(color==null)
			_anchor.setHTML("<span style=\"" +
				"cursor:pointer;" + 
				"color:" + SafeHtmlUtils.htmlEscape(String.valueOf(_label.getColor())) + ";" +
				"font-size:"+getLinkFontSize()+"\">"+
				name+"</span>");
		else
		_anchor.setHTML("<span style=\"" +
				"cursor:pointer;" + 
				"color:" + SafeHtmlUtils.htmlEscape(color) + ";" +
				"font-size:"+getLinkFontSize()+"\">"+
				name+"</span>");
	}
	
	public TicketLabel getLabel(){
		return this._label;
	}
	
	static boolean hasNumbers(TicketLabelPanel$TicketLabelItem item){
		return item._hasNumbers;
	}
	
	static Text getNumLabel(TicketLabelPanel$TicketLabelItem item){
		return item._numLabel;
	}
}
