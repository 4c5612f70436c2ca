/*
 * Saves report settings for customer 0 through the report DAO, then calls ReportChartServlet.doGet
 * with action chart and then with action export on one shared session map. Because the map is
 * shared, what a chart request stores there is still present for the export. The second test
 * checks that the export follows the reportID it is given rather than the last report charted.
 */
package com.fentenia.server.servlets;

import static org.junit.Assert.assertEquals;

import com.fentenia.data.Condition;
import com.fentenia.data.Condition.NumberCondition;
import com.fentenia.data.DataSeries;
import com.fentenia.data.Period.RelativePeriod;
import com.fentenia.data.ReportSetting;
import com.fentenia.data.Ticket;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerTestBase;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.time.DateFormatUtils;
import org.junit.Test;

/**
 * A saved report read back by its id: ReportChartServlet charts its two data series from the
 * tickets, and exports the chart as CSV, a column per series.
 */
public class ReportChartServletTest extends ServerTestBase
{
	@Test
	public void savedReportIsChartedAndExported() throws Exception
	{
		// Three tickets, all created now: two of high priority and one of low.
		for (short priority : new short[] { Ticket.PRIORITY_HIGH, Ticket.PRIORITY_HIGH, Ticket.PRIORITY_LOW })
		{
			Ticket ticket = new Ticket();
			ticket.setSubject("Printer");
			ticket.setDescription("It prints nothing.");
			ticket.setCreator(_admin);
			ticket.setPriority(priority);
			DaoManager.getInstance().getTicketDao(0).addTicket(ticket, _admin);
		}
		NumberCondition high = new NumberCondition();
		high.setProperty(Ticket.Property.PRIORITY);
		high.setComparator(Condition.Comparator.IS);
		high.setValue(Ticket.PRIORITY_HIGH);
		// Created has no conditions, so it counts all three tickets; High counts only the two with
		// PRIORITY_HIGH.
		long id = saveReport("Printer tickets", series("Created", new ArrayList<Condition>()),
				series("High", new ArrayList<Condition>(Arrays.asList(high))));

		Map<String, Object> session = new HashMap<String, Object>();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ReportChartServlet servlet = new ReportChartServlet();
		// The chart itself is not checked; charting first fills the session map that the export
		// request then shares.
		servlet.doGet(request(session, "chart", id), ExportImportTest.response(png, null));
		StringWriter csv = new StringWriter();
		servlet.doGet(request(session, "export", id), ExportImportTest.response(null, csv));

		String[] lines = csv.toString().split("\n");
		assertEquals("Date,Created,High", lines[0]);
		// A header plus seven day rows from the 7-day period. The last row is today's, with 3.0
		// created and 2.0 high.
		assertEquals(8, lines.length);
		assertEquals(DateFormatUtils.format(new Date(), "yyyy-MM-dd") + ",3.0,2.0", lines[7]);
	}

	@Test
	public void exportTakesTheReportItNamesAfterAnotherWasCharted() throws Exception
	{
		long[] ids = new long[2];
		for (int i = 0; i < 2; i++)
			ids[i] = saveReport("Report " + i, series("Series " + i, new ArrayList<Condition>()));

		Map<String, Object> session = new HashMap<String, Object>();
		ReportChartServlet servlet = new ReportChartServlet();
		// Charting report 0 and then report 1 leaves report 1 as the last one charted in the
		// session.
		servlet.doGet(request(session, "chart", ids[0]), ExportImportTest.response(new ByteArrayOutputStream(), null));
		servlet.doGet(request(session, "chart", ids[1]), ExportImportTest.response(new ByteArrayOutputStream(), null));
		StringWriter csv = new StringWriter();
		servlet.doGet(request(session, "export", ids[0]), ExportImportTest.response(null, csv));

		// Only the header is compared: the single series name shows which report was exported.
		assertEquals("Date,Series 0", csv.toString().split("\n")[0]);
	}

	// the admin's report of the last seven days with these series
	private long saveReport(String name, DataSeries... series)
	{
		RelativePeriod week = new RelativePeriod();
		// A relative period of 7 days gives the seven day rows counted in the first test.
		week.setDays(7);
		ReportSetting setting = new ReportSetting();
		setting.setName(name);
		setting.setPeriod(week);
		setting.setDataseries(new ArrayList<DataSeries>(Arrays.asList(series)));
		// saveReport returns the new report's id, which the requests then pass as reportID.
		return DaoManager.getInstance().getReportDao(0).saveReport(0, _admin.getId(), setting);
	}

	private static DataSeries series(String name, ArrayList<Condition> conditions)
	{
		DataSeries series = new DataSeries();
		series.setName(name);
		// CREATED scope makes each series count tickets by creation date.
		series.setScope(DataSeries.Scope.CREATED);
		series.setConditions(conditions);
		return series;
	}

	// the admin's session on customer 0, which keeps what is set in it in attributes
	private HttpServletRequest request(Map<String, Object> attributes, String action, long reportID)
	{
		attributes.put("CUSTOMER_ID", 0L);
		attributes.put("USER_CUSTOMER_ID", 0L);
		attributes.put("USER_NAME", "admin");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("action", action);
		parameters.put("reportID", String.valueOf(reportID));
		// getAttribute and setAttribute both use attributes, so the servlet's session writes
		// persist across doGet calls given the same map; getLocale answers Locale.ENGLISH.
		HttpSession session = ExportImportTest.fake(HttpSession.class, "getAttribute", attributes, "setAttribute", attributes);
		return ExportImportTest.fake(HttpServletRequest.class, "getSession", session, "getParameter", parameters, "getLocale", Locale.ENGLISH);
	}
}
