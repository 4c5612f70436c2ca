package mellevex.imsession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The database of the installation: MYSQL_DATABASE on MYSQL_HOST:MYSQL_TCP_PORT, signed in as
 * MYSQL_USER without a password. The connection is shared and opened again when it was closed or the settings changed.
 */
public class IMEnv extends IMEnvBase
{
	private static Connection s_db;
	private static String s_url;

	public static synchronized Connection getDB() throws SQLException
	{
		String url = "jdbc:mysql://" + getEnv("MYSQL_HOST") + ':' + getEnv("MYSQL_TCP_PORT") + '/' + getEnv("MYSQL_DATABASE");
		if (s_db == null || s_db.isClosed() || !url.equals(s_url))
		{
			try
			{
				Class.forName(getEnv("MYSQL_JDBC_DRIVER"));
			}
			catch (ClassNotFoundException e)
			{
				throw new SQLException("No JDBC driver " + getEnv("MYSQL_JDBC_DRIVER"));
			}
			if (s_db != null)
				s_db.close();
			s_db = DriverManager.getConnection(url, getEnv("MYSQL_USER"), null);
			s_url = url;
		}
		return s_db;
	}
}
