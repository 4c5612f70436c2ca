package com.google.gwt.chart.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gwt.junit.GWTMockUtilities;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plotter's ranges and ticks, the part of Plot that runs without a browser.
 */
public class PlotTest {

	@BeforeClass
	public static void disarm() {
		// Plot is a widget: loading it runs GWT.create, which returns null here
		GWTMockUtilities.disarm();
	}

	@AfterClass
	public static void restore() {
		GWTMockUtilities.restore();
	}

	private static GlotrData series(double... xy) {
		GlotrData s = new GlotrData();
		for (int i = 0; i < xy.length; i += 2) {
			s.getData().add(new Coordinate(xy[i], xy[i + 1]));
		}
		return s;
	}

	private static Axis range(double datamin, double datamax, PlotOptions.AxisOptions opts) {
		Axis axis = new Axis();
		axis.datamin = datamin;
		axis.datamax = datamax;
		Plot.setRange(axis, opts);
		return axis;
	}

	@Test
	public void rangesFollowDataAndOptions() {
		GlotrData line = series(2, -3, 6, 4);
		GlotrData bars = series(1, 0.5, 7, 1);
		bars.bars.show = true;
		bars.bars.barWidth = 2;
		Axis x = new Axis(), y = new Axis();
		Plot.findDataRanges(Arrays.asList(line, bars), x, y);
		assertEquals(1.0, x.datamin.doubleValue(), 0);
		assertEquals(9.0, x.datamax.doubleValue(), 0); // the last bar ends at 7 + 2
		assertEquals(-3.0, y.datamin.doubleValue(), 0);
		assertEquals(4.0, y.datamax.doubleValue(), 0);

		PlotOptions.AxisOptions opts = new PlotOptions.AxisOptions();
		Axis a = range(0, 10, opts);
		assertEquals(0.0, a.min.doubleValue(), 0);
		assertEquals(10.0, a.max.doubleValue(), 0);

		// a margin pads both ends, but not below zero when the data is not
		opts.autoscaleMargin = 0.1;
		a = range(0, 10, opts);
		assertEquals(0.0, a.min.doubleValue(), 0);
		assertEquals(11.0, a.max.doubleValue(), 1e-9);
		a = range(-10, 10, opts);
		assertEquals(-12.0, a.min.doubleValue(), 1e-9);

		// one value is widened on both sides; zero by one
		a = range(5, 5, opts);
		assertEquals(4.95, a.min.doubleValue(), 1e-9);
		assertEquals(5.05, a.max.doubleValue(), 1e-9);
		a = range(0, 0, opts);
		assertEquals(-1.0, a.min.doubleValue(), 0);
		assertEquals(1.0, a.max.doubleValue(), 0);

		opts.min = -5;
		opts.max = 20;
		a = range(0, 10, opts);
		assertEquals(-5.0, a.min.doubleValue(), 0);
		assertEquals(20.0, a.max.doubleValue(), 0);
	}

	private static double[] ticks(double min, double max, PlotOptions.AxisOptions opts) {
		Axis axis = new Axis();
		axis.min = min;
		axis.max = max;
		Plot.setTicks(axis, opts);
		List<Tick> list = axis.ticks.getTicks();
		assertSame(axis.ticks.getMin(), list.get(0));
		assertSame(axis.ticks.getMax(), list.get(list.size() - 1));
		double[] values = new double[list.size() + 1];
		values[0] = axis.tickSize;
		for (int i = 0; i < list.size(); i++) {
			values[i + 1] = list.get(i).getValue().doubleValue();
		}
		return values;
	}

	@Test
	public void ticksAreRoundStepsInsideTheRange() {
		PlotOptions.AxisOptions opts = new PlotOptions.AxisOptions();
		// {tick size, ticks...}
		assertEquals(Arrays.toString(new double[] {5, 0, 5, 10, 15, 20, 25}), Arrays.toString(ticks(0, 29, opts)));
		// values are rounded to the step, so 3 * 0.2 is 0.6
		assertEquals(Arrays.toString(new double[] {0.2, 0.2, 0.4, 0.6, 0.8}), Arrays.toString(ticks(0.0123, 0.987, opts)));
		assertEquals(Arrays.toString(new double[] {2.5, 0, 2.5, 5, 7.5, 10}), Arrays.toString(ticks(0, 12, opts)));
		assertEquals(Arrays.toString(new double[] {50, -100, -50, 0, 50, 100}), Arrays.toString(ticks(-120, 120, opts)));

		// tickDecimals caps the decimals of the step
		opts.tickDecimals = 0;
		assertEquals(Arrays.toString(new double[] {2, 0, 2, 4, 6, 8, 10, 12}), Arrays.toString(ticks(0, 12, opts)));
		assertEquals(Arrays.toString(new double[] {1, 0, 1}), Arrays.toString(ticks(0, 1, opts)));

		// labels come from the tick formatter
		opts.tickFormatter = new AnnotationFormatter<Number>() {
			public String format(Number n) {
				return n.intValue() + "%";
			}
		};
		Axis axis = new Axis();
		axis.min = 0;
		axis.max = 100;
		Plot.setTicks(axis, opts);
		assertEquals("0%", axis.ticks.getMin().getLabel());
		assertEquals("100%", axis.ticks.getMax().getLabel());

		// given ticks are used as they are
		opts.ticks = new Ticks(1, 3);
		Plot.setTicks(axis, opts);
		assertSame(opts.ticks, axis.ticks);
	}
}
