package com.valdevel.appcore.client.grid;

import com.google.gwt.dom.client.Element;

/**
 * An animation on the login page; LoginModule plays it while its element is fully in view.
 */
public interface Animation {
	Element getElement();

	void play();

	void stop();
}
