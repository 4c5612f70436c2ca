/*
 * Stand-in for Google's visualization loader (the jsapi script, fetched from Google's servers,
 * which can't be reached here) and its pie chart. install() puts on the page the few JavaScript
 * objects that gwt-visualization's classes call: google.load, which runs the load callback,
 * google.visualization.DataTable, PieChart and events. The pie chart draws the rows of its
 * table on a canvas as slices in the colours of its options (flat or tilted, title and legend),
 * and a click on a slice selects that row and fires the chart's select listeners.
 */
package com.google.visualization.standin;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;

public final class VisualizationStandIn {

	private VisualizationStandIn() {
	}

	/**
	 * Puts the stand-in on the page, unless a loader is there already.
	 */
	public static native void install() /*-{
		if ($wnd.google && $wnd.google.load) {
			return;
		}
		var viz = {};
		$wnd.google = {
			visualization: viz,
			load: function(api, version, settings) {
				$wnd.setTimeout(function() {
					if (settings && settings.callback) {
						settings.callback();
					}
				}, 0);
			}
		};
		viz.DataTable = function() {
			this.cols = [];
			this.rows = [];
		};
		viz.DataTable.prototype.addColumn = function(type, label, id) {
			this.cols.push({type: type, label: label || '', id: id || ''});
			return this.cols.length - 1;
		};
		viz.DataTable.prototype.addRows = function(n) {
			for (var i = 0; i < n; i++) {
				this.rows.push([]);
			}
			return this.rows.length - 1;
		};
		viz.DataTable.prototype.setValue = function(row, col, value) {
			this.rows[row][col] = value;
		};
		viz.DataTable.prototype.getValue = function(row, col) {
			var v = this.rows[row][col];
			return v == null ? null : v;
		};
		viz.DataTable.prototype.getNumberOfRows = function() {
			return this.rows.length;
		};
		viz.DataTable.prototype.getNumberOfColumns = function() {
			return this.cols.length;
		};
		viz.events = {
			addListener: function(source, name, handler) {
				source.listeners = source.listeners || [];
				source.listeners.push({name: name, handler: handler});
			},
			trigger: function(source, name, args) {
				var all = source.listeners || [];
				for (var i = 0; i < all.length; i++) {
					if (all[i].name == name) {
						all[i].handler(args);
					}
				}
			}
		};
		viz.PieChart = function(container) {
			this.container = container;
			this.selection = [];
		};
		viz.PieChart.prototype.draw = function(data, options) {
			@com.google.visualization.standin.VisualizationStandIn::draw(Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/dom/client/Element;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;)(this, this.container, data, options || {});
		};
		viz.PieChart.prototype.getSelection = function() {
			return this.selection;
		};
		viz.PieChart.prototype.setSelection = function(selection) {
			this.selection = selection || [];
		};
	}-*/;

	private static native int rows(JavaScriptObject data) /*-{
		return data.getNumberOfRows();
	}-*/;

	private static native String label(JavaScriptObject data, int row) /*-{
		return String(data.getValue(row, 0));
	}-*/;

	private static native double value(JavaScriptObject data, int row) /*-{
		return Number(data.getValue(row, 1)) || 0;
	}-*/;

	private static native String option(JavaScriptObject options, String key, String otherwise) /*-{
		return options[key] == null ? otherwise : String(options[key]);
	}-*/;

	private static native String color(JavaScriptObject options, int row) /*-{
		var c = options.colors;
		return c && c.length > row ? String(c[row]) : null;
	}-*/;

	private static native void select(JavaScriptObject chart, int row) /*-{
		chart.selection = [{row: row}];
		$wnd.google.visualization.events.trigger(chart, 'select', {});
	}-*/;

	private static final String[] PALETTE = {"#3366CC", "#DC3912", "#FF9900", "#109618", "#990099"};

	/**
	 * Draws the pie chart of the table's rows (label in column 0, value in column 1) into the
	 * container.
	 */
	static void draw(final JavaScriptObject chart, Element container, JavaScriptObject data, JavaScriptObject options) {
		final int width = Integer.parseInt(option(options, "width", "400"));
		final int height = Integer.parseInt(option(options, "height", "200"));
		boolean tilted = Boolean.parseBoolean(option(options, "is3D", "false"));
		String title = option(options, "title", "");

		Canvas canvas = Canvas.createIfSupported();
		canvas.setCoordinateSpaceWidth(width);
		canvas.setCoordinateSpaceHeight(height);
		canvas.setPixelSize(width, height);
		container.setInnerHTML("");
		container.appendChild(canvas.getElement());
		Context2d ctx = canvas.getContext2d();

		int n = rows(data);
		double total = 0;
		for (int i = 0; i < n; i++) {
			total += value(data, i);
		}
		final double[] ends = new double[n];
		String[] colors = new String[n];
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += value(data, i);
			ends[i] = total > 0 ? sum / total * 2 * Math.PI : 0;
			colors[i] = color(options, i) != null ? color(options, i) : PALETTE[i % PALETTE.length];
		}

		int top = title.isEmpty() ? 0 : 24;
		final double r = Math.min(width * 0.27, (height - top - 20) / (tilted ? 1.3 : 2));
		final double ry = tilted ? r * 0.55 : r;
		double depth = tilted ? r * 0.15 : 0;
		final double cx = width * 0.3;
		final double cy = top + (height - top - depth) / 2;

		ctx.setFillStyle(option(options, "titleColor", "black"));
		ctx.setFont("bold 13px sans-serif");
		ctx.fillText(title, 10, 17);
		// the tilted pie's side: the slices again, darker, stacked downwards
		for (int d = (int) depth; d > 0; d--) {
			for (int i = 0; i < n; i++) {
				slice(ctx, cx, cy + d, r, ry, i == 0 ? 0 : ends[i - 1], ends[i]);
				ctx.setFillStyle(darker(colors[i]));
				ctx.fill();
			}
		}
		ctx.setLineWidth(1);
		ctx.setStrokeStyle(option(options, "borderColor", "white"));
		ctx.setFont("11px sans-serif");
		for (int i = 0; i < n; i++) {
			double start = i == 0 ? 0 : ends[i - 1];
			slice(ctx, cx, cy, r, ry, start, ends[i]);
			ctx.setFillStyle(colors[i]);
			ctx.fill();
			ctx.stroke();
			if (ends[i] - start > 0.3) {
				double mid = start + (ends[i] - start) / 2 - Math.PI / 2;
				ctx.setFillStyle("black");
				ctx.fillText(Math.round((ends[i] - start) / (2 * Math.PI) * 100) + "%",
						cx + Math.cos(mid) * r * 0.6 - 10, cy + Math.sin(mid) * ry * 0.6 + 4);
			}
			// the legend, right of the pie
			double y = top + 10 + i * 18;
			ctx.setFillStyle(colors[i]);
			ctx.fillRect(width * 0.6, y, 10, 10);
			ctx.setFillStyle("#222222");
			ctx.fillText(label(data, i), width * 0.6 + 16, y + 9);
		}

		final Element element = canvas.getElement();
		DOM.sinkEvents(element, Event.ONCLICK);
		DOM.setEventListener(element, new EventListener() {
			public void onBrowserEvent(Event event) {
				double dx = event.getClientX() + Document.get().getScrollLeft() - element.getAbsoluteLeft() - cx;
				double dy = (event.getClientY() + Document.get().getScrollTop() - element.getAbsoluteTop() - cy) * r / ry;
				if (dx * dx + dy * dy > r * r) {
					return;
				}
				// angles run clockwise from twelve o'clock, as the slices are drawn
				double angle = Math.atan2(dy, dx) + Math.PI / 2;
				if (angle < 0) {
					angle += 2 * Math.PI;
				}
				for (int i = 0; i < ends.length; i++) {
					if (angle <= ends[i]) {
						select(chart, i);
						return;
					}
				}
			}
		});
	}

	/**
	 * The path of a slice from angle start to end (clockwise from twelve o'clock) of an ellipse.
	 */
	private static void slice(Context2d ctx, double cx, double cy, double r, double ry, double start, double end) {
		ctx.save();
		ctx.translate(cx, cy);
		ctx.scale(1, ry / r);
		ctx.beginPath();
		ctx.moveTo(0, 0);
		ctx.arc(0, 0, r, start - Math.PI / 2, end - Math.PI / 2, false);
		ctx.closePath();
		ctx.restore();
	}

	/**
	 * A "#RRGGBB" colour at 70 % of its brightness.
	 */
	private static String darker(String color) {
		if (!color.matches("#[0-9a-fA-F]{6}")) {
			return color;
		}
		StringBuilder out = new StringBuilder("#");
		for (int i = 1; i < 7; i += 2) {
			String hex = Integer.toHexString((int) (Integer.parseInt(color.substring(i, i + 2), 16) * 0.7));
			out.append(hex.length() == 1 ? "0" + hex : hex);
		}
		return out.toString();
	}
}
