/*
 * Declares the icons shared widgets use, built by GWT into the single INSTANCE; search() gives the
 * search.png image beside this interface.
 */
package com.common.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * The icons the shared widgets use (src/main/resources/com/common/client/ui/*.png).
 */
public interface CommonClientBundle extends ClientBundle
{
	CommonClientBundle INSTANCE = GWT.create(CommonClientBundle.class);

	@Source("search.png")
	ImageResource search();
}
