package mellevex.imtables;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields of the data dictionary: a field has a COLID (its id) and a DBNAME (its column) in
 * Dcfields, and belongs to tables through Dctables.
 */
public class IMBaseFieldManager
{
	/** the column of a field id, or the id itself when the dictionary doesn't hold it */
	public static String staticGetDbName(String colid)
	{
		try
		{
			PreparedStatement ps = IMEnv.getDB().prepareStatement("select DBNAME from " + IMEnv.getEnv("FIELDSTBL") + " where COLID=?");
			ps.setString(1, colid);
			ResultSet rs = ps.executeQuery();
			String name = rs.next() ? rs.getString(1) : colid;
			rs.close();
			ps.close();
			return name;
		}
		catch (Exception e)
		{
			Helper.ERRORLOG("IMBaseFieldManager.staticGetDbName", colid + ": " + e);
			return colid;
		}
	}

	/** the fields that both tables hold, each as { DBNAME, COLID } */
	public static List<String[]> getCommonFields(String table, String otherTable)
	{
		List<String[]> list = new ArrayList<String[]>();
		try
		{
			PreparedStatement ps = IMEnv.getDB().prepareStatement("select f.DBNAME, f.COLID from Dctables a join Dctables b on a.COLID=b.COLID join "
					+ IMEnv.getEnv("FIELDSTBL") + " f on f.COLID=a.COLID where a.TABLENAME=? and b.TABLENAME=? order by f.ID");
			ps.setString(1, table);
			ps.setString(2, otherTable);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				list.add(new String[] { rs.getString(1), rs.getString(2) });
			rs.close();
			ps.close();
		}
		catch (Exception e)
		{
			Helper.ERRORLOG("IMBaseFieldManager.getCommonFields", e.toString());
		}
		return list;
	}
}
