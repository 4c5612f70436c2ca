package com.common.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.security.SecureRandom;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;

/**
 * Helpers of the servlets and DAOs: error texts, passwords, mail links and chart looks.
 */
public class ServerUtils
{
	private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int PASSWORD_LENGTH = 8;
	private static final Font CHINESE_FONT = new Font("SimSun", Font.PLAIN, 12);

	private static SecureRandom _random = new SecureRandom();

	/**
	 * The text of an error for the user. The last argument is the key of the message; an argument
	 * before it names the object (a key too) and the one after that is the value, e.g. ("customer",
	 * "acme", "Already_exists") gives Customer "acme" already exists.
	 */
	public static String createErrorMessage(String... args)
	{
		String pattern = ServerBundle.getMessage(args[args.length - 1]);
		Object[] params = new Object[args.length - 1];
		for (int i = 0; i < params.length; i++)
		{
			params[i] = i == 0 ? ServerBundle.getMessage(args[0]) : args[i];
		}
		return MessageFormat.format(pattern, params);
	}

	public static String generateRandomPassword()
	{
		StringBuilder sb = new StringBuilder(PASSWORD_LENGTH);
		for (int i = 0; i < PASSWORD_LENGTH; i++)
		{
			sb.append(PASSWORD_CHARS.charAt(_random.nextInt(PASSWORD_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Replaces the key in an HTML mail with a link to the URL.
	 */
	public static String replaceURL(String content, String key, String url)
	{
		return com.common.utils.StringUtils.replaceString(content, key, "<a href=\"" + url + "\">" + url + "</a>");
	}

	/**
	 * A bar chart: each bar of the one series takes its color from itemSeries (when given), bars
	 * are at most 1/num of the axis wide, and Chinese requests get a Chinese font.
	 */
	public static void configureBarChart(JFreeChart chart, final Paint[] itemSeries, HttpServletRequest req, int num)
	{
		CategoryPlot plot = chart.getCategoryPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.setOutlineVisible(false);
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		if (itemSeries != null && itemSeries.length > 0)
		{
			renderer = new BarRenderer3D()
			{
				@Override
				public Paint getItemPaint(int row, int column)
				{
					return itemSeries[column % itemSeries.length];
				}
			};
			plot.setRenderer(renderer);
		}
		renderer.setMaximumBarWidth(1.0 / num);
		renderer.setItemMargin(0.1);
		if (ServerBundle.isChiniese(req))
			setChineseFontForPlot(plot);
	}

	public static void configurePieChart(JFreeChart chart, HttpServletRequest req)
	{
		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setBackgroundPaint(Color.WHITE);
		plot.setOutlineVisible(false);
		if (ServerBundle.isChiniese(req))
			setChineseFontForPlot(plot);
	}

	/**
	 * Sets a font with Chinese characters on the labels of the plot and its axes.
	 */
	public static void setChineseFontForPlot(Plot plot)
	{
		plot.setNoDataMessageFont(CHINESE_FONT);
		if (plot instanceof CategoryPlot)
		{
			CategoryPlot p = (CategoryPlot) plot;
			setFont(p.getDomainAxis());
			setFont(p.getRangeAxis());
		}
		else if (plot instanceof XYPlot)
		{
			XYPlot p = (XYPlot) plot;
			setFont(p.getDomainAxis());
			setFont(p.getRangeAxis());
		}
		else if (plot instanceof PiePlot)
		{
			((PiePlot) plot).setLabelFont(CHINESE_FONT);
		}
	}

	private static void setFont(Axis axis)
	{
		if (axis != null)
		{
			axis.setLabelFont(CHINESE_FONT);
			axis.setTickLabelFont(CHINESE_FONT);
		}
	}
}
