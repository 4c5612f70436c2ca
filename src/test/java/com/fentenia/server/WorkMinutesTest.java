package com.fentenia.server;

import static org.junit.Assert.assertEquals;

import com.common.server.TestDatabase;

import java.sql.Timestamp;

import org.junit.Test;

public class WorkMinutesTest
{
	// the default work time, 9:00 to 17:00 from Monday to Friday; 2026-12-14 is a Monday
	@Test
	public void workMinutesCountOnlyTheWorkHoursBetweenTheTwoTimes() throws Exception
	{
		TestDatabase db = TestDatabase.create();
		try
		{
			CustomerDao dao = DaoManager.getInstance().getCustomerDao();
			assertEquals(90, dao.getTotalWorkMinutes(0, at("2026-12-14 10:00"), at("2026-12-14 11:30")));
			assertEquals(90, dao.getTotalWorkMinutes(0, at("2026-12-14 11:30"), at("2026-12-14 10:00")));
			assertEquals(60, dao.getTotalWorkMinutes(0, at("2026-12-14 16:00"), at("2026-12-14 20:00")));
			// 16:00-17:00 on Friday, none on the weekend, 9:00-10:00 on Monday
			assertEquals(120, dao.getTotalWorkMinutes(0, at("2026-12-11 16:00"), at("2026-12-14 10:00")));
		}
		finally
		{
			db.drop();
		}
	}

	private static Timestamp at(String time)
	{
		return Timestamp.valueOf(time + ":00");
	}
}
