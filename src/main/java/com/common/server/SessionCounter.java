/*
 * Tracks the set of live HTTP sessions: the container adds each session to one static set when it
 * is created and removes it when it is destroyed. Starting the web application starts a daemon
 * timer that runs SessionTimerTask every ten minutes, first after ten minutes; stopping the
 * application cancels that timer.
 */
package com.common.server;

import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Keeps the set of live sessions; while the application runs, SessionTimerTask writes it to
 * logs/sessions.log every ten minutes.
 */
public class SessionCounter implements HttpSessionListener, ServletContextListener
{
	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final long LOG_PERIOD = 10 * 60 * 1000L;

	/**
	 * A concurrent set, because container threads create and destroy sessions at the same time.
	 */
	private static Set<HttpSession> _sessions = ConcurrentHashMap.newKeySet();
	private Timer _timer;

	public static Set<HttpSession> getActiveSessions()
	{
		return _sessions;
	}

	public void sessionCreated(HttpSessionEvent event)
	{
		_sessions.add(event.getSession());
	}

	public void sessionDestroyed(HttpSessionEvent event)
	{
		_sessions.remove(event.getSession());
	}

	public void contextInitialized(ServletContextEvent event)
	{
		// A daemon thread, so the timer never keeps the JVM running on its own.
		_timer = new Timer(true);
		_timer.schedule(new SessionTimerTask(), LOG_PERIOD, LOG_PERIOD);
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		_timer.cancel();
	}
}
