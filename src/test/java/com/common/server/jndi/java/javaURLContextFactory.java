package com.common.server.jndi.java;

import com.common.server.TestDatabase;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * The test's "java:" names (java:comp/env/...): JNDI finds this class by its package and name when
 * TestDatabase puts "com.common.server.jndi" in java.naming.factory.url.pkgs. It comes before any
 * other "java:" provider on the class path (such as Jetty's).
 */
public class javaURLContextFactory implements ObjectFactory
{
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
	{
		return TestDatabase.getContext();
	}
}
