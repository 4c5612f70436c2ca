/*
 * Renders report data as a 3D bar chart PNG, or exports it as CSV, choosing the branch by the
 * action parameter. Both chart branches load a report setting by reportID and build one day-keyed
 * TimeSeries per series over the range from getDateRange. They flatten those series into a
 * category dataset with one column per day. They also store the series list in the session under
 * "report_ds" plus reportID. The export branch reads that session list back, so it yields data
 * only after a chart request for the same report in the same session.
 */
package com.fentenia.server.servlets;

import com.common.server.ServerBundle;
import com.common.server.ServerUtils;
import com.common.server.ShortDate;
import com.fentenia.data.DataSeries;
import com.fentenia.data.Organization;
import com.fentenia.data.Period;
import com.fentenia.data.Period.AbsolutePeriod;
import com.fentenia.data.Period.RelativePeriod;
import com.fentenia.data.ReportSetting;
import com.fentenia.data.ReportSettingBase;
import com.fentenia.data.TimeSpentReportSetting;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

public class ReportChartServlet extends ServletBase {

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String action = req.getParameter("action");
		String reportID = req.getParameter("reportID");
		try {
			User user = getUser(req);
			// The setting is looked up by reportID within the user's customer; a non-numeric
			// reportID throws NumberFormatException, which the catch at the end turns into a 500.
			ReportSettingBase reportSettingBase = DaoManager.getInstance().getReportDao(getUser(req).getCustomerID())
					.getReportSetting(Long.parseLong(reportID));

			
			
			if ("chart".equals(action)) {

				List<DataSeries> dataseries = ((ReportSetting) reportSettingBase).getDataseries();
				Period period = reportSettingBase.getPeriod();
				
				DefaultCategoryDataset dataset = new DefaultCategoryDataset();
				List<TimeSeries> tslist = new ArrayList<TimeSeries>();
				
				// Counts days across all series together and is divided by the series count after
				// the loop, e.g. 3 series over 7 days give 21, then 7.
				int ddlength = 0;
				for (DataSeries ds : dataseries) {
					Map<Date, Integer> map = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTicketPeriodChartData(ds, reportSettingBase.getPeriod(), user);
					
					TimeSeries ts = new TimeSeries(ds.getName(), Day.class);
					
					Date start;
					Date end;; 
					
					int lastValue =0 ;
					Date[] dates = getDateRange(period);
					start = dates[0];
					end = dates[1];
	
					Date dd;
					// Each step truncates d to midnight and advances from that, so a start
					// carrying a time of day still yields one point per calendar day up to the
					// exclusive end.
					for (Date d = start; d.before(end); d = DateUtils.addDays(dd,
							1)) {
						ddlength++;

						dd = DateUtils.truncate(d, Calendar.DATE);
						// On days without data, ALL and UNCLOSED scopes carry the last seen value
						// forward as a running level, while other scopes plot 0; before the first
						// data day lastValue is 0.
						if (map.get(dd) == null) {
							boolean accumulation = ds.getScope()==DataSeries.Scope.ALL||ds.getScope()==DataSeries.Scope.UNCLOSED;
							ts.add(new Day(dd), accumulation ? lastValue:0.0);
						} else {
							lastValue = map.get(dd);
							ts.add(new Day(dd), lastValue);
						}
					}
					tslist.add(ts);
				}

				// Every series spans the same range, so the total divides evenly; the guard also
				// avoids dividing by zero when there are no series.
				if (ddlength>0)  { // days per series
					ddlength=ddlength/tslist.size();
				} 
				
				// Transposes the series into the category dataset: one column per day, keyed by
				// the ShortDate of the first series' item, and one row per series keyed "key0",
				// "key1" and so on, matching the renderer's series indices below.
				for (int i=0; i< ddlength; i++) { // one day
					
					ShortDate sd = null;
					int size = tslist.size();
					for (int j = 0; j < size; j++) {
						String string = "key" + j;
						
						TimeSeriesDataItem ditem = (TimeSeriesDataItem) tslist.get(j).getItems().get(i);

						if (sd ==null) {
							sd = new ShortDate(ditem.getPeriod().getStart());
						}
						
						String rowKey = string;
						dataset.addValue(ditem.getValue(),rowKey, sd);
					}

				}
				
				// Export reads this list back by the same key; a later chart request for the same
				// report replaces it.
				req.getSession(false).setAttribute("report_ds" + reportID, tslist); 
					// store ds to be exported
				
				JFreeChart jfreechart = ChartFactory.createBarChart3D("",
						ServerBundle.getMessage(req, "Date"), ServerBundle.getMessage(req, "Value"), dataset,
						PlotOrientation.VERTICAL, false, true, false);

				CategoryPlot categoryPlot = jfreechart.getCategoryPlot();
				ServerUtils.setChineseFontForPlot(categoryPlot);
				categoryPlot.setBackgroundPaint(Color.WHITE);


				categoryPlot.getDomainAxis().setCategoryLabelPositions(
						CategoryLabelPositions
								.createUpRotationLabelPositions(Math.PI / 4.0));
				BarRenderer3D renderer = (BarRenderer3D) categoryPlot
						.getRenderer(); // 指定显示bar

				Color[] colors = new Color[] { new Color(0, 128, 255), new Color(255, 155, 0), new Color(0, 128, 0),
						new Color(255, 100, 255), new Color(10, 100, 19) };

				final int colorNum = tslist.size();

				// A configured colour such as "#3366FF" has its first character dropped and "0x"
				// prepended for Color.decode; otherwise the five-colour palette repeats, so series
				// 5 reuses series 0's colour.
				for (int i = 0; i < colorNum; i++) {
					if (dataseries.get(i).getColor() != null) { // was specified
						renderer.setSeriesPaint(i, Color.decode("0x"+ dataseries.get(i).getColor().substring(1)));
					} else {
						renderer.setSeriesPaint(i, colors[i % colors.length]);
					}
				}

				categoryPlot.setRangeGridlinePaint(Color.GRAY);// 设置背景网格线颜色

				renderer.setDrawBarOutline(false);

				renderer.setItemMargin(0); // 控制柱形图间隔、

				// Bar width is capped at a seventh of the axis; with fewer than four series it
				// shrinks in proportion, e.g. two series give (1/7)*2/4 = 1/14.
				double width =  1.0/7;
				
				if (colorNum<4) {
					width = (1.0/7)*colorNum/4;
				}
				renderer.setMaximumBarWidth(width);
				categoryPlot.setNoDataMessage(ServerBundle.getMessage(req, "No_Data"));
				categoryPlot.setNoDataMessagePaint(Color.GRAY);
				NumberAxis ax = (NumberAxis)categoryPlot.getRangeAxis();
				// Integer tick units keep the axis from showing fractional ticks.
				ax.setStandardTickUnits(NumberAxis.createIntegerTickUnits());	
				OutputStream output = resp.getOutputStream();
				ChartUtilities.writeChartAsPNG(output, jfreechart , 750, 300);
				output.flush();
				output.close();
			} else if ("chart.time.spend".equals(action)) {
				// Each entry is expected to be an Organization or a User; any other type gets no
				// map and is skipped by the continue below.
				List<Serializable> reportList = ((TimeSpentReportSetting) reportSettingBase).getReportList(); 
				int ddlength = 0;
				List<TimeSeries> tslist = new ArrayList<TimeSeries>();
				DefaultCategoryDataset dataset = new DefaultCategoryDataset();
				
				for(Serializable s : reportList){
					Map<Date, Integer> map =  null;
					TimeSeries ts = null;
					
					if(s instanceof Organization){
						map = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).
						getTimeSpendOrganizationData((Organization)s, (TimeSpentReportSetting)reportSettingBase);
						ts = new TimeSeries(((Organization)s).getName(), Day.class);
					} else if(s instanceof User){
						map = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).
						getTimeSpendAgentData((User)s, (TimeSpentReportSetting)reportSettingBase);
						ts = new TimeSeries(((User)s).getName(), Day.class);
					}
					
					if(map==null) continue;
					
					Date start;
					Date end;
					
					Date[] dates = getDateRange(reportSettingBase.getPeriod());
					start = dates[0];
					end = dates[1];
	
					Date dd;
					for (Date d = start; d.before(end); d = DateUtils.addDays(dd,
							1)) {
						ddlength++;

						dd = DateUtils.truncate(d, Calendar.DATE);
						if (map.get(dd) == null) {
							ts.add(new Day(dd), 0.0);
						} else {
							double value = 0;
							// Map values are Integers, so the division is integer division.
							// Display unit 0 puts the quotient by 60 before the point and the
							// remainder as hundredths: 135 gives 2 + 15/100 = 2.15. Unit 1 gives
							// the quotient by 3600, then whole remaining sixties as hundredths:
							// 7380 gives 2 + 3/100 = 2.03. Any other unit plots 0.
							if(((TimeSpentReportSetting)reportSettingBase).getDisplayUnit() == 0){
								value = map.get(dd)/60 + map.get(dd)%60*1.0/100;
							} else if (((TimeSpentReportSetting)reportSettingBase).getDisplayUnit()==1){
								value = map.get(dd)/3600 + map.get(dd)%3600/60*1.0/100;
							}
							ts.add(new Day(dd), value);
						}
					}
					tslist.add(ts);
				}
				
				if (ddlength>0)  { // days per series
					ddlength=ddlength/tslist.size();
				}
				
				for (int i=0; i< ddlength; i++) { // one day
					
					ShortDate sd = null;
					int size = tslist.size();
					for (int j = 0; j < size; j++) {
						// Rows here are keyed by the series name, so the legend enabled below
						// shows names rather than indices.
						String string = String.valueOf(tslist.get(j).getKey());
						
						TimeSeriesDataItem ditem = (TimeSeriesDataItem) tslist.get(j).getItems().get(i);

						if (sd ==null) {
							sd = new ShortDate(ditem.getPeriod().getStart());
						}
						
						String rowKey = string;
						dataset.addValue(ditem.getValue(),rowKey, sd);
					}

				}
				// The axis label names the unit matching the display-unit code used for the values
				// above.
				String unit = null;
				if(((TimeSpentReportSetting)reportSettingBase).getDisplayUnit()==0){
					unit = ServerBundle.getMessage("Minute"); 
				}else if(((TimeSpentReportSetting)reportSettingBase).getDisplayUnit()==1){
					unit = ServerBundle.getMessage("Hour");
				}
				
				req.getSession(false).setAttribute("report_ds" + reportID, tslist); 
					// store ds to be exported
				
				
				JFreeChart jfreechart = ChartFactory.createBarChart3D("",
						ServerBundle.getMessage(req, "Date"), ServerBundle.getMessage(req, "Value") + "("+unit+")", dataset,
						PlotOrientation.VERTICAL, true, true, false);

				CategoryPlot categoryPlot = jfreechart.getCategoryPlot();
				ServerUtils.setChineseFontForPlot(categoryPlot);
				categoryPlot.setBackgroundPaint(Color.WHITE);


				categoryPlot.getDomainAxis().setCategoryLabelPositions(
						CategoryLabelPositions
								.createUpRotationLabelPositions(Math.PI / 4.0));
				BarRenderer3D renderer = (BarRenderer3D) categoryPlot
						.getRenderer(); // 指定显示bar

				Color[] colors = new Color[] { new Color(0, 128, 255), new Color(255, 155, 0), new Color(0, 128, 0),
						new Color(255, 100, 255), new Color(10, 100, 19) };

				final int colorNum = tslist.size();

				// Unlike the chart branch, colours here always come from the palette.
				for (int i = 0; i < colorNum; i++) {
					renderer.setSeriesPaint(i, colors[i % colors.length]);
				}
				categoryPlot.setRangeGridlinePaint(Color.GRAY);// 设置背景网格线颜色
				renderer.setDrawBarOutline(false);
				renderer.setItemMargin(0); // 控制柱形图间隔、

				double width =  1.0/7;
				
				if (colorNum<4) {
					width = (1.0/7)*colorNum/4;
				}
				renderer.setMaximumBarWidth(width);
				categoryPlot.setNoDataMessage(ServerBundle.getMessage(req, "No_Data"));
				categoryPlot.setNoDataMessagePaint(Color.GRAY);
				NumberAxis ax = (NumberAxis)categoryPlot.getRangeAxis();
				ax.setStandardTickUnits(NumberAxis.createIntegerTickUnits());	
				OutputStream output = resp.getOutputStream();
				ChartUtilities.writeChartAsPNG(output, jfreechart , 750, 300);
				output.flush();
				output.close();
			} else if (action.equals("export")) {
				// Builds CSV with a header of Date plus each series key, then one line per day:
				// the date comes from the first series and each value from the same index in every
				// series, which relies on all series having equal length.
				StringBuilder builder = new StringBuilder();
				List<TimeSeries> list = (List<TimeSeries>) req.getSession(false)
						.getAttribute("report_ds" + reportID);
				builder.append("Date");
				for (TimeSeries ts: list) {
					builder.append(",").append(ts.getKey());
				}
				
				TimeSeries timeSeries = list.get(0);
				int size = timeSeries.getItemCount();
				for (int i=0; i<size; i++) {
					builder.append("\n");
					builder.append(DateFormatUtils.format(timeSeries.getDataItem(i).getPeriod().getStart(), "yyyy-MM-dd"));
					for (TimeSeries ts: list) {
						TimeSeriesDataItem dataItem = ts.getDataItem(i);
						builder.append(",").append(dataItem.getValue());
					}
				}
				
				resp.setContentType("application/octet-stream;charset=UTF-8");

				// Whitespace runs in the report name become underscores, and its UTF-8 bytes are
				// re-read as ISO-8859-1 so the header carries those raw bytes unchanged.
				resp.setHeader("Content-Disposition",
						"inline; filename="
								+ new String(reportSettingBase.getName()
										.replaceAll("\\s+", "_").getBytes("UTF-8"),
										"ISO-8859-1") + ".csv");
				PrintWriter writer = resp.getWriter();
				writer.write(builder.toString());
				writer.flush();
				writer.close();
			}
		} catch (Exception ex) {
			// Any failure is logged and, if nothing has been sent yet, answered with 500.
			_logger.error("", ex);
			if (!resp.isCommitted()) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	/**
	 *  返回start和end
	 */
	private Date[] getDateRange(Period period) {
		// Absolute periods use their own from and to; relative ones end now and start days-1 days
		// earlier, so 7 days cover today and the six days before.
		Date start;
		Date end;
		if (period instanceof AbsolutePeriod) {
			start = ((AbsolutePeriod)period).getFrom();
			end = ((AbsolutePeriod)period).getTo();
		} else {
			int days = ((RelativePeriod)period).getDays();
			
			end = new Date();
			start = DateUtils.addDays(end, 1-days);
		}
		// exclusive end: midnight after the last day
		end = DateUtils.addDays(end, 1);
		return new Date[]{start,DateUtils.truncate(end, Calendar.DATE)};
	}
}
