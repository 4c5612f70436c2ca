package cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.server.TestDatabase;

import mellevex.MellevexDatabase;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlTablesTest
{
	private TestDatabase db;

	@Before
	public void setUp() throws Exception
	{
		db = MellevexDatabase.create();
		SqlTables.DB = db.getConnection();
		// the dictionary of table Tst: UID (unique), NUM and NAME (at most 32 characters)
		db.execute("insert into Dctypes values ('UI', 'VARCHAR', 64, NULL), ('IS', 'INT', 0, '0'), ('PN', 'VARCHAR', 128, '')",
				"insert into Dctables (TABLENAME, COLID) values ('Tst', 'TSUI'), ('Tst', 'TSNO'), ('Tst', 'TSPN')",
				"insert into Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN) values ('TSUI', 'UID', 'UI', 'Y', 0), ('TSNO', 'NUM', 'IS', 'Y', 0), ('TSPN', 'NAME', 'PN', 'N', 32)",
				"insert into Dcfldndx values ('Tst', 'xTstUID', 'UID', 'UNIQUE')");
	}

	@After
	public void tearDown() throws Exception
	{
		SqlTables.DB.close();
		db.drop();
	}

	/** the columns of the table as NAME TYPE(SIZE), and its indexes as name(columns) */
	private String describe(String table) throws Exception
	{
		Connection c = db.getConnection();
		StringBuilder b = new StringBuilder();
		ResultSet rs = c.getMetaData().getColumns(db.getName(), null, table, "%");
		while (rs.next())
			b.append(rs.getString("COLUMN_NAME")).append(' ').append(rs.getString("TYPE_NAME")).append('(').append(rs.getInt("COLUMN_SIZE")).append(") ");
		rs = c.createStatement().executeQuery("show index from " + table);
		while (rs.next())
			b.append(rs.getInt("Non_unique") == 0 ? "unique " : "index ").append(rs.getString("Key_name")).append('(').append(rs.getString("Column_name")).append(") ");
		c.close();
		return b.toString().trim();
	}

	@Test
	public void createsATableOfTheDictionary() throws Exception
	{
		assertEquals(0, new SqlTables().run(new String[] { "tbl:Tst" }, 0, null, null));
		assertEquals("TstID BIGINT(19) UID VARCHAR(64) NUM INT(10) NAME VARCHAR(32) unique xTstUID(UID) unique xTstID(TstID)", describe("Tst"));
		db.execute("insert into Tst (UID) values ('1.2.3')");
	}

	/** an auto-increment column keeps the unique key when a column named ID follows it */
	@Test
	public void createsATableWithAnAutoIncrementColumnBeforeID() throws Exception
	{
		db.execute("insert into Dctables (TABLENAME, COLID, AUTO_INC) values ('Seq', 'SQNO', 'Y'), ('Seq', 'SQID', 'N')",
				"insert into Dcfields (COLID, DBNAME, VR, ISNOTNULL) values ('SQNO', 'SEQNO', 'IS', 'Y'), ('SQID', 'ID', 'UI', 'N')");
		assertEquals(0, new SqlTables().run(new String[] { "tbl:Seq" }, 0, null, null));
		assertEquals("SEQNO INT(10) ID VARCHAR(64) unique xSEQNO(SEQNO)", describe("Seq"));
	}

	/**
	 * An existing table follows the dictionary: a field under an old name is renamed, a new one
	 * added, a column of another type changed, a changed index made again, an empty column that
	 * left the dictionary dropped, and one that still holds values kept (a failure). The new
	 * column's script runs, however much it writes on its error stream.
	 */
	@Test(timeout = 60000)
	public void altersATableToTheDictionary() throws Exception
	{
		File script = new File(SqlTables.SCRIPTSDIRECTORY, "createTSMO.sh");
		FileUtils.writeStringToFile(script, "head -c 200000 /dev/zero >&2\necho created\n", "UTF-8");
		script.setExecutable(true);
		db.execute("create table Tst (TstID BIGINT NOT NULL auto_increment, UID VARCHAR(64) NOT NULL, NUM BIGINT NOT NULL, PNAME VARCHAR(32), "
				+ "OLD1 VARCHAR(8), OLD2 VARCHAR(8), INDEX xTstUID(UID), UNIQUE xTstID(TstID))",
				"insert into Tst (UID, NUM, PNAME, OLD2) values ('1.2.3', 5, 'Doe^John', 'kept')",
				"update Dctables set OBSOLETES='PNAME' where COLID='TSPN'", "insert into Dctypes values ('CS', 'VARCHAR', 16, '')",
				"insert into Dctables (TABLENAME, COLID) values ('Tst', 'TSMO')", "insert into Dcfields (COLID, DBNAME, VR) values ('TSMO', 'MODALITY', 'CS')");
		assertEquals(-1, new SqlTables().run(new String[] { "Tst" }, 0, null, null));
		assertEquals("TstID BIGINT(19) UID VARCHAR(64) NUM INT(10) NAME VARCHAR(32) MODALITY VARCHAR(16) OLD2 VARCHAR(8) unique xTstID(TstID) unique xTstUID(UID)",
				describe("Tst"));
		Connection c = db.getConnection();
		ResultSet rs = c.createStatement().executeQuery("select NAME, NUM, OLD2 from Tst");
		assertTrue(rs.next());
		assertEquals("Doe^John 5 kept", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3));
		c.close();
	}

	/** a table the dictionary doesn't know is skipped */
	@Test
	public void skipsUnknownTables() throws Exception
	{
		assertEquals(0, new SqlTables().run(new String[] { "Nothing" }, 0, null, null));
		assertFalse(SqlTables.existsTable("Nothing"));
	}
}
