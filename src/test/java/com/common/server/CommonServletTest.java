/*
 * Starts CommonServlet on a temporary web-app folder with an MSP edition file and a signed licence
 * file, and checks the configuration it ends up with. Each test gets a fresh TestDatabase and
 * folder, and both are removed afterwards. The servlet context is a proxy that answers only
 * getRealPath and getContextPath. The test checks that the trial starts and that the licence is
 * refused, so the unlicensed limits stay in force.
 */
package com.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommonServletTest
{
	private TestDatabase _db;
	private File _webapp;

	@Before
	public void setUp() throws Exception
	{
		_db = TestDatabase.create();
		_webapp = Files.createTempDirectory("webapp").toFile();
		// init reads its files from WEB-INF/conf, so the folder must exist before the test writes
		// them.
		new File(_webapp, "WEB-INF/conf").mkdirs();
	}

	@After
	public void tearDown() throws Exception
	{
		FileUtils.deleteDirectory(_webapp);
		_db.drop();
	}

	@Test
	public void mspEditionStartsItsTrialAndASignedLicenceIsRefused() throws Exception
	{
		write("WEB-INF/conf/edition.properties", "msp=true\nhosted=false\n");
		// The host line names this machine; the signature is used as given.
		write("WEB-INF/conf/license.txt", "msp=true\nhost=" + java.net.InetAddress.getLocalHost().getHostName()
				+ "\nusers=100\nsignature=MCwCFG3Jm0bFfDq0vVZpQ8Yt1c2Xo3sUAhRb8Kk8xQmQ2t3u2ZyLq0a9mY1v0w==\n");

		new CommonServlet().init(servletConfig());

		ServerCommonConfig config = CommonServlet.getConfig();
		// The base path is the real path with a trailing slash added.
		assertEquals(_webapp.getPath() + "/", config.getServerBasePath());
		// The first start stores FIRST_START_TIME, and the trial is not expired.
		assertNotNull(Dao.getProperty("FIRST_START_TIME"));
		assertEquals("false", config.getProperties().getProperty("expired"));
		assertFalse(CommonServlet.isLicensedEdition());
		assertFalse(config.isLicensed());
		// the edition's limits stay those of the unlicensed program
		assertEquals("1", config.getProperties().getProperty("users"));
		assertEquals("License file is not valid.", CommonServlet.validateLicense());
	}

	private void write(String path, String text) throws Exception
	{
		FileWriter w = new FileWriter(new File(_webapp, path));
		w.write(text);
		w.close();
	}

	private ServletConfig servletConfig()
	{
		// Every method other than these two returns null, including those with primitive results.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						if (method.getName().equals("getRealPath"))
							return _webapp.getPath();
						if (method.getName().equals("getContextPath"))
							return "/helpdesk";
						return null;
					}
				});
		return (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletConfig.class }, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						// Init parameters and all other lookups return null.
						return method.getName().equals("getServletContext") ? context : null;
					}
				});
	}
}
