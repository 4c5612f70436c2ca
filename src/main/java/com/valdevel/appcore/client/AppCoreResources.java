package com.valdevel.appcore.client;

import com.google.gwt.resources.client.ClientBundle;

/**
 * The main module's bundle; applications extend it with their images.
 */
public interface AppCoreResources extends ClientBundle {
}
