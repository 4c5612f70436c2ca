package com.fentenia.web.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.PrefTechnician.PrefPermission;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerTestBase;
import com.fentenia.web.client.data.ModelUser;

/**
 * The system manager's list of a customer's users (mgr.CustomerUserPanel): signed in to the default
 * customer, the manager reads the users of the customer chosen in the customer list, sent as
 * "customerID" with the page.
 */
public class CustomerUsersTest extends ServerTestBase
{
	@Test
	public void managerListsTheChosenCustomersUsers() throws Exception
	{
		_db.execute("INSERT INTO customer_t (customer_id_c, customer_name_c, datasource_c) VALUES (5, 'acme', 'jdbc/ds')",
				"INSERT INTO user_t (id_c, name_c, customer_id_c, role_c) VALUES (501, 'ann', 5, 3), (502, 'bob', 5, 2)");
		UserServiceImpl service = signedIn(new UserServiceImpl(), "admin", 0);

		BasePagingLoadConfig config = new BasePagingLoadConfig(0, 30);
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("customerID", "5");
		config.setProperties(props);
		PagingLoadResult<ModelUser> users = service.getUsers(config);
		assertEquals(2, users.getTotalLength());
		assertEquals(5L, users.getData().get(0).getUser().getCustomerID());

		// without the chosen customer, the manager's own customer
		PagingLoadResult<ModelUser> own = service.getUsers(new BasePagingLoadConfig(0, 30));
		assertEquals("admin", own.getData().get(0).getUser().getName());
		assertEquals(1, own.getTotalLength());
	}

	@Test
	public void onlyTheManagerSetsPermissionsInAnotherCustomer() throws Exception
	{
		_db.execute("INSERT INTO customer_t (customer_id_c, customer_name_c, datasource_c) VALUES (5, 'acme', 'jdbc/ds')",
				"INSERT INTO user_t (id_c, name_c, customer_id_c, role_c) VALUES (501, 'ann', 5, 1), (502, 'bob', 5, 2)");
		User bob = DaoManager.getInstance().getUserDao(5).getUser("bob");
		assertEquals("succeed", signedIn(new PrefServiceImpl(), "admin", 0).savePrefPermission(bob, new PrefPermission()));
		assertNotNull(DaoManager.getInstance().getPrefDao(5).getPrefPermission(bob));

		// acme's admin, on the default customer's admin
		assertEquals("failed", signedIn(new PrefServiceImpl(), "ann", 5).savePrefPermission(_admin, new PrefPermission()));
	}
}
