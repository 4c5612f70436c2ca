/*
 * Builds a side panel of ticket folders: built-in folders in a top container above the body, then
 * stored labels that the label service or the initial data supplies, split into a customer list
 * and a user list. A click on any item calls setCurrentItem, which restyles the old and new items,
 * stores the Link and label ID on the new item, and passes control to buildinLabelSelected or
 * loadLabelTickets, empty hooks for subclasses to fill. Context menus on built-ins ask the ticket
 * service to mark or empty a folder and then reload the ticket tab. Drag and drop reorders stored
 * labels within their own list and sends the new positions to the label service. _currentItem is
 * the selection state that the getters, the reload and every item's mouse listeners share.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.core.El;
import com.extjs.gxt.ui.client.dnd.DragSource;
import com.extjs.gxt.ui.client.dnd.DropTarget;
import com.extjs.gxt.ui.client.event.DNDEvent;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.data.PrefTechnician.PrefPermission;
import com.fentenia.data.TicketCustomerLabel;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketUserLabel;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.tech.TabTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.HtmlContainer;
import com.extjs.gxt.ui.client.widget.Text;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Anchor;

/**
 * A subclass overrides the two selection hooks to react when the user picks a folder or label.
 */
public class TicketLabelPanel extends ContentPanel {
	/**
	 * Holds the built-in folder items in a fixed order; selectLabel indexes into it, and two of
	 * its items are optional, so later indexes shift by two when those are absent.
	 */
	private VerticalPanel _defaultLabelPanel;
	/**
	 * Holds items for TicketUserLabel labels only.
	 */
	private VerticalPanel _labelPanel;
	/**
	 * Holds items for TicketCustomerLabel labels only; it sits above _labelPanel in the body
	 * container.
	 */
	private VerticalPanel _globalLabelPanel;
	/**
	 * Set at the end of addBuiltinLabels and non-null from then on, because the assigned-to-me
	 * branch there only runs when that item was created.
	 */
	private TicketLabelItem _currentItem;
	/**
	 * Static, so all panels share one counter; refreshIcon draws from it so each icon div gets a
	 * distinct id.
	 */
	private static int _index=0;
	
	/**
	 * Shown only while addLabelItems has at least one stored label to show.
	 */
	private HorizontalPanel _splitter=new HorizontalPanel();
	
	/**
	 * Order matters: addBuiltinLabels creates _defaultLabelPanel and picks _currentItem, and both
	 * label panels must exist before loadLabels adds items to them.
	 */
	public TicketLabelPanel(){
		setHeadingHtml(AppGlobal.getAppConstants().labels());
		setLayout(new FitLayout());
		setBorders(false);
		setBodyBorder(false);
		
		final LayoutContainer container=new LayoutContainer();
		container.setLayoutOnChange(true);
		container.setScrollMode(Scroll.AUTO);
		this.add(container);
		
		addBuiltinLabels();
		
		this._globalLabelPanel=new VerticalPanel();
		_globalLabelPanel.setStyleName("labels-panel-c customer-labels-panel-c");
		_globalLabelPanel.setTableWidth("100%");
		_globalLabelPanel.setSpacing(2);
		_globalLabelPanel.setScrollMode(Scroll.AUTO);
		container.add(_globalLabelPanel);
		_globalLabelPanel.setLayoutOnChange(true);
		
		this._labelPanel=new VerticalPanel();
		_labelPanel.setStyleName("labels-panel-c");
		_labelPanel.setTableWidth("100%");
		_labelPanel.setSpacing(2);
		_labelPanel.setScrollMode(Scroll.AUTO);
		container.add(_labelPanel);
		_labelPanel.setLayoutOnChange(true);
		
		loadLabels();
	}
	
	/**
	 * Reads the Link that setCurrentItem stores under "label"; an item that setCurrentItem never
	 * handled has nothing stored there.
	 */
	public Link getSelectedLabel(){
		if(_currentItem==null)return null;
		
		return (Link)_currentItem.getData("label");
	}
	
	/**
	 * Maps the stored Link through getLinkKey, so DRAFT, SENT_MAIL and LABEL yield null.
	 */
	public String getLabel(){
		if(_currentItem==null)return null;
		
		return getLinkKey((Link)_currentItem.getData("label"));
	}
	
	/**
	 * Gives -1 with no selection or no stored ID; setCurrentItem stores -1 for built-ins and the
	 * label's own ID for stored labels.
	 */
	public long getLabelID(){
		if(_currentItem==null)return -1;
		
		Long id=(Long)_currentItem.getData("labelID");
		if(id==null)return -1;
		return id;
	}
	
	/**
	 * Collects from the default, user and customer lists in that order, so built-in IDs come first
	 * in labelIDs.
	 */
	public static void getAllReloableLables(TicketLabelPanel tlp,final List<Long> labelIDs,final Map<Long,TicketLabelItem> labels){
		getReloadableLables(tlp._defaultLabelPanel.getItems(), labelIDs, labels);
		getReloadableLables(tlp._labelPanel.getItems(),labelIDs,labels);
		getReloadableLables(tlp._globalLabelPanel.getItems(),labelIDs,labels);
	}
	
	/**
	 * Appends to the caller's list and map; an ID seen twice appears twice in the list, while the
	 * map keeps only the later item.
	 */
	public static void getReloadableLables(final List<Component> items,final List<Long> labelIDs,final Map<Long,TicketLabelItem> labels){
		for(Component item:items){
			if(item instanceof TicketLabelItem){
				TicketLabelItem label=(TicketLabelItem)item;
				// Items built with hasNumbers false (sent mail, spam and trash) are left out.
				if(!TicketLabelItem.hasNumbers(label))continue;
				
				// For built-ins this is the negative Link ID, because addBuiltinLabels set it with
				// setID.
				labelIDs.add(label.getLabel().getID());
				labels.put(label.getLabel().getID(), label);
			}
		}
	}
	
	/**
	 * Each built-in is a TicketLabel whose ID is its Link's negative ID, drawn with a navy link
	 * and a blue icon; each click handler selects with label ID -1.
	 */
	private void addBuiltinLabels(){
		final LayoutContainer container=new LayoutContainer();
		container.setBorders(false);
		
		this._defaultLabelPanel=new VerticalPanel();
		_defaultLabelPanel.setStyleName("labels-panel-c");
		_defaultLabelPanel.setTableWidth("100%");
		_defaultLabelPanel.setSpacing(2);
		
		final TicketLabel label=new TicketLabel();
		label.setName(AppGlobal.getAppConstants().tickets());
		label.setID(Link.TICKET.getId());
		label.setColor("rgb(0,0,128)");
		// The icon colour given here wins over the label's own colour in refreshIcon.
		TicketLabelItem item=new TicketLabelItem(this,label,"rgb(64,151,238)",Link.TICKET) {
			
			@Override
			public void onItemClick(ClickEvent event) {
				setCurrentItem(this,-1);
			}
			
			@Override
			protected String getTooltipText() {
				return "All tickets, including all requests and problems.";
			}
		};
		_defaultLabelPanel.add(item);
		// Adds "mark read" and "mark unread" entries that act on this folder.
		item.setContextMenu(createReadMenu(label));
		
		final TicketLabel label1=new TicketLabel();
		label1.setName(AppGlobal.getAppConstants().request());
		label1.setColor("rgb(0,0,128)");
		label1.setID(Link.REQUEST.getId());
		item=new TicketLabelItem(this,label1,"rgb(64,151,238)",Link.REQUEST) {
			
			@Override
			public void onItemClick(ClickEvent event) {
				setCurrentItem(this,-1);
			}
			
		};
		_defaultLabelPanel.add(item);
		item.setContextMenu(createReadMenu(label1));
		
		final TicketLabel label2=new TicketLabel();
		label2.setName(AppGlobal.getAppConstants().problem());
		label2.setColor("rgb(0,0,128)");
		label2.setID(Link.PROBLEM.getId());
		item=new TicketLabelItem(this,label2,"rgb(64,151,238)",Link.PROBLEM) {
			
			@Override
			public void onItemClick(ClickEvent event) {
				setCurrentItem(this,-1);
			}
			
		};
		_defaultLabelPanel.add(item);
		item.setContextMenu(createReadMenu(label2));
		
		final TicketLabel label3=new TicketLabel();
		label3.setName(AppGlobal.getAppConstants().txtAssignedToMe());
		label3.setColor("rgb(0,0,128)");
		label3.setID(Link.ASSIGNED_TO_ME.getId());
		TicketLabelItem assignedItem=null;
		final PrefPermission tp=AppGlobal.getTechPermission();
		// Root and admin users, and technicians whose view permission is anything other than
		// ASSIGNED, get the assigned-to-me and not-assigned folders; with no technician permission
		// and neither role, both folders are left out.
		if(AppGlobal.isRoot() || 
				AppGlobal.isAdmin() || 
				((tp!=null && tp.getPermissionView()!=null && tp.getPermissionView().getView()!=PrefPermission.View.ASSIGNED))){
				assignedItem=new TicketLabelItem(this,label3,"rgb(64,151,238)",Link.ASSIGNED_TO_ME) {
					
					@Override
					public void onItemClick(ClickEvent event) {
						setCurrentItem(this,-1);
					}
					
				};
				_defaultLabelPanel.add(assignedItem);
				
				assignedItem.setContextMenu(createReadMenu(label3));
				
				final TicketLabel label4=new TicketLabel();
				label4.setName(AppGlobal.getAppConstants().notAssigned());
				label4.setColor("rgb(0,0,128)");
				label4.setID(Link.NOT_ASSIGNED.getId());
				final TicketLabelItem item1=new TicketLabelItem(this,label4,"rgb(64,151,238)",Link.NOT_ASSIGNED) {
					
					@Override
					public void onItemClick(ClickEvent event) {
						setCurrentItem(this,-1);
					}
					
				};
				_defaultLabelPanel.add(item1);
				item1.setContextMenu(createReadMenu(label4));
		}
		final TicketLabel label5=new TicketLabel();
		label5.setName(AppGlobal.getAppConstants().createdByMyself());
		label5.setColor("rgb(0,0,128)");
		label5.setID(Link.CREATED_BY_MYSELF.getId());
		item=new TicketLabelItem(this,label5,"rgb(64,151,238)",Link.CREATED_BY_MYSELF) {
			
			@Override
			public void onItemClick(ClickEvent event) {
				setCurrentItem(this,-1);
			}
			
		};
		_defaultLabelPanel.add(item);
		item.setContextMenu(createReadMenu(label5));
		
		final TicketLabel label6=new TicketLabel();
		label6.setName(AppGlobal.getAppConstants().nonTicket());
		label6.setColor("rgb(0,0,128)");
		label6.setID(Link.NON_TICKET.getId());
		item=new TicketLabelItem(this,label6,"rgb(64,151,238)",Link.NON_TICKET) {
			
			@Override
			public void onItemClick(ClickEvent event) {
				setCurrentItem(this,-1);
			}
			
			@Override
			protected String getTooltipText() {
				return "Tickets that are neither requests nor problems.";
			}
			
		};
		_defaultLabelPanel.add(item);
		item.setContextMenu(createReadMenu(label6));
		
		final TicketLabel label7=new TicketLabel();
		label7.setName(AppGlobal.getAppConstants().draft());
		label7.setColor("rgb(0,0,128)");
		label7.setID(Link.DRAFT.getId());
		// Draft gets no context menu, and neither does sent mail below.
		item=new TicketLabelItem(this,label7,"rgb(64,151,238)",Link.DRAFT) {
			
			@Override
			public void onItemClick(ClickEvent event) {
				setCurrentItem(this,-1);
			}
			
		};
		_defaultLabelPanel.add(item);
		
		final TicketLabel label7_M=new TicketLabel();
		label7_M.setName(AppGlobal.getAppConstants().sentMail());
		label7_M.setColor("rgb(0,0,128)");
		label7_M.setID(Link.SENT_MAIL.getId());
		// The false argument marks this item as one without numbers, so getReloadableLables skips
		// it; spam and trash do the same.
		item=new TicketLabelItem(this,label7_M,"rgb(64,151,238)",false,Link.SENT_MAIL) {
			
			@Override
			public void onItemClick(ClickEvent event) {
				setCurrentItem(this,-1);
			}
			
		};
		_defaultLabelPanel.add(item);
		
		final TicketLabel label8=new TicketLabel();
		label8.setName(AppGlobal.getAppConstants().spam());
		label8.setColor("rgb(0,0,128)");
		label8.setID(Link.SPAM.getId());
		item=new TicketLabelItem(this,label8,"rgb(64,151,238)",false,Link.SPAM) {
			
			@Override
			public void onItemClick(ClickEvent event) {
				setCurrentItem(this,-1);
			}

			@Override
			protected String getTooltipText() {
				return "Spam emails";
			}
			
		};
		_defaultLabelPanel.add(item);
		// Spam and trash get an "empty" menu in place of the read/unread menu.
		item.setContextMenu(createEmptyMenu(label8));
		
		final TicketLabel label9=new TicketLabel();
		label9.setName(AppGlobal.getAppConstants().trash());
		label9.setColor("rgb(0,0,128)");
		label9.setID(Link.TRASH.getId());
		item=new TicketLabelItem(this,label9,"rgb(64,151,238)",false,Link.TRASH) {
			
			@Override
			public void onItemClick(ClickEvent event) {
				setCurrentItem(this,-1);
			}
			
		};
		_defaultLabelPanel.add(item);
		item.setContextMenu(createEmptyMenu(label9));
		
		// technicians restricted to assigned tickets start on the first label, others on "assigned to me"
		if((tp!=null && tp.getPermissionView()!=null && tp.getPermissionView().getView()!=PrefPermission.View.ASSIGNED))
			_currentItem=assignedItem;
		else _currentItem=(TicketLabelItem)_defaultLabelPanel.getItem(0);
		
		container.add(_defaultLabelPanel);
		
		_splitter.setStyleName("labels-splitter-panel");
		_splitter.setTableWidth("100%");
		_splitter.setVisible(false);
		// The help icon in the splitter row opens showHelpWindow.
		final HTML help=new HTML("<div class=\"labels-help-tool\">&nbsp;</div>");
		help.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				showHelpWindow();
			}
		});
		final Html splitterh=new Html("<div class=\"labels-splitter\">" + 
        		"&nbsp;</div>");
		_splitter.add(splitterh);
		
	    // Fixes the help cell at 18px, so the splitter cell takes the rest of the row.
	    TableData td=new TableData();
	    td.setWidth("18px");
	    _splitter.add(help,td);
		this.add(_splitter);
		container.add(_splitter);
		
		// The built-ins and the splitter go in the header slot above the panel body, outside the
		// scrolling container that holds the stored labels.
		this.setTopComponent(container);
	}
	
	/**
	 * Sends the folder's label, whose ID is the negative Link ID for a built-in, with the read
	 * flag; on success the result string is ignored and the ticket tab reloads.
	 */
	private void markFolderRead(final TicketLabel label, boolean read){
		ServiceProvider.getInstance().getTicketService().markFolderAsRead(label, read, new AsyncCallback<String>(){

			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				// Assumes the "ticket" tab of the main tabs is a TabTicket;
				// otherwise the cast throws.
				final TabTicket tp=(TabTicket)((MainTabsBase)HelpDesk.getMainPanel().getMainTabs()).getTabPanel("ticket"); 
				tp.reloadTickets();
			}
			
		});
	}
	
	/**
	 * Same flow as markFolderRead, but empties the folder; the returned string is not inspected.
	 */
	private void emptyFolder2(final TicketLabel label){
		ServiceProvider.getInstance().getTicketService().emptyFolder(label,new AsyncCallback<String>(){

			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				final TabTicket tp=(TabTicket)((MainTabsBase)HelpDesk.getMainPanel().getMainTabs()).getTabPanel("ticket"); 
				tp.reloadTickets();
			}
			
		});
	}
	
	/**
	 * Each menu item captures the label, so one menu belongs to one folder.
	 */
	private Menu createReadMenu(final TicketLabel label){
		final Menu menu=new Menu();
		menu.add(new MenuItem(AppGlobal.getAppConstants().markRead(),
				new SelectionListener<MenuEvent>(){
					 public void componentSelected(MenuEvent ce) {
						 markFolderRead(label,true);
					 }
				}));
		menu.add(new MenuItem(AppGlobal.getAppConstants().markUnread(),
				new SelectionListener<MenuEvent>(){
					 public void componentSelected(MenuEvent ce) {
						 markFolderRead(label,false);
					 }
				}));
		return menu;
	}
	
	private Menu createEmptyMenu(final TicketLabel label){
		final Menu menu=new Menu();
		menu.add(new MenuItem(AppGlobal.getAppConstants().empty(),
				new SelectionListener<MenuEvent>(){
					 public void componentSelected(MenuEvent ce) {
						 emptyFolder2(label);
					 }
				}));
		return menu;
	}
 
	/**
	 * The width is 1.3 times the user-label panel's current width, truncated by the int cast:
	 * 200px gives 260, 201px gives 261; the window opens at that panel's top-left corner.
	 */
	private void showHelpWindow(){
		final Window help=new Window();
		int width=(int)(_labelPanel.getWidth()*1.3);
		help.setSize(width, 380);
		help.setHeadingHtml(AppGlobal.getAppConstants().help());
		help.setIconStyle("icon-help");
		help.setPosition(_labelPanel.getAbsoluteLeft(), _labelPanel.getAbsoluteTop());
		final LayoutContainer container=new LayoutContainer();
		final Html h=new Html("<div class=\"help-labels\" style=\"border-bottom:1px solid gray;\">"
				+ "<span style=\"padding:3px;font-size:14px;color:#15428b\">You can drag items to re-sort them.</span></div>");
		container.add(h);
		final Html h1=new Html("<div class=\"help-labels\">"+AppGlobal.getAppConstants().beforeDrag()+"</div>");
		container.add(h1);
		container.add(new Image("./img/hd/before_drag.png"));
		final Html h2=new Html("<div class=\"help-labels\">"+AppGlobal.getAppConstants().dragging()+"</div>");
		container.add(h2);
		container.add(new Image("./img/hd/dragging.png"));
		final Html h3=new Html("<div class=\"help-labels\">"+AppGlobal.getAppConstants().afterDrag()+"</div>");
		container.add(h3);
		container.add(new Image("./img/hd/after_drag.png"));
		container.setScrollMode(Scroll.AUTO);
		container.setStyleName("help-labels-c");
		help.add(container);
		help.setLayout(new FitLayout());
		help.show();
	}
 
	/**
	 * The previous item is reset first: built-ins (ID -1 or lower) get their fixed blue icon and
	 * navy link back, and stored labels call setColor(null) to go back to their own colours.
	 * Reselecting the same item works because it is reset and then styled again.
	 */
	private void setCurrentItem(TicketLabelItem item,long labelID){
		if(_currentItem!=null){
			_currentItem.setStyleName("label-item");
			if(_currentItem.getLabel().getID()<=-1L){
				_currentItem.setIconColor("rgb(64,151,238)");
				_currentItem.setLinkColor("rgb(0,0,128)");
			}else _currentItem.setColor(null);
		}
		
		_currentItem=item;
		// Stored on the item so the getters can read the selection without other fields.
		_currentItem.setData("label", item.getLink());
		_currentItem.setData("labelID", labelID);
		_currentItem.setStyleName("label-item-current label-item");
		// setColor("white") replaces the style set just above with "label-selected".
		_currentItem.setColor("white");
		handleLinkSelected(item.getLink(),labelID);
	}
	
	/**
	 * Every Link except LABEL goes to buildinLabelSelected; LABEL passes its ID to
	 * loadLabelTickets. A new Link constant needs a case here or selecting it does nothing.
	 */
	private void handleLinkSelected(Link link,long labelID){
		switch(link){
			case TICKET:
			case SENT_MAIL:
			case NON_TICKET:
			case DRAFT:
			case SPAM:
			case TRASH:
			case ASSIGNED_TO_ME:
			case CREATED_BY_MYSELF:
			case PROBLEM:
			case REQUEST:
			case NOT_ASSIGNED:
				buildinLabelSelected();
				break;
			case LABEL:
				loadLabelTickets(labelID);
				break;
		}
	}
	
	/**
	 * DRAFT, SENT_MAIL and LABEL fall to the default and give null.
	 */
	private String getLinkKey(Link link){
		switch(link){
			case TICKET:
				return "all";
			case NON_TICKET:
				return "non_ticket";
			case SPAM:
				return "spam";
			case TRASH:
				return "trash";
			case ASSIGNED_TO_ME:
				return "assigned_to_me";
			case CREATED_BY_MYSELF:
				return "created_by_myself";
			case PROBLEM:
				return "problem";
			case REQUEST:
				return "request";
			case NOT_ASSIGNED:
				return "not_assigned";
			default:
				return null;
		}
	}
	
	/**
	 * Does nothing here; a subclass fills it in to react when a built-in folder is picked.
	 */
	protected void buildinLabelSelected(){}
	
	/**
	 * Does nothing here; a subclass fills it in to react when a stored label is picked, given its
	 * ID.
	 */
	protected void loadLabelTickets(long labelID){}
	
	/**
	 * Indexes the built-in list only, and always passes -1, so it suits built-in folders; which
	 * folder an index picks depends on whether the two optional folders exist.
	 */
	public void selectLabel(int index){
		TicketLabelItem item=(TicketLabelItem)_defaultLabelPanel.getItem(index);
		setCurrentItem(item,-1);
	}
	
	/**
	 * Uses the labels from the initial data and makes no selection, unlike reloadLabels.
	 */
	private void loadLabels(){
		addLabelItems(HelpDesk.getInitialData().labels);
	}
	
	/**
	 * Both lists are cleared before the request, so they stay empty if it fails. On success the
	 * current item is selected again; a label is matched by ID among the new items, else the
	 * first built-in is selected.
	 */
	public void reloadLabels(){
		_labelPanel.removeAll();
		_globalLabelPanel.removeAll();
		ServiceProvider.getInstance().getLabelService().getLabels(new AsyncCallback<ArrayList<TicketLabel>>(){

			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(ArrayList<TicketLabel> result) {
				addLabelItems(result);
				TicketLabelItem item=getCurrentItem(TicketLabelPanel.this);
				if(item.getLink()==Link.LABEL){
					item=findLabelItem(item.getLabel().getID());
					if(item==null)item=(TicketLabelItem)_defaultLabelPanel.getItem(0);
				}
				// The selection hook fires again after every successful reload, even when the item
				// is unchanged.
				setCurrentItem(item,item.getLink()==Link.LABEL?item.getLabel().getID():-1);
			}
			
		});
	}
	
	/**
	 * Copies the user list before appending the customer list so the panel's own item list is not
	 * changed; user labels are searched first and the first ID match wins.
	 */
	private TicketLabelItem findLabelItem(long labelID){
		List<Component> items=new ArrayList<Component>(_labelPanel.getItems());
		items.addAll(_globalLabelPanel.getItems());
		for(Component c:items){
			if(c instanceof TicketLabelItem && ((TicketLabelItem)c).getLabel().getID()==labelID)
				return (TicketLabelItem)c;
		}
		return null;
	}
	
	/**
	 * Appends items without clearing the lists; reloadLabels clears them first. A null or empty
	 * list only hides the splitter.
	 */
	private void addLabelItems(List<TicketLabel> labels){
		if(labels!=null && labels.size()>0){
			_splitter.setVisible(true);
			for(final TicketLabel label:labels){
				final TicketLabelItem item=new TicketLabelItem(this,label,null,Link.LABEL) {
					
					@Override
					public void onItemClick(ClickEvent event) {
						setCurrentItem(this,label.getID());
					}
				};
				// A label of neither subtype is added to neither list, yet it still gets a drag
				// source and drop target.
				if(label instanceof TicketUserLabel)
					_labelPanel.add(item);
				else if(label instanceof TicketCustomerLabel)
					_globalLabelPanel.add(item);
				
				// The drag carries the item itself, which onDragDrop reads back; the drag status
				// shows a deep copy of the item's element.
				DragSource source=new DragSource(item){
					@Override
					protected void onDragStart(DNDEvent de) {
						de.setData(item);//sets the data object
					    de.getStatus().update(El.fly(item.getElement()).cloneNode(true));
					}
				};
				
				// Separate groups mean a user label can only be dropped on a user label and a
				// customer label on a customer label, which keeps onDragDrop inserting into the
				// right list.
				String group="ticket_label";
				if(label instanceof TicketCustomerLabel)
					group="customer_ticket_label";
				
				source.setGroup(group);
				
				DropTarget target=new DropTarget(item){
					@Override
					protected void onDragDrop(DNDEvent event) {
						// The dragged item goes right after the item it was dropped on; then the
						// full order of that one list is saved.
						super.onDragDrop(event);
						TicketLabelItem li=(TicketLabelItem)event.getData();
						if(li.getLabel() instanceof TicketUserLabel){
							_labelPanel.insert(li,_labelPanel.indexOf(item)+1);
							saveLabelOrder(true);
						}else{
							_globalLabelPanel.insert(li, _globalLabelPanel.indexOf(item)+1);
							saveLabelOrder(false);
						}
					}
				};
				target.setGroup(group);
				target.setOverStyle("label-item-drag-over");
			}
		}else{
			_splitter.setVisible(false);
		}
	}
	
	/**
	 * Re-selects the current item with label ID -1, which calls the selection hook again.
	 */
	protected void loadLabelsCallback(){
		setCurrentItem(_currentItem,-1);
	}
	
	/**
	 * Sends only one list: a map from label ID to its 1-based position in display order. For items
	 * with IDs 7, 3 and 9 shown top to bottom, it sends {7:1, 3:2, 9:3}.
	 */
	private void saveLabelOrder(boolean normalLabel){
		final Map<Long,Short> labels=new HashMap<Long,Short>();
		
		short index=0;
		if(normalLabel){
			int count=_labelPanel.getItemCount();
			for(int i=0;i<count;i++){
				TicketLabelItem item=(TicketLabelItem)_labelPanel.getItem(i);
				labels.put(item.getLabel().getID(),++index);
			}
		}else{
			int count=_globalLabelPanel.getItemCount();
			for(int i=0;i<count;i++){
				TicketLabelItem item=(TicketLabelItem)_globalLabelPanel.getItem(i);
				labels.put(item.getLabel().getID(),++index);
			}
		}
		
		ServiceProvider.getInstance().getLabelService().sortLabels(labels, new AsyncCallback<String>(){

			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				// Any reply other than "succeed" shows an alert; the panel keeps the order already
				// on screen either way.
				if(!"succeed".equals(result)){
					AppGlobal.alert(AppGlobal.getAppConstants().moveLabelsFailed());
				}
			}
			
		});
	}
	
	/**
	 * Static accessor used by the items' mouse listeners to compare themselves with the current
	 * selection.
	 */
	static TicketLabelItem getCurrentItem(TicketLabelPanel panel){
		return panel._currentItem;
	}
	
	/**
	 * Pre-increment, so the first icon id is "icon_1".
	 */
	static int nextIconIndex(){
		return ++_index;
	}

	/**
	 * The entries of the label panel: the built-in folders, with the negative label IDs the server
	 * reads (TicketWriter.markFolderAsRead, emptyFolder), and LABEL for a stored label.
	 */
	public enum Link {
		/**
		 * The built-in IDs run from -1 to -11 without gaps or repeats; LABEL uses 0 because a
		 * stored label's real ID is passed on its own.
		 */
		TICKET(-1), REQUEST(-2), PROBLEM(-3), ASSIGNED_TO_ME(-4), NOT_ASSIGNED(-5), CREATED_BY_MYSELF(-6),
		NON_TICKET(-7), DRAFT(-8), SENT_MAIL(-9), SPAM(-10), TRASH(-11), LABEL(0);

		private final long _id;

		private Link(long id) {
			_id = id;
		}

		public long getId() {
			return _id;
		}
	}

	/**
	 * One row per folder or label: a 16px left cell holds the colour icon, and the right cell
	 * holds the name link and a number text. Each subclass supplies onItemClick.
	 */
	public abstract static class TicketLabelItem extends HorizontalPanel{
		private LayoutContainer _left;
		private HorizontalPanel _right;
		private TicketLabel _label;
		private String _iconColor;
		private Anchor _anchor;
		/**
		 * True unless the five-argument constructor is given false.
		 */
		private boolean _hasNumbers=true;
	
		public abstract void onItemClick(ClickEvent event);
	
	    /**
	     * Styled "label-num", and "label-num-selected" while the item is selected.
	     */
	    private Text _numLabel=new Text("");
	    private Link _link;
    
	    final TicketLabelPanel panel;

		public TicketLabelItem(final TicketLabelPanel tlPanel,final TicketLabel label, String iconColor,Link link){
			this(tlPanel,label,iconColor,true,link);
		}
	
		/**
		 * Defaults to the label name; some built-ins override it with a fixed sentence.
		 */
		protected String getTooltipText(){
			return _label.getName();
		}
	
		/**
		 * _label and _iconColor must be set before refreshIcon and buildContent, which read them,
		 * and _left must exist before refreshIcon clears it.
		 */
		public TicketLabelItem(final TicketLabelPanel tlPanel,final TicketLabel label,String iconColor,boolean hasNumbers, Link link){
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
	    
		    // On hover, an item that is not current takes the current style; mouse-out puts
		    // "label-item" back, and the current item is left alone in both cases.
		    this.sinkEvents(Events.OnMouseOver.getEventCode());
			this.addListener(Events.OnMouseOver,new Listener<ComponentEvent>(){
				public void handleEvent(ComponentEvent be) {
					if(TicketLabelPanel.getCurrentItem(tlPanel)!=TicketLabelItem.this)
						TicketLabelItem.this.setStyleName("label-item-current label-item");
				
					String tt=getTooltipText();
					// The tooltip is set again on every hover; a null text leaves the old one in
					// place.
					if(tt!=null)TicketLabelItem.this.setToolTip(tt);
				}
			});
		
			this.sinkEvents(Events.OnMouseOut.getEventCode());
			this.addListener(Events.OnMouseOut,new Listener<ComponentEvent>(){
				public void handleEvent(ComponentEvent be) {
					if(TicketLabelPanel.getCurrentItem(tlPanel)!=TicketLabelItem.this)
						TicketLabelItem.this.setStyleName("label-item");
				}
			});
		
			// A mouse-down anywhere in the row resets the current item's number style and calls
			// onItemClick with null; the overrides shown here ignore the event argument.
			this.sinkEvents(Events.OnMouseDown.getEventCode());
			this.addListener(Events.OnMouseDown,new Listener<ComponentEvent>(){
				public void handleEvent(ComponentEvent be) {
					if(TicketLabelPanel.getCurrentItem(tlPanel)!=null && 
							TicketLabelItem.getNumLabel(TicketLabelPanel.getCurrentItem(tlPanel))!=null)
						TicketLabelItem.getNumLabel(TicketLabelPanel.getCurrentItem(tlPanel)).setStyleName("label-num");
				
					TicketLabelItem.this.onItemClick(null);
				}
			});
		}
	
		public Link getLink(){return _link;}
	
		/**
		 * "white" marks selection: the link turns white, the icon is set to #4096EE and the row is
		 * styled "label-selected". Any other value, null included, becomes the icon colour as
		 * well, so null falls back to the label's colour.
		 */
		public void setColor(String color){
			setLinkColor(color);
		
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
	
		/**
		 * Rebuilds the icon as a coloured box with 1px top and bottom strips. Font 0, 1 and 2 give
		 * sizes 13, 15 and 17, and any other value keeps 15. Font 2 gives a 17 box with a middle
		 * of 17-2=15. The colour comes from _iconColor, else the label colour, else green, and is
		 * escaped before use.
		 */
		private void refreshIcon(){
			_left.removeAll();
		
			final StringBuffer sb=new StringBuffer();
			int size=15;
			int border=1;
			int height=15;
			short f=this._label.getFont();
			String bgc=_iconColor!=null?_iconColor:_label.getColor();
			if(bgc==null)bgc="rgb(0,128,0)";
			bgc=SafeHtmlUtils.htmlEscape(bgc);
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
			final String divIconID="icon_" + TicketLabelPanel.nextIconIndex();
			sb.append("<div style=\"").append("width:").append(size)
				.append(";height:").append(height).append(";overflow:hidden")
				.append("\">");
			sb.append("<div style=\"").append("height:").append(border)
			.append("px;margin:0px 1px;overflow:hidden;background-color:")
			.append(bgc).append("\"></div>");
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

		/**
		 * Font 0, 1 and 2 map to 12px, 14px and 16px; any other value stays 14px.
		 */
		private String getLinkFontSize(){
			String fontSize="14px";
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
	
		/**
		 * The first setLinkColor(null) draws the name in the label's own colour; a click on the
		 * link calls onItemClick with the real event.
		 */
		private void buildContent(){
			_anchor=new Anchor();
			_anchor.setStyleName("lnk-label-item");
			_anchor.setWordWrap(false);
		
			setLinkColor(null);
			_anchor.addClickHandler(new ClickHandler(){
				public void onClick(ClickEvent event) {
					TicketLabelItem.this.onItemClick(event);
				}
			});
			_right.add(_anchor,new TableData(HorizontalAlignment.LEFT,VerticalAlignment.MIDDLE));
		
		    _numLabel.setStyleName("label-num");
		    _right.add(_numLabel,new TableData(HorizontalAlignment.RIGHT,VerticalAlignment.MIDDLE));
		}
	
		/**
		 * Names longer than 20 characters are cut to 20 plus "...": a 25-character name shows its
		 * first 20. The name is escaped after the cut, so an escape is never split. With a null
		 * colour the label colour goes through String.valueOf, so a null label colour becomes the
		 * text "null".
		 */
		public void setLinkColor(String color){
			String name=_label.getName();
			if(name.length()>20)name=name.substring(0,20) + "...";
			name=SafeHtmlUtils.htmlEscape(name);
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
	
		/**
		 * Static accessor used by getReloadableLables.
		 */
		static boolean hasNumbers(TicketLabelItem item){
			return item._hasNumbers;
		}
	
		/**
		 * Static accessor used by the mouse-down listener to reach the current item's number text.
		 */
		static Text getNumLabel(TicketLabelItem item){
			return item._numLabel;
		}
	}
}
