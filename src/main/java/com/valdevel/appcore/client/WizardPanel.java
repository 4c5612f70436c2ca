/*
 * Places child widgets side by side in a LayoutPanel with hidden overflow, one page width apart,
 * so only the selected one is visible. Selecting a step shifts every left offset and can animate
 * the slide. The width is fixed, or if it is 0 it is measured from the widget itself on load and
 * on resize. With dynamic height, a timer sizes the panel to the selected page's first child
 * element.
 */
package com.valdevel.appcore.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;

/**
 * Shows panels with a slide effect.
 */
public class WizardPanel extends ResizeComposite {

	private LayoutPanel layoutPanel = new LayoutPanel();

	private int width;

	private int selectedStep = 0;

	private boolean dynamicHeight = false;

	private boolean dynamicWidth = false;

	public WizardPanel() {
		this(0);
	}

	public WizardPanel(int width) {
		this.width = width;
		if (width == 0) {
			dynamicWidth = true;
		}
		layoutPanel.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
		initWidget(layoutPanel);
	}

	public void clear() {
		layoutPanel.clear();
	}

	/**
	 * Every add lays out again, so the new page is placed at once.
	 */
	public void addPanel(Widget widget) {
		layoutPanel.add(widget);
		updateLayout(false);
	}

	public void selectStep(int step, boolean animate) {
		selectedStep = step;
		updateLayout(animate);
	}

	@Override
	public void onResize() {
		super.onResize();
		if (dynamicWidth) {
			width = getOffsetWidth();
		}
		updateLayout(false);
	}

	public int getSelectedStep() {
		return selectedStep;
	}

	public boolean isFirstStepSelected() {
		if (selectedStep == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isLastStepSelected() {
		if (selectedStep == layoutPanel.getWidgetCount() - 1) {
			return true;
		} else {
			return false;
		}
	}

	public void setDynamicHeight(boolean dynamicHeight) {
		this.dynamicHeight = dynamicHeight;
	}

	/**
	 * Only called if dynamic height is true. Overwrite if necessary.
	 */
	public void onHeightChanged(int height) {
	}

	@Override
	protected void onLoad() {
		// Deferred so that the width is measured after the widget is attached and laid out by the
		// browser.
		Scheduler.get().scheduleDeferred(new Command() {
			@Override
			public void execute() {
				if (dynamicWidth) {
					width = getOffsetWidth();
				}
				updateLayout(false);
			}
		});
	}

	protected void updateLayout(boolean animate) {

		for (int i = 0; i < layoutPanel.getWidgetCount(); i++) {
			// The left offset is (i - selectedStep) * width. For example, with a width of 500 and
			// step 1 selected, pages sit at -500, 0 and 500.
			layoutPanel.setWidgetLeftWidth(layoutPanel.getWidget(i), (i - selectedStep)
			    * width, Style.Unit.PX, width, Style.Unit.PX);
		}

		if (dynamicHeight) {
			// Runs one second after each layout. A height of 0 is ignored, so the panel keeps its
			// last height.
			Timer timer = new Timer() {
				@Override
				public void run() {
					Element selectedElement = layoutPanel.getWidget(selectedStep)
					    .getElement();
					if (selectedElement != null) {
						Element child = selectedElement.getFirstChildElement();
						if (child != null) {
							int height = layoutPanel.getWidget(selectedStep).getElement()
							    .getFirstChildElement().getOffsetHeight();
							if (height > 0) {
								layoutPanel.setHeight(height + "px");
								onHeightChanged(height);
							}
						}
					}

				}
			};
			timer.schedule(1000);
		}

		if (animate) {
			// The selected widget is cast to WizardStep when the slide ends, so every page must
			// implement it. onActive is called only on the animated path.
			layoutPanel.animate(500, new Layout.AnimationCallback() {
				@Override
				public void onLayout(Layout.Layer layer, double progress) {
				}

				@Override
				public void onAnimationComplete() {
					((WizardStep) layoutPanel.getWidget(selectedStep)).onActive();
				}
			});
		} else {
			layoutPanel.forceLayout();
		}
	}
}
