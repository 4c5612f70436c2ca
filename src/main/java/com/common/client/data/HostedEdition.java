package com.common.client.data;

/**
 * The limits of each edition a hosted customer can have (customer_t.edition_c): 0 free,
 * 1 professional, 2 enterprise, 3 trial. A code outside the table gets the free edition's limits.
 */
public class HostedEdition {

    public static final short FREE = 0;
    public static final short PROFESSIONAL = 1;
    public static final short ENTERPRISE = 2;
    public static final short TRIAL = 3;

    private static final HostedEdition[] EDITIONS = {
	    // agents, support mailboxes, ticket rules, storage in MB, SSL
	    new HostedEdition(FREE, 1, 1, 3, 100, false),
	    new HostedEdition(PROFESSIONAL, 8, 5, 20, 2048, true),
	    new HostedEdition(ENTERPRISE, 50, 20, 100, 10240, true),
	    new HostedEdition(TRIAL, 1, 5, 20, 1024, true) };

    private final short _code;
    private final int _maxAgentCount;
    private final int _maxIntegratedEmails;
    private final int _maxRuleCount;
    private final int _maxStorageInMega;
    private final boolean _supportSSL;

    private HostedEdition(short code, int maxAgentCount, int maxIntegratedEmails, int maxRuleCount,
	    int maxStorageInMega, boolean supportSSL) {
	_code = code;
	_maxAgentCount = maxAgentCount;
	_maxIntegratedEmails = maxIntegratedEmails;
	_maxRuleCount = maxRuleCount;
	_maxStorageInMega = maxStorageInMega;
	_supportSSL = supportSSL;
    }

    public static HostedEdition getEdition(short code) {
	for (HostedEdition edition : EDITIONS) {
	    if (edition._code == code) {
		return edition;
	    }
	}
	return EDITIONS[FREE];
    }

    /**
     * @return the most staff the edition can have
     */
    public int getMaxAgentCount() {
	return _maxAgentCount;
    }

    /**
     * @return the most support mailboxes the customer can add
     */
    public int getMaxIntegratedEmails() {
	return _maxIntegratedEmails;
    }

    /**
     * @return the most ticket rules the customer can add
     */
    public int getMaxRuleCount() {
	return _maxRuleCount;
    }

    /**
     * @return the storage for attachments in megabytes, without what was bought on top
     */
    public int getMaxStorageInMega() {
	return _maxStorageInMega;
    }

    /**
     * @return whether the customer's site may be opened over https
     */
    public boolean supportSSL() {
	return _supportSSL;
    }
}
