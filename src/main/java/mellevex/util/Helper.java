package mellevex.util;

import mellevex.imsession.IMEnv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;

/**
 * Helpers of the whole system: logging, encodings, text files, commands.
 */
public class Helper
{
	private static final Syslog LOG = new Syslog("mellevex", 0, "user");

	public static void DEBUG(String message)
	{
		LOG.syslog(7, message);
	}

	public static void DEBUG(String where, String message)
	{
		LOG.syslog(7, where + ": " + message);
	}

	public static void INFOLOG(String message)
	{
		LOG.syslog(6, message);
	}

	public static void ERRORLOG(String message)
	{
		LOG.syslog(3, message);
	}

	public static void ERRORLOG(String where, String message)
	{
		LOG.syslog(3, where + ": " + message);
	}

	/** logs the stack of the caller at debug level */
	public static void debugTrace()
	{
		DEBUG("trace", throwable2String(new Exception("trace")));
	}

	public static String throwable2String(Throwable t)
	{
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	public static String URLEncode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** the number with leading zeros to the width, e.g. 7 and 2 give "07" */
	public static String getIntWithZeros(int n, int width)
	{
		StringBuilder s = new StringBuilder(String.valueOf(n));
		while (s.length() < width)
			s.insert(0, '0');
		return s.toString();
	}

	/** the text for a quoted SQL string: backslashes and quotes are doubled */
	public static String sqlEncode(String s)
	{
		return s.replace("\\", "\\\\").replace("'", "''");
	}

	public static String htmlEncode(String s)
	{
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray())
		{
			switch (c)
			{
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#39;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	/** the text as an identifier: letters and digits stay, any other character becomes _XXXX */
	public static String encodeByRty(String s)
	{
		StringBuilder b = new StringBuilder();
		for (char c : String.valueOf(s).toCharArray())
		{
			if (Character.isLetterOrDigit(c) && c < 128)
				b.append(c);
			else
				b.append('_').append(String.format("%04x", (int) c));
		}
		return b.toString();
	}

	public static String array2String(Object[] a)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length; i++)
			b.append(i == 0 ? "" : ", ").append(a[i]);
		return b.toString();
	}

	/** true when every character is in the spec, a list of characters and ranges such as "0..9" */
	public static boolean containsOnly(String s, String spec)
	{
		for (char c : s.toCharArray())
		{
			boolean ok = false;
			for (int i = 0; i < spec.length() && !ok; i++)
			{
				if (i + 3 < spec.length() && spec.startsWith("..", i + 1))
				{
					ok = c >= spec.charAt(i) && c <= spec.charAt(i + 3);
					i += 3;
				}
				else
					ok = c == spec.charAt(i);
			}
			if (!ok)
				return false;
		}
		return true;
	}

	/** now as yyyyMMddHHmmss */
	public static String getTimeDate()
	{
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** the name of a user of USERTBL by id */
	public static String getUserName(String regID) throws Exception
	{
		PreparedStatement ps = IMEnv.getDB().prepareStatement("select NAME from " + IMEnv.getEnv("USERTBL") + " where ID=?");
		ps.setString(1, regID);
		ResultSet rs = ps.executeQuery();
		String name = rs.next() ? rs.getString(1) : null;
		rs.close();
		ps.close();
		return name;
	}

	/** the text of a file without its last line break, or null when it can't be read */
	public static String readTextFile(String fileName)
	{
		try
		{
			String s = new String(Files.readAllBytes(new File(fileName).toPath()), "UTF-8");
			return s.replaceAll("[\r\n]+$", "");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** writes the text, making the folders it lies in; false on failure */
	public static boolean writeTextFile(String fileName, String text)
	{
		try
		{
			File f = new File(fileName);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f);
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		}
		catch (Exception e)
		{
			ERRORLOG("Helper.writeTextFile", fileName + ": " + e);
			return false;
		}
	}

	/** runs a command line and returns what it wrote (standard output and error) */
	public static String runCommand(String command)
	{
		try
		{
			return runCommandEx(new String[] { "/bin/sh", "-c", command }, null).getOutput();
		}
		catch (Exception e)
		{
			return throwable2String(e);
		}
	}

	/** runs a command with an environment (null: this one's) and waits for it */
	public static CommandResult runCommandEx(String[] command, String[] envp) throws Exception
	{
		Process p = Runtime.getRuntime().exec(command, envp);
		p.getOutputStream().close();
		// the error stream is read beside the output, so that the command never waits on a full pipe
		FutureTask<byte[]> err = new FutureTask<byte[]>(p.getErrorStream()::readAllBytes);
		new Thread(err).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; )
			out.write(buf, 0, n);
		out.write(err.get());
		return new CommandResult(p.waitFor(), out.toString());
	}

	public static class CommandResult
	{
		private final int m_exitCode;
		private final String m_output;

		CommandResult(int exitCode, String output)
		{
			m_exitCode = exitCode;
			m_output = output;
		}

		public int getExitCode()
		{
			return m_exitCode;
		}

		public String getOutput()
		{
			return m_output;
		}
	}
}
