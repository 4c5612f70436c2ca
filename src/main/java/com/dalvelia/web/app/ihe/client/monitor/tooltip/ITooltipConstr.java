/*
 * Factory that builds a tooltip anchored at a given pointer position.
 */
package com.dalvelia.web.app.ihe.client.monitor.tooltip;

public interface ITooltipConstr {
	public abstract ITooltip createTooltip(int curX, int curY);
}
