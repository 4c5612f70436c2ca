package com.valdevel.appcore.client;

/**
 * A module the AppLoader starts once its code is loaded.
 */
public interface AppModule {
	void onModuleLoaded();
}
