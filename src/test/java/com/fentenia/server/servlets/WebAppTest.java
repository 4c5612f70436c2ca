/*
 * Boots the web application from src/main/webapp in an embedded Tomcat on a free port, with
 * catalina.home set to a fresh temp folder and a fresh test database. The test then talks to it
 * over HTTP: a form login, a REST call that carries the session cookie, and a short-URL redirect.
 * The finally block stops and destroys Tomcat before dropping the database.
 */
package com.fentenia.server.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.Test;

import com.common.server.TestDatabase;

/**
 * The web application as web.xml wires it, in an embedded container: start-up creates the default
 * customer and its admin, who signs in through LoginServlet.hd and reads the REST ticket list; the
 * customer's short URL leads to its help desk.
 */
public class WebAppTest
{
	@Test
	public void startsSignsInAndAnswersRest() throws Exception
	{
		TestDatabase db = TestDatabase.create();
		File home = Files.createTempDirectory("helpdesk-home").toFile();
		// Set before Tomcat starts, so code that reads catalina.home during start-up sees the temp
		// folder.
		System.setProperty("catalina.home", home.getPath());
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(home.getPath());
		// Port 0 lets the connector pick a free port, which is read back after start through
		// getLocalPort.
		tomcat.setPort(0);
		try
		{
			Context ctx = tomcat.addWebapp("/desktop", new File("src/main/webapp").getAbsolutePath());
			((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
			tomcat.start();
			String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/desktop/";

			// the client sends the password's MD5; the admin's password is "admin"
			HttpURLConnection login = (HttpURLConnection) new URL(base + "LoginServlet.hd").openConnection();
			// Redirects are not followed, so the 302 and its Location header can be checked.
			login.setInstanceFollowRedirects(false);
			login.setDoOutput(true);
			try (OutputStream out = login.getOutputStream())
			{
				out.write("user_name=admin&user_password=21116c86a1014b6bfdd29734201ca434".getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(302, login.getResponseCode());
			assertTrue(login.getHeaderField("Location").endsWith("helpdesk.html"));

			// Set after start-up, because start-up is what creates customer 0.
			db.execute("UPDATE customer_t SET url_tail_c='acme' WHERE customer_id_c=0");
			HttpURLConnection rest = (HttpURLConnection) new URL(base + "api/acme/tickets").openConnection();
			// Sends back only the name=value part before the first semicolon of Set-Cookie, which
			// carries the signed-in session.
			rest.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
			assertEquals(200, rest.getResponseCode());
			try (InputStream in = rest.getInputStream())
			{
				assertTrue(IOUtils.toString(in, "UTF-8").contains("<total>0</total>"));
			}

			// Not followed either, so the redirect target with c=acme can be checked.
			HttpURLConnection shortUrl = (HttpURLConnection) new URL(base + "h/acme").openConnection();
			shortUrl.setInstanceFollowRedirects(false);
			assertEquals(302, shortUrl.getResponseCode());
			assertTrue(shortUrl.getHeaderField("Location").endsWith("helpdesk.html?c=acme"));
		}
		finally
		{
			tomcat.stop();
			tomcat.destroy();
			db.drop();
		}
	}
}
