/*
 * Reconciles MySQL tables with a data dictionary held in Dctables, the fields table and the types
 * table. For each table name given, runCommand either creates the table from the dictionary and
 * seeds default rows when it is absent, or calls checkAndFixTableFields to rename, add, alter and
 * drop columns and indexes until the table matches. All database work goes through one static
 * connection, DB, which createDBconnection opens on first use and reopens whenever a probe query
 * fails. Within checkAndFixTableFields the order is fixed: renames from obsolete names, column
 * additions, optional shell scripts, column and index changes, drops of empty leftover columns,
 * then per-column data backfills in onTableChanged. runCommand returns 0 when every table
 * succeeded and -1 otherwise.
 */
package cases;

import mellevex.imsession.IMEnvBase;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.jsputil.DotcomToolbox;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/*
 	Creates or alters tables if not existing or if changed in the data dictionary,
 	and removes columns that are no longer in the data dictionary.
 */

public class SqlTables extends IMScript {
	
	/**
	 * Mode values passed to onTableChanged: ADD for a column that checkAndFixTableFields added,
	 * CHANGE for one whose definition it altered. Each backfill there tests the mode as well as
	 * the column name.
	 */
	final static int CONVERT_MODE_ADD = 1, CONVERT_MODE_CHANGE = 2;

	/**
	 * Folder searched for optional per-column shell scripts named remove<table>_<column>.sh and
	 * create<COLID>.sh. It is computed once, when the class loads, from CASES_HOME.
	 */
	final static String SCRIPTSDIRECTORY = IMEnvBase
			.getEnv("CASES_HOME") + "/databasescripts/";

	/**
	 * Shared by every method; it is assigned once, in the static block below.
	 */
	static Syslog logger = null;
	static {
		// A failure to build the logger is only reported through Helper.DEBUG, so class loading
		// goes on with logger left null.
		try {
			logger = new Syslog("SqlTables", 0, IMEnvBase
					.getEnv("LOG_FACILITY"));
		} catch (Throwable e) {
			Helper.DEBUG("SqlTables", Helper.throwable2String(e));
		}
	}
	/**
	 * The single connection used by all database methods here. Each method that issues SQL on it,
	 * apart from the probe in hasDBConnection, calls createDBconnection first.
	 */
	static Connection DB=null;
	
	/**
	 * Liveness test: it returns true only when DB is set, reports itself open and can run "select
	 * 1". Any Throwable from the probe is swallowed and reads as no connection, which makes
	 * createDBconnection reconnect.
	 */
	static boolean hasDBConnection()
	{
		if (DB==null)
			return false;
		try
		{	
			if (DB.isClosed())
				return false;
			
			Statement stmt=DB.createStatement();
			ResultSet res=stmt.executeQuery("select 1");
			res.close();
			stmt.close();
				
			return true;
			
		} catch (Throwable e) { }
		
		return false;
	}
	
	/**
	 * Does nothing while the current connection passes hasDBConnection; otherwise it assigns a
	 * newly opened connection to DB.
	 */
	private static void createDBconnection() throws SQLException
	{		
		if (hasDBConnection()) 
			return;
		
		try 
		{
			String DB_HOST = IMEnvBase.getEnv("MYSQL_HOST");

			// MYSQL_HOST falls back to localhost, and the port from MYSQL_TCP_PORT is appended
			// either way, e.g. host unset and port 3306 give "localhost:3306".
			if (null == DB_HOST)
				DB_HOST = "localhost"; 
				
			DB_HOST += ':'
							+ IMEnvBase.getEnv("MYSQL_TCP_PORT");
						
			// The database name and the driver options after '?' are fixed in the URL; only the
			// host and port vary.
			String DB_CONNECTION_STR = "jdbc:mysql://"
								+ DB_HOST
								+ "/"
								+ "imagemedical?dontTrackOpenResources=true&jdbcCompliantTruncation=false";

			// Loading the class named by MYSQL_JDBC_DRIVER lets DriverManager find the driver; the
			// login uses the USER value with a null password.
			Class.forName(IMEnvBase.getEnv("MYSQL_JDBC_DRIVER")).newInstance();
			DB = DriverManager.getConnection(DB_CONNECTION_STR, IMEnvBase
					.getEnv("USER"), null);

		} 
		catch (SQLException e) 
		{
			// Driver SQL errors pass through unchanged, while any other failure, such as a missing
			// driver class, becomes a generic SQLException, so callers only need to catch one
			// exception type.
			throw e;
		}
		catch (Throwable e) 
		{
			throw new SQLException("No Environment for SQL connection!");
			
		}
	}

	/**create a SQL table for the table name from the data dictionary */
	static boolean createTable(String tableName) throws SQLException 
	{
		// column definitions
		StringBuffer SQL = new StringBuffer();

		// Builds one CREATE TABLE statement: a column clause per dictionary row in f.ID order,
		// then one clause per row of the index table, then a closing UNIQUE index on the chosen id
		// column. Errors surface as SQLException, and every path that does not throw returns true.
		StringBuffer indexSQL = new StringBuffer();
		// idFound ranks the id column candidate: 0 none, 1 a column named ID or <table>ID, 2 an
		// auto_increment column. An ID-named column is taken only while no auto_increment column
		// has been seen, and each auto_increment column overrides the choice, e.g. rows ID then
		// SEQ (auto) end with SEQ.
		String idColName = null;
		int idFound = 0;

		createDBconnection();
		// The join picks each dictionary field of this table together with its type's DBTYPE, LEN
		// and default and the table entry's AUTO_INC flag; ORDER BY f.ID fixes the column order of
		// the new table.
		PreparedStatement ps = DB
				.prepareStatement("SELECT f.DBNAME, f.ISNOTNULL, t.DBTYPE, t.LEN, "
						+ "f.MAXLEN, t.DEFVAL, tab.AUTO_INC FROM " + IMEnvBase.getEnv("FIELDSTBL")
						+ " as f, " + IMEnvBase.getEnv("TYPESTBL")
						+ " as t, Dctables as tab" + " WHERE f.VR=t.VR and f.COLID=tab.COLID AND "
						+ "tab.TABLENAME=" + "'" + tableName + "'"
						+ " ORDER BY f.ID");
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			String dbName = rs.getString("f.DBNAME");
			
			if (("ID".equals(dbName) || (tableName + "ID").equals(dbName))
					&& idFound <= 1 ) {
				idFound = 1; // an auto increment column takes precedence
				idColName = dbName;
			}
			
			String isNotNull = rs.getString("f.ISNOTNULL");
			String dbType = rs.getString("t.DBTYPE");
			int len = rs.getInt("t.LEN");
			int maxLen = rs.getInt("f.MAXLEN");
			String defVal = rs.getString("t.DEFVAL");
			String autoInc = rs.getString("tab.AUTO_INC");

			// MAXLEN can only narrow the type length, and 0 means no cap: LEN 255 with MAXLEN 64
			// gives 64, while MAXLEN 300 keeps 255.
			if (maxLen != 0 && maxLen < len) {
				len = maxLen;
			}
			String quoteStr = "";
			// The length goes right after the CHAR or VARCHAR keyword and the rest of DBTYPE is
			// kept, e.g. "VARCHAR BINARY" with length 64 becomes "VARCHAR(64) BINARY". Only these
			// string types quote their default. VARCHAR is tested second but cannot be caught by
			// the CHAR test, since it does not start with CHAR.
			if (dbType.startsWith("CHAR")) {
				dbType = "CHAR(" + len + ")" + dbType.substring(4);
				quoteStr = "'";
			} else if (dbType.startsWith("VARCHAR")) {
				dbType = "VARCHAR(" + len + ")" + dbType.substring(7);
				quoteStr = "'";
			}
			SQL.append(dbName + " " + dbType);
			if ("Y".equals(isNotNull))
				SQL.append(" NOT NULL");
			
			if ("Y".equals(autoInc)) {
					SQL.append (" auto_increment");
					if (idFound <= 2 ) {
						idColName = dbName;
						idFound = 2;
					}
			}
			
			// auto_increment columns never get a DEFAULT. A non-empty dictionary default goes
			// through Helper.sqlEncode; otherwise a NOT NULL column still gets a DEFAULT clause
			// built from the raw value, and a nullable one gets none.
			if (defVal != null && !"".equals(defVal) && !"Y".equals(autoInc)) {
				SQL.append(" DEFAULT " + quoteStr + Helper.sqlEncode(defVal)
						+ quoteStr);
			} else if ("Y".equals(isNotNull) && !"Y".equals(autoInc))
				SQL.append(" DEFAULT " + quoteStr + defVal + quoteStr);
			// Every column clause ends with a comma, because index clauses follow; at least the
			// final UNIQUE one is always added.
			SQL.append(",\n");
		}
		rs.close();


		// INDEX create part
		String indexQuery = "SELECT NAME, NDX, TYPE FROM " + IMEnvBase.getEnv("FLDNDXTBL")
				+ " WHERE TABLENAME='" + tableName + "'";

		// Each index row gives an optional NAME, a comma-separated column list NDX and an optional
		// TYPE.
		ps = DB.prepareStatement(indexQuery);
		logger.syslog(7, indexQuery);
		rs = ps.executeQuery();
		String name, ndx, type;
		while (rs.next()) {
			name = rs.getString("NAME");
			ndx = rs.getString("NDX");
			type = rs.getString("TYPE");

			logger.syslog(7, name + ", " + ndx + ", " + type);
			// A null NAME leaves the index unnamed and a null TYPE means a plain INDEX, e.g. NAME
			// xPAT, NDX "PATID,STYDATE", TYPE UNIQUE yields "UNIQUE xPAT(PATID,STYDATE),".
			if (name == null)
				name = "";
			if (type == null)
				type = "INDEX";
			indexSQL.append(type + " " + name + "(" + ndx + "),\n");
		}

		rs.close();
		StringBuffer createSQL = new StringBuffer();
		createSQL.append("Create Table " + tableName + "(\n");

		// With no ID-named or auto_increment column, a BIGINT auto_increment <table>ID column is
		// put first, e.g. StudyID for table Study, and becomes the id column.
		if (idColName == null) {
			createSQL.append(tableName + "ID BIGINT NOT NULL auto_increment,\n");
			idColName = tableName + "ID";
		}

		// The unique index is named x<id column>; checkAndFixTableFields leaves indexes named this
		// way out of its index comparison.
		indexSQL.append("UNIQUE x" + idColName +  "(" + idColName + ")\n)");

		createSQL.append(SQL);
		createSQL.append(indexSQL);
		logger.syslog(6, createSQL.toString());
		ps = DB.prepareStatement(createSQL.toString());
		ps.execute();

		return true;
	}

	/**
	 *  positions rs on the first row where columnName equals lookFor
	 *  and returns whether such a row exists
	 */
	static boolean find(ResultSet rs, String columnName, String lookFor)
	{
		try
		{
			// Needs a scrollable result set because it rewinds with beforeFirst; any SQLException,
			// including one from a forward-only set, reads as not found. On true the cursor stays
			// on the matching row, and callers rely on that to read other columns such as
			// TYPE_NAME or IS_NULLABLE from it.
			rs.beforeFirst();
			
			while (rs.next())
				if (lookFor.equals(rs.getString(columnName)))
					return true;
			
			return false;
	
		} catch (SQLException e) { return false; 
		
		}
	}
	
	/**
	 * Builds the column definition that follows the column name in ALTER TABLE ADD and CHANGE,
	 * with the same length, NOT NULL, auto_increment and DEFAULT rules as createTable, plus a
	 * position clause so the column keeps dictionary order. E.g. a nullable INT with no default
	 * gives "INT AFTER PATID" after field PATID, or "INT FIRST" when there is no previous field.
	 */
	private static String getColDef(ResultSet dctableRS, String previousField) throws SQLException
	{
		boolean isNotNull = "Y".equals(dctableRS.getString("f.ISNOTNULL"));
		String dbType = dctableRS.getString("t.DBTYPE"); 
		int len = dctableRS.getInt("t.LEN");
		int maxLen = dctableRS.getInt("f.MAXLEN");
		if (maxLen != 0 && maxLen < len)
			len = maxLen;
		String defVal = dctableRS.getString("t.DEFVAL");		
		boolean isAutoInc = "Y".equals(dctableRS.getString("tab.AUTO_INC"));	
		
		String quoteStr = "";
		if (dbType.startsWith("CHAR")) 
		{
				dbType = "CHAR(" + len + ")" + dbType.substring(4);
				quoteStr = "'";
		} 
		else 
		if (dbType.startsWith("VARCHAR")) 
		{
			dbType = "VARCHAR(" + len + ")" + dbType.substring(7);
			quoteStr = "'";
		}
		
		StringBuffer colDef = new StringBuffer(dbType);
		
		if (isNotNull)
			colDef.append(" NOT NULL");

		if (isAutoInc) 
		{
				colDef.append(" auto_increment");
		}		
		
		if (defVal != null && !"".equals(defVal) && !isAutoInc) 
		{
				colDef.append(" DEFAULT "+quoteStr+Helper.sqlEncode(defVal)+quoteStr);
		} 
		else 
		if (isNotNull && !isAutoInc) 
		{ 
			colDef.append(" DEFAULT "+quoteStr+defVal+quoteStr);		
		}
		
		if (previousField == null)
			colDef.append(" FIRST");
		else
			colDef.append(" AFTER "+previousField);

		return colDef.toString();
	}

	/**
	 *  retrieve meta data and compare to data dictionary
	 *  alter table if needed
	 */
	static boolean checkAndFixTableFields(String tableName) throws SQLException 
	{
		// Renames from OBSOLETES run at once; all other changes are queued, then run in a fixed
		// order. A false result means some step failed, and a failed or ambiguous rename returns
		// false before anything else runs.
		createDBconnection();
		ResultSet dbColRS = null, dctableRS = null, 
			dctableIndexesRS = null, dbIndexesRS = null,
			dbAutoIncRS = null;
		
		// alterFieldToAdd holds commands run first (ADD column, nullability relaxes, ID renames);
		// alterFieldToChange holds those run after the scripts (index drops, column CHANGEs, ID
		// conversion, index adds). alterNotChanged and alterChanged collect column names for
		// onTableChanged in ADD and CHANGE mode, alterScripts the COLIDs of added columns,
		// alerNotMatchedInDictionary the table's columns absent from the dictionary, and
		// renamedFields maps each renamed old name to the COLID that took it.
		Vector alterFieldToAdd = new Vector();
		Vector alterFieldToChange = new Vector();
		HashSet alterNotChanged = new HashSet();
		HashSet alterChanged = new HashSet();
		HashSet alerNotMatchedInDictionary = new HashSet();
		HashSet alterScripts = new HashSet();
		Map renamedFields = new HashMap();

		DatabaseMetaData dbmd = null;
		
		// This result set is rewound with beforeFirst on every pass, so it must be scrollable.
		// OBSOLETES lists old column names that a field replaces.
		dctableRS = DB.prepareStatement(
				"SELECT f.DBNAME, f.COLID, f.ISNOTNULL, t.DBTYPE, t.LEN, " + 
				"f.MAXLEN, t.DEFVAL, tab.AUTO_INC, tab.OBSOLETES FROM "+
				IMEnvBase.getEnv("FIELDSTBL")+ " as f, "+IMEnvBase.getEnv("TYPESTBL") + " as t, Dctables as tab" +
				" WHERE f.VR=t.VR and f.COLID=tab.COLID AND "+
				"tab.TABLENAME="+ "'" + tableName+ "'" +
				" ORDER BY f.ID")
				.executeQuery();
		
		String previousDBField = null, previousField = null;
		
		boolean startOver = false; // start over if we changed a field name
		// Each pass reads fresh column metadata and walks the dictionary. A field missing from the
		// table whose old name is present is renamed at once and the whole pass repeats, so the
		// final pass, in which no rename runs, leaves dbColRS holding the current names.
		do
		{
			startOver = false;		
			dbmd = DB.getMetaData();
			dbColRS = dbmd.getColumns(null,null,tableName, "%");
			
			dctableRS.beforeFirst();
			previousDBField = null;
			while (dctableRS.next())
			{
				previousField = previousDBField;
				previousDBField = dctableRS.getString("f.DBNAME");
					
				String colID = dctableRS.getString("f.COLID"); // for sanity checking
				String obsoletes = dctableRS.getString("tab.OBSOLETES");
				
				if (!find(dbColRS, "COLUMN_NAME", previousDBField)) //  it does not exist! Check the obsoleted fields 
				{
								
					// The definition places the renamed column after the preceding dictionary
					// field.
					String colDef = getColDef(dctableRS, previousField);
					
					if (obsoletes != null && obsoletes.length() >= 1)
					{
						// OBSOLETES is split on backslashes and the first listed name present in
						// the table is taken, e.g. "OLDNAME\OLDER" tries OLDNAME, then OLDER.
						StringTokenizer obsoletesToks = new StringTokenizer(obsoletes,"\\");
						
						String sourceField = null;
						while (obsoletesToks.hasMoreTokens())
						{
							String obsoleteField = obsoletesToks.nextToken();
							
							if (!find(dbColRS, "COLUMN_NAME", obsoleteField))
								continue;
							
							// we found it, so we change the table
							if (renamedFields.containsKey(obsoleteField))
							{
								// dbColRS is not refreshed within a pass, so after a column has
								// been renamed, a later field naming the same old column still
								// finds it here, and the run stops instead of renaming it twice.
								logger.syslog(
										3, 
										"SQLTables failed for table "+tableName+": the source field "+
											obsoleteField+" should be renamed to multiple fields: "+colID+", "+
											renamedFields.get(obsoleteField)
								);
								return false; // get out of here as we cannot continue
							}		
							
							sourceField = obsoleteField;
							break;
						}
							
						// None of the old names exist, so the field is left for the ADD stage
						// below.
						if (sourceField == null)
							continue;
						
						// OK, we are sure we have one and it is unique						
						if (sourceField.indexOf(',')>-1 || previousDBField.indexOf(',') > -1 )
						{
							logger.syslog(
									3, 
									"SQLTables failed for table "+tableName+": renaming multi-fields is not supported: "+
										sourceField+"->"+previousDBField
							);
							return false; // get out of here as we cannot continue
						}
						else // start over
						{
							// A rename runs at once instead of being queued, so the next pass sees
							// the new name. E.g. source OLDNAME for dictionary field NEWNAME gives
							// "ALTER TABLE T change OLDNAME NEWNAME <colDef>", where colDef also
							// resets the type.
							startOver = true;
						
							renamedFields.put(sourceField, colID);
							
							String alterScript = "ALTER TABLE " + tableName + " change " + 
								 sourceField + " " + previousDBField + " " + colDef;
							
							try 
							{
								logger.syslog(6, alterScript);
								DB.prepareStatement(alterScript).execute();
							} 
							catch (SQLException sqle) 
							{
								logger.syslog(3, "SQLTables exception: " + Helper.throwable2String(sqle));
								// A failed rename ends the method with false before any queued
								// change runs.
								return false;
							}
						}
					} // if there are obsolets
				} // if field was not found
			} // looping inside dctable
		}
		while (startOver);
		
		// all existing columns; the ones found in the dictionary are removed below
		dbColRS.beforeFirst();
		// dbColRS here comes from the last pass, in which no rename ran, so it holds the table's
		// current column names.
		while (dbColRS.next())
			alerNotMatchedInDictionary.add(dbColRS.getString("COLUMN_NAME"));
		
		dctableRS.beforeFirst();
		previousDBField = null; previousField = null;
		while (dctableRS.next()) 
		{
			previousField = previousDBField;
			
			previousDBField = dctableRS.getString("f.DBNAME");
			String colID = dctableRS.getString("f.COLID");
			boolean isNotNull = "Y".equals(dctableRS.getString("f.ISNOTNULL"));
			String dbType = dctableRS.getString("t.DBTYPE");
			int len = dctableRS.getInt("t.LEN");
			int maxLen = dctableRS.getInt("f.MAXLEN");
			String defVal = dctableRS.getString("t.DEFVAL");
			boolean isAutoInc = "Y".equals(dctableRS.getString("tab.AUTO_INC"));

			if (maxLen != 0 && maxLen < len) {
				len = maxLen;
			}
			
			// A missing column is queued for ADD at its dictionary position; its name is kept for
			// the ADD backfill and its COLID for a create<COLID>.sh script.
			if (!find(dbColRS, "COLUMN_NAME", previousDBField)) //  it does not exist, add it 
			{ 

				String colDef = getColDef(dctableRS, previousField);

				String alterScript = "ALTER TABLE " + tableName + " ADD " +
					previousDBField + " " + colDef;

				alterNotChanged.add(previousDBField);
				alterFieldToAdd.add(alterScript);
				alterScripts.add(colID);
			} 
			else 
			{
				// find left dbColRS on this column's row. IS_NULLABLE "NO" means NOT NULL in the
				// table; the type name is compared case-insensitively with the raw DBTYPE, and
				// COLUMN_SIZE with the capped length.
				boolean isNullField = "NO".equals(dbColRS.getString("IS_NULLABLE"));	
				String typeName = dbColRS.getString("TYPE_NAME");
				int columnSize = dbColRS.getInt("COLUMN_SIZE");
				String columnDef = dbColRS.getString("COLUMN_DEF");
				
				boolean notNullOk = (isNullField == isNotNull);
				boolean typeOk = (typeName.compareToIgnoreCase(dbType) == 0);
				boolean lengthOK = (columnSize == len);
				boolean defaultOK = false;

				// Defaults match when both are absent, or when the table default equals the
				// dictionary one exactly; a dictionary default with no table default leaves
				// defaultOK false.
				if (columnDef == null && (defVal == null || "".equals(defVal))) 
				{
						// The default is null/'' in both database and meta definitions
						defaultOK = true;
				} 
				else 
				if (columnDef != null) 
				{
						// The default from Dcfields table equals the one returned by MySQL
						defaultOK = columnDef.equals(defVal);
				}

				// Once the type matches, INT and BIGINT sizes are not compared, so a reported size
				// of 10 against a LEN of 11 still counts as equal.
				if (typeOk && ("INT".equals(dbType) || "BIGINT".equals(dbType))) // not worth optimizing ints
					lengthOK = true;

				// Any mismatch rebuilds the whole definition as CHANGE <col> <col>, keeping the
				// name. No FIRST or AFTER is added, so the column keeps its position; e.g. a
				// VARCHAR(32) column whose dictionary length is now 64 gets "ALTER TABLE T CHANGE
				// NAME NAME VARCHAR(64)".
				if (!(notNullOk && typeOk && lengthOK && defaultOK)) 
				{
					logger.syslog(7, 
								"notNullOK: "
									+ notNullOk + "; typeOK: " + typeOk + "; lengthOK: "
									+ lengthOK + "; defaultOK: " + defaultOK + "; type: "
									+ typeName + "; ftype: " + dbType);

					String quoteStr = "";
					if (dbType.startsWith("CHAR")) {
						dbType = "CHAR(" + len + ")" + dbType.substring(4);
						quoteStr = "'";
					} else if (dbType.startsWith("VARCHAR")) {
						dbType = "VARCHAR(" + len + ")" + dbType.substring(7);
						quoteStr = "'";
					}

					String alCmd = "ALTER TABLE " + tableName + " CHANGE "
							+ previousDBField + " " + previousDBField + " " + dbType;
					if (isNotNull)
						alCmd += " NOT NULL";

					if (isAutoInc) {
							alCmd += " auto_increment";
					}
					
					if (defVal != null && !"".equals(defVal) && !isAutoInc) {
						alCmd += " DEFAULT " + quoteStr + Helper.sqlEncode(defVal)
								+ quoteStr;
					} else if (isNotNull && !isAutoInc) {
						alCmd += " DEFAULT " + quoteStr + defVal + quoteStr;
					}

					alterChanged.add(previousDBField);
					alterFieldToChange.add(alCmd);
				}

				// Every column found in the dictionary leaves the drop candidates, whether or not
				// it was changed.
				alerNotMatchedInDictionary.remove(previousDBField);
			}
		} // end while

		// In the object table, a legacy ID column whose type is not BIGINT is renamed to a BIGINT
		// auto_increment <table>ID. find left dbColRS on the ID row, and TYPE_NAME is read from
		// that row. Taking ID out of the candidates keeps the loop below from queueing a second
		// rename.
		if (tableName.equals(IMEnvBase.getEnv("OBJECTTBL"))) {
			if (find(dbColRS,"COLUMN_NAME", "ID") && 
				"bigint".compareToIgnoreCase(dbColRS.getString("TYPE_NAME")) != 0) {
				// convert ID to a BIGINT <table>ID column
				String IDconv = "ALTER TABLE "
						+ tableName + " CHANGE ID " + tableName + "ID BIGINT NOT NULL auto_increment";
	
				alterFieldToChange.add(IDconv);
				alerNotMatchedInDictionary.remove("ID");
				
			}
		}

		// we might have deleted some columns that may still exist in the table
		String notMatched = null, nullable = null;
		String typeName = null, columnDef = null;
		int columnSize = 0;
		Iterator notMatchedIt = alerNotMatchedInDictionary.iterator();
		while (notMatchedIt.hasNext()) 
		{
				notMatched = (String) (notMatchedIt.next());
				// Leftover columns are handled as follows: <table>ID is kept as is, ID is renamed
				// to <table>ID through the ADD queue, and any other NOT NULL column is made
				// nullable. The drop itself comes after the scripts.
				if ((tableName + "ID").equals(notMatched))
					continue;
				
				if ("ID".equals(notMatched)) 
				{
					alterFieldToAdd
							.add("ALTER TABLE "
									+ tableName + " change ID " + tableName + "ID BIGINT NOT NULL auto_increment");					
					continue;
				}
				
				if (!find(dbColRS, "COLUMN_NAME", notMatched))
						continue;
				
				// is this column null able 
				nullable = dbColRS.getString("IS_NULLABLE");		
					// this is a field that does not exist in the dictionary, and hence
					// it is made nullable.
				if ("NO".equals(nullable)) 
				{
						typeName = dbColRS.getString("TYPE_NAME");
						columnSize = dbColRS.getInt("COLUMN_SIZE");
						columnDef = dbColRS.getString("COLUMN_DEF");

						// MODIFY without NOT NULL relaxes the column while keeping its reported
						// type, size and default, e.g. "ALTER TABLE T MODIFY OLD varchar(32)
						// DEFAULT x" for a column reported as varchar, size 32, default x.
						String altCmd = "ALTER TABLE " + tableName 
							+ " MODIFY " + notMatched	+ " " + typeName + "(" 
							+ columnSize + ")";
																	
						if (columnDef != null && !"".equals(columnDef)) {
								altCmd += " DEFAULT " + columnDef;
						}
						alterFieldToAdd.add(altCmd);
				}
		}

			// indexMap maps each of the table's index names, sorted, to its IndexProp; flList
			// keeps the dictionary indexes in read order.
			Map indexMap = new TreeMap();
			List flList = new LinkedList();

			// the unique index on the auto increment field is skipped below
			dbAutoIncRS = DB.createStatement().executeQuery("select DBNAME from Dctables " +
				"natural join Dcfields " +
				"where TABLENAME='"+tableName+"' AND AUTO_INC='Y'");
			
			// Only the first row is read. That field's x<name> unique index comes from createTable
			// and is not in the index table.
			String autoIncField = null;
			if (dbAutoIncRS.next())
				autoIncField = dbAutoIncRS.getString("DBNAME");
			
			dbAutoIncRS.close();
			
			// getIndexInfo returns one row per column of each index, so the loop below groups the
			// rows by INDEX_NAME.
			dbIndexesRS = dbmd.getIndexInfo(null, null, tableName, false, false);
								
			String indexName = null;

			/*
			 * Synchronize the indexes in the table with the data dictionary.
			 * Named indexes are compared by name; a difference in column set
			 * or type schedules a drop index and an add index script.
			 * Unnamed dictionary indexes are matched against any identical
			 * index in the database. indexMap maps the database index names
			 * to their IndexProp.
			 */
			while (dbIndexesRS.next())
			{	
				indexName = dbIndexesRS.getString("INDEX_NAME");

				// The names skipped are the empty one and the id unique indexes that createTable
				// adds (xID, x<table>ID, x<auto_increment field>), which the index table does not
				// list.
				if ("".equals(indexName)
						|| "xID".equals(indexName)
						|| (("x" + tableName + "ID").equals(indexName))
						|| (autoIncField != null && ("x" + autoIncField).equals(indexName) ))
					continue;

				// An index's columns accumulate in getIndexInfo row order. Its type is UNIQUE when
				// NON_UNIQUE reads "false", otherwise INDEX.
				if (null == indexMap.get(indexName)) {
					indexMap.put(indexName, new IndexProp());
				}

				((IndexProp) indexMap.get(indexName)).addColumn(dbIndexesRS
						.getString("COLUMN_NAME"));
				((IndexProp) indexMap.get(indexName))
				.setType("false".equals(dbIndexesRS.getString("NON_UNIQUE")) ? "UNIQUE"
						: "INDEX");
			} // while there is an index in the database
			
			// Next we check the indexes of the dictionary:
			// they should exist and they should be the same
			dctableIndexesRS = DB.prepareStatement(
					"SELECT NAME, NDX, TYPE " 
					+ "FROM "+IMEnvBase.getEnv("FLDNDXTBL")+" "
					+ "WHERE TABLENAME='" + tableName + "'").executeQuery();
			IndexProp ip = null;

			String[] fields = null;
			
			while (dctableIndexesRS.next()) {
				// A null NAME becomes "" and marks an unnamed index. NDX is split on commas, e.g.
				// "PATID,STYDATE" gives two columns.
				indexName = null == dctableIndexesRS.getString("NAME") ? ""
						: dctableIndexesRS.getString("NAME");
				ip = new IndexProp();
				fields = dctableIndexesRS.getString("NDX").split(",");
				int i = 0;
				while (i < fields.length) 
				{
						ip.addColumn(fields[i++]);
				}
				ip.setType(dctableIndexesRS.getString("TYPE"));
				ip.setName(indexName);

				flList.add(ip); // we are keeping all dictionary indexes in flList for later
				
				// A named index matches only the table index of the same name with an equal
				// IndexProp. A same-name difference leaves both unmatched, so the old index is
				// dropped and the dictionary one is added again.
				if (!"".equals(indexName)) 
				{
						IndexProp ipDB = (IndexProp) indexMap.get(indexName);
						if (null != ipDB) 
						{
							if (ipDB.equals(ip)) 
							{
								ipDB.setMatched(true);
								ip.setMatched(true);
							} 
							else 
							{ // same name, but not same columns or type
								ipDB.setMatched(false);
								ip.setMatched(false);
							}
						} 
						else 
						{
								ip.setMatched(false);
						}
				} 
				else 
				{			// we have no name, we try to check if there is an identical index
							// among all the indexes from the database

						Iterator dbIndexIt = indexMap.keySet().iterator();
						String indexNameDB = null;
						while (dbIndexIt.hasNext()) 
						{
							indexNameDB = (String) dbIndexIt.next();

							IndexProp ipDB = (IndexProp) indexMap.get(indexNameDB);
							// The !ip.isMatched() test lets each unnamed dictionary index mark at
							// most one equal table index as matched, scanning in name order;
							// further equal table indexes stay as they were.
							if ("".equals(indexName) && ipDB.equals(ip) && !ip.isMatched()) {
									ipDB.setMatched(true);
									ip.setMatched(true);
							}
						} // while over all indexes in the database
				} // no index name
			} // while over all indexes from the fields table	
			
			// if they are not matched, it means they have been created incorrectly ...
			Iterator i = indexMap.keySet().iterator();
			
			// Unmatched table indexes other than PRIMARY are dropped. Inserting at position 0 puts
			// the drops before the column CHANGEs and before the index adds appended later, and in
			// reverse name order among themselves.
			while (i.hasNext()) {
					indexName = (String) i.next();
					if (!((IndexProp) indexMap.get(indexName)).isMatched()
							&& !"PRIMARY".equals(indexName)) {
						alterFieldToChange.add(0, "ALTER TABLE "
								+ tableName + " DROP INDEX " + indexName);
					}
			}

			// Adding the  not matched indexes	
			i = flList.iterator();
			while (i.hasNext()) {
					ip = (IndexProp) i.next();

					// Unmatched dictionary indexes are added at the end of the change queue; an
					// unnamed one gets an ADD clause with no index name.
					if (ip.isMatched() == false) {
						alterFieldToChange.add("ALTER TABLE " + tableName
								+ " ADD " + ip.getType() + " " + ip.getName() + " ("
								+ ip.getColumns() + ")");
					}
			}

		// try executing each command
		boolean success = true;
		// Computed before the queues are drained below; the column drops can also set it.
		boolean fieldsWereChanged = (alterFieldToAdd.size() > 0 || alterFieldToChange.size() > 0);

		// add, change 
		while (alterFieldToAdd.size() > 0) {
			// Commands run in queue order. A failing one is logged and makes the result false, but
			// it does not stop the rest.
			String command = (String) (alterFieldToAdd.remove(0));
			try {
				logger.syslog(6, command);
				DB.prepareStatement(command).execute();
			} 
			catch (SQLException sqle) 
			{
				logger.syslog(3, 
						"SQLTables exception: " + Helper.throwable2String(sqle));
				success = false;
			}
		}

		// remove before the Alter table change.	
		String scriptName = null;
		// For each column still absent from the dictionary, including ID and <table>ID, a
		// remove<table>_<column>.sh script runs if it exists, e.g. removeStudy_OLD.sh for column
		// OLD of Study. It runs after the ADDs and before the change queue and the drops, and its
		// output only goes to the debug log.
		Iterator notMatchedIterator = alerNotMatchedInDictionary.iterator();
		while (notMatchedIterator.hasNext()) 
		{ // search for existing sh scripts to run
			notMatched = (String) (notMatchedIterator.next()); 
			scriptName = SCRIPTSDIRECTORY + "remove" + tableName + "_" + notMatched + ".sh";
			
			if (new File(scriptName).exists()) 
			{
				Helper.DEBUG("checkAndFixTableFields","Script for removing, name: "+scriptName);
				String output =  Helper.runCommand(scriptName);
				Helper.DEBUG("checkAndFixTableFields","Script output: "+output);
			}
		}	
	
		// create before the Alter table change.	
		Iterator alterScriptsIterator = alterScripts.iterator();
		while (alterScriptsIterator.hasNext()) 
		{
			// search for existing sh scripts to run
			notMatched = (String) (alterScriptsIterator.next()); 
			// The script is named from the added column's COLID as create<COLID>.sh, and it runs
			// after the ADD queue, so the column already exists.
			scriptName = SCRIPTSDIRECTORY + "create" + notMatched + ".sh";
			
			if (new File(scriptName).exists()) 
			{
				Helper.DEBUG("checkAndFixTableFields","Script for creating, name: "+scriptName);
				String output = Helper.runCommand(scriptName);
				Helper.DEBUG("checkAndFixTableFields","Script output: "+output);
			}
		}	

		// Runs index drops, column CHANGEs, the ID conversion and index adds in queue order, with
		// the same per-command error handling as the ADD queue.
		while (alterFieldToChange.size() > 0) {
			String command = (String) (alterFieldToChange.remove(0));
			try {
				logger.syslog(6, command);
				DB.prepareStatement(command).execute();
			} 
			catch (SQLException sqle) 
			{
				logger.syslog(3, 
						"SQLTables exception: "
								+ Helper.throwable2String(sqle));
				success = false;
			}
		}			

		/* deleting fields that are no longer in the dictionary */
		try 
		{
			// One try covers the whole loop, so an SQLException on one column skips the drops left
			// after it.
			notMatchedIterator = alerNotMatchedInDictionary.iterator();
			while (notMatchedIterator.hasNext()) 
			{
				notMatched = (String) (notMatchedIterator.next());
				if ("ID".equals(notMatched)
						|| (tableName + "ID").equals(notMatched))
					continue;
				
				// check to make sure that the column is empty/null on all rows
				// if not, we cannot drop it
				Statement columnsEmptyStmt = DB.createStatement();
				// A column is dropped only if no row holds a value that is both not NULL and not
				// ''. One such row is enough to keep it, so next() alone answers the question; a
				// kept column is logged and makes the result false.
				ResultSet columnsEmptyRS = columnsEmptyStmt.executeQuery(
						"select "+notMatched+" from " + tableName + " where "+notMatched+" IS NOT NULL AND "+notMatched+" != ''");
				
				boolean columnNotEmpty = columnsEmptyRS.next();
				columnsEmptyStmt.close();
				if (columnNotEmpty) {
					// the column is not empty on all rows
					logger
							.syslog(
									3,
									"SQLTables problem: wanted to remove the field: "
											+ notMatched
											+ " in table: "
											+ tableName
											+ ", but not all values are NULL or empty. Removing is not done.");
					success = false;
					continue;
				}

				String command = "ALTER TABLE "
						+ tableName + " DROP COLUMN " + notMatched;
				
				logger.syslog(6, command);
				DB.prepareStatement(command).execute();

				fieldsWereChanged = true;
			}
		} catch (SQLException sqle) {
			logger.syslog(3,
							"SQLTables exception (at deleting fields): "
									+ Helper.throwable2String(sqle));
			success = false;
		}

		// After a structure change, the table is read once with LIMIT 1; any error from that read
		// is ignored.
		if (fieldsWereChanged) 
		{
			// query the table once after its structure changed
			String command = "select * from " + tableName
					+ " limit 1";
			try 
			{
				logger.syslog(6, command);
				DB.prepareStatement(command).execute();
			} catch (SQLException ignore) {}
		}

		// Backfills run after all structural work. An SQLException from an ADD backfill leaves
		// this method and stops the later backfills and doMiscOnTables, while errors from CHANGE
		// backfills are swallowed.
		Iterator addedColumnIterator = alterNotChanged.iterator();
		while (addedColumnIterator.hasNext()) {
			onTableChanged(tableName, (String) 
					(addedColumnIterator.next()), CONVERT_MODE_ADD);
		}

		addedColumnIterator = alterChanged.iterator();
		while (addedColumnIterator.hasNext()) {
			try 
			{
				onTableChanged(tableName, (String) 
						(addedColumnIterator.next()), CONVERT_MODE_CHANGE);
			} catch (SQLException e) 
			{
		
			}
		}
		
		// Runs on every call that gets this far, so it runs for each existing table that is
		// checked.
		doMiscOnTables();

		return success;
	}
	
	static void doMiscOnTables()
	{
		// One-time reset guarded by a flag file under DATA/update_flags. When the file is missing,
		// every doc type row is deleted, the default rows are inserted and the file is written. A
		// failure in any step is logged and skips writing the flag, so the reset is tried again on
		// the next call.
		String DONE_DEFAULT_DOCTYPES_DIR = IMEnvBase.getEnv("DATA") + "/update_flags/doctypeDefaults71";
		File updateFlageFile = new File(DONE_DEFAULT_DOCTYPES_DIR);
		
		if (updateFlageFile.exists() == false) 
		{
			try 
			{
				createDBconnection();
			
				DB.createStatement().execute("DELETE FROM " + IMEnvBase.getEnv("DOCTYPETBL"));
				addDefaultDoctypes();
				Helper.writeTextFile(updateFlageFile.toString(), "yes");
			} catch (Throwable t) 
			{
					logger.syslog(3,
							"SQL error inserting default categories into DOCTYPES table (update): "
										+ Helper.throwable2String(t));
			}				
		}		
	}
	
	/** when table is changed we can run some scripts that do stuff */
	static void onTableChanged(String DBTable, String DBField, int mode)
			throws SQLException {
		// Chooses a data backfill by the table (compared with table names from the environment),
		// by the column name and by the mode; combinations with no branch only log and connect.
		logger.syslog(6, "onTableChanged " + DBTable + "("
				+ DBField + ":" + mode + ")");
		createDBconnection();

		if (DBTable.equals(IMEnvBase.getEnv("STUDYTBL"))) {
			if ("MINSOPIUID".equals(DBField) && mode == CONVERT_MODE_ADD) 
			{
				String sql = null;
				PreparedStatement ps;

				// Runs one MIN query and one UPDATE per study; an object counts only when IROWS
				// and ICOLUMNS are both positive.
				ResultSet rs1 = DB.prepareStatement("select STYIUID from "
						+ IMEnvBase.getEnv("STUDYTBL")).executeQuery();
				String stuIUID = null, minSopIUID=null;
				while (rs1.next()) 
				{
						stuIUID = rs1.getString("STYIUID");

						ResultSet rs2 = DB.prepareStatement(
								"select MIN(SOPIUID) as MINSOPI from " +
								 IMEnvBase.getEnv("OBJECTTBL")+
								" where STYIUID='" + stuIUID + "' and IROWS>0 and ICOLUMNS>0").executeQuery();
						// A MIN aggregate without GROUP BY returns one row even when no objects
						// match, with MINSOPI null, so the placeholder branch covers studies that
						// have no such objects.
						if (rs2.next()) 
						{
							minSopIUID = rs2.getString("MINSOPI");
							if (null == minSopIUID || "".equals(minSopIUID))
									minSopIUID = "ZZZZZZZ";
	
							sql = "update "
									+ IMEnvBase.getEnv("STUDYTBL")
									+ " set MINSOPIUID='"
									+ minSopIUID
									+ "' where STYIUID='" + stuIUID
									+ "'";

							logger.syslog(6, sql);
							ps = DB.prepareStatement(sql);
							ps.execute();
						}
						rs2.close(); // both branches deal with this object
				}
				rs1.close();
			} 
			else 
			if ("PRIORITY".equals(DBField) && mode == CONVERT_MODE_ADD) {
				// insert default values into the priority field!					
				String sql = "update "
						+ IMEnvBase.getEnv("STUDYTBL")
						+ " set PRIORITY=20 where PRIORITY IS NULL";
				// Only rows where PRIORITY is NULL are filled, so values already present are kept.
				logger.syslog(6, sql);
				PreparedStatement ps = DB.prepareStatement(sql);
				ps.execute();
			} 
			else 
			if ("REPORTST".equals(DBField) && mode == CONVERT_MODE_CHANGE) {
				// set NULL values in REPORTST field to 0 	
				String sql = "update "
						+ IMEnvBase.getEnv("STUDYTBL")
						+ " set REPORTST=0 where REPORTST IS NULL";
				// Runs when the column definition has changed; existing non-null values are left
				// as they are.
				logger.syslog(6, sql);
				PreparedStatement ps = DB.prepareStatement(sql);
				ps.execute();
			} 
			else 
			if ("NUMOFOBJ".equals(DBField) && mode == CONVERT_MODE_ADD) {
				// we need to calculate the number of objects for each study.
				String sql = "select STYIUID, count(*) as NUMOBJS"
							+ " from " + IMEnvBase.getEnv("OBJECTTBL")
							+ " group by STYIUID";
				// Counts come from a GROUP BY over the object table, so a study with no objects
				// gets no row and its NUMOFOBJ is not updated.
				logger.syslog(6, sql);

				ResultSet rs1 = DB.prepareStatement(sql).executeQuery();
				int numberOfObjects = 0;
				String stuIUID = null;
				PreparedStatement ps;
				while (rs1.next()) 
				{
						stuIUID = rs1.getString("STYIUID");
						numberOfObjects = rs1.getInt("NUMOBJS");

						sql = "update "
								+ IMEnvBase.getEnv("STUDYTBL")
								+ " set NUMOFOBJ="
								+ numberOfObjects + " where STYIUID='" + stuIUID + "'";
						logger.syslog(6, sql);
						ps = DB.prepareStatement(sql);
						ps.executeUpdate();
				}// while there is a study
				rs1.close();
			} 
			else 
			if ("SRCSTUDY".equals(DBField) && mode == CONVERT_MODE_ADD) 
			{			
				// Studies with an empty SRCSTUDY are set to their own STYIUID; NULL values do not
				// match = ''.
				String sql = "update "+ IMEnvBase.getEnv("STUDYTBL")
								+ " set SRCSTUDY=STYIUID where SRCSTUDY=''";
				logger.syslog(6, sql);
				PreparedStatement ps = DB.prepareStatement(sql);
				ps.execute();
			} 
			else 
			if ("SBIRADS".equals(DBField) && mode == CONVERT_MODE_CHANGE) 
			{			
				// Only empty SBIRADS values are replaced; the literal goes through both Java and
				// SQL escape processing before it is stored.
				String sql = "update "+ IMEnvBase.getEnv("STUDYTBL")
								+ " set SBIRADS='-_\\\\' where SBIRADS=''";
				logger.syslog(6, sql);
				PreparedStatement ps = DB.prepareStatement(sql);
				ps.execute();
			} /* On study */
		} 
		/* ON OBJECTS */
		 else if (DBTable.equals(IMEnvBase.getEnv("OBJECTTBL"))) 
		 {
			// When SIZE is added, NOOFFRAMES is set to 0 only for objects whose SOPCLUID equals
			// the PBREPORT_SOPCLASS value.
			if ("SIZE".equals(DBField) && mode == CONVERT_MODE_ADD)
			{
				// set NOOFFRAMES to 0 for all objects of the PBREPORT_SOPCLASS
				String sql = "update " + IMEnvBase.getEnv("OBJECTTBL")
					+ " set NOOFFRAMES=0 where SOPCLUID='"
					+ IMEnvBase.getEnv("PBREPORT_SOPCLASS") + "'";
				logger.syslog(6, sql);
				PreparedStatement ps1 = DB.prepareStatement(sql);
				ps1.execute();
			} 
			else 
			if ("OMODALITY".equals(DBField) && mode == CONVERT_MODE_ADD) 
			{		
				// fill the object modality from the study modality, one update per study
				String sql = "select CONCAT('update "
										+ IMEnvBase.getEnv("OBJECTTBL")
										+ " SET OMODALITY=\\'',MODALITY,'\\' where STYIUID=\\'',STYIUID,'\\' AND IROWS<>0 AND ICOLUMNS<>0') as Q from "
										+ IMEnvBase.getEnv("STUDYTBL");
				
				// The database builds one UPDATE text per study with CONCAT, e.g. MODALITY CT and
				// STYIUID 1.2 give "update <objects> SET OMODALITY='CT' where STYIUID='1.2' AND
				// IROWS<>0 AND ICOLUMNS<>0". Each update runs on its own, and a failing one is
				// skipped.
				ResultSet rs1 = DB.prepareStatement(sql).executeQuery();
				while (rs1.next()) {
					try {
						sql = rs1.getString("Q");
						logger.syslog(6, sql);
						DB.prepareStatement(sql).execute();
					} catch (SQLException sqle) { }
				}
				rs1.close();
			}					
		} 
		else if (DBTable.equals(IMEnvBase.getEnv("REPORTTBL"))) 
		{
			// nothing to do for the report table
		} else if (DBTable.equals(IMEnvBase.getEnv("ARCHIVETBL"))) 
		{
			if ("NUMOFOBJ".equals(DBField) && mode == CONVERT_MODE_ADD) {
				String sql = "select distinct STYIUID,ARCHDIR"
						+ " from " + IMEnvBase.getEnv("ARCHIVETBL");

				logger.syslog(6, sql);
				PreparedStatement ps = DB.prepareStatement(sql);
				// For each distinct STYIUID and ARCHDIR pair, counts the regular files in
				// ARCHIVE_DIR/<ARCHDIR>/<STYIUID>. listFiles returns null when the folder is
				// missing or unreadable, and such rows are skipped. The UPDATE is keyed by STYIUID
				// alone, so for a study listed under several ARCHDIR values, the last row read
				// sets the count.
				ResultSet rs = ps.executeQuery();

				String stuIUID = "", objDir = "";
				File dir;
				while (rs.next()) 
				{
					stuIUID = rs.getString("STYIUID");
					objDir = IMEnvBase.getEnv("ARCHIVE_DIR") + "/"
							+ rs.getString("ARCHDIR") + "/" + stuIUID;
					
					// count the files in the archived study directory
					dir = new File(objDir);
					File[] files = dir.listFiles(new FileFilter() {
						public boolean accept(File f) {
							return f.isFile();
						}
					});
					if (files == null)
						continue;
					int len = files.length;
					sql = "update "	
							+ IMEnvBase.getEnv("ARCHIVETBL")
							+ " set NUMOFOBJ="
							+ len + " where STYIUID='" + stuIUID + "'";
					logger.syslog(6, sql);
					ps = DB.prepareStatement(sql);
					ps.executeUpdate();
				}
				rs.close();
			}
		} else if (DBTable.equals(IMEnvBase.getEnv("ACCESSTBL"))) 
		{
			// here insert scripts to be launched when we change the
			// ACCESS table
		}
	}

	// check for existence of a MySQL table
	static boolean existsTable(String tableName) {
		// Returns true only if getTables finds an object of type TABLE with this name; any
		// SQLException yields false instead of an exception.
		boolean b = false;
		try {
			createDBconnection();
			DatabaseMetaData dbmd = DB.getMetaData();
			// check if table exists
			try {
				ResultSet rs = dbmd.getTables(null, null, tableName,
						new String[] { "TABLE" });
				b = rs.next();
				rs.close();
			} catch (SQLException e) {
				b = false;
			}
		} catch (SQLException sqle) {
			b = false;
		}
		return b;
	}

	static void addDefaultDoctypes() throws SQLException {
		// Inserts five fixed doc type rows, Undefined, Exam, Worksheet, Other and Order Data,
		// taking the column names from field codes through IMBaseFieldManager.staticGetDbName.
		// Each insert runs on its own, so a failure stops the later ones and the exception reaches
		// the caller.
		createDBconnection();
		PreparedStatement ps = DB.prepareStatement(
						"INSERT INTO " + 
							IMEnvBase.getEnv("DOCTYPETBL") + 
							"("+
								IMBaseFieldManager.staticGetDbName("DTNA")+" , "+
								IMBaseFieldManager.staticGetDbName("DTBE")+" , "+
								IMBaseFieldManager.staticGetDbName("DTUI")+" , "+
								IMBaseFieldManager.staticGetDbName("DTA1")+" , "+
								IMBaseFieldManager.staticGetDbName("DTA2")+" , "+
								IMBaseFieldManager.staticGetDbName("DTA3")+" , "+
								IMBaseFieldManager.staticGetDbName("DTA4")+" , "+
								IMBaseFieldManager.staticGetDbName("DTA5")+" , "+
								IMBaseFieldManager.staticGetDbName("DTA6")+" , "+
								IMBaseFieldManager.staticGetDbName("DTA7")+
							") VALUES('Undefined', 'Study', '0', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes' )");
		ps.execute();
		
		ps = DB.prepareStatement(
		"INSERT INTO " + 
			IMEnvBase.getEnv("DOCTYPETBL") + 
			"("+
			IMBaseFieldManager.staticGetDbName("DTNA")+" , "+
			IMBaseFieldManager.staticGetDbName("DTBE")+" , "+
			IMBaseFieldManager.staticGetDbName("DTUI")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA1")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA2")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA3")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA4")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA5")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA6")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA7")+
		") VALUES('Exam', 'Study', '1', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes' )");		
		ps.execute();
		
		ps = DB.prepareStatement(
		"INSERT INTO " + 
			IMEnvBase.getEnv("DOCTYPETBL") + 
			"("+
			IMBaseFieldManager.staticGetDbName("DTNA")+" , "+
			IMBaseFieldManager.staticGetDbName("DTBE")+" , "+
			IMBaseFieldManager.staticGetDbName("DTUI")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA1")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA2")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA3")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA4")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA5")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA6")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA7")+
		") VALUES('Worksheet', 'Study', '2', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes')");		
		ps.execute();

		ps = DB.prepareStatement(
		"INSERT INTO " + 
			IMEnvBase.getEnv("DOCTYPETBL") + 
			"("+
			IMBaseFieldManager.staticGetDbName("DTNA")+" , "+
			IMBaseFieldManager.staticGetDbName("DTBE")+" , "+
			IMBaseFieldManager.staticGetDbName("DTUI")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA1")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA2")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA3")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA4")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA5")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA6")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA7")+
		") VALUES('Other', 'Study', '3', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes')");		
		ps.execute();
		
		ps = DB.prepareStatement(
		"INSERT INTO " + 
			IMEnvBase.getEnv("DOCTYPETBL") + 
			"("+
			IMBaseFieldManager.staticGetDbName("DTNA")+" , "+
			IMBaseFieldManager.staticGetDbName("DTBE")+" , "+
			IMBaseFieldManager.staticGetDbName("DTUI")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA1")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA2")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA3")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA4")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA5")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA6")+" , "+
			IMBaseFieldManager.staticGetDbName("DTA7")+
		") VALUES('Order Data', 'Order', '4', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes')");		
		ps.execute();
	}	

	// insert default rows into a newly created table
	static void onCreateTable(String tableName) {
		// Seeds a table that createTable has just made, chosen by comparing its name with table
		// names from the environment; other tables get nothing. Errors are only logged, so
		// runCommand still counts the creation as a success.
		if (tableName.equals(IMEnvBase.getEnv("GROUPSTBL"))) {
			try {
				createDBconnection();
				// Inserts seven fixed group rows in turn; an error stops the remaining ones.
				PreparedStatement ps = DB.prepareStatement(
										"INSERT INTO " + IMEnvBase.getEnv("GROUPSTBL") +
										" (ID, RIGHTS) VALUES('Admin','ASBQDEFORTPHWopdsbclxe')");		
				ps.execute();
				ps =
					DB.prepareStatement(
								"INSERT INTO " + IMEnvBase.getEnv("GROUPSTBL") +
								" (ID, RIGHTS) VALUES('Generalist','')");		
				ps.execute();
				ps =
					DB.prepareStatement(
							"INSERT INTO " + IMEnvBase.getEnv("GROUPSTBL") +							
							" (ID, RIGHTS) VALUES('Physician','')");			
				ps.execute();
				ps =
					DB.prepareStatement(
							"INSERT INTO " + IMEnvBase.getEnv("GROUPSTBL") +							
							" (ID, RIGHTS) VALUES('Radiologist','')");			
				ps.execute();
				ps =
					DB.prepareStatement(
							"INSERT INTO " + IMEnvBase.getEnv("GROUPSTBL") +						
							" (ID, RIGHTS) VALUES('Technologist','')");			
				ps.execute();
				ps =
					DB.prepareStatement(
							"INSERT INTO " + IMEnvBase.getEnv("GROUPSTBL") +			
							" (ID, RIGHTS) VALUES('Transcriptionist','T')");			
				ps.execute();
				ps =
					DB.prepareStatement(
							"INSERT INTO " + IMEnvBase.getEnv("GROUPSTBL") +			
							" (ID, RIGHTS) VALUES('Scheduler','Hopdsbclxev')");			
				ps.execute();
			} catch (SQLException sqle) {
				logger.syslog(3,
								"SQL error inserting default groups into GROUPS table");
			}
		} else
			if (tableName.equals(IMEnvBase.getEnv("DEVICECATTBL"))) {
				try {
					createDBconnection();
					// Inserts two fixed category names, WAN and LAN, into the column that the
					// field code maps to.
					PreparedStatement ps =
							DB.prepareStatement("INSERT INTO " + IMEnvBase.getEnv("DEVICECATTBL")
											+ "("
											+ IMBaseFieldManager.staticGetDbName("DCNA")	+ 
											") VALUES('WAN')");

					ps.execute();
					ps =
					DB.prepareStatement("INSERT INTO " + IMEnvBase.getEnv("DEVICECATTBL")
									+ "("
									+ IMBaseFieldManager.staticGetDbName("DCNA")	+ 
									") VALUES('LAN')");
					ps.execute();
				} catch (SQLException sqle) {
					logger.syslog(3,
									"SQL error inserting default categories into DEVICE CATEGORIES table");
				}
			} // DEVICECATTBL
			else
			if (tableName.equals(IMEnvBase.getEnv("ENVTBL"))) {
				try {
					createDBconnection();
					// Inserts one row; the RIGHTSVERSION value from the environment goes into the
					// SQL as it stands, without quotes.
					PreparedStatement ps =
							DB.prepareStatement("INSERT INTO " + IMEnvBase.getEnv("ENVTBL") + "(" +
											IMBaseFieldManager.staticGetDbName("ELTS")
											+ ", RIGHTSVERSION"
											+ ") VALUES('10000101', " 
											+ IMEnvBase.getEnv("RIGHTSVERSION") +")");
					ps.execute();
				} catch (SQLException sqle) {
					logger.syslog(3,
									"SQL error inserting default values into ENV table");
				}
			} // ENVTABLE
			else
				if (tableName.equals(IMEnvBase.getEnv("DOCTYPETBL"))) {
					try {
						// Inserts the same defaults that doMiscOnTables restores; errors are only
						// logged.
						addDefaultDoctypes();
					} catch (SQLException sqle) {
						logger.syslog(3,
										"SQL error inserting default categories into DOCTYPES table");
					}
				} // DOCTYPETBL
	}
	
	  /**
	    * This method parses the arguments for the script.
	    * @param args - arguments to parse
	    * @param options - arguments that should be set
	    * @return true if success
	    */
	  protected boolean parseArguments(String[] args, Properties options)
	  {
	    try
	    {
	      // Each argument becomes a property set to "on", keyed by the text after its first colon,
	      // or by the whole argument if there is no colon: "table:Study" and "Study" both give
	      // Study=on. Any Throwable makes the method return false.
	      if (args != null)
	        for (int i=0; i<args.length; i++)
	        {
	          String option = args[i];
	          int ind = option.indexOf(':');
	          if (ind != -1)
	            option = option.substring( ind + 1);
	          options.setProperty(option, "on");
	        }
	    }
	    catch(Throwable e)
	    {
	      logger.syslog(3, "Exception while parsing arguments : " + e.toString());
	      return false;
	    }
	    return true;
	  }
	
	  /**
	    * This method executes the script.
	    * @param options - parsed arguments
	    * @param eventID - event id
	    * @param context - script context
	    * @return 0 if success, -1 otherwise
	    */
	  protected int runCommand(Properties options, int eventID, IMScriptContext context)
	  {
	    boolean run = true;
	    // Names from the options replace the default list DotcomToolbox.m_tables. Properties gives
	    // no fixed order, so those tables are checked in no set order.
	    String[] tables = DotcomToolbox.m_tables;
	    if (!options.isEmpty()) {
	      Vector vtables = new Vector();
	      Enumeration names = options.propertyNames();
	      while(names.hasMoreElements()) {
	        vtables.add( names.nextElement() );
	      }
	      tables = (String[]) vtables.toArray(new String[0]);
	    }

	      for(int i=0; i<tables.length; i++) 
	      {
	        // Each table has its own try, so an SQLException marks the run as failed but does not
	        // stop the tables after it.
	        try
	        {
		      logger.syslog(7,"Checking table: " +tables[i]);
		      
		     	createDBconnection();
		      
		      // is it in my data dictionary?
		      PreparedStatement dictionaryPs = DB.prepareStatement(
		      	"select * from Dctables where TABLENAME=?");
		      // A table is handled only if Dctables has a row for it, and rs.first() tells whether
		      // any row exists. Closing the statement also closes its result set.
		      dictionaryPs.setString(1, tables[i]);
		      ResultSet rs = dictionaryPs.executeQuery();
		      boolean inDictionary = rs.first();
		      dictionaryPs.close();
		      if (inDictionary == true) 
		      {
				    if (!existsTable(tables[i])) 
					  {
						  if (createTable(tables[i])) 
							  onCreateTable(tables[i]);
						  else
							  run=false;
				    }
				    else
				    {
				    	if (checkAndFixTableFields(tables[i]) == false)
				       run = false;
				    }
		      }
		      else 
		      {	      	
		      	// A table missing from the dictionary is logged and skipped without marking the
		      	// run as failed.
		      	logger.syslog(3,"Skipping unknown table: " +tables[i]);
		      }		        
	        }
	        catch(SQLException sqle) 
	        {
	          logger.syslog(3,"SQL Exception: "+Helper.throwable2String(sqle));
	          run = false;
	        }
	      } // for loop through tables

	    return run? 0 : -1;
	  }

		/** 
		 * this method returns the display name of the script
		 * @param properties
		 * @return script name
		 */
		protected String getDisplayName(Properties properties) 
		{
			return "Checks and updates database table structures";
		} 	
	
	  /**
	    *  This method returns the script dependencies.
	    *  @param properties
	    *  @return resources
	    */
	  protected List<String> getResources(Properties properties)
	  {
	  	// Returns a list naming the single resource this script declares, System.DB.
	  	List<String> list = new ArrayList<String>();
	  	list.add("System.DB");
	  	return list;
	  }
	  
	  
	  public static void main(String[] args) 
	  { 
	  	// Passes args, 0 and two nulls to the inherited run. A non-zero result throws, so the JVM
	  	// ends with an error status.
	  	SqlTables st = new SqlTables();
	  	int ret = st.run(args, 0, null, null);
	  	logger.syslog(6, "Return " + ret); 
	    if(ret  != 0)
	    {
	      throw new RuntimeException();
	    }
	  }	
}
