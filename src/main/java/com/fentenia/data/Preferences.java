package com.fentenia.data;

import java.io.Serializable;

/**
 * The preferences a user gets at login: the user's own and the customer's.
 */
public class Preferences implements Serializable {

    private PrefPersonal _prefPersonal;
    private PrefGlobal _prefCustomer;

    public PrefPersonal getPrefPersonal() {
	return _prefPersonal;
    }

    public void setPrefPersonal(PrefPersonal prefPersonal) {
	_prefPersonal = prefPersonal;
    }

    public PrefGlobal getPrefCustomer() {
	return _prefCustomer;
    }

    public void setPrefCustomer(PrefGlobal prefCustomer) {
	_prefCustomer = prefCustomer;
    }
}
