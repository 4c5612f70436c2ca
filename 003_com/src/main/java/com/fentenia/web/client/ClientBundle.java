package com.fentenia.web.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;

/**
 * The help desk's icons (src/main/resources/com/fentenia/web/client/*.png).
 */
public interface ClientBundle extends com.google.gwt.resources.client.ClientBundle {

	ClientBundle INSTANCE = GWT.create(ClientBundle.class);

	@Source("user.png")
	ImageResource user();

	@Source("cannedReply.png")
	ImageResource cannedReply();
}
