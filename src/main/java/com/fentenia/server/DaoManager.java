package com.fentenia.server;

/**
 * Hands out the help-desk DAOs. Each per-customer DAO works on the given customer's data source;
 * the CustomerDao works on the central database and so takes no customer.
 */
public class DaoManager {
	private static final DaoManager _instance = new DaoManager();
	private final CustomerDao _customerDao = new CustomerDao();

	public static DaoManager getInstance() {
		return _instance;
	}

	public CustomerDao getCustomerDao() {
		return _customerDao;
	}

	public TicketDao getTicketDao(long customerID) {
		return new TicketDao(customerID);
	}

	public UserDao getUserDao(long customerID) {
		return new UserDao(customerID);
	}

	public PrefDao getPrefDao(long customerID) {
		return new PrefDao(customerID);
	}

	public EmailDao getEmailDao(long customerID) {
		return new EmailDao(customerID);
	}

	public DashboardDao getDashboardDao(long customerID) {
		return new DashboardDao(customerID);
	}

	public FAQDao getFAQDao(long customerID) {
		return new FAQDao(customerID);
	}

	public CategoryDao getCategoryDao(long customerID) {
		return new CategoryDao(customerID);
	}

	public LabelDao getLabelDao(long customerID) {
		return new LabelDao(customerID);
	}

	public ReportDao getReportDao(long customerID) {
		return new ReportDao(customerID);
	}

	public ConfigurationDao getConfigurationDao(long customerID) {
		return new ConfigurationDao(customerID);
	}
}
