package mellevex.util;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The store state of a study: the attributes of its storestate.rec in the study's folder
 * (STUDYDIR/&lt;study uid&gt;), such as StudyOwner (yes/no: this server owns the study) and
 * DotcomDevices (the peers that hold it, comma-separated).
 */
public class StoreState
{
	/** mode that lets modify() write */
	public static final int MODE_WRITE = 1;

	private final String m_study;
	private final IMProperties m_attributes = new IMProperties();
	private int m_mode = 0;

	public StoreState(String study)
	{
		m_study = study;
	}

	private File getFile()
	{
		return new File(IMEnvBase.getEnv("STUDYDIR") + "/" + m_study + "/storestate.rec");
	}

	public void load() throws IMException
	{
		if (!getFile().exists() || !m_attributes.recRead(getFile().getPath()))
			throw new IMException("No store state for " + m_study);
	}

	public String getAttribute(String name)
	{
		return m_attributes.getProperty(name);
	}

	/** the peers that hold the study, or null when none is named */
	public String[] getDotcomDevices()
	{
		String devices = getAttribute("DotcomDevices");
		if (devices == null || devices.trim().length() == 0)
			return null;
		return devices.trim().split("\\s*,\\s*");
	}

	public void setMode(int mode)
	{
		m_mode = mode;
	}

	/**
	 * Changes attributes given as option and value pairs ("--owner", "no") and writes the file;
	 * only in MODE_WRITE.
	 */
	public void modify(Vector params) throws IMException
	{
		if (m_mode != MODE_WRITE)
			throw new IMException("Store state of " + m_study + " is not open for writing");
		for (int i = 0; i + 1 < params.size(); i += 2)
		{
			if ("--owner".equals(params.get(i)))
				m_attributes.setProperty("StudyOwner", (String) params.get(i + 1));
			else
				throw new IMException("Unknown store state option " + params.get(i));
		}
		try
		{
			getFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(getFile());
			try
			{
				m_attributes.store(out, null);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new IMException("Cannot write " + getFile() + ": " + e);
		}
	}
}
