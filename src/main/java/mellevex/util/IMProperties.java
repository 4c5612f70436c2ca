package mellevex.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties read from a .rec file: one "Name=value" (or "Name: value") a line, "#" comments.
 */
public class IMProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	/** reads the file; false when it can't be read */
	public boolean recRead(String fileName)
	{
		try
		{
			InputStream in = new FileInputStream(fileName);
			try
			{
				load(in);
			}
			finally
			{
				in.close();
			}
			return true;
		}
		catch (IOException e)
		{
			Helper.ERRORLOG("IMProperties", "Cannot read " + fileName + ": " + e);
			return false;
		}
	}
}
