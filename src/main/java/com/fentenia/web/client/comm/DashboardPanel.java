/*
 * Dashboard of portlets laid out in a given number of columns. The portlet configs come either
 * from the current user's saved dashboard preferences or from the list passed in; when there are
 * none, a default set chosen by the user's role is created. Dropping a portlet after a drag makes
 * every portlet panel reload its content.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.custom.Portal;
import com.fentenia.data.PortletConfig;
import com.fentenia.data.PrefPersonal;
import com.fentenia.web.client.AppGlobal;

import java.util.Iterator;
import java.util.List;

public class DashboardPanel extends Portal
{
    private List<PortletConfig> _portlets;

    public DashboardPanel(int numCols)
    {
        super(numCols);
        PrefPersonal p = AppGlobal.getPrefPersonal();
        PrefPersonal.PrefDashboard pd = p.getPrefDashboard();
        // With no dashboard preference the list stays null, and initPortlets falls back to the
        // defaults.
        if(pd != null)
            _portlets = pd.getPortletConfigs();

        initPortlets();
    }

    public DashboardPanel(int numCols, List<PortletConfig> portlets)
    {
        super(numCols);
        this._portlets = portlets;

        initPortlets();
    }

    private void initPortlets()
    {
        // The Drop listener is added before any portlet is inserted, and each drop refreshes the
        // content of every portlet.
        addListener(Events.Drop, new Listener<ComponentEvent>()
        {
            public void handleEvent(ComponentEvent be)
            {
                refreshPortlets();
            }

        });

        if(_portlets == null || _portlets.size() == 0)
            addDefaultPortlets();
        else
        {
            for(PortletConfig pc : _portlets)
            {
                SimplePortlet sp = new SimplePortlet(pc);
                // Saved portlets whose name contains "topten" or "top_ten" get a height of 400,
                // e.g. "top_ten_customers_with_tickets".
                if(pc.getPortletName().indexOf("topten") != -1 || pc.getPortletName().indexOf("top_ten") != -1)
                    sp.setHeight(400);

                // The row index is passed as the position inside the column, and the col index as
                // the column.
                insert(sp, pc.getRowIndex(), pc.getColIndex());
            }
        }

    }
    
    private void addDefaultPortlets()
    {
        // Role 0 gets the two customer portlets, roles 1 and 2 get the staff set, and any other
        // role gets no portlets.
        switch(AppGlobal.getCurrentUser().getRole())
        {
            case 0:
                addCustomerPortlets();
                break;

            case 1:
            case 2:
                addStaffPortlets();
                break;
        }
    }

    private void addCustomerPortlets()
    {
        // createPortlet takes the column before the row, so these two sit side by side in row 0 of
        // columns 0 and 1.
        insertPortlet(createPortlet("top_ten_customers_with_clients", 0, 0, true));
        insertPortlet(createPortlet("top_ten_customers_with_tickets", 1, 0, true));
    }
    
    private void insertPortlet(SimplePortlet sp)
    {
        int colIndex = sp.getPortletConfig().getColIndex();
        insert(sp, sp.getPortletConfig().getRowIndex(), colIndex);
    }

    private void addStaffPortlets()
    {
        // Staff layout: column 0 holds category, tickets-per-day and time-spend in rows 0 to 2,
        // and column 1 holds priority and status in rows 0 and 1.
        insertPortlet(createPortlet("ticket_by_category", 0, 0, true));
        insertPortlet(createPortlet("ticket_by_priority", 1, 0, true));

        insertPortlet(createPortlet("number_of_tickets_added_per_day", 0, 1, true));
        insertPortlet(createPortlet("ticket_by_status", 1, 1, true));

        insertPortlet(createPortlet("time_spend", 0, 2, true));
    }
    
    /**
     * Builds a config that is not minimized; here only the two exact customer portlet names get
     * height 400, unlike the substring test in initPortlets.
     */
    private SimplePortlet createPortlet(String portletName, int colNum, int rowNum, boolean active)
    {
        PortletConfig pc = new PortletConfig();
        pc.setActive(active);
        pc.setColIndex(colNum);
        pc.setRowIndex(rowNum);
        pc.setPortletName(portletName);
        pc.setMinimized(false);

        SimplePortlet sp = new SimplePortlet(pc);

        if("top_ten_customers_with_clients".equals(portletName) || "top_ten_customers_with_tickets".equals(portletName))
            sp.setHeight(400);

        return sp;
    }

    /**
     * Walks each column container and refreshes a SimplePortlet only when its first item is a
     * PortletContentPanel; other components are skipped.
     */
    public void refreshPortlets()
    {
        Iterator it = getItems().iterator();
        while(it.hasNext())
        {
            LayoutContainer lc = (LayoutContainer)it.next();
            List items = lc.getItems();
            for(Iterator it2 = items.iterator();it2.hasNext();)
            {
                Component c = (Component)it2.next();
                if(c instanceof SimplePortlet)
                {
                    SimplePortlet sp = (SimplePortlet)c;
                    Component cc = sp.getItem(0);
                    if(cc instanceof PortletContentPanel)
                    {
                        PortletContentPanel pcp = (PortletContentPanel)cc;
                        pcp.refreshContent();
                    }
                }
            }
        }
    }
}
