package com.valdevel.appcore.client;

import com.google.gwt.resources.client.ClientBundle;

/**
 * The login module's bundle; subclasses of LoginModule extend it with their images.
 */
public interface LoginResources extends ClientBundle {
}
