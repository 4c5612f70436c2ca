package com.fentenia.data;

/**
 * The personal preferences of an end user.
 */
public class PrefEndUser extends PrefPersonal {

    /**
     * An end user's start-up tab; it starts at the ticket history ("t_history"), the first tab an
     * end user can choose.
     */
    public static class PrefEndUserStartUpTab extends PrefPersonal.PrefStartUpTab {

	public PrefEndUserStartUpTab() {
	    setStartUpTab("t_history");
	}
    }
}
