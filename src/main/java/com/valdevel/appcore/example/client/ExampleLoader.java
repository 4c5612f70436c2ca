package com.valdevel.appcore.example.client;

import com.valdevel.appcore.client.AppLoader;
import com.valdevel.appcore.client.LoginModule;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.user.client.Window;

/**
 * The shortest application on the core: the login module without an email in the host page,
 * otherwise the main module, each loaded as its own split point.
 */
public class ExampleLoader extends AppLoader {
	@Override
	protected void loadModules() {
		GWT.runAsync(new RunAsyncCallback() {
			public void onFailure(Throwable reason) {
				Window.alert(reason.getMessage());
			}

			public void onSuccess() {
				new ExampleMainModule().onModuleLoaded();
			}
		});
	}

	@Override
	protected LoginModule createLoginModule() {
		return new ExampleLoginModule();
	}
}
