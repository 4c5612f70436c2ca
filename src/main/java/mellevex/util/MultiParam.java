package mellevex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * A part of a multipart/form-data body: a string value, or a file (the value is its path) that
 * is sent with its name and content.
 */
public class MultiParam
{
	String m_paramName;
	String m_paramValue;
	int m_paramType;

	public MultiParam(String name, String value, int type)
	{
		m_paramName = name;
		m_paramValue = value;
		m_paramType = type;
	}

	private byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (m_paramType == MultipartRequest.MP_FILE_PARAM)
		{
			File f = new File(m_paramValue);
			out.write(("Content-Disposition: form-data; name=\"" + m_paramName + "\"; filename=\"" + f.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
			out.write(Files.readAllBytes(f.toPath()));
		}
		else
			out.write(("Content-Disposition: form-data; name=\"" + m_paramName + "\"\r\n\r\n" + m_paramValue).getBytes());
		out.write("\r\n".getBytes());
		return out.toByteArray();
	}

	public void writeTo(OutputStream o) throws IOException
	{
		o.write(toBytes());
	}

	public int getLength() throws IOException
	{
		return toBytes().length;
	}

	/** copies the part into the buffer at pos and returns the position after it */
	public long getBytes(byte[] buffer, long pos) throws IOException
	{
		return copyBytes(toBytes(), buffer, pos);
	}

	public static long copyBytes(byte[] from, byte[] buffer, long pos)
	{
		System.arraycopy(from, 0, buffer, (int) pos, from.length);
		return pos + from.length;
	}
}
