/*
 * A TabLayoutPanel whose tab bar is squeezed between two arrow images and slides sideways by a
 * negative left margin. The constructor injects the CSS, narrows the bar inside the panel's
 * LayoutPanel and puts the arrows in the padding strips. scroll adds up the tab widths, clamps the
 * offset and swaps the arrow images. insert and selectTab add the bundle's style names to tabs and
 * content.
 */
package com.valdevel.appcore.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A tab panel whose tab bar holds any number of tabs: the bar sits between paddingLeft and
 * paddingRight, and a previous and a next arrow shift it by buttonOffset.
 */
public class InfiniteTabLayoutPanel extends TabLayoutPanel {
	public interface TabLayoutPanelResources extends ClientBundle {
		TabLayoutPanelStyles styles();

		ImageResource previous();

		ImageResource previousDisabled();

		ImageResource next();

		ImageResource nextDisabled();
	}

	public interface TabLayoutPanelStyles extends CssResource {
		String tabPanel();

		String tabs();

		String tab();

		String tabInner();

		String selected();

		String content();
	}

	private final TabLayoutPanelResources resources;
	private final Widget tabBar;
	private final Image previous;
	private final Image next;
	private final double buttonOffset;
	/**
	 * The number of pixels the bar is shifted left, kept between 0 and the width of the tabs that
	 * do not fit.
	 */
	private double offset = 0;

	public InfiniteTabLayoutPanel(double paddingLeft, double paddingRight, double buttonOffset,
			boolean animationVertical, int animationDuration, double barHeight, Style.Unit barUnit,
			TabLayoutPanelResources resources) {
		super(barHeight, barUnit);
		this.resources = resources;
		this.buttonOffset = buttonOffset;
		// The CSS is injected before any of its class names are added to widgets.
		resources.styles().ensureInjected();
		setAnimationVertical(animationVertical);
		setAnimationDuration(animationDuration);
		addStyleName(resources.styles().tabPanel());

		// TabLayoutPanel's own widget is a LayoutPanel whose first child is the tab bar; the code
		// counts on that layout.
		LayoutPanel layout = (LayoutPanel) getWidget();
		tabBar = layout.getWidget(0);
		tabBar.addStyleName(resources.styles().tabs());
		layout.setWidgetLeftRight(tabBar, paddingLeft, Style.Unit.PX, paddingRight, Style.Unit.PX);

		// These starting images match an offset of 0, where there is nothing to go back to.
		previous = new Image(resources.previousDisabled());
		next = new Image(resources.next());
		previous.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				scroll(-1);
			}
		});
		next.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				scroll(1);
			}
		});
		layout.add(previous);
		// Each arrow fills its padding strip for the full height of the bar.
		layout.setWidgetLeftWidth(previous, 0, Style.Unit.PX, paddingLeft, Style.Unit.PX);
		layout.setWidgetTopHeight(previous, 0, Style.Unit.PX, barHeight, barUnit);
		layout.add(next);
		layout.setWidgetRightWidth(next, 0, Style.Unit.PX, paddingRight, Style.Unit.PX);
		layout.setWidgetTopHeight(next, 0, Style.Unit.PX, barHeight, barUnit);
	}

	/**
	 * Shifts the tab bar one step back (-1) or on (1); it stops at the first tab and at the end of
	 * the last one.
	 */
	private void scroll(int direction) {
		double last = 0;
		for (int i = 0; i < getWidgetCount(); i++) {
			// The tab widget's parent is the tab wrapper, so each width includes the tab's own
			// frame.
			last += getTabWidget(i).getParent().getOffsetWidth();
		}
		// The visible width is the bar container's width minus the widths of the two arrows.
		double visible = tabBar.getParent().getOffsetWidth() - previous.getWidth() - next.getWidth();
		// With buttonOffset 100, tabs 500 wide and 300 visible, the overflow is 200: steps forward
		// give 100, then 200, and stay at 200, and stepping back below 0 stays at 0. If the tabs
		// fit, the inner max gives 0.
		offset = Math.max(0, Math.min(offset + direction * buttonOffset, Math.max(0, last - visible)));
		tabBar.getElement().getStyle().setMarginLeft(-offset, Style.Unit.PX);
		previous.setResource(offset > 0 ? resources.previous() : resources.previousDisabled());
		// The next arrow goes disabled once the offset reaches the overflow, or at once when the
		// tabs fit.
		next.setResource(offset < last - visible ? resources.next() : resources.nextDisabled());
	}

	@Override
	public void insert(Widget child, Widget tab, int beforeIndex) {
		super.insert(child, tab, beforeIndex);
		// The styles are added after super.insert, because the tab's wrapper only exists once the
		// tab is inserted.
		child.addStyleName(resources.styles().content());
		tab.addStyleName(resources.styles().tabInner());
		tab.getParent().addStyleName(resources.styles().tab());
	}

	@Override
	public void selectTab(int index, boolean fireEvents) {
		// Clearing every tab first leaves the selected style on only the new tab.
		for (int i = 0; i < getWidgetCount(); i++) {
			getTabWidget(i).getParent().removeStyleName(resources.styles().selected());
		}
		super.selectTab(index, fireEvents);
		getTabWidget(index).getParent().addStyleName(resources.styles().selected());
	}
}
