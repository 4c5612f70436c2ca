package com.allarel.server;

import com.allarel.common.SchedulerBase;
import com.allarel.task.TaskTriggerData;
import com.allarel.task.TaskTriggerDataDaily;

import java.util.Date;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The Quartz scheduler of the desktop part, running while the web application runs. It cleans
 * the old task results (SchedulerCleanerJob) every night at 3:00.
 */
public class DesktopScheduler extends SchedulerBase implements ServletContextListener {
	static Log _logger = LogFactory.getLog(DesktopScheduler.class);

	public static final long CLEANER_JOB_ID = 1;

	public DesktopScheduler() throws SchedulerException {
		_scheduler = new StdSchedulerFactory(_properties).getScheduler();
	}

	public void contextInitialized(ServletContextEvent event) {
		try {
			start();
			TaskTriggerDataDaily nightly = new TaskTriggerDataDaily();
			nightly.setStartDate(new Date());
			nightly.setStartTime(new TaskTriggerData.TaskStartTime(3, 0, 0));
			scheduleRunnable(CLEANER_JOB_ID, new SchedulerCleanerJob(), nightly);
		} catch (SchedulerException e) {
			_logger.error("", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		try {
			shutdown();
		} catch (SchedulerException e) {
			_logger.error("", e);
		}
	}
}
