package mellevex.dotcom.multihub;

import mellevex.dotcom.Dotcom;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

/**
 * A study as the correction tool compares it across the devices that hold it.
 */
public class StudyComparator
{
	private final String m_study;

	public StudyComparator(String study)
	{
		m_study = study;
	}

	/**
	 * Locks the study here (LOCK_VAR/r_&lt;study&gt;) and on each of its dotcom devices, with the
	 * mode ("Break" takes over another's lock when force is set). Each device that refuses is added
	 * to errorDevices as DEVICE=&lt;name&gt;; true when none did.
	 */
	public boolean lock(String mode, String sid, boolean force, IMSession session, Vector errorDevices) throws Exception
	{
		File lock = new File(IMEnvBase.getEnv("LOCK_VAR") + "/r_" + m_study);
		if (lock.exists() && !force)
			return false;
		if (!Helper.writeTextFile(lock.getPath(), sid + "\n"))
			throw new Exception("Cannot lock " + m_study);
		StoreState ss = new StoreState(m_study);
		ss.load();
		String[] devices = ss.getDotcomDevices();
		for (int i = 0; devices != null && i < devices.length; i++)
		{
			String answer = null;
			try
			{
				answer = Dotcom.getHttpPage(devices[i], "/cases/changestudyprp.jsp", "study=" + Helper.URLEncode(m_study) + "&oper=lock&mode="
						+ Helper.URLEncode(mode) + "&user=" + Helper.URLEncode(String.valueOf(session.regID)), null, null);
			}
			catch (Exception e)
			{
				Helper.ERRORLOG("StudyComparator.lock", devices[i] + ": " + e);
			}
			if (!"true".equals(answer))
			{
				Properties p = new Properties();
				p.setProperty("DEVICE", devices[i]);
				errorDevices.add(p);
			}
		}
		return errorDevices.isEmpty();
	}
}
