package com.google.gwt.chart.client;

import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.widgetideas.graphics.client.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The plotter: draws its series on a canvas inside a grid with ticks on both axes, each series as
 * its lines, bars and points options ask (as lines where none is shown). The axes and the grid
 * follow the plot's options; the tick labels are HTML laid over the canvas.
 */
public class Plot extends Composite {

	private static final int DEFAULT_WIDTH = 600;
	private static final int DEFAULT_HEIGHT = 300;
	private static final Color SHADOW = new Color(0, 0, 0, 0.15f);

	private PlotOptions options = new PlotOptions();
	private ArrayList<GlotrData> series = new ArrayList<GlotrData>();
	private Axis xaxis = new Axis();
	private Axis yaxis = new Axis();
	private AbsolutePanel panel = new AbsolutePanel();
	private Canvas canvas = new Canvas(DEFAULT_WIDTH, DEFAULT_HEIGHT);

	// the plot area inside the canvas, in pixels, and the pixels per data unit
	private int left, top, plotWidth, plotHeight;
	private double hscale, vscale;

	public Plot() {
		panel.setPixelSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		panel.add(canvas, 0, 0);
		initWidget(panel);
		getElement().setId("glotr" + Glotr.plotCnt++);
	}

	public void addSeries(GlotrData data) {
		series.add(data);
	}

	/**
	 * Draws the series added so far. The plot must be attached, since the tick labels are measured.
	 */
	public void draw() {
		findDataRanges(series, xaxis, yaxis);
		setRange(xaxis, options.xaxis);
		setTicks(xaxis, options.xaxis);
		setRange(yaxis, options.yaxis);
		setTicks(yaxis, options.yaxis);

		// the canvas stays; the labels of an earlier draw go
		while (panel.getWidgetCount() > 1) {
			panel.remove(1);
		}
		canvas.clear();
		placeTickLabels();
		drawGrid();
		for (GlotrData s : series) {
			if (s.lines.show || (!s.bars.show && !s.points.show)) {
				drawLines(s);
			}
			if (s.bars.show) {
				drawBars(s);
			}
			if (s.points.show) {
				drawPoints(s);
			}
		}
	}

	/**
	 * Sets datamin and datamax of both axes from the points of all series; a bar reaches barWidth
	 * to the right of its x. Without points both ranges are 0..0.
	 */
	static void findDataRanges(List<GlotrData> series, Axis xaxis, Axis yaxis) {
		double xmin = Double.POSITIVE_INFINITY, xmax = Double.NEGATIVE_INFINITY;
		double ymin = Double.POSITIVE_INFINITY, ymax = Double.NEGATIVE_INFINITY;
		for (GlotrData s : series) {
			for (Coordinate c : s.data) {
				double x = c.x.doubleValue(), y = c.y.doubleValue();
				xmin = Math.min(xmin, x);
				xmax = Math.max(xmax, s.bars.show ? x + s.bars.barWidth : x);
				ymin = Math.min(ymin, y);
				ymax = Math.max(ymax, y);
			}
		}
		if (xmin > xmax) {
			xmin = xmax = ymin = ymax = 0;
		}
		xaxis.datamin = xmin;
		xaxis.datamax = xmax;
		yaxis.datamin = ymin;
		yaxis.datamax = ymax;
	}

	/**
	 * Sets the displayed range of the axis: the options' min and max where set, else the data
	 * range, widened around a single value and padded by autoscaleMargin (not across zero).
	 */
	static void setRange(Axis axis, PlotOptions.AxisOptions opts) {
		double min = opts.min != null ? opts.min.doubleValue() : axis.datamin.doubleValue();
		double max = opts.max != null ? opts.max.doubleValue() : axis.datamax.doubleValue();
		double delta = max - min;
		if (delta == 0.0) {
			double widen = max == 0.0 ? 1.0 : Math.abs(max) * 0.01;
			if (opts.min == null) {
				min -= widen;
			}
			if (opts.max == null || opts.min != null) {
				max += widen;
			}
		} else if (opts.autoscaleMargin != 0.0) {
			if (opts.min == null) {
				min -= delta * opts.autoscaleMargin;
				if (min < 0 && axis.datamin.doubleValue() >= 0) {
					min = 0;
				}
			}
			if (opts.max == null) {
				max += delta * opts.autoscaleMargin;
				if (max > 0 && axis.datamax.doubleValue() <= 0) {
					max = 0;
				}
			}
		}
		axis.min = min;
		axis.max = max;
	}

	/**
	 * Sets the tick size and the ticks of the axis: the options' ticks where given, else about
	 * noTicks steps of 1, 2, 2.5 or 5 times a power of ten, with at most tickDecimals decimals,
	 * at the multiples of the step that lie in the range, labelled by the tickFormatter.
	 */
	static void setTicks(Axis axis, PlotOptions.AxisOptions opts) {
		if (opts.ticks != null) {
			axis.ticks = opts.ticks;
			return;
		}
		double min = axis.min.doubleValue(), max = axis.max.doubleValue();
		double delta = (max - min) / opts.noTicks;
		int dec = -(int) Math.floor(Math.log10(delta));
		if (opts.tickDecimals != null && dec > opts.tickDecimals.intValue()) {
			dec = opts.tickDecimals.intValue();
		}
		double magn = Math.pow(10, -dec);
		double norm = delta / magn;
		double size;
		if (norm < 1.5) {
			size = 1;
		} else if (norm < 3) {
			size = 2;
			if (norm > 2.25 && (opts.tickDecimals == null || dec + 1 <= opts.tickDecimals.intValue())) {
				size = 2.5;
				dec++;
			}
		} else if (norm < 7.5) {
			size = 5;
		} else {
			size = 10;
		}
		size *= magn;
		axis.tickSize = size;

		// values are rounded to the step's decimals, so that 3 * 0.2 gives 0.6
		double round = Math.pow(10, Math.max(dec, 0));
		ArrayList<Tick> list = new ArrayList<Tick>();
		double first = Math.ceil(min / size - 1e-9);
		for (int i = 0; ; i++) {
			double v = Math.round((first + i) * size * round) / round;
			if (v > max + size * 1e-9) {
				break;
			}
			list.add(new Tick(v, opts.tickFormatter.format(v)));
		}
		if (list.isEmpty()) {
			list.add(new Tick(min, opts.tickFormatter.format(min)));
		}
		Tick last = list.get(list.size() - 1);
		Ticks ticks = new Ticks(list.get(0), list.size() > 1 ? last : new Tick(last));
		for (int i = 1; i < list.size() - 1; i++) {
			ticks.addTick(list.get(i));
		}
		axis.ticks = ticks;
	}

	/**
	 * Adds the tick labels, leaves room for them around the plot area and sets the scales.
	 */
	private void placeTickLabels() {
		int margin = options.grid.labelMargin;
		List<Label> xlabels = addLabels(xaxis);
		List<Label> ylabels = addLabels(yaxis);
		int ywidth = 0, xheight = 0, lastxwidth = 0;
		for (Label l : ylabels) {
			ywidth = Math.max(ywidth, l.getOffsetWidth());
		}
		for (Label l : xlabels) {
			xheight = Math.max(xheight, l.getOffsetHeight());
			lastxwidth = l.getOffsetWidth();
		}
		left = ywidth + 2 * margin;
		top = 10;
		plotWidth = canvas.getWidth() - left - Math.max(10, lastxwidth / 2);
		plotHeight = canvas.getHeight() - top - xheight - 2 * margin;
		hscale = plotWidth / (xaxis.max.doubleValue() - xaxis.min.doubleValue());
		vscale = plotHeight / (yaxis.max.doubleValue() - yaxis.min.doubleValue());

		List<Tick> xticks = xaxis.ticks.getTicks();
		for (int i = 0; i < xlabels.size(); i++) {
			Label l = xlabels.get(i);
			panel.setWidgetPosition(l, (int) (tHoriz(xticks.get(i).getValue().doubleValue()) - l.getOffsetWidth() / 2),
					top + plotHeight + margin);
		}
		List<Tick> yticks = yaxis.ticks.getTicks();
		for (int i = 0; i < ylabels.size(); i++) {
			Label l = ylabels.get(i);
			panel.setWidgetPosition(l, left - margin - l.getOffsetWidth(),
					(int) (tVert(yticks.get(i).getValue().doubleValue()) - l.getOffsetHeight() / 2));
		}
	}

	private List<Label> addLabels(Axis axis) {
		ArrayList<Label> labels = new ArrayList<Label>();
		for (Tick tick : axis.ticks.getTicks()) {
			Label l = new Label(tick.getLabel());
			l.setStyleName("tickLabel");
			l.getElement().getStyle().setProperty("whiteSpace", "nowrap");
			l.getElement().getStyle().setProperty("fontSize", "smaller");
			l.getElement().getStyle().setProperty("color", options.grid.color.toString());
			panel.add(l, 0, 0);
			labels.add(l);
		}
		return labels;
	}

	private double tHoriz(double x) {
		return left + (x - xaxis.min.doubleValue()) * hscale;
	}

	private double tVert(double y) {
		return top + plotHeight - (y - yaxis.min.doubleValue()) * vscale;
	}

	/**
	 * The y that lines fill down to and bars rise from: 0, kept inside the y range.
	 */
	private double baseY() {
		return tVert(Math.min(Math.max(0, yaxis.min.doubleValue()), yaxis.max.doubleValue()));
	}

	private void drawGrid() {
		if (options.grid.backgroundColor != null) {
			canvas.setFillStyle(options.grid.backgroundColor);
			canvas.fillRect(left, top, plotWidth, plotHeight);
		}
		canvas.setLineWidth(1);
		canvas.setStrokeStyle(options.grid.tickColor);
		canvas.beginPath();
		for (Tick tick : xaxis.ticks.getTicks()) {
			double x = Math.floor(tHoriz(tick.getValue().doubleValue())) + 0.5;
			canvas.moveTo(x, top);
			canvas.lineTo(x, top + plotHeight);
		}
		for (Tick tick : yaxis.ticks.getTicks()) {
			double y = Math.floor(tVert(tick.getValue().doubleValue())) + 0.5;
			canvas.moveTo(left, y);
			canvas.lineTo(left + plotWidth, y);
		}
		canvas.stroke();
		canvas.setLineWidth(2);
		canvas.setStrokeStyle(options.grid.color);
		canvas.strokeRect(left, top, plotWidth, plotHeight);
	}

	private void linePath(GlotrData s, double offset) {
		canvas.beginPath();
		for (int i = 0; i < s.data.size(); i++) {
			Coordinate c = s.data.get(i);
			double x = tHoriz(c.x.doubleValue()) + offset, y = tVert(c.y.doubleValue()) + offset;
			if (i == 0) {
				canvas.moveTo(x, y);
			} else {
				canvas.lineTo(x, y);
			}
		}
	}

	private void drawLines(GlotrData s) {
		if (s.data.isEmpty()) {
			return;
		}
		if (s.lines.fill) {
			linePath(s, 0);
			canvas.lineTo(tHoriz(s.data.get(s.data.size() - 1).x.doubleValue()), baseY());
			canvas.lineTo(tHoriz(s.data.get(0).x.doubleValue()), baseY());
			canvas.closePath();
			fillArea(s, s.lines.fillColor);
		}
		int shadow = s.shadowSize.intValue();
		if (shadow > 0) {
			canvas.setLineWidth(shadow / 2.0);
			canvas.setStrokeStyle(SHADOW);
			linePath(s, shadow / 2.0);
			canvas.stroke();
		}
		canvas.setLineWidth(s.lines.lineWidth);
		canvas.setStrokeStyle(s.color);
		linePath(s, 0);
		canvas.stroke();
	}

	/**
	 * Fills the current path with the fill colour, or else with the series colour at 40 %.
	 */
	private void fillArea(GlotrData s, Color fillColor) {
		if (fillColor == null) {
			canvas.setGlobalAlpha(0.4);
		}
		canvas.setFillStyle(fillColor != null ? fillColor : s.color);
		canvas.fill();
		canvas.setGlobalAlpha(1);
	}

	private void drawBars(GlotrData s) {
		canvas.setLineWidth(s.bars.lineWidth);
		canvas.setStrokeStyle(s.color);
		for (Coordinate c : s.data) {
			double x = tHoriz(c.x.doubleValue());
			double w = tHoriz(c.x.doubleValue() + s.bars.barWidth) - x;
			double y = tVert(c.y.doubleValue());
			double h = baseY() - y;
			if (s.bars.fill) {
				canvas.beginPath();
				canvas.rect(x, y, w, h);
				fillArea(s, s.bars.fillColor);
			}
			canvas.strokeRect(x, y, w, h);
		}
	}

	private void drawPoints(GlotrData s) {
		canvas.setLineWidth(s.points.lineWidth);
		canvas.setStrokeStyle(s.color);
		for (Coordinate c : s.data) {
			canvas.beginPath();
			canvas.arc(tHoriz(c.x.doubleValue()), tVert(c.y.doubleValue()), s.points.radius, 0, 2 * Math.PI, false);
			if (s.points.fill) {
				canvas.setFillStyle(s.points.fillColor);
				canvas.fill();
			}
			canvas.stroke();
		}
	}
}
