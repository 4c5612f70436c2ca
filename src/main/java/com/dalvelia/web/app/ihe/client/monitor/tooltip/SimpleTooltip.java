/*
 * Tooltip holding HTML text, placed at the pointer plus an offset and then faded in by
 * Tooltip.triggerShow.
 */
package com.dalvelia.web.app.ihe.client.monitor.tooltip;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HTML;

public class SimpleTooltip extends Tooltip{
	protected final int borderLeft = 150;
	
	public SimpleTooltip(int x, int y, int offX, int offY, String styleShow, String styleHide, String text) {
		if (styleShow != null) this.styleShow = styleShow;
		if (styleHide != null) this.styleHide = styleHide;
		x += offX;
		y += offY;
		// Keeps at least 150 px before the right window edge: with client width 1000 and x 900
		// only 100 remain, so x becomes 850.
		if (Window.getClientWidth() - x < borderLeft) x = Window.getClientWidth() - borderLeft;
		
		HTML contents = new HTML(text);
		add(contents);
		triggerShow(x, y);
	}
}
