package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Study and order rows of STUDYTBL. An order is a row with a negative MAINST.
 */
public class StudyToolbox
{
	public static boolean isOrder(String uid) throws SQLException
	{
		PreparedStatement ps = IMEnv.getDB().prepareStatement("select MAINST from " + IMEnv.getEnv("STUDYTBL") + " where STYIUID=?");
		ps.setString(1, uid);
		ResultSet rs = ps.executeQuery();
		boolean order = rs.next() && rs.getInt(1) < 0;
		rs.close();
		ps.close();
		return order;
	}

	/** deletes the order (not a study of the same uid) for the user */
	public static void deleteOrder(String uid, String user) throws SQLException
	{
		PreparedStatement ps = IMEnv.getDB().prepareStatement("delete from " + IMEnv.getEnv("STUDYTBL") + " where STYIUID=? and MAINST<0");
		ps.setString(1, uid);
		int n = ps.executeUpdate();
		ps.close();
		Helper.INFOLOG("Order " + uid + (n == 0 ? " not found" : " deleted") + " by " + user);
	}
}
