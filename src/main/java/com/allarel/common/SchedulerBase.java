package com.allarel.common;

import com.allarel.task.TaskTriggerData;
import com.allarel.util.SchedulerUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

/**
 * Base for Quartz schedulers. Subclasses must assign _scheduler, since start, shutdown and every
 * scheduling call use it directly.
 */
public abstract class SchedulerBase {
	public static Logger _logger = Logger.getLogger(SchedulerBase.class.getName());

	protected Scheduler _scheduler;
	protected Properties _properties;
	
	/**
	 * The constructor calls createProperties, so an override runs before the subclass's own fields
	 * are initialized.
	 */
	public SchedulerBase()
	{
		_properties = createProperties();
	}
	public void start() throws SchedulerException {
		_scheduler.start();
	}

	public void shutdown() throws SchedulerException {
		_scheduler.shutdown();
	}

	protected Properties createProperties()
	{
		Properties properties = new Properties();
		// The value is in milliseconds: a trigger that fires more than 6 seconds late counts as
		// misfired.
		properties.put("org.quartz.jobStore.misfireThreshold", "6000");
		properties.put("org.quartz.scheduler.instanceName", "DefaultQuartzScheduler");
		properties.put("org.quartz.scheduler.rmi.export", "false");
		properties.put("org.quartz.scheduler.rmi.proxy", "false");
		properties.put("org.quartz.scheduler.wrapJobExecutionInUserTransaction", "false");
		properties.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		// At most 10 jobs run at the same time.
		properties.put("org.quartz.threadPool.threadCount", "10");
		properties.put("org.quartz.threadPool.threadPriority", "5");
		properties.put("org.quartz.threadPool.threadsInheritContextClassLoaderOfInitializingThread", "true");

		return properties;
	}

	/**
	 * The job ID becomes both the trigger ID and the job name. A null runnable is ignored without
	 * any error.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public void scheduleRunnable(long jobID,Runnable vRunnable,TaskTriggerData triggerData) {
		if (vRunnable == null)
			return;
		triggerData.setID(jobID);
		Trigger trigger = SchedulerUtil.dataToTrigger(triggerData);
		scheduleRunnable(jobID+"",vRunnable,trigger);
	}
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	public void scheduleRunnable(long jobID,String group,Runnable vRunnable,TaskTriggerData triggerData) {
		if (vRunnable == null)
			return;
		triggerData.setID(jobID);
		Trigger trigger = SchedulerUtil.dataToTrigger(triggerData);
		scheduleRunnable(jobID+"",group,vRunnable,trigger);
	}
	
	
	public void scheduleRunnable(String vName, Runnable vRunnable, Trigger trigger) {
		// A null group puts the job in the scheduler's default group.
		scheduleRunnable(vName,null,vRunnable, trigger);
	}
	
	/**
	 * An existing job with this name is deleted together with its triggers and then replaced, so a
	 * duplicate name never fails. The runnable is stored in the job data map under RUNNABLE.
	 */
	public void scheduleRunnable(String vName,String vGroup, Runnable vRunnable, Trigger vTrigger) {
		try {
			JobDetail jobDetail = _scheduler.getJobDetail(vName, vGroup);
			if (jobDetail != null) {
				_scheduler.deleteJob(vName, vGroup);
				jobDetail = new JobDetail(vName, vGroup, TaskJob.class);
				jobDetail.getJobDataMap().put("RUNNABLE", vRunnable);

				_scheduler.scheduleJob(jobDetail, vTrigger);
			} else {
				jobDetail = new JobDetail(vName, vGroup, TaskJob.class);
				jobDetail.getJobDataMap().put("RUNNABLE", vRunnable);
				_scheduler.scheduleJob(jobDetail, vTrigger);
			}

		} catch (SchedulerException e) {
			// The error is logged and not thrown, so callers cannot tell whether the job was
			// scheduled.
			_logger.log(Level.SEVERE, "", e);
		}

	}
	
	public void removeTask(String vName){
		removeTask(vName,null);
	}
	public void removeTask(String vName,String vGroup){
		try {
			_scheduler.deleteJob(vName, vGroup);
		} catch (SchedulerException e) {
			_logger.log(Level.SEVERE, "", e);
		}
	}
	
	public Trigger getTrigger(String triggerName, String groupName) throws SchedulerException{
		return _scheduler.getTrigger(triggerName, groupName);
	}
	
	/**
	 * Only jobs in the "tasks" group are listed. Jobs scheduled with a null group are left out.
	 */
	public String[] getTaskNames() throws SchedulerException{
		return _scheduler.getJobNames("tasks");
	}
}
