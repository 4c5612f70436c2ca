/*
 * Renders dashboard charts as PNG images for a signed-in user. doGet and doPost pick a builder
 * from the "portlet" request parameter and set the image size. Each builder reads its figures from
 * the dashboard DAO for the user's customer and shapes them into a JFreeChart. The category and
 * priority builders also store per-item keys, labels, values and colours in the HTTP session. The
 * next request for the category chart reads that session list back to choose its width.
 */
package com.fentenia.server.servlets;

import com.common.client.data.ChartStatisticInfo;
import com.common.server.ServerBundle;
import com.common.server.ServerUtils;
import com.common.server.ShortDate;
import com.fentenia.data.ClientByCustomer;
import com.fentenia.data.ClientWithTicket;
import com.fentenia.data.DataSeries;
import com.fentenia.data.DataSeries.Scope;
import com.fentenia.data.Organization;
import com.fentenia.data.Period.RelativePeriod;
import com.fentenia.data.TicketByCategory;
import com.fentenia.data.TicketByCustomer;
import com.fentenia.data.TicketByGroup;
import com.fentenia.data.TicketByPriority;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.time.DateUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.data.Range;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.ui.TextAnchor;

/**
 * Inherits getUser and _logger from ServletBase; holds no fields of its own, so every request
 * builds its chart from fresh DAO data and per-request locals.
 */
public class ChartServlet extends ServletBase {
   
   /**
    * GET and POST are handled the same way, so chart parameters may arrive in the query string or
    * the form body.
    */
   public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      doPost(req, resp);
   }
   
   public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      try {
         // When no user can be resolved the method returns without writing, so the client gets an
         // empty response rather than an image.
         User user = this.getUser(req);
         
         if (user==null)
            return;
         
         String chartType = req.getParameter("portlet");
         JFreeChart chart = null;
         // Default image size is 350 by 170; each branch below overrides one or both sides for its
         // chart.
         int width = 350;
         int height = 170;
         if ("ticket_by_category".equals(chartType)) {
            width = 350;
            height = 250;
            // getSession(false) never creates a session, so a request without one keeps the
            // default 450-less width here and the builder skips storing chart data.
            HttpSession session = req.getSession(false);
            if (session != null) {
               // This reads the list stored by the previous category request, before
               // createTicketByCategoryChart replaces it. An empty list from last time widens the
               // image to 450, for example when the no-data message is shown.
               List<ChartStatisticInfo> chartData = (List<ChartStatisticInfo>)session.getAttribute("ticket_by_category");
               if (chartData != null && chartData.size() == 0) {
                  width = 450;
               }
            }
            chart = createTicketByCategoryChart(user, req);
         } else if ("ticket_by_priority".equals(chartType)) {
            width = 200;
            height = 128;
            chart = createTicketByPriorityChart(user, req);
         } else if ("ticket_by_group".equals(chartType)) {
            chart = createTicketByGroupChart(user, req);
         } else if ("top_ten_accounts_with_open_tickets".equals(chartType)) {
            width = 230;
            chart = createTopAccountsWithOpenTicketsChart(user, req);
         } else if ("number_of_tickets_assigned_per_day".equals(chartType)) {
            chart = createTicketsAssignedPerDayChart(user, req);
         } else if ("number_of_tickets_added_per_day".equals(chartType)) {
            width = 450;
            height = 250;
            chart = createTicketsAddedPerDayChart(user, req);
         } else if ("time_spend".equals(chartType)) {
            width = 450;
            height = 230;
            chart = createTimeSpentChart(user, req);
         } else if ("my_open_tickets".equals(chartType)) {
            chart = createMyOpenTicketsChart(user);
         } else if ("top_ten_customers_with_tickets".equals(chartType)) {
            height = 350;
            width = 450;
            chart = createTopCustomersWithTicketsChart(user, req);
         } else if ("top_ten_customers_with_clients".equals(chartType)) {
            height = 350;
            width = 450;
            chart = createTopCustomersWithClientsChart(user, req);
         }
         
         // An unknown or missing "portlet" value leaves chart null, so nothing is written and the
         // response body stays empty.
         if (chart != null) {
            // Titles are cleared here even though the meter builder sets one, so every returned
            // image is untitled.
            chart.setTitle("");
            ServletOutputStream out = resp.getOutputStream();
            ChartUtilities.writeChartAsPNG(out, chart, width, height);
            out.flush();
            out.close();
         }
      } catch (SocketException e) {
         // A SocketException while writing means the browser went away; it is logged only at debug
         // level because the chart itself succeeded.
         _logger.debug("Couldn't write to browser.");
      } catch (Exception e) {
         // Any other failure, including parse errors in the time-spent parameters, is logged and
         // no image is sent.
         _logger.error("", e);
      }
      
   }

   /**
    * Builds a horizontal 3D bar chart with one bar per category in DAO order. It also records each
    * bar's id, label, count and colour for the session.
    */
   private JFreeChart createTicketByCategoryChart(User user, HttpServletRequest req) {
      List<TicketByCategory> data = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTicketByCategory();
      
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      // Five base colours are reused cyclically; with seven categories, bar 5 gets colour 0 and
      // bar 6 gets colour 1.
      Color[] baseColors = new Color[] {
            new Color(0, 128, 255), new Color(0, 128, 0),
            new Color(255, 100, 255), new Color(255, 155, 0),
            new Color(10, 100, 19) };
      Paint[] itemSeries = new Paint[data.size()];
      List<ChartStatisticInfo> chartData = new ArrayList<ChartStatisticInfo>();
      
      int num = data.size();
      for (int i=0; i<num; i++) {
         TicketByCategory item = data.get(i);
         
         // The colour chosen here is used both for the bar and for the matching session entry, so
         // a client legend stays in step with the image.
         itemSeries[i] = baseColors[i % baseColors.length];
         
         String categoryName = item.getCategory();
         // A null category name is mapped to the "UnCategorized" bundle key before localization,
         // so uncategorized tickets still get a readable label.
         if (categoryName==null)
            categoryName = "UnCategorized";
         categoryName = ServerBundle.getMessage(req, categoryName);
         // All bars share the single series "category"; the localized name is the column key, so
         // two categories that localize to the same text collapse into one bar.
         dataset.addValue(item.getNumber(), "category", categoryName);
         
         // save the category id, label and value for the session
         ChartStatisticInfo chartItem = new ChartStatisticInfo();
         chartItem.setKey(item.getCategoryId());
         chartItem.setLabel(categoryName);
         chartItem.setValue(item.getNumber());
         
         Color c = (Color)itemSeries[i];
         chartItem.setColor(c.getRed(), c.getGreen(), c.getBlue());
         chartData.add(chartItem);
      }
      
      // create chart
      JFreeChart chart = ChartFactory.createBarChart3D("", ServerBundle.getMessage(req ,"Category"),
            ServerBundle.getMessage(req ,"Value"),
            dataset, 
            PlotOrientation.HORIZONTAL, false, true, false);
      // The colour array and item count are handed to configureBarChart, which applies the per-bar
      // paints.
      ServerUtils.configureBarChart(chart, itemSeries, req, num);
      
      HttpSession session = req.getSession(false);
      if (session != null) {
         // Stored only when a session already exists; doPost reads this list on the next request
         // to size the image.
         session.setAttribute("ticket_by_category", chartData);
      }
      return chart;
   }

   
   /**
    * Builds a 3D pie of ticket counts by priority for the starttime and endtime request
    * parameters. The largest slice is pulled out, and the legend's keys, values and colours are
    * saved in the session.
    */
   private JFreeChart createTicketByPriorityChart(User user, HttpServletRequest req) {
      DefaultPieDataset dataset = new DefaultPieDataset(); 
      String startTimeStr = req.getParameter("starttime");
      String endTimeStr = req.getParameter("endtime");
      // The raw parameter strings, possibly null, are passed through unchanged for the DAO to
      // interpret.
      Map<String, String> params = new HashMap<String, String>();
      params.put("starttime", startTimeStr);
      params.put("endtime", endTimeStr);
      List<TicketByPriority> data = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTicketByPriority(params);
      // maxPriority holds the list index of the largest count, not a priority value. Ties keep the
      // first, and if no count is above zero it stays 0.
      int maxPriority= 0, maxValue=0;
      for (int i=0; i<data.size(); i++) {
         TicketByPriority item = data.get(i);
         // The slice key is the priority number as a string, for example "2". The legend loop
         // below parses it back to a short.
         dataset.setValue(item.getPriority()+"", item.getNumber());
         
         if (maxValue < item.getNumber()) {
            maxPriority = i;
            maxValue = item.getNumber();
         }
      }
      
      JFreeChart chart = ChartFactory.createPieChart3D( "", dataset, false, false, false);
      
      PiePlot3D plot = (PiePlot3D)chart.getPlot();
      ServerUtils.configurePieChart(chart, req);
      // Explodes the slice at index maxPriority by 30% of the radius; skipped when the dataset is
      // empty, since getKey would have no slice to return.
      if (dataset.getItemCount() > 0)
         plot.setExplodePercent(dataset.getKey(maxPriority), .30);
      
      for (TicketByPriority item : data) {
         Color sectionColor = null;
         // Priorities 0 to 3 get fixed colours; any other priority keeps the paint the plot
         // assigns by default.
         switch (item.getPriority()) {
         case 0:
            sectionColor = Color.decode("0xA0E0A1");
            break;
         case 1:
            sectionColor = Color.decode("0xFFFF55");
            break;
         case 2:
            sectionColor = Color.decode("0xFA9100");
            break;
         case 3:
            sectionColor = Color.decode("0xE180E1");
            break;
         }
         
         if (sectionColor != null)
            plot.setSectionPaint(item.getPriority()+"", sectionColor);
      }
      
      List<ChartStatisticInfo> chartData = new ArrayList<ChartStatisticInfo>();
      // Walks the plot's legend items rather than the DAO list, so each entry's colour is the
      // paint actually used for its slice, fixed or default.
      for(Iterator iter = plot.getLegendItems().iterator();iter.hasNext(); ) {
         LegendItem legendItem = (LegendItem)iter.next();
         Comparable legendItemKey = legendItem.getSeriesKey();
         PieDataset pieData = (PieDataset)legendItem.getDataset();
         ChartStatisticInfo item = new ChartStatisticInfo();
         // Short.parseShort accepts only the numeric keys created above; any non-numeric key would
         // throw and be caught in doPost.
         item.setKey(Short.parseShort(legendItemKey+""));
         item.setValue(pieData.getValue(legendItemKey));
         
         Color color = (Color)legendItem.getFillPaint();
         item.setColor(color.getRed(), color.getGreen(), color.getBlue());
         chartData.add(item);
      }
      
      // As with categories, the list is kept only when a session already exists.
      HttpSession session = req.getSession(false);
      if (session != null) {
         session.setAttribute("ticket_by_priority", chartData);
      }
      return chart;
   }
   
   /**
    * Builds a daily time-series line of tickets assigned to the user over the 30 days ending
    * today. Days without data are plotted as zero.
    */
   private JFreeChart createTicketsAssignedPerDayChart(User user, HttpServletRequest req) {
      
      // The DAO result maps a date to a count; the days plotted are chosen by the loop below, not
      // by the map's keys.
      Map<Date, Integer> data= DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTicketsAssignedPerDay(user,7);
      
      TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection();
      TimeSeries timeSeries = new TimeSeries("Series", Day.class);
      Calendar calStart = Calendar.getInstance();
      // Truncates to local midnight so each lookup date matches a whole-day key.
      calStart.set(Calendar.HOUR_OF_DAY, 0);
      calStart.set(Calendar.MINUTE, 0);
      calStart.set(Calendar.SECOND, 0);
      calStart.set(Calendar.MILLISECOND, 0);
      // increased by one day - add 1 day then minus one day
      calStart.set(Calendar.DATE, calStart.get(Calendar.DAY_OF_MONTH)+1);
      // use 30 days range
      for (int i=0; i<30; i++) {
         // minus one day
         calStart.set(Calendar.DATE, calStart.get(Calendar.DAY_OF_MONTH)-1);
         Date dateStart = calStart.getTime();
         // The lookup key is a java.sql.Date built from the same millisecond value; a day missing
         // from the map is plotted as 0.
         if ((data.get(new java.sql.Date(dateStart.getTime()))) == null) {
            // Each Day is placed in the user's time zone rather than the server's, so the axis
            // shows the user's calendar dates.
            timeSeries.add(new Day(dateStart, TimeZone.getTimeZone(user.getTimezoneID())), 0);
         } 
         else {
            timeSeries.add(new Day(dateStart, TimeZone.getTimeZone(user.getTimezoneID())), data.get(dateStart));
         }
      }
      timeSeriesCollection.addSeries(timeSeries);
      JFreeChart chart = ChartFactory.createTimeSeriesChart("", 
            ServerBundle.getMessage(req ,"Date"),
            ServerBundle.getMessage(req ,"Value"),
            timeSeriesCollection,
            true, true, false);
      
      chart.setBorderVisible(false);
      
      XYPlot xyPlot = (XYPlot)chart.getPlot();
      
      if (ServerBundle.isChiniese(req))
         ServerUtils.setChineseFontForPlot(xyPlot);
      
      xyPlot.setBackgroundAlpha(0f);
      xyPlot.setForegroundAlpha(0.65f);
      xyPlot.setOutlineVisible(false);
      NumberAxis numAxis = (NumberAxis)xyPlot.getRangeAxis();
      // Integer tick units keep the count axis from showing fractional ticket numbers.
      numAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
      return chart;
   }
   
   /**
    * Builds a vertical grouped 3D bar chart with Added, Closed and Overdue counts for seven
    * consecutive days. Three DAO queries use the CREATED, CLOSED and OVER_DUE scopes, each over a
    * 7-day relative period with no extra conditions.
    */
   private JFreeChart createTicketsAddedPerDayChart(User user, HttpServletRequest req) {
      DataSeries addedDs = new DataSeries();
      addedDs.setScope(Scope.CREATED);
      addedDs.setConditions(new ArrayList<>());
      
      RelativePeriod addedPeriod = new RelativePeriod();
      addedPeriod.setDays(7);
      
      // Each query is timed and its elapsed milliseconds are logged at info level.
      long time1 = System.currentTimeMillis();
      Map<Date, Integer> data = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTicketPeriodChartData(addedDs, addedPeriod, user);
      long time2 = System.currentTimeMillis();
      _logger.info("## Execute SQL, time spend, 1:" + (time2 - time1));
      Iterator<Map.Entry<Date, Integer>> iter = data.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry<Date, Integer> item = iter.next();  
      }
      
      DataSeries closedDs = new DataSeries();
      closedDs.setScope(Scope.CLOSED);
      closedDs.setConditions(new ArrayList<>());
      
      RelativePeriod closedPeriod = new RelativePeriod();
      closedPeriod.setDays(7);
      long time00 = System.currentTimeMillis();
      Map<Date, Integer> closedData  = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTicketPeriodChartData(closedDs, closedPeriod, user);
      long time22 = System.currentTimeMillis();
      
      _logger.info("## Execute SQL, time spend, 2:" + (time22-time00));
      DataSeries overdueds = new DataSeries();
      overdueds.setScope(Scope.OVER_DUE);
      overdueds.setConditions(new ArrayList<>());
      
      RelativePeriod overduePeriod = new RelativePeriod();
      overduePeriod.setDays(7);
      long time5 = System.currentTimeMillis();
      Map<Date, Integer> overdueData = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTicketPeriodChartData(overdueds, overduePeriod, user);
      long time6 = System.currentTimeMillis();
      _logger.info("## Execute SQL, time spend, 3:" + (time6-time5));
      
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      TimeSeries addSeries = new TimeSeries("Added", Day.class);
      TimeSeries closedSeries = new TimeSeries("Closed", Day.class);
      TimeSeries overdueSeries = new TimeSeries("Overdue", Day.class);
      
      TimeZone tz = TimeZone.getTimeZone(user.getTimezoneID());
      // The calendar uses the user's time zone; moving back 5 days means the seven-day loop covers
      // five days ago through tomorrow.
      Calendar startTime = Calendar.getInstance(tz);
      startTime.set(Calendar.DATE, startTime.get(Calendar.DATE)-5);
      // startDate is taken before truncation, so it keeps the current time of day; it only feeds
      // Day, which reduces it to a date.
      Date startDate = startTime.getTime();
      startTime.set(Calendar.HOUR_OF_DAY, 0);
      startTime.set(Calendar.MINUTE, 0);
      startTime.set(Calendar.SECOND, 0);
      startTime.set(Calendar.MILLISECOND, 0);
      // Each pass advances both startTime and startDate by one day, so each Day is distinct;
      // TimeSeries.add rejects a repeated period.
      for (int i=0; i < 7;i++) {
         int date = startTime.get(Calendar.DATE);
         Date d = startTime.getTime();
         Day day = new Day(startDate, tz);
         // Counts are looked up with the midnight date d. countForDay compares only the day of the
         // month, so all three maps are read the same way.
         int created = countForDay(data, d);
         int closedForDay = countForDay(closedData, d);
         int overdueForDay = countForDay(overdueData, d);
         addSeries.add(day, created);
         closedSeries.add(day, closedForDay);
         overdueSeries.add(day, overdueForDay);
         // DATE is set past the month end on the last day of a month; the lenient Calendar rolls
         // it into the next month.
         startTime.set(Calendar.DATE, date + 1);
         startDate = DateUtils.addDays(startDate, 1);
      }
      
      List addedItems = addSeries.getItems();
      List closedItems = closedSeries.getItems();
      List overdueItems = overdueSeries.getItems();
      
      int numItems = addedItems.size();
      // The three series were filled in the same loop, so index i in each list refers to the same
      // day.
      for (int i=0; i < numItems; i++) {
         TimeSeriesDataItem addItem = (TimeSeriesDataItem)addedItems.get(i);
         
         // The period start is truncated in the server's default time zone before becoming a
         // ShortDate column key shared by all three rows.
         Date truncDate = truncateToDay(addItem.getPeriod().getStart());
         ShortDate shortDate = new ShortDate(truncDate);
         // Row keys are localized series names, so legend and bar order follow Added, Closed,
         // Overdue and match the renderer paints set for series 0, 1 and 2.
         dataset.addValue(addItem.getValue(), ServerBundle.getMessage(req ,"Added"), shortDate);
         TimeSeriesDataItem closedItem = (TimeSeriesDataItem)closedItems.get(i);
         dataset.addValue(closedItem.getValue(), ServerBundle.getMessage(req ,"Closed"), shortDate);
         TimeSeriesDataItem overdueItem = (TimeSeriesDataItem)overdueItems.get(i);
         dataset.addValue(overdueItem.getValue(), ServerBundle.getMessage(req,"Overdue"), shortDate);
      }
      
      // create the chart...
      JFreeChart chart = ChartFactory.createBarChart3D("", ServerBundle.getMessage(req ,"Date"),
            ServerBundle.getMessage(req ,"Value"),
            dataset, PlotOrientation.VERTICAL, true, true, false);
      CategoryPlot categoryPlot = chart.getCategoryPlot();
      CategoryAxis cAxis = categoryPlot.getDomainAxis();
      // Date labels are rotated 45 degrees upward so seven dates fit under the bars.
      cAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 4.0));
      BarRenderer3D bRenderer = (BarRenderer3D)categoryPlot.getRenderer();
      bRenderer.setSeriesPaint(0, new Color(255, 15, 255));
      bRenderer.setSeriesPaint(1, new Color(0, 128, 0));
      bRenderer.setSeriesPaint(2, new Color(255, 155, 155));
      
      bRenderer.setLegendTextFont(0, new Font("\ufffd\ufffd\ufffd\ufffd", 12, 12));
      bRenderer.setLegendTextFont(1, new Font("\ufffd\ufffd\ufffd\ufffd", 12, 12));
      bRenderer.setLegendTextFont(2, new Font("\ufffd\ufffd\ufffd\ufffd", 12, 12));
      
      // No per-item colours are passed here, because this chart is coloured per series by the
      // renderer above.
      ServerUtils.configureBarChart(chart, null, req, 10);
      bRenderer.setItemMargin(0);
      return chart;
   }

   // truncate time of the input date
   private Date truncateToDay(Date date) {
      // Uses the server's default time zone, so midnight here may differ from midnight in a user's
      // zone.
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      return cal.getTime();
   }
   
   /**
    * Builds a vertical 3D bar chart of time spent, grouped by organization or by agent, for an
    * optional time window. Each bar carries a bold value label.
    */
   private JFreeChart createTimeSpentChart(User user, HttpServletRequest req) {
      String startTimeStr = req.getParameter("starttime");
      String endTimeStr = req.getParameter("endtime");
      
      String byStr = req.getParameter("by");
      String unitStr = req.getParameter("unit");
      String closedStr = req.getParameter("closed");
      
      // Only the exact string "true" selects closed tickets; any other value or a missing one
      // means false.
      boolean closedTicket = "true".equals(closedStr);
      long startTime = 0;
      long endTime   = 0;
      int by = 0;
      int unit = 0;
      // Both bounds must be present to be parsed; otherwise both stay 0. A non-numeric value
      // throws NumberFormatException, which doPost catches and logs.
      if (startTimeStr != null && endTimeStr != null) {
         startTime = Long.parseLong(startTimeStr);
         endTime = Long.parseLong(endTimeStr);
      }
      
      if (byStr != null)
         by = Integer.parseInt(byStr);
      if (unitStr != null)
         unit = Integer.parseInt(unitStr);
      Map<Object, Integer> data = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTimeSpent(startTime, endTime, by, closedTicket);
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      Color[] baseColors = new Color[] { new Color(0, 128, 255),
            new Color(0, 128, 0), new Color(255, 100, 255),
            new Color(255, 155, 0), new Color(10, 100, 19) };
      Paint[] itemSeries = new Paint[data.size()];
      int index = 0;
      for (Map.Entry<Object, Integer> entry : data.entrySet()) {
         // The post-increment both indexes the array and moves to the next slot, so bar n gets
         // base colour n mod 5.
         itemSeries[index] = baseColors[(index++) % baseColors.length];
         
         String key = "";
         // 0: by organization, 1: by agent
         if (by == 0) {
            Organization item = (Organization)entry.getKey();
            key = item.getName();
            if (key == null) {
               key = "Others";
            }
         } else if (by == 1) {
            User item = (User)entry.getKey();
            key = item.getName();
         } 
         key = ServerBundle.getMessage(req ,key);
         double value = 0;
         
         if (unit == 0) {
            // The integer part is count/60 and the remainder count%60 goes into the hundredths.
            // For example 125 becomes 2 + 5/100 = 2.05.
            value = entry.getValue().intValue()/60 + 
               (entry.getValue().intValue()%60*1.0)/100;
         } else if (unit == 1) {
            // The integer part is count/3600 and the whole minutes of the remainder go into the
            // hundredths. For example 3725 becomes 1 + (125/60 = 2)/100 = 1.02.
            value = entry.getValue().intValue()/3600 + 
               ((entry.getValue().intValue()%3600)/60*1.0)/100;  
         }
         dataset.addValue(value, by==0?"organization":"agent", key);
      }
      // The unit key is resolved once without the request and then again with it for the axis
      // label.
      String unitValue =  unit==1?ServerBundle.getMessage("Hour"): ServerBundle.getMessage("Minute");
      JFreeChart chart = ChartFactory.createBarChart3D("", 
            by==0?ServerBundle.getMessage(req ,"Organization"):ServerBundle.getMessage(req ,"Agent"),
            ServerBundle.getMessage(req ,unitValue),
            dataset, 
            PlotOrientation.VERTICAL, false, true, false);
      
      // At least 20 is passed as the item count, so a short list is laid out as if there were 20
      // bars.
      ServerUtils.configureBarChart(chart, itemSeries, req, Math.max(data.size(), 20));
      
      CategoryPlot plot = (CategoryPlot)chart.getPlot();
      BarRenderer3D renderer = (BarRenderer3D)plot.getRenderer();
   
      renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
      // OUTSIDE12 with BASELINE_CENTER puts each value label centred just above its bar.
      renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12,TextAnchor.BASELINE_CENTER));
      // Including the base in the range keeps zero on the value axis, so short bars are not drawn
      // from a raised floor.
      renderer.setIncludeBaseInRange(true);
      renderer.setBaseItemLabelFont(new Font("\ufffd\ufffd\ufffd\ufffd",Font.BOLD, 12));
      renderer.setBaseItemLabelPaint(Color.BLACK);
      renderer.setBaseItemLabelsVisible(true);
      return chart;
   }

   /**
    * Shows the user's open-ticket count on a 270-degree dial meter. The dial is coloured and
    * divided into bands 20 wide.
    */
   private JFreeChart createMyOpenTicketsChart(User user) {
      DefaultValueDataset dataset = new DefaultValueDataset(DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getUserOpenTicketNum(user.getId()));
      
      MeterPlot plot = new MeterPlot(dataset);
      plot.setDialBackgroundPaint(new Color(225, 155, 225));
      plot.setMeterAngle(270);
      plot.setUnits("My Open Tickets");
      plot.setValuePaint(Color.BLACK);
      plot.setDialOutlinePaint(Color.gray);
      
      
      // The band count comes from the plot's range length. The bands always start at 0, so a range
      // length of 100 gives five bands from 0 to 100.
      int maxRange = (int)plot.getRange().getLength();
      int intervalUnit = 20;
      for (int i=0; i<maxRange; i+=intervalUnit) {
         plot.addInterval(new MeterInterval("", new Range(i, i+ intervalUnit)));
      }
      return new JFreeChart("My Open Tickets", JFreeChart.DEFAULT_TITLE_FONT, plot, false);
   }

   /**
    * Builds a horizontal 3D bar chart of ticket counts per customer, in DAO order, with integer
    * ticks on the count axis.
    */
   private JFreeChart createTopCustomersWithTicketsChart(User user, HttpServletRequest req) {
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      List<TicketByCustomer> data= DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTicketByCustomer();
      Color[] baseColors = new Color[] { new Color(0, 128, 255),
            new Color(0, 128, 0), new Color(255, 100, 255),
            new Color(255, 155, 0), new Color(10, 100, 19) };
      Paint[] itemSeries = new Paint[data.size()];
      int num = data.size();
      for (int i=0; i < num; i++) {
         itemSeries[i] = baseColors[i % baseColors.length];
         TicketByCustomer item = data.get(i);
         // The customer name is the column key, so customers that share a name share one bar and
         // the later value replaces the earlier one.
         dataset.addValue(item.getNumber(), "customer", item.getCustomer().getName());
      }
      JFreeChart chart = ChartFactory.createBarChart3D("", ServerBundle.getMessage(req ,"Customer"),
            ServerBundle.getMessage(req ,"Number_of_tickets"),dataset, PlotOrientation.HORIZONTAL, false, true, false);
      CategoryPlot plot = (CategoryPlot)chart.getPlot();
      NumberAxis cAxis = (NumberAxis)plot.getRangeAxis();
      
      cAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
      ServerUtils.configureBarChart(chart, itemSeries, req, 20);
      return chart;
   }
   
   
   /**
    * Same layout as the tickets-per-customer chart but with user counts per customer, and without
    * forcing integer ticks.
    */
   private JFreeChart createTopCustomersWithClientsChart(User user, HttpServletRequest req) {
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      List<ClientByCustomer> data= DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getClientByCustomer();
      Color[] baseColors = new Color[] { new Color(0, 128, 255),
            new Color(0, 128, 0), new Color(255, 100, 255),
            new Color(255, 155, 0), new Color(10, 100, 19) };
      Paint[] itemSeries = new Paint[data.size()];
      int num = data.size();
      for (int i=0; i < num; i++) {
         itemSeries[i] = baseColors[i % baseColors.length];
         ClientByCustomer item = data.get(i);
         dataset.addValue(item.getNumber(), "customer", item.getCustomer().getName());
      }
      JFreeChart chart = ChartFactory.createBarChart3D("", ServerBundle.getMessage(req ,"Customer"),
            ServerBundle.getMessage(req ,"Number of users"),dataset, PlotOrientation.HORIZONTAL, false, true, false);
      ServerUtils.configureBarChart(chart, itemSeries, req, 20);
      return chart;
   }

   /**
    * Builds a vertical 3D bar chart of open tickets per client on a white background, with labels
    * rotated 45 degrees.
    */
   private JFreeChart createTopAccountsWithOpenTicketsChart(User user, HttpServletRequest req) {
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      List<ClientWithTicket> data = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getClientWithTicket(user.getCustomerID());
      
      Color[] baseColors = new Color[] { new Color(0, 128, 255),
            new Color(0, 128, 0), new Color(255, 100, 255),
            new Color(255, 155, 0), new Color(10, 100, 19) };
      Paint[] itemSeries = new Paint[data.size()];
      
      int num = data.size();
      for (int i = 0; i < num; i++) {
         ClientWithTicket item = data.get(i);
         itemSeries[i] = baseColors[i % baseColors.length];
         // The client name serves as both series and category, so each bar is its own series. A
         // repeated name reuses one cell.
         dataset.addValue(item.getNumber(), item.getClient().getName(), item.getClient().getName());
      }
      
      JFreeChart chart = ChartFactory.createBarChart3D("", 
            ServerBundle.getMessage(req ,"Clients") ,
            ServerBundle.getMessage(req ,"Number_of_open_tickets"),
            dataset, 
            PlotOrientation.VERTICAL, 
            false, 
            true, 
            false);
      CategoryPlot plot = chart.getCategoryPlot();
      plot.setBackgroundPaint(Color.WHITE);
      CategoryAxis cAxis = plot.getDomainAxis();
      cAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 4.0));
      
      ServerUtils.configureBarChart(chart, itemSeries, req, 10);
      
      return chart;
   }
   
   /**
    * Builds a 3D pie of ticket counts per group, with tooltips but no legend, and shows a
    * localized message when there is no data.
    */
   private JFreeChart createTicketByGroupChart(User user, HttpServletRequest req) {
      DefaultPieDataset dataset = new DefaultPieDataset(); 
      List<TicketByGroup> data = DaoManager.getInstance().getDashboardDao(user.getCustomerID()).getTicketByGroup(0L, 0L);
      for (TicketByGroup item : data) {
         // Slices are keyed by group name; a repeated name overwrites the earlier slice's value.
         dataset.setValue(item.getGroup().getName(), item.getNumber());
      }
      JFreeChart chart = ChartFactory.createPieChart3D("", dataset, false, true, false);
      
      PiePlot plot = (PiePlot)chart.getPlot();
      
      // customize the section label...
      plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}={2}"));
      plot.setNoDataMessage(ServerBundle.getMessage(req ,"No_Data"));
      return chart;
   }

   // count of the first entry whose day of month matches the given date
   private int countForDay(Map<Date, Integer> data, Date date) {
      // Only the day of the month is compared, so entries dated the 3rd of March and the 3rd of
      // April both match any date on the 3rd. Whichever the map iterates first is returned.
      for (Iterator<Map.Entry<Date, Integer>> itor = data.entrySet().iterator(); itor.hasNext();) {
         Map.Entry<Date, Integer> entry = itor.next();
         // Date.getDate is read in the server's default time zone for both values.
         if (entry.getKey().getDate() ==  date.getDate())
            return entry.getValue();
         
      }
      // No matching day counts as zero tickets.
      return 0;
   }

}
