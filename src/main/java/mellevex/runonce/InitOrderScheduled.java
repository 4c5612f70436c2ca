/*
 * Runs once per installation. If the flag file under the DATA directory already exists it returns
 * at once. Otherwise it sets the "S" message-flow flag for every source/target pair in rows with
 * OBJTYPE 'U', rewrites the order interface config file, and then writes the flag file listing
 * those pairs.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.util.Helper;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class InitOrderScheduled
{
	public static void main(String args[])
	{
		String fileName = IMEnvBase.getEnv("DATA") + "/update_flags/hl7OrderScheduled-71bm7";
		if (new File(fileName).exists())
			return;
		StringBuilder buf = new StringBuilder(64);
		try
		{
			try (PreparedStatement ps = IMEnv.getDB().prepareStatement("select * from " + IMEnvBase.getEnv("MSGFLOWTBL") + " where OBJTYPE='U'");
				ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String scr = rs.getString("SOURCE");
					String tgt = rs.getString("TARGET");
					DicomToolbox.setMessageFlowFlag("S", scr, tgt, true);
					buf.append("; " + scr + " x " + tgt);
				}
			}
			Helper.writeTextFile(IMEnvBase.getEnv("IFACE_ORDER_CONFIG_FILE"), DicomToolbox.getIfaceConfig('o'));
		}
		catch (Exception ex)
		{
			Helper.ERRORLOG("OrderScheduled", "Initializing Order Scheduled trigger events failed: " + Helper.throwable2String(ex));
		}
		// The flag file is written even when the database work failed, so a failed run is not
		// retried. The leading "; " is dropped, so "; A x B; C x D" is stored as "A x B; C x D".
		Helper.writeTextFile(fileName, buf.length() > 2 ? buf.substring(2) + '\n' : "");
	}
}
