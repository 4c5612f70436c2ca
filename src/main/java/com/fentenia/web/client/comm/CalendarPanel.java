/*
 * Shows a month calendar of per-day ticket counts by category (created, overdue, closed,
 * resolved), with a toolbar to step months, jump to the current month, pick a year or month from
 * menus, and refresh. loadAppointment fetches the shown month's appointments from the ticket
 * service and colours and titles each by type. A sequence counter drops replies that are no longer
 * the latest request. Opening an appointment, directly or from the per-day dialog, adds a closable
 * main tab that searches tickets with a history-status filter built from the appointment's type
 * and date. Every handler reads and moves the calendar's date, then reloads and restyles the today
 * link.
 */
package com.fentenia.web.client.comm;

import com.bradrydzewski.gwt.calendar.client.Appointment;
import com.bradrydzewski.gwt.calendar.client.AppointmentStyle;
import com.bradrydzewski.gwt.calendar.client.CalendarWidget;
import com.bradrydzewski.gwt.calendar.client.event.DateRequestEvent;
import com.bradrydzewski.gwt.calendar.client.event.DateRequestHandler;
import com.bradrydzewski.gwt.calendar.client.monthview.MonthView;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.util.DateWrapper;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.layout.BorderLayout;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HTML;
import com.fentenia.data.HistoryStatusCondition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketAppointment;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.tech.TabTicketPlain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The constructor only builds widgets. Appointments and the year and month labels stay empty until
 * loadAppointment is called.
 */
public class CalendarPanel extends LayoutContainer
{
	private CalendarWidget _calendar;
	private Anchor _lnkToday;
	private LayoutContainer _yearNotifier;
	private LayoutContainer _monthNotifier;
	private HTML _yearSelector;
	private HTML _monthSelector;
	private Menu _yearMenu;
	private Menu _monthMenu;
	/**
	 * Only its "agent" data entry is read here, as the User passed to the appointment request.
	 */
	private Menu _agentMenu = new Menu();
	/**
	 * Incremented by every loadAppointment call, so each reply can tell whether it is still the
	 * newest request.
	 */
	private int _loadSeq;
	
	public CalendarPanel() 
	{
	   // The default omits the note shown in the toolbar.
	   this(false);
	}
	
	public CalendarPanel(boolean showNote)
	{	
		setLayout(new BorderLayout());
		setStyleName("calendar-panel");
		BorderLayoutData data = new BorderLayoutData(LayoutRegion.CENTER);
		// The toolbar sits in a 22-pixel north region above the calendar.
		BorderLayoutData nd = new BorderLayoutData(LayoutRegion.NORTH, 22);
		
		Date today = new Date();
		TimeZone tz= AppGlobal.getUserTimeZone(null);
		if(tz != null)
		{
			int gmtOffset = tz.getOffset(today);
			int localOffset = today.getTimezoneOffset();
			// Both offsets are in minutes, so multiplying by 60000 gives milliseconds. For
			// example, localOffset -60 and gmtOffset 300 give diff = -360 * 60000 = -21,600,000
			// ms, moving today back six hours into the user's zone.
			int diff = (localOffset - gmtOffset) * 60000;
			today = new Date(today.getTime() + diff);
		}
		// The widget starts on the zone-adjusted today, not the browser's raw clock.
		_calendar = new CalendarWidget(today);
		MonthView monthView = new MonthView()
		{
			// Recomputed on every call with the same shift as the constructor, so the highlighted
			// day follows the user's time zone.
			public Date getToday()
			{
				Date today = new Date();
				TimeZone tz= AppGlobal.getUserTimeZone(null);
				if(tz != null)
				{
					int gmtOffset = tz.getOffset(today);
					int localOffset = today.getTimezoneOffset();
					int diff = (localOffset - gmtOffset) * 60000;
					today = new Date(today.getTime() + diff);
				}
				return today;	
			}
		};
		
		_calendar.setView(monthView);
		_calendar.addOpenHandler(new OpenHandler<Appointment>()
		{
			@Override
			public void onOpen(OpenEvent<Appointment> event) 
			{
				// The cast holds because loadAppointment is the only place appointments are added,
				// and it adds TicketAppointment objects.
				TicketAppointment appmnt = (TicketAppointment) event.getTarget();
				openAppointmentTab(appmnt);
			}
		});	
		_calendar.addDateRequestHandler(new DateRequestHandler<Date>()
		{
			@Override
			public void onDateRequested(DateRequestEvent<Date> event) 
			{
				// A day request lists that day's appointments in a dialog rather than changing the
				// view.
				showDayAppointments(event.getTarget());
			}
		});
		//Disable drag and drop
		disableDragDrop();
		
		LayoutContainer calendarWrapper = new LayoutContainer(new BorderLayout());
		calendarWrapper.setStyleName("gwt-cal-outer-panel");
		// The 2-pixel strips above and below and the 3-pixel spacers on each side draw a frame
		// around the calendar.
		calendarWrapper.add(new Html("<div class=\"t2\"></div><div class=\"t1\"></div>"), new BorderLayoutData(LayoutRegion.NORTH, 2));
		calendarWrapper.add(_calendar, new BorderLayoutData(LayoutRegion.CENTER));
		calendarWrapper.add(new Html("<div class=\"t1\"></div><div class=\"t2\"></div>"), new BorderLayoutData(LayoutRegion.SOUTH, 2));
		LayoutContainer spacer = new LayoutContainer();
		spacer.setStyleName("l");
		calendarWrapper.add(spacer, new BorderLayoutData(LayoutRegion.WEST, 3));
		spacer = new LayoutContainer();
		spacer.setStyleName("r");
		calendarWrapper.add(spacer, new BorderLayoutData(LayoutRegion.EAST, 3));
		add(calendarWrapper, data);
		
		LayoutContainer toolBarContainer = new LayoutContainer();
		HorizontalPanel panel = new HorizontalPanel();
		panel.setStyleName("gwt-cal-view-buttons");
		panel.setTableWidth("100%");
		
		TableData l = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
		l.setWidth("36px");
		// A blank 36-pixel leading cell offsets the buttons.
		panel.add(new Html("&nbsp;"), l);
		
		l = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
		Anchor lnk = new Anchor("&nbsp;", true);
		lnk.setStyleName("btn-prev-month");
		lnk.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				Date d = _calendar.getDate();
				DateWrapper dw = new DateWrapper(d);
				// DateWrapper.addMonths does the month arithmetic, including the year rollover
				// from January back to December.
				d = dw.addMonths(-1).asDate();
				_calendar.setDate(d);
				// This uses the cached load; only the refresh link bypasses the cache.
				loadAppointment();
				// The today link looks disabled whenever the shown month is already the current
				// one.
				_lnkToday.setStyleName(isCurrentMonthShown() ? "btn-this-month-disabled" :  "btn-this-month");
			}
		});
		l.setWidth("31px");
		panel.add(lnk, l);
		
		lnk = new Anchor("&nbsp;", true);
		lnk.setStyleName("btn-next-month");
		lnk.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				Date d = _calendar.getDate();
				DateWrapper dw = new DateWrapper(d);
				d = dw.addMonths(1).asDate();
				_calendar.setDate(d);
				loadAppointment();
				_lnkToday.setStyleName(isCurrentMonthShown() ? "btn-this-month-disabled" :  "btn-this-month");
			}
		});
		
		l = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
		l.setWidth("31px");
		panel.add(lnk, l);
		
		_lnkToday = new Anchor(AppGlobal.getAppConstants().today());
		_lnkToday.setStyleName("btn-this-month-disabled");
		_lnkToday.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				// When the current month is already shown, a click does nothing, so no reload is
				// sent.
				if(isCurrentMonthShown())
					return;
				// Jumps to the browser's current date, without the time-zone shift used at
				// construction.
				_calendar.setDate(new Date());
				loadAppointment();
				_lnkToday.setStyleName("btn-this-month-disabled");
			}
		});
		l = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
		l.setWidth("48px");
		panel.add(_lnkToday, l);
		
		TableData tableData = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
		tableData.setWidth("54px");
		_yearNotifier = new LayoutContainer();
		_yearNotifier.setStyleName("gwt-cal-year");
		_yearSelector = new HTML();
		_yearNotifier.add(_yearSelector);
		
		_yearMenu = new Menu();
		// Capping the height at 300 makes the 32-year list scroll instead of running off screen.
		_yearMenu.setMaxHeight(300);
		_yearMenu.addListener(Events.Show, new Listener<MenuEvent>()
		{
			@Override
			public void handleEvent(MenuEvent be) 
			{
				// Each time the menu opens, the item for the calendar's current year is made
				// active, so the list opens at the shown year.
				int count = _yearMenu.getItemCount();
				for(int i = 0; i < count; i++)
				{
					MenuItem item = (MenuItem)_yearMenu.getItem(i);
					int year = ((Number)item.getData("v")).intValue();
					if(year == new DateWrapper(_calendar.getDate()).getFullYear())
					{
						_yearMenu.setActiveItem(item, false);
						break;
					}
				}
			}
		});
		// Each year from 1999 to 2030 becomes one item, and its numeric value is kept under "v"
		// for the handlers.
		for(int i = 1999; i <= 2030; i++)
		{
        	final MenuItem item = new MenuItem(i + "");
        	item.setData("v", i);
        	_yearMenu.add(item);
        	item.addSelectionListener(new SelectionListener<MenuEvent>()
			{
        		// Keeps the item captured per iteration, so each listener reads its own year.
        		MenuItem yearItem = item;
				@Override
				public void componentSelected(MenuEvent be) 
				{
					int year = ((Number)yearItem.getData("v")).intValue();
					DateWrapper dw = new DateWrapper(_calendar.getDate());
					int month = dw.getMonth();
					// keep the day of the month, limited to the length of the target month
					int date = Math.min(dw.getDate(), new DateWrapper(year, month, 1).getDaysInMonth());
					// For example, 29 February 2024 switched to 2023 clamps to 28, giving 28
					// February 2023.
					dw = new DateWrapper(year, month, date);
					_calendar.setDate(dw.asDate());
					loadAppointment();
					_lnkToday.setStyleName(isCurrentMonthShown() ? "btn-this-month-disabled" :  "btn-this-month");
				}
			});
		}
		_yearSelector.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				// The menu is anchored to the notifier container, so it drops down under the year
				// label.
				_yearMenu.show(_yearNotifier);
			}
		});
	    panel.add(_yearNotifier, tableData);
	    
	    tableData = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
	    tableData.setWidth("44px");
	    _monthNotifier = new LayoutContainer();
	    _monthNotifier.setStyleName("gwt-cal-month");
	    _monthSelector = new HTML();
		_monthNotifier.add(_monthSelector);
		_monthMenu = new Menu();
		_monthMenu.addListener(Events.Show, new Listener<MenuEvent>()
		{
			@Override
			public void handleEvent(MenuEvent be) 
			{
				int count = _monthMenu.getItemCount();
				for(int i = 0; i < count; i++)
				{
					MenuItem item = (MenuItem)_monthMenu.getItem(i);
					int month = ((Number)item.getData("v")).intValue();
					if(month == new DateWrapper(_calendar.getDate()).getMonth())
					{
						_monthMenu.setActiveItem(item, false);
						break;
					}
				}
			}
		});
		for(int i = 1; i <= 12; i++)
		{
			final MenuItem monthItem = new MenuItem(i + "");
			// The value is stored zero-based to match DateWrapper.getMonth, while the label shows
			// 1 to 12.
			monthItem.setData("v", i - 1);
			_monthMenu.add(monthItem);
        	monthItem.addSelectionListener(new SelectionListener<MenuEvent>()
			{
				@Override
				public void componentSelected(MenuEvent be) 
				{
					int month = ((Number)monthItem.getData("v")).intValue();
					DateWrapper dw = new DateWrapper(_calendar.getDate());
					int year = dw.getFullYear();
					// keep the day of the month, limited to the length of the target month
					int date = Math.min(dw.getDate(), new DateWrapper(year, month, 1).getDaysInMonth());
					// For example, 31 January 2023 switched to month index 1 clamps to 28, giving
					// 28 February 2023.
					dw = new DateWrapper(year, month, date);
					_calendar.setDate(dw.asDate());
					loadAppointment();
					_lnkToday.setStyleName(isCurrentMonthShown() ? "btn-this-month-disabled" :  "btn-this-month");
				}
			});
		}
		_monthSelector.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event) 
			{
				_monthMenu.show(_monthNotifier);
			}
		});
	    panel.add(_monthNotifier, tableData);
	    
	    final Anchor lnkRefresh = new Anchor(AppGlobal.getAppConstants().refresh());
	    lnkRefresh.setStyleName("lnk-refresh");
	    lnkRefresh.addClickHandler(new ClickHandler()
	    {
			@Override
			public void onClick(ClickEvent event) 
			{
				// Passing false asks the service not to use cached data, unlike navigation, which
				// loads with caching on.
				loadAppointment(false);
			}
	    });
	    tableData = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
	    tableData.setWidth("60px");
		panel.add(lnkRefresh, tableData);
		
		tableData = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
		panel.add(new Html("&nbsp;"), tableData);
		
		// The note cell is added only when the panel was built with showNote true.
		if(showNote)
		{
			TableData tData = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
			panel.add(new Html("<div class=\"label-info\"><span><b>" + AppGlobal.getAppConstants().note() + "</b>: " + AppGlobal.getAppConstants().calendarNote() + ".</span></div>"), tData);
		}
	    
	    toolBarContainer.add(panel);
		add(toolBarContainer, nd);
	}
	
	/**
	 * Compares only month and year against the browser's current date, so any day within the month
	 * counts.
	 */
	private boolean isCurrentMonthShown()
	{
		DateWrapper dw = new DateWrapper(_calendar.getDate());
		final int calendarMonth = dw.getMonth();
		final int calendarYear = dw.getFullYear();
		
		dw = new DateWrapper(new Date());
		int month = dw.getMonth();
		int year = dw.getFullYear();
		
		return calendarMonth == month && calendarYear == year;
	}
	
	private void showDayAppointments(Date date)
	{
		// The window is half-open, from local midnight up to the next midnight.
		DateWrapper dw = new DateWrapper(date).clearTime();
		final long min = dw.getTime();
		final long max = dw.addDays(1).getTime();
		
		List<Appointment> apmnts = _calendar.getAppointments();
		LayoutContainer dlgCnt = new LayoutContainer();
		dlgCnt.setScrollMode(Scroll.AUTO);
		final ConfirmDialog dlg = new ConfirmDialog(dlgCnt, true)
		{
			@Override
			protected boolean onConfirm() 
			{
				return true;
			}
		};
		
		for(Appointment a : apmnts)
		{
			long time = a.getStart().getTime();
			// For example, an appointment starting at 23:59 on the chosen day is listed, but one
			// at 00:00 the next day is not.
			if(time >= min && time < max)
			{
				final TicketAppointment appointment = (TicketAppointment) a;
				Anchor lnk = new Anchor(appointment.getTitle());
				lnk.addClickHandler(new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event) 
					{
						openAppointmentTab(appointment);
						dlg.hide();
					}
				});
				lnk.setStyleName("lnk-appointment");
				dlgCnt.add(lnk);
			}
		}
		// Only a close button remains, so the dialog is informational; picking a link opens the
		// tab and hides the dialog.
		dlg.hideOkButton();
		dlg.getCancelButton().setText(AppGlobal.getAppConstants().close());
		dlg.setHeading(AppGlobal.getAppConstants().appointments());
		dlg.setAutoSize(false);
		dlg.setWidth(280);
		dlg.setHeight(360);
		dlg.setLayout(new FitLayout());
		dlg.show();
	}
	
	private void openAppointmentTab(final TicketAppointment appointment)
	{
		// The tab title starts as the appointment date in YMD form, and a type suffix is appended
		// after a slash.
		String title = AppGlobal.formatDate(appointment.getDate(), DateFormat.YMD);
		final List filters = new ArrayList();
		TicketAppointment.Type type = appointment.getType();
		// The appointment date is turned into milliseconds for the filter value.
		long dateTime = new DateWrapper(appointment.getDate()).asDate().getTime();
		
		// Created and overdue filter on the create or due date, while closed and resolved filter
		// on a status change at that date. Any other type adds no filter and leaves the title as
		// the bare date.
		switch (type) 
		{
			case CREATED:
			case OVERDUE:
			{
				HistoryStatusCondition f = new HistoryStatusCondition();
				filters.add(f);
				f.setValue(dateTime);
				if(type == TicketAppointment.Type.CREATED)
				{
					f.setProperty(Ticket.Property.CREATE_DATE);
					title += "/" + AppGlobal.getAppConstants().created();
				}
				else if(type == TicketAppointment.Type.OVERDUE)
				{
					f.setProperty(Ticket.Property.DUE_DATE);
					title += "/" + AppGlobal.getAppConstants().overDue();
				}
			}
			break;

			case CLOSED:
			case RESOLVED:
			{
				HistoryStatusCondition f = new HistoryStatusCondition();
				f.setProperty(Ticket.Property.STATUS);
				f.setValue(dateTime);
				// status ids: 3 for closed, 2 for resolved
				if(type == TicketAppointment.Type.CLOSED)
					f.setStatus(3L);
				else if(type == TicketAppointment.Type.RESOLVED)
					f.setStatus(2L);
				filters.add(f);
				
				if(type == TicketAppointment.Type.CLOSED)
					title += "/" + AppGlobal.getAppConstants().closed();
				else if(type == TicketAppointment.Type.RESOLVED)
					title += "/" + AppGlobal.getAppConstants().resolved();
			}
			break;
		}
		// The tab can be closed. It is added to the main tabs and selected right away.
		final TabItem item = new TabItem(title);
		item.setLayout(new FitLayout());
		item.setClosable(true);
		final TabTicketPlain tab = new TabTicketPlain()
		{
			@Override
			protected RpcProxy getProxy()
			{
				RpcProxy proxy = new RpcProxy()
				{
					@Override
					protected void load(Object loadConfig, final AsyncCallback callback)
					{
						AsyncCallback c = new AsyncCallback()
						{
							@Override
							public void onFailure(Throwable caught) 
							{
								callback.onFailure(caught);
							}

							@Override
							public void onSuccess(Object result) 
							{
								callback.onSuccess(result);
							}
						};
						// The wrapper callback forwards success and failure unchanged to the
						// loader's callback.
						ServiceProvider.getInstance().getTicketService().getTickets((com.extjs.gxt.ui.client.data.PagingLoadConfig) loadConfig, c);
					}
				};
				return proxy;
			}
			@Override
			public void refreshRequired()
			{
				// Only a flag is set here, and the reload is deferred until the tab is next
				// selected.
				item.setData("refresh", "true");
			}	
			@Override
			public void onComplete()
			{
				// Once the tab is built, the side panel is relabelled as search when present. A
				// search then runs with the filters captured from openAppointmentTab.
				if(getWestContainer() != null)
				{
					getWestContainer().setHeadingHtml(AppGlobal.getAppConstants().txtSearch());
					getWestContainer().setIconStyle("icon-btn-search");
				}
				TicketSearchCondition condition = new TicketSearchCondition();
				condition.setConditions(filters);
				doSearch(condition);
			}
		};
		item.add(tab);
		HelpDesk.getMainPanel().getMainTabs().add(item);
		HelpDesk.getMainPanel().getMainTabs().setSelection(item);
		item.addListener(Events.Select, new Listener<ComponentEvent>()
		{
			@Override
			public void handleEvent(ComponentEvent be)
			{
				// A pending refresh flag is cleared before reloading, so one request causes one
				// reload. Otherwise, selecting the tab expands its side panel.
				if (item.getData("refresh") != null)
				{
					item.setData("refresh", null);
					tab.reloadTickets();
				}
				else if (be.getType() == Events.Select && tab.getWestContainer() != null)
					tab.getWestContainer().expand();
			}
		});
	}
	
	private void updateSelectorLabels()
	{
		DateWrapper dw = new DateWrapper(_calendar.getDate());
		int year = dw.getFullYear();
		int month = dw.getMonth();
		_yearSelector.setHTML("<span>" + year + "</span>");
		// The month is stored zero-based, so 1 is added for display.
		_monthSelector.setHTML("<span>" + (month + 1) + "</span>");
	}
	
	private void disableDragDrop()
	{
		// The null check avoids a failure when the widget has no settings object.
		if(_calendar.getSettings() != null)
			_calendar.getSettings().setEnableDragDrop(false);
	}
	
	public void loadAppointment()
	{
		// Loads with caching on.
		loadAppointment(true);
	}
	
	public void loadAppointment(boolean cached)
	{
		DateWrapper dw = new DateWrapper(_calendar.getDate());
		// The request covers the whole shown month, from its first day to its last.
		final long min = dw.getFirstDayOfMonth().getTime();
		final long max = dw.getLastDateOfMonth().getTime();
		final User agent = (User) _agentMenu.getData("agent");
		// Old appointments are cleared at once, before the reply arrives, so the calendar is empty
		// while loading.
		_calendar.clearAppointments();
		// The sequence number is captured for this request. A later call raises _loadSeq, and this
		// reply is then ignored.
		final int seq = ++_loadSeq;
		AsyncCallback<ArrayList<TicketAppointment>> calllBack = new AsyncCallback<ArrayList<TicketAppointment>>()
		{
			@Override
			public void onFailure(Throwable caught) 
			{
				// Failures are reported whatever the sequence number.
				AppGlobal.handleRequestException(caught);
			}
			@Override
			public void onSuccess(ArrayList<TicketAppointment> result) 
			{
				// A stale reply, from a request overtaken by a later navigation, is dropped.
				if(seq != _loadSeq)
					return;
				if(result != null && result.size() > 0)
				{
					for(TicketAppointment a : result)
					{
						// The title is the count plus a type word; for example, 5 created tickets
						// read "5 tickets created". Any other type stays grey with just the count.
						String title = a.getNumTickets() + " tickets ";
						AppointmentStyle style = AppointmentStyle.GREY;
						switch(a.getType())
						{
							case CREATED:
								title += "created";
								style = AppointmentStyle.BLUE;
								break;
								
							case OVERDUE:
								title += "overdue.";
								style = AppointmentStyle.RED;
								break;
								
							case CLOSED:
								title += "closed.";
								style = AppointmentStyle.GREEN;
								break;
								
							case RESOLVED:
								title += "resolved.";
								style = AppointmentStyle.LIGHT_GREEN;
								break;
						}
						a.setStyle(style);
						a.setTitle(title);
						_calendar.addAppointment(a);
					}
					// resumeLayout runs only when at least one appointment was added.
					_calendar.resumeLayout();
				}
			}
		};
		ServiceProvider.getInstance().getTicketService().getTicketAppointments(min, max, agent, cached, calllBack);
		// The labels are updated right away from the calendar date, without waiting for the reply.
		updateSelectorLabels();
	}
}
