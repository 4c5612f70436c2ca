/*
 * A MultipartRequest is built with two values of cExcept, one of cStudy and a file in cFile, and
 * its body bytes are fed back through a ServletInputStream. The request returns the sender's
 * content type for getHeader, and a second MultipartRequest parses it, saving uploads under
 * dir/tmp. The test then checks the values, the saved file and its removal by cleanup.
 */
package mellevex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import mellevex.imsession.IMSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class MultipartRequestTest
{
	/** a request that one server builds (string and file parts) is read back by another */
	@Test
	public void readsTheBodyItWrites() throws Exception
	{
		File dir = Files.createTempDirectory("multipart").toFile();
		File upload = new File(dir, "report.txt");
		// The file holds CRLFs and a line starting with "--", so it must survive being split on
		// boundaries, trailing line break included.
		Files.write(upload.toPath(), "line 1\r\n--not a boundary\r\n".getBytes());
		MultipartRequest sent = new MultipartRequest();
		sent.addParam("cStudy", "1.2.3", MultipartRequest.MP_STRING_PARAM);
		sent.addParam("cExcept", "a", MultipartRequest.MP_STRING_PARAM);
		sent.addParam("cExcept", "b", MultipartRequest.MP_STRING_PARAM);
		sent.addParam("cFile", upload.getPath(), MultipartRequest.MP_FILE_PARAM);
		byte[] body = sent.getMultipartBody();
		// The reported body length matches the bytes actually built.
		assertEquals(sent.getBodyLength(), body.length);

		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		final ServletInputStream stream = new ServletInputStream()
		{
			public int read()
			{
				return in.read();
			}

			public int read(byte[] b, int off, int len)
			{
				return in.read(b, off, len);
			}

			public boolean isFinished()
			{
				// The stream counts as finished once the body array is used up.
				return in.available() == 0;
			}

			public boolean isReady()
			{
				return true;
			}

			public void setReadListener(ReadListener l)
			{
			}
		};
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getHeader".equals(method.getName()) ? sent.getContentType() : "getInputStream".equals(method.getName()) ? stream : null);
		MultipartRequest received = new MultipartRequest(new IMSession(request, "sid", "u1", ""), new File(dir, "tmp").getPath());
		assertEquals("1.2.3", received.getParameter("cStudy"));
		assertArrayEquals(new String[] { "a", "b" }, received.getParameterValues("cExcept"));
		assertEquals("report.txt", received.getFileNameFor("cFile"));
		// On the receiving side cFile's value is the path of the saved copy, while getFileNameFor
		// keeps the uploaded name.
		assertEquals("line 1\r\n--not a boundary\r\n", new String(Files.readAllBytes(new File(received.getParameter("cFile")).toPath())));
		received.cleanup();
		// cleanup deletes the saved copy.
		assertFalse(new File(received.getParameter("cFile")).exists());
	}
}
