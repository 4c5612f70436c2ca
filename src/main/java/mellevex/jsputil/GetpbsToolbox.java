package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the report pages.
 */
public class GetpbsToolbox
{
	/** the names of the users of the Radiologist group, sorted; null when they can't be read */
	public static List<String> getRadiologists()
	{
		try
		{
			PreparedStatement ps = IMEnv.getDB().prepareStatement("select NAME from " + IMEnv.getEnv("USERTBL") + " where GRP='Radiologist' order by NAME");
			ResultSet rs = ps.executeQuery();
			List<String> list = new ArrayList<String>();
			while (rs.next())
				list.add(rs.getString(1));
			rs.close();
			ps.close();
			return list;
		}
		catch (Exception e)
		{
			Helper.ERRORLOG("GetpbsToolbox.getRadiologists", e.toString());
			return null;
		}
	}
}
