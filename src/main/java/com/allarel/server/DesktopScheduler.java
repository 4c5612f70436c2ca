package com.allarel.server;

import com.allarel.common.SchedulerBase;
import com.allarel.task.Deployment;
import com.allarel.task.TaskTriggerData;
import com.allarel.task.TaskTriggerDataDaily;
import com.allarel.task.TaskTriggerDataNow;
import com.allarel.web.server.TaskServiceImpl;
import com.common.client.data.Customer;
import com.common.server.CustomerDao;

import java.util.Date;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.quartz.CronTrigger;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The Quartz scheduler of the desktop part, running while the web application runs. It cleans
 * the old task results (SchedulerCleanerJob) every night at 3:00, hands the scheduled deployments
 * on at their triggers (TaskServiceImpl, group "tasks") and scans agents on their scan schedules
 * (InventoryServiceImpl, group "scans").
 */
public class DesktopScheduler extends SchedulerBase implements ServletContextListener {
	static Log _logger = LogFactory.getLog(DesktopScheduler.class);

	public static final long CLEANER_JOB_ID = 1;

	private static DesktopScheduler _instance;

	public DesktopScheduler() throws SchedulerException {
		_scheduler = new StdSchedulerFactory(_properties).getScheduler();
		_instance = this;
	}

	public static DesktopScheduler getInstance() {
		return _instance;
	}

	/**
	 * A firing missed while the server was down, or a time already past, is not made up: a once
	 * trigger then ends, a repeating one waits for its next time.
	 */
	public void scheduleRunnable(String vName, String vGroup, Runnable vRunnable, Trigger vTrigger) {
		vTrigger.setMisfireInstruction(vTrigger instanceof CronTrigger ? CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING
				: SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT);
		super.scheduleRunnable(vName, vGroup, vRunnable, vTrigger);
	}

	public void contextInitialized(ServletContextEvent event) {
		try {
			start();
			TaskTriggerDataDaily nightly = new TaskTriggerDataDaily();
			nightly.setStartDate(new Date());
			nightly.setStartTime(new TaskTriggerData.TaskStartTime(3, 0, 0));
			scheduleRunnable(CLEANER_JOB_ID, new SchedulerCleanerJob(), nightly);
			// the stored deployments with a schedule are handed on at their triggers again
			for (Customer customer : CustomerDao.getInstance().getAllCustomers()) {
				for (Deployment deploy : DaoManager.getInstance().getTaskDao(customer.getId()).getDeployments(null, new Date(0))) {
					if (!(deploy.getTriggerData() instanceof TaskTriggerDataNow)) {
						TaskServiceImpl.schedule(deploy);
					}
				}
			}
		} catch (Exception e) {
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
