package mellevex.jsputil;

import mellevex.imsession.IMEnv;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Helpers of the DICOM and HL7 interfaces. The message flows (MSGFLOWTBL) say which messages go
 * from a source to a target; FLAGS holds one letter a trigger event, e.g. S (order scheduled).
 */
public class DicomToolbox
{
	/** sets (on) or clears the flag letter of the flow from source to target */
	public static void setMessageFlowFlag(String flag, String source, String target, boolean on) throws SQLException
	{
		String table = IMEnv.getEnv("MSGFLOWTBL");
		PreparedStatement ps = IMEnv.getDB().prepareStatement(on
				? "update " + table + " set FLAGS=concat(FLAGS, ?) where SOURCE=? and TARGET=? and instr(FLAGS, ?)=0"
				: "update " + table + " set FLAGS=replace(FLAGS, ?, '') where SOURCE=? and TARGET=? and instr(FLAGS, ?)>0");
		ps.setString(1, flag);
		ps.setString(2, source);
		ps.setString(3, target);
		ps.setString(4, flag);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * The configuration of an interface ('o': orders) for its daemon: a line "SOURCE TARGET FLAGS"
	 * for each flow that has flags.
	 */
	public static String getIfaceConfig(char iface) throws SQLException
	{
		StringBuilder conf = new StringBuilder("# interface " + iface + "\n");
		PreparedStatement ps = IMEnv.getDB().prepareStatement("select SOURCE, TARGET, FLAGS from " + IMEnv.getEnv("MSGFLOWTBL")
				+ " where FLAGS<>'' order by SOURCE, TARGET");
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			conf.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append('\n');
		rs.close();
		ps.close();
		return conf.toString();
	}
}
