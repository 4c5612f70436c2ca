package com.fentenia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The preferences of one user (a row of fm_personal_pref, each part kept as XML). The subclass
 * follows the user's role: PrefAdmin, PrefTechnician or PrefEndUser. A new object holds default
 * general and appearance parts; the dashboard part stays null until one is saved.
 */
public class PrefPersonal implements Serializable {

    public static class PrefGeneral implements Serializable {

	private String _signature;
	private boolean _timeSpentAutoStart;

	/**
	 * @return the user's own signature for replies, or null to use the customer's
	 */
	public String getSignature() {
	    return _signature;
	}

	/**
	 * @return whether the time-spent clock starts when a ticket is opened
	 */
	public boolean getTimeSpentAutoStart() {
	    return _timeSpentAutoStart;
	}

	public void setTimeSpentAutoStart(boolean autoStart) {
	    _timeSpentAutoStart = autoStart;
	}
    }

    public static class PrefAppearance implements Serializable {

	private PrefStartUpTab _startupTab;
	private PrefTicketColumns _ticketColumns;

	public PrefStartUpTab getStartupTab() {
	    return _startupTab;
	}

	public void setStartupTab(PrefStartUpTab startupTab) {
	    _startupTab = startupTab;
	}

	public PrefTicketColumns getTicketColumns() {
	    return _ticketColumns;
	}

	public void setTicketColumns(PrefTicketColumns ticketColumns) {
	    _ticketColumns = ticketColumns;
	}
    }

    public static class PrefDashboard implements Serializable {

	private List<PortletConfig> _portletConfigs = new ArrayList<PortletConfig>();

	public List<PortletConfig> getPortletConfigs() {
	    return _portletConfigs;
	}
    }

    /**
     * The tab the client opens first, by its key (e.g. "t_history").
     */
    public static class PrefStartUpTab implements Serializable {

	private String _startUpTab;

	public String getStartUpTab() {
	    return _startUpTab;
	}

	public void setStartUpTab(String tab) {
	    _startUpTab = tab;
	}
    }

    /**
     * The columns shown in the ticket grid, by their keys ("c_subject", "c_status", ...). A new
     * object holds the first seven columns of the grid.
     */
    public static class PrefTicketColumns implements Serializable {

	private List<String> _columns = new ArrayList<String>(Arrays.asList("c_subject", "c_category",
		"c_assign_to", "c_status", "c_priority", "c_due_date", "c_creator"));

	public boolean contains(String column) {
	    return _columns.contains(column);
	}

	/**
	 * Replaces the whole list.
	 */
	public void setColumns(String[] columns) {
	    _columns = new ArrayList<String>(Arrays.asList(columns));
	}
    }

    private PrefGeneral _prefGeneral = new PrefGeneral();
    private PrefAppearance _prefAppearance = new PrefAppearance();
    private PrefDashboard _prefDashboard;

    public PrefGeneral getPrefGeneral() {
	return _prefGeneral;
    }

    public void setPrefGeneral(PrefGeneral prefGeneral) {
	_prefGeneral = prefGeneral;
    }

    public PrefAppearance getPrefAppearance() {
	return _prefAppearance;
    }

    public void setPrefAppearance(PrefAppearance prefAppearance) {
	_prefAppearance = prefAppearance;
    }

    public PrefDashboard getPrefDashboard() {
	return _prefDashboard;
    }

    public void setPrefDashboard(PrefDashboard prefDashboard) {
	_prefDashboard = prefDashboard;
    }
}
