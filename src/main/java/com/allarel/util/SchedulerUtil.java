/*
 * Converts a task's trigger data into a Quartz trigger. The exact runtime class picks the form.
 * Now gives no trigger; once gives a SimpleTrigger at the start date with the start time of day.
 * Daily, weekly and monthly give CronTriggers whose seconds, minutes and hours fields come from
 * the start time. Any trigger made is named after the data's ID.
 */
package com.allarel.util;

import com.allarel.task.TaskTriggerData;
import com.allarel.task.TaskTriggerDataDaily;
import com.allarel.task.TaskTriggerDataMonthly;
import com.allarel.task.TaskTriggerDataNow;
import com.allarel.task.TaskTriggerDataOnce;
import com.allarel.task.TaskTriggerDataWeekly;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

public class SchedulerUtil {
	
	public static Trigger dataToTrigger(TaskTriggerData triggerData){
		if (triggerData == null)
			return null;
		Trigger trigger = null;
		Calendar calendar = Calendar.getInstance(); 
		try{
			TaskTriggerData.TaskStartTime taskStartTime = triggerData.getStartTime();
			// Exact class checks mean a subclass of any of these data types matches no branch and
			// yields null.
			if (triggerData.getClass() == TaskTriggerDataNow.class){
					trigger = null;
			} else if (triggerData.getClass() == TaskTriggerDataOnce.class) {
				Date startDate = ((TaskTriggerDataOnce) triggerData)
						.getStartDate();
				calendar.setTime(startDate);
				setTriggerHms(taskStartTime,calendar);
				trigger = new SimpleTrigger();
				trigger.setStartTime(calendar.getTime());
			} else if (triggerData.getClass() == TaskTriggerDataDaily.class) {
				trigger = new CronTrigger();
				Date startDate = ((TaskTriggerDataDaily) triggerData)
						.getStartDate();
				// Example: start time 8:30:00 gives "0 30 8 * * ?" for mode 0 and "0 30 8 ? *
				// MON-FRI" for mode 1; any other mode leaves the expression unset.
				int performMode = ((TaskTriggerDataDaily) triggerData).getPerformMode();
				// 0: every day, 1: weekdays only
				if (performMode == 0){					
					((CronTrigger) trigger).setCronExpression(taskStartTime.getSecond()+" "+taskStartTime.getMinute()+" "
							+taskStartTime.getHour()+" * * ?");
				} else if (performMode == 1){
					((CronTrigger) trigger).setCronExpression(taskStartTime.getSecond()+" "+taskStartTime.getMinute()+" "
							+taskStartTime.getHour()+" ? * MON-FRI");
				}
				// Setting the start time to the start date at that time of day keeps the cron from
				// firing before that day.
				calendar.setTime(startDate);
				setTriggerHms(taskStartTime,calendar);
				trigger.setStartTime(calendar.getTime());
			} else if (triggerData.getClass() == TaskTriggerDataWeekly.class) {
				trigger = new CronTrigger();
				// Example: 9:00:00 with applies [2, 6] gives "0 0 9 ? * 2,6", Monday and Friday;
				// unlike daily, no start time is set.
				String cronExpression= taskStartTime.getSecond()+" "+taskStartTime.getMinute()+" "
						+taskStartTime.getHour()+" ? * ";
				ArrayList<Integer> weekdays = ((TaskTriggerDataWeekly)triggerData).getApplies();
				int n = weekdays.size();
				for (int i=0; i<n; i++) {
					cronExpression += weekdays.get(i)+"";
					if (i < n -1)
						cronExpression += ",";
				}
				((CronTrigger) trigger).setCronExpression(cronExpression);
			} else if (triggerData.getClass() == TaskTriggerDataMonthly.class) {
				trigger = new CronTrigger();
				String cronExpression="";
				cronExpression += taskStartTime.getSecond()+" "+taskStartTime.getMinute()+" "
						+taskStartTime.getHour();
				int performMode = ((TaskTriggerDataMonthly)triggerData).getPerformOnMode();
				//the months are same for both situations
				ArrayList<Integer> months = ((TaskTriggerDataMonthly)triggerData).getMonths();
				// Mode 1 fires on a fixed day of the month: day 15, months [1, 7] at 9:00:00 gives
				// "0 0 9 15 1,7 ?".
				if (performMode == 1){
					int day = ((TaskTriggerDataMonthly)triggerData).getDay();
					cronExpression +=" "+day+" ";
					int n = months.size();
					for (int i=0; i<n; i++) {
						cronExpression += months.get(i);
						if (i < n -1)
							cronExpression += ",";
					}
					cronExpression +=" ?";
				} else if (performMode == 0){
					int firstday = ((TaskTriggerDataMonthly)triggerData).getFirstDay();
					cronExpression += " ? ";
					int n = months.size();
					for (int i=0; i<n; i++) {
						cronExpression += months.get(i);
						if (i < n -1)
							cronExpression += ",";
					}
					cronExpression += " "+firstday+"#1";
				}
				((CronTrigger) trigger).setCronExpression(cronExpression);
			}
		} catch (ParseException e){
			// An invalid expression is only printed; the trigger already created in that branch is
			// still named and returned.
			e.printStackTrace();
		}
		if (trigger != null)
			trigger.setName(triggerData.getID()+"");
		return trigger;
	}

	/**
	 * Keeps the date part and the milliseconds of the start date, and overwrites hour, minute and
	 * second; a null argument leaves the calendar as it is.
	 */
	private static void setTriggerHms(TaskTriggerData.TaskStartTime taskStartTime,
			Calendar calendar) {
		if (taskStartTime == null || calendar == null)
			return;
		calendar.set(Calendar.HOUR_OF_DAY,
				taskStartTime.getHour());
		calendar.set(Calendar.MINUTE,
				taskStartTime.getMinute());
		calendar.set(Calendar.SECOND,
				taskStartTime.getSecond());
	}
}
