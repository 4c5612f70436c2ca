/*
 * Holds the weekdays a weekly trigger applies to, as numbers 1 (Sunday) to 7 (Saturday), and turns
 * such a list into lower-case day names joined by a separator.
 */
package com.allarel.task;

import java.util.ArrayList;
import java.util.List;

public class TaskTriggerDataWeekly extends TaskTriggerData {
	/**
	 * The numbering matches the Quartz cron day-of-week field, where 1 is Sunday; SchedulerUtil
	 * writes these values straight into the cron expression.
	 */
	public static final int APPLY_SUNDAY = 1;
	public static final int APPLY_MONDAY = 2;
	public static final int APPLY_TUESDAY = 3;
	public static final int APPLY_WEDNESDAY = 4;
	public static final int APPLY_THURSDAY = 5;
	public static final int APPLY_FRIDAY = 6;
	public static final int APPLY_SATURDAY = 7;
	public static final int[] ALL_APPLIES = { APPLY_SUNDAY, APPLY_MONDAY,
			APPLY_TUESDAY, APPLY_WEDNESDAY, APPLY_THURSDAY, APPLY_FRIDAY,
			APPLY_SATURDAY };
	private ArrayList<Integer> _applies = new ArrayList<Integer>();

	public TaskTriggerDataWeekly() {
	}

	public void setApplies(ArrayList<Integer> applies) {
		// Keeps the caller's list itself, so later changes to that list change this trigger's
		// days.
		this._applies = applies;
	}

	public ArrayList<Integer> getApplies() {
		return this._applies;
	}

	/**
	 * Example: applies [2, 4] with ", " gives "monday, wednesday". A value outside 1..7 adds no
	 * name but still gets a separator when not last, so [2, 9, 4] gives "monday, , wednesday".
	 */
	public static String getAppliesDays(List<Integer> applies, String connStr) {
		StringBuffer days = new StringBuffer();
		for (int i = 0; i < applies.size(); i++) {
			switch (applies.get(i)) {
			case APPLY_SUNDAY:
				days.append("sunday");
				break;
			case APPLY_MONDAY:
				days.append("monday");
				break;
			case APPLY_TUESDAY:
				days.append("tuesday");
				break;
			case APPLY_WEDNESDAY:
				days.append("wednesday");
				break;
			case APPLY_THURSDAY:
				days.append("thursday");
				break;
			case APPLY_FRIDAY:
				days.append("friday");
				break;
			case APPLY_SATURDAY:
				days.append("saturday");
				break;
			}
			if (i < applies.size() - 1) {
				days.append(connStr);
			}

		}

		return days.toString();
	}
}
