package com.valdevel.appcore.client;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A toolbar.
 */
public class Toolbar extends Composite {

	private HorizontalPanel toolbar = new HorizontalPanel();

	/**
	 * Creates a new empty toolbar with the default style.
	 */
	public Toolbar() {
		// The wrapper carries fs-Toolbar, so setToolbarStyle can replace the inner panel's style
		// without losing it.
		SimplePanel toolbarWrapper = new SimplePanel(toolbar);
		toolbarWrapper.setStyleName("fs-Toolbar");
		toolbar.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		initWidget(toolbarWrapper);
	}

	/**
	 * Removes all content in the toolbar.
	 */
	public void clear() {
		toolbar.clear();
	}

	/**
	 * Adds a horizontal space at the current position.
	 * 
	 * @return returns the widget of the space so that you can style it.
	 */
	public HTML addSpace() {
		HTML space = new HTML("&nbsp;");
		toolbar.add(space);
		// The space cell takes all free width, which pushes any widgets added after it to the
		// right end.
		toolbar.setCellWidth(space, "100%");
		return space;
	}

	/**
	 * Adds a separator the the toolbar.
	 * 
	 * @return returns the widget of that separator so that you can style it.
	 */
	public SimplePanel addSeparator() {
		SimplePanel separator = new SimplePanel();
		separator.setStyleName("fs-ToolbarSeparator");
		toolbar.add(separator);
		toolbar.setCellWidth(separator, "6px");
		return separator;
	}

	/**
	 * Adds a double separator.
	 * 
	 * @return returns the widget of the separator so that you can style it.
	 */
	public SimplePanel addDoubleSeparator() {
		SimplePanel separator = new SimplePanel();
		separator.setStyleName("fs-ToolbarDoubleSeparator");
		toolbar.add(separator);
		toolbar.setCellWidth(separator, "10px");
		return separator;
	}

	/**
	 * Addds a toolbar button of the given width and returns the created button.
	 */
	public PushButton addButton(String icon, String tooltip, String width,
			ClickHandler clickHandler) {
		PushButton button = addButton(icon, tooltip, clickHandler);
		toolbar.setCellWidth(toolbar.getWidget(toolbar.getWidgetCount() - 1), width);
		return button;
	}

	/**
	 * Addds a toolbar button and returns the created button.
	 */
	public PushButton addButton(String icon, String tooltip,
			ClickHandler clickHandler) {
		PushButton toolbarButton = new PushButton();
		// The icon is set as HTML, so markup in it is rendered.
		toolbarButton.setHTML(icon);
		toolbarButton.setStyleName("fs-ToolbarButton");
		// A null handler is allowed only in this overload; the others pass the handler straight to
		// addClickHandler.
		if (clickHandler != null) {
			toolbarButton.addClickHandler(clickHandler);
		}
		// The toolbar holds the TooltipButton wrapper, not the returned button, so child counts
		// and insert indexes refer to wrappers.
		TooltipButton tooltipButton = new TooltipButton(toolbarButton, tooltip,
				null, null, null);
		toolbar.add(tooltipButton);
		return toolbarButton;
	}

	/**
	 * Addds a toolbar button with an icon and a text and returns the created
	 * button.
	 */
	public PushButton addIconTextButton(String icon, String text,
			String tooltip, String category, String label, String message,
			ClickHandler clickHandler) {
		PushButton toolbarButton = new PushButton();
		toolbarButton.setStyleName("fs-ToolbarButton");
		// Icon and text are joined into the markup exactly as given.
		toolbarButton
				.setHTML("<span class=\"fs-ToolbarButtonIcon fsc-FontIcon\">"
						+ icon
						+ "</span><span class=\"fs-ToolbarButtonText\">"
						+ text + "</span>");
		toolbarButton.addClickHandler(clickHandler);
		TooltipButton tooltipButton = new TooltipButton(toolbarButton, tooltip,
				category, label, message);
		toolbar.add(tooltipButton);
		return toolbarButton;
	}

	/**
	 * No width is passed, so the button's cell keeps its default width.
	 */
	public PushButton addButton(String icon, String tooltip, String category,
			String label, String message, ClickHandler clickHandler) {
		return addButton(icon, tooltip, null, category, label, message,
				clickHandler);
	}

	/**
	 * Addds a toolbar button and returns the created button.
	 */
	public PushButton addButton(String icon, String tooltip, String width,
			String category, String label, String message,
			ClickHandler clickHandler) {
		PushButton toolbarButton = new PushButton();
		toolbarButton.setHTML(icon);
		toolbarButton.setStyleName("fs-ToolbarButton");
		toolbarButton.addClickHandler(clickHandler);
		TooltipButton tooltipButton = new TooltipButton(toolbarButton, tooltip,
				category, label, message);
		toolbar.add(tooltipButton);
		// The width goes on the wrapper's cell because the wrapper is the toolbar's child.
		if (width != null) {
			toolbar.setCellWidth(tooltipButton, width);
		}
		return toolbarButton;
	}

	public void add(Widget widget) {
		toolbar.add(widget);
	}

	public void add(Widget widget, String width) {
		toolbar.add(widget);
		toolbar.setCellWidth(widget, width);
	}

	/**
	 * The index counts all toolbar children, including spaces, separators and button wrappers.
	 */
	public void insert(Widget widget, int index, String width) {
		toolbar.insert(widget, index);
		toolbar.setCellWidth(widget, width);
	}

	public void insert(Widget widget, int index) {
		toolbar.insert(widget, index);
	}

	public int getWidgetCount() {
		return toolbar.getWidgetCount();
	}

	/**
	 * Allows styling the toolbar.
	 */
	public void setToolbarStyle(String style) {
		// This replaces every style name on the inner panel; fs-Toolbar on the wrapper stays.
		toolbar.setStyleName(style);
	}

	public HorizontalPanel getToolbar() {
		return toolbar;
	}
}
