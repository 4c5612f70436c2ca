package com.fentenia.server.servlets;

import com.fentenia.data.Attach;
import com.fentenia.data.User;
import com.fentenia.data.UserImportCsv.UserImportCsvOption;
import com.fentenia.server.DaoManager;
import com.fentenia.server.UserImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Imports the users of an uploaded CSV file (the customer admin's user import; the root user may
 * too). The options come on the URL (delimiter, update_existing_users). The outcome is left in
 * the session as the "attaches" that MainService.submitAttachCallback hands back: one entry whose
 * name is import_user_succeed, import_user_partly_failed or import_user_failed and whose display
 * name tells what went wrong.
 */
@SuppressWarnings("serial")
public class UserImportServlet extends ServletBase
{
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		User user = getUser(req);
		if (user == null || (user.getRole() != 0 && user.getRole() != 1))
			return;
		long customerID = getCustomerID(req);

		UserImportCsvOption option = new UserImportCsvOption();
		String delimiter = req.getParameter("delimiter");
		if (delimiter != null && delimiter.length() == 1)
			option.setDelimiterChar(delimiter.charAt(0));
		option.setUpdateExistingUsers(Boolean.valueOf(req.getParameter("update_existing_users")));

		StringBuffer sb = new StringBuffer();
		List<User> users = new ArrayList<User>();
		try
		{
			for (Object o : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(req))
			{
				FileItem item = (FileItem) o;
				if (!item.isFormField() && item.getSize() > 0)
					users.addAll(UserImporter.getInstance(customerID).doImport(item.getString("UTF-8"), sb, option));
			}
		}
		catch (FileUploadException e)
		{
			_logger.error("", e);
			sb.append(e.getMessage());
		}
		DaoManager.getInstance().getUserDao(customerID).bulkAddUsers(users, option.updateExistingUsers());

		Attach result = new Attach();
		if (sb.length() == 0)
			result.setName("import_user_succeed");
		else
			result.setName(users.isEmpty() ? "import_user_failed" : "import_user_partly_failed");
		result.setDisplayName(sb.toString());
		ArrayList<Attach> attaches = new ArrayList<Attach>();
		attaches.add(result);
		req.getSession(false).setAttribute("attaches", attaches);
	}
}
