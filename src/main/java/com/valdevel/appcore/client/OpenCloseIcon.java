/*
 * Stacks a caller's icon and a toggle glyph in one box and flips the glyph on each click. While
 * open the glyph shows closeIcon, and while closed it shows openIcon. A click updates the state,
 * then calls onOpen with the new value for subclasses to react to. setOpen alone does not call
 * onOpen.
 */
package com.valdevel.appcore.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTML;

public class OpenCloseIcon extends Composite implements ClientConstants {

	private HTML openCloseIcon = new HTML();
	private boolean open;

	private HTML icon;

	private String openIcon;

	private String closeIcon;

	public OpenCloseIcon(HTML icon, String openIcon, String closeIcon, int width, int height, boolean open) {
		this.icon = icon;
		this.openIcon = openIcon;
		this.closeIcon = closeIcon;

		AbsolutePanel layout = new AbsolutePanel();
		layout.setWidth(width + "px");
		layout.setHeight(height + "px");

		icon.setWidth(width + "px");
		icon.setHeight(height + "px");
		// Both widgets sit at 0,0 so the glyph overlays the icon; visible overflow lets larger
		// content show outside the box.
		layout.add(icon, 0, 0);
		layout.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);
		icon.addStyleName("fs-OverlayIcon");
		icon.getElement().getStyle().setOverflow(Style.Overflow.VISIBLE);

		openCloseIcon.setWidth(width + "px");
		openCloseIcon.setHeight(height + "px");
		openCloseIcon.setStyleName("fsc-FontIcon");
		openCloseIcon.addStyleName("fs-OpenCloseIcon");
		layout.add(openCloseIcon, 0, 0);

		FocusPanel focusPanel = new FocusPanel(layout);
		focusPanel.setStyleName("fs-OpenClosePanel");
		focusPanel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Stops the default action and bubbling so enclosing widgets do not also receive
				// the click.
				event.preventDefault();
				event.stopPropagation();
				setOpen(!isOpen());
				onOpen(isOpen());
			}
		});
		setOpen(open);
		initWidget(focusPanel);
	}

	public void setIcon(HTML icon) {
		// Copies only the HTML of the given widget into the existing icon, which keeps its size
		// and styles.
		this.icon.setHTML(icon.getHTML());
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
		openCloseIcon.setHTML(open ? closeIcon : openIcon);
	}

	protected void onOpen(boolean open) {
	}
}
