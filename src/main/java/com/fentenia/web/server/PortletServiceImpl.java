/*
 * Answers dashboard portlet requests for the signed-in user. Each method first gets the user
 * through getUser and returns null, -1 or false if there is none. Ticket charts and reports come
 * from per-customer DAOs obtained from the DaoManager singleton. Report calls also pass the user's
 * id. Chart statistics are instead read from the HTTP session, where each entry is handed over
 * once and then removed.
 */
package com.fentenia.web.server;

import com.common.client.data.ChartStatisticInfo;
import com.fentenia.data.ReportSettingBase;
import com.fentenia.data.TicketByGroup;
import com.fentenia.data.TicketByStatus;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.web.client.PortletService;

import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpSession;

public class PortletServiceImpl extends RemoteServiceBase implements PortletService
{
    public List<ChartStatisticInfo> getCharInfo(String id)
    {
        User user = this.getUser();
        if(user == null)
            return null;

        // getSession(false) never creates a session, so with no existing session there is nothing
        // stored to read.
        HttpSession session = this.getThreadLocalRequest().getSession(false);
        if(session == null)
            return null;
        List<ChartStatisticInfo> chartStatisticInfo = (List<ChartStatisticInfo>) session.getAttribute(id);
        // Removing the attribute makes the hand-off one-shot, so a second call with the same id
        // gets null.
        session.removeAttribute(id);
        return chartStatisticInfo;
    }
    
    /**
     * This overload ignores its arguments and always returns null.
     */
    public List<TicketByStatus> getTicketByStatus(long type, long ownerID){return null;}
    
    public List<TicketByGroup> getTicketByGroup(long userId, long groupId) 
    {
        User user = getUser();
        if (user == null)
            return null;
        
        // The customer id comes from the base class's getCustomerID, while the report methods read
        // user.getCustomerID() directly.
        long customerID = getCustomerID(user);
        return DaoManager.getInstance().getDashboardDao(customerID).getTicketByGroup(userId, groupId);
    }  
        
    public List<TicketByStatus> getTicketByStatus(String type) 
    {
        User user = getUser();
        if (user == null)
            return null;
        
        long customerID = getCustomerID(user);
        return DaoManager.getInstance().getDashboardDao(customerID).getTicketByStatus(type);    
    }

    public TreeMap<Long, ReportSettingBase> getReports()
    {
        User user = getUser();
        if (user == null)
            return null;

        return DaoManager.getInstance().getReportDao(user.getCustomerID()).getReports(user.getId());
    }

    public long saveReport(long reportID, ReportSettingBase setting)
    {
        User user = getUser();
        // -1 stands for "no signed-in user" instead of a saved report id.
        if (user == null)
            return -1;

        return DaoManager.getInstance().getReportDao(user.getCustomerID()).saveReport(reportID, user.getId(), setting);
    }

    public boolean deleteReport(long reportID)
    {
        User user = getUser();
        if (user == null)
            return false;

        return DaoManager.getInstance().getReportDao(user.getCustomerID()).deleteReport(reportID, user.getId());
    }
}
