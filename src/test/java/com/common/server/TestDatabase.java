package com.common.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * A MariaDB database of its own for a test, on 127.0.0.1:3306 (root, no password), loaded with
 * sql/schema.sql from the class path when there is one, and reachable through JNDI as
 * "java:comp/env/jdbc/ds" (or another name) through the "java:" URL context of
 * com.common.server.jndi.java.javaURLContextFactory:
 *
 * <pre>
 * TestDatabase db = TestDatabase.create();
 * try { ... DBUtils.getConnection() ... } finally { db.drop(); }
 * </pre>
 */
public class TestDatabase
{
	private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
	private static final String USER = "root";
	private static final String ENV = "java:comp/env/";

	// the JNDI names of the test, looked up through getContext()
	private static final Map<String, Object> _bindings = new ConcurrentHashMap<String, Object>();

	private final String _name;
	private final String _jndiName;
	private final MariaDbDataSource _dataSource;

	/**
	 * A new database bound as the central one, "jdbc/ds".
	 */
	public static TestDatabase create() throws SQLException, IOException
	{
		return create(DBUtils.DEFAULT_DATASOURCE);
	}

	/**
	 * A new database bound under the DataSource name, e.g. "jdbc/other" for a customer's own
	 * database.
	 */
	public static TestDatabase create(String dataSourceName) throws SQLException, IOException
	{
		System.setProperty(Context.URL_PKG_PREFIXES, "com.common.server.jndi");
		String name = "test_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 100000);
		Connection conn = DriverManager.getConnection(SERVER + "?user=" + USER);
		try
		{
			Statement st = conn.createStatement();
			st.executeUpdate("CREATE DATABASE " + name);
			st.close();
		}
		finally
		{
			conn.close();
		}
		TestDatabase db = new TestDatabase(name, ENV + dataSourceName);
		db.loadSchema();
		_bindings.put(db._jndiName, db._dataSource);
		return db;
	}

	private TestDatabase(String name, String jndiName) throws SQLException
	{
		_name = name;
		_jndiName = jndiName;
		_dataSource = new MariaDbDataSource(SERVER + name);
		_dataSource.setUser(USER);
		_dataSource.setPassword("");
	}

	public String getName()
	{
		return _name;
	}

	public DataSource getDataSource()
	{
		return _dataSource;
	}

	public Connection getConnection() throws SQLException
	{
		return _dataSource.getConnection();
	}

	/**
	 * Runs statements, e.g. to add rows or tables the schema file doesn't hold.
	 */
	public void execute(String... sqls) throws SQLException
	{
		Connection conn = getConnection();
		try
		{
			Statement st = conn.createStatement();
			for (String sql : sqls)
				st.execute(sql);
			st.close();
		}
		finally
		{
			conn.close();
		}
	}

	/**
	 * Drops the database and its JNDI name.
	 */
	public void drop() throws SQLException
	{
		_bindings.remove(_jndiName, _dataSource);
		Connection conn = DriverManager.getConnection(SERVER + "?user=" + USER);
		try
		{
			Statement st = conn.createStatement();
			st.executeUpdate("DROP DATABASE IF EXISTS " + _name);
			st.close();
		}
		finally
		{
			conn.close();
		}
	}

	// statements end with ";" at the end of a line; "--" lines are comments
	private void loadSchema() throws IOException, SQLException
	{
		InputStream in = TestDatabase.class.getResourceAsStream("/sql/schema.sql");
		if (in == null)
			return;
		StringBuilder sql = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Connection conn = getConnection();
		try
		{
			Statement st = conn.createStatement();
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.trim().startsWith("--"))
					continue;
				sql.append(line).append('\n');
				if (line.trim().endsWith(";"))
				{
					st.execute(sql.toString().trim().replaceAll(";$", ""));
					sql.setLength(0);
				}
			}
			if (sql.toString().trim().length() > 0)
				st.execute(sql.toString());
			st.close();
		}
		finally
		{
			conn.close();
			reader.close();
		}
	}

	/**
	 * The test's JNDI context: lookup of a bound name, nothing else.
	 */
	public static Context getContext()
	{
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception
					{
						if (method.getName().equals("lookup"))
						{
							Object o = _bindings.get(args[0].toString());
							if (o == null)
								throw new NameNotFoundException(args[0].toString());
							return o;
						}
						if (method.getName().equals("close"))
							return null;
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}
}
