package com.valdevel.appcore.shared;

import java.io.Serializable;

/**
 * What a user chose in the privacy dialog: newsletters, log level (a java.util.logging level name)
 * and the account key.
 */
public class PrivacySettings implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean productNews, companyNews, supportNews;
	private String logLevel;
	private String accountKey;

	protected PrivacySettings() {
	}

	public PrivacySettings(boolean productNews, boolean companyNews, boolean supportNews, String logLevel,
			String accountKey) {
		this.productNews = productNews;
		this.companyNews = companyNews;
		this.supportNews = supportNews;
		this.logLevel = logLevel;
		this.accountKey = accountKey;
	}

	public boolean isProductNews() {
		return productNews;
	}

	public boolean isCompanyNews() {
		return companyNews;
	}

	public boolean isSupportNews() {
		return supportNews;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public String getAccountKey() {
		return accountKey;
	}
}
