/*
 * Sends HTTP requests to peer servers and hands back their answers. Every public method first
 * calls open, which looks the device's base URL up in a freshly read DotcomConfig, appends page
 * and query, sets the timeouts and turns each job-context property into an X-Job- header. answer
 * then rejects any status but 200 and reads the body. The GET variants either return the body as
 * trimmed UTF-8 text or stream it into a file; the multipart variant posts its body before reading
 * the answer.
 */
package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.util.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Requests to the pages of peer servers ("dotcom" devices), addressed through DotcomConfig. The
 * job context goes along as "X-Job-&lt;name&gt;" headers.
 */
public class Dotcom
{
	/**
	 * Milliseconds, used for both the connect and the read timeout when the caller passes null.
	 */
	private static final int DEFAULT_TIMEOUT = 60000;

	private static HttpURLConnection open(String device, String page, String params, Properties jobContext, Integer timeout) throws IOException, IMException
	{
		String base = DotcomConfig.getConfig().getAddress(device);
		// A device missing from the configuration fails here, before any connection is made.
		if (base == null)
			throw new IMException("No address for device " + device);
		// A null or empty params adds no '?'; params are appended without encoding, so values must
		// already be URL-encoded.
		URL url = new URL(base + page + (params == null || params.length() == 0 ? "" : "?" + params));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// For HttpURLConnection a timeout of 0 means no limit.
		conn.setConnectTimeout(timeout == null ? DEFAULT_TIMEOUT : timeout);
		conn.setReadTimeout(timeout == null ? DEFAULT_TIMEOUT : timeout);
		if (jobContext != null)
			for (String name : jobContext.stringPropertyNames())
				conn.setRequestProperty("X-Job-" + name, jobContext.getProperty(name));
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		// Reads until end of stream; only the input is closed here, so the caller closes the
		// output.
		for (int n; (n = in.read(buf)) != -1; )
			out.write(buf, 0, n);
		in.close();
	}

	private static String answer(HttpURLConnection conn) throws IOException, IMException
	{
		// getResponseCode sends the request if it hasn't been sent yet.
		if (conn.getResponseCode() != 200)
			throw new IMException(conn.getURL() + " answered " + conn.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(conn.getInputStream(), out);
		// The trim lets callers compare the answer with exact words such as "true".
		return out.toString("UTF-8").trim();
	}

	/** the page's text, without leading and trailing white space */
	public static String getHttpPage(String device, String page, String params, Properties jobContext, Integer timeout) throws IOException, IMException
	{
		return answer(open(device, page, params, jobContext, timeout));
	}

	/** stores the page in the file */
	public static void getHttpPage(File file, String device, String page, String params, Properties jobContext, Integer timeout) throws IOException, IMException
	{
		HttpURLConnection conn = open(device, page, params, jobContext, timeout);
		// The status is checked before the file is created, so a refused request leaves no file
		// behind.
		if (conn.getResponseCode() != 200)
			throw new IMException(conn.getURL() + " answered " + conn.getResponseCode());
		OutputStream out = new FileOutputStream(file);
		try
		{
			copy(conn.getInputStream(), out);
		}
		finally
		{
			// Closes the file even when copying fails; a failed copy can leave a partial file.
			out.close();
		}
	}

	/** posts the multipart request to the page and returns its text */
	public static String getMultipartHttpPage(String device, String page, MultipartRequest request, Properties jobContext, Integer timeout) throws IOException, IMException
	{
		HttpURLConnection conn = open(device, page, null, jobContext, timeout);
		// Output and method must be set before getOutputStream, which connects and fixes the
		// headers.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", request.getContentType());
		OutputStream out = conn.getOutputStream();
		request.writeMultipartBodyTo(out);
		// The body is complete once the stream is closed; answer then reads the response.
		out.close();
		return answer(conn);
	}
}
