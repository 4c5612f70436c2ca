package mellevex;

import com.common.server.TestDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

/**
 * A test database with the mellevex schema, made the settings' database (MYSQL_DATABASE), and a
 * new empty installation folder (IM_HOME) for the test.
 */
public class MellevexDatabase
{
	public static TestDatabase create() throws Exception
	{
		TestDatabase db = TestDatabase.create();
		BufferedReader in = new BufferedReader(new InputStreamReader(MellevexDatabase.class.getResourceAsStream("/sql/mellevex.sql"), "UTF-8"));
		StringBuilder sql = new StringBuilder();
		for (String line; (line = in.readLine()) != null; )
		{
			if (line.trim().startsWith("--"))
				continue;
			sql.append(line).append('\n');
			if (line.trim().endsWith(";"))
			{
				db.execute(sql.toString().trim().replaceAll(";$", ""));
				sql.setLength(0);
			}
		}
		in.close();
		System.setProperty("MYSQL_DATABASE", db.getName());
		System.setProperty("IM_HOME", Files.createTempDirectory("mellevex").toString());
		return db;
	}

	/** a file of the installation, with the folders it lies in */
	public static File file(String setting, String path)
	{
		File f = new File(mellevex.imsession.IMEnvBase.getEnv(setting), path);
		f.getParentFile().mkdirs();
		return f;
	}
}
