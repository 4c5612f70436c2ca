/*
 * Reads the page's "user" dictionary into the protected fields, then chooses one of two paths.
 * Without an email it downloads the login module as a separate code fragment. With an email it
 * shows a centered spinner and hands over to the subclass's loadModules(). Subclasses must supply
 * loadModules() and createLoginModule(), and may swap the message bundle through createMessages().
 * It also keeps at most one HintPopup open for callers of showHint().
 */
package com.valdevel.appcore.client;

import com.valdevel.appcore.shared.SharedConstants;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.MissingResourceException;

/**
 * Base class for managing module creation.
 *
 */
public abstract class AppLoader implements EntryPoint, SharedConstants {

	protected String email = null;
	protected String domain = null;
	protected String title = "";
	protected String license = "ok";
	protected String logoutUrl = null;
	protected boolean maxAccountsExceeded = false;
	protected boolean admin = false;
	protected LayoutPanel layout = new LayoutPanel();
	protected Widget emptyPanel = null;
	protected LayoutPanel contentPanel = new LayoutPanel();
	protected Image logoImage = null;
	protected HintPopup hintPopup = null;
	
    public static interface LoaderCallback<T extends AppModule> {
        public void onSuccess(T module);
        public void onUnavailable();
   
    }        
    
	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {

    // Each get throws MissingResourceException when its key is absent, so reading stops at the
    // first missing key. Keys read before it keep their values and the later fields keep their
    // defaults. Boolean.valueOf gives true only for "true" in any letter case, so any other text
    // gives false.
    try {
      Dictionary dictionary = Dictionary.getDictionary("user");
      admin = Boolean.valueOf(dictionary.get("admin"));
      maxAccountsExceeded = Boolean.valueOf(dictionary.get("mae"));      
      email = dictionary.get("email");
      logoutUrl = dictionary.get("logoutUrl");
      title = dictionary.get("title");
    	license = dictionary.get("license");
    } catch (MissingResourceException e) {
      // No user dictionary: keep the defaults
    }
    
		// A missing dictionary, a missing "email" key and an empty email all lead to the login
		// module.
		if (email == null || email.length() == 0) {
			loadLoginModule();
		} else {
			// Show loading meldung
			showLoading();

			// Load all modules
			loadModules();
		}
	}

	/**
	 * Any open hint is hidden before it is replaced, so only one is shown at a time; left and top
	 * are page pixel positions passed to setPopupPosition.
	 */
	public void showHint(String html, HintPopup.Arrow arrow, int left, int width, int top) {
		if (hintPopup != null)
			hintPopup.hide();
		hintPopup = new HintPopup(arrow, html, width);
		hintPopup.setPopupPosition(left, top);
		hintPopup.show();
	}

	public void hideHint() {
		if (hintPopup != null)
			hintPopup.hide();		
	}

	protected AppLoaderMessages createMessages() {
		return GWT.create(AppLoaderMessages.class);
	}

	private static AppLoaderMessages messages;
	
	
	/**
	 * Show a little loading message
	 */
	protected void showLoading() {
		// The static messages field is set here, so it is only assigned on the signed-in path.
		messages = createMessages();
		HorizontalPanel layoutPanel = new HorizontalPanel();
		layoutPanel.setSize("100%", "100%");
		layoutPanel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
		layoutPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_CENTER);
		VerticalPanel waitPanel = new VerticalPanel();
		waitPanel.setSpacing(10);
		waitPanel.setHorizontalAlignment(VerticalPanel.ALIGN_CENTER);
		waitPanel.add(new Image(GWT.getModuleBaseURL() +  "progress.gif"));
		waitPanel.add(new Label(messages.pleaseWait()));					
		layoutPanel.add(waitPanel);
		RootLayoutPanel.get().add(layoutPanel);
	}

	/**
	 * Loads the login module.
	 */
	protected void loadLoginModule() {
	  // runAsync puts the login code in its own download fragment; if that download fails, only a
	  // plain reload hint is added to the root layout panel.
	  GWT.runAsync(new RunAsyncCallback() {
      public void onFailure(Throwable err) {
        GWT.log("Login module could not be loaded", err);
        RootLayoutPanel.get().add(new Label("The login page could not be loaded. Please reload the page."));
      }
      public void onSuccess() {
        LoginModule loginModule = createLoginModule();
        loginModule.onModuleLoaded();
      }
    });
	}

	protected abstract void loadModules();

	protected abstract LoginModule createLoginModule();
}
