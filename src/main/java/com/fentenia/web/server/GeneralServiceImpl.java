/*
 * Serves one page of the logged-in user's customer's email accounts. Each MailBox from the email
 * DAO is wrapped in a MailBoxModel, and the DAO result's offset and total length are kept. It
 * returns null when no user is logged in, and also when the DAO throws SQLException, which is
 * logged.
 */
package com.fentenia.web.server;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.MailBox;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.web.client.GeneralService;
import com.fentenia.web.client.customer.MailBoxModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GeneralServiceImpl extends RemoteServiceBase implements GeneralService {

	public PagingLoadResult<MailBoxModel> getPopEmails(PagingLoadConfig config) {
		User user = getUser();
		if (user == null)
			return null;
		try {
			PagingLoadResult<MailBox> mailBoxes = DaoManager.getInstance().getEmailDao(getCustomerID(user))
					.getEmails((BasePagingLoadConfig) config);
			List<MailBoxModel> models = new ArrayList<MailBoxModel>();
			for (MailBox mailBox : mailBoxes.getData()) {
				MailBoxModel model = new MailBoxModel();
				model.setEmail(mailBox);
				models.add(model);
			}
			// Keeping the DAO's offset and total lets the client's paging show the right position
			// and page count.
			return new BasePagingLoadResult<MailBoxModel>(models, mailBoxes.getOffset(), mailBoxes.getTotalLength());
		} catch (SQLException e) {
			_logger.error("", e);
		}
		return null;
	}
}
