package com.allarel.common;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The Quartz job of SchedulerBase: runs the Runnable stored in its job data map under RUNNABLE.
 */
public class TaskJob implements Job {
	public void execute(JobExecutionContext context) throws JobExecutionException {
		((Runnable) context.getJobDetail().getJobDataMap().get("RUNNABLE")).run();
	}
}
