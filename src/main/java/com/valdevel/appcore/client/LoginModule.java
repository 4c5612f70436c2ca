/*
 * Landing page for visitors without an email in the user dictionary. The constructor builds a
 * content panel, lets the subclass fill it through populateContent(), and registers a window
 * scroll handler. onModuleLoaded() then replaces everything in the root panel with that content.
 * Attaching the content triggers init(), and each later scroll reruns checkFixedElements() and
 * checkAnimations(). These pin the optional fixedToolbar past its threshold and play only the
 * animations fully on screen. The nested Menu builds the header with links, an optional
 * getting-started video link and a login form.
 */
package com.valdevel.appcore.client;

import com.valdevel.appcore.client.grid.Animation;
import com.valdevel.appcore.client.grid.FixedToolbar;
import com.valdevel.appcore.shared.SharedConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

/**
 * The initial module.
 */
public abstract class LoginModule implements AppModule, SharedConstants {
	protected LoginResources resources;
	protected LoginMessages messages;
	protected List<Animation> animations = new ArrayList<Animation>();
	protected FixedToolbar fixedToolbar;

	protected FlowPanel content;
	protected HandlerRegistration resizeHandler;

	public class Menu extends Composite {
		
		/**
		 * Targets "_self", so submitting replaces the current page.
		 */
		private FormPanel loginForm = new FormPanel("_self");
		
		/**
		 * items and urls are parallel arrays: urls needs at least as many entries as items or the
		 * loop throws. A null videoId leaves out the getting-started link.
		 */
		public Menu(String logoIcon, String title, String[] items, String[] urls, final String videoId) {
			FlowPanel layoutPanel = new FlowPanel();
			layoutPanel.setStyleName("fs-Menu");

			HTML logoImage = new HTML(logoIcon);
			logoImage.setStyleName("fs-IconFont");
			logoImage.addStyleName("fs-LogoButton");
			layoutPanel.add(logoImage);

			HorizontalPanel links = new HorizontalPanel();
			links.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
			Label titleLabel = new Label(title);
			titleLabel.setStyleName("fs-Title");
			links.add(titleLabel);
			links.setCellWidth(titleLabel, "100%");
			links.setStyleName("fs-Links");

			for (int i = 0; i < items.length; i++) {
				links.add(new Anchor(items[i], urls[i], "_blank"));
			}
			layoutPanel.add(links);
			links.addStyleName("hide-on-mobile");

			HorizontalPanel actions = new HorizontalPanel();
			actions.setHorizontalAlignment(HorizontalPanel.ALIGN_CENTER);
			actions.setStyleName("fs-Actions");

			if (videoId != null) {
				Anchor anchor = new Anchor(messages.gettingStarted());
				anchor.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						showVideo(videoId);
					}
				});
				anchor.addStyleName("hide-on-mobile");
				actions.add(anchor);
				// HorizontalPanel wraps each widget in a cell, so the class goes on that cell
				// rather than on the anchor.
				anchor.getElement().getParentElement().setClassName("fs-GettingStarted");
			}

			loginForm.setAction("/");
			loginForm.setMethod(FormPanel.METHOD_POST);			
			Anchor anchor = new Anchor(messages.login());
			// The anchor is the form's only content; clicking it submits a POST to "/".
			loginForm.setWidget(anchor);
			anchor.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					loginForm.submit();
				}
			});
			actions.add(loginForm);
			loginForm.getElement().getParentElement().setClassName("fs-Login");
			actions.setCellWidth(loginForm, "100%");
			actions.addStyleName("expand-on-mobile");
			layoutPanel.add(actions);
			layoutPanel.setStyleName("fs-Menu");
			initWidget(layoutPanel);
		}
		
		public FormPanel getLoginForm() {
			return loginForm;
		}
	}

	public LoginModule() {
		// Both factories can be overridden and run before a subclass's own fields are initialised,
		// so overrides must not read those fields.
		messages = createMessages();
		resources = createResources();

		// onLoad fires when the panel is attached in onModuleLoaded(), so the first checks run
		// against the real layout.
		content = new FlowPanel() {
			@Override
			protected void onLoad() {
				super.onLoad();
				init();
			}
		};
		content.setWidth("100%");
		content.setStyleName("fs-Content");

		try {
			Dictionary dictionary = Dictionary.getDictionary("user");
			// A missing "logout" key throws into the catch, which also skips populateContent() and
			// the scroll handler. A non-empty value adds a hidden 0x0 frame that loads the Google
			// logout page.
			String logoutFromGoogle = dictionary.get("logout");
			if (logoutFromGoogle.length() > 0) {
				Frame frame = new Frame("https://www.google.com/accounts/Logout");
				frame.setSize("0px", "0px");
				content.add(frame);
			}

			populateContent();

			Window.addWindowScrollHandler(new Window.ScrollHandler() {
				@Override
				public void onWindowScroll(Window.ScrollEvent event) {
					checkFixedElements();
					checkAnimations();
				}
			});

		} catch (MissingResourceException e) {
			Window.alert("Missing shared parameter: " + e.getMessage());
		}
	}

	abstract protected void populateContent();

	protected void init() {
		checkFixedElements();
		checkAnimations();
	}

	public void onModuleLoaded() {
		RootPanel rootPanel = RootPanel.get();
		rootPanel.clear();
		rootPanel.add(content);
	}
	
	protected void showVideo(String videoId) {
		// Auto-hiding and modal, so a click outside the video closes it.
		PopupPanel popup = new PopupPanel(true, true);
		popup.setGlassEnabled(true);
		popup.setStyleName("fs-YouTubeVideo");
		HTML player = new HTML("<object width=\"915\" height=\"515\">" + 
					"<param name=\"movie\" value=\"https://www.youtube.com/v/" + videoId + "?version=3&modestbranding=1&hd=1&fs=1&autoplay=1&rel=0&autohide=1&showinfo=0\"></param>" + 
					"<param name=\"allowScriptAccess\" value=\"always\"></param>" + 
					"<embed src=\"https://www.youtube.com/v/" + videoId + "?version=3&modestbranding=1&autohide=1&fs=1&hd=1&autoplay=1&rel=0&showinfo=0\"" + 
					" type=\"application/x-shockwave-flash\" allowscriptaccess=\"always\"" + 
					" width=\"915\" height=\"515\"></embed></object>");
		player.setSize("915px", "515px");
		popup.setWidget(player);
		popup.center();
	}
	
	protected LoginResources createResources() {
		return GWT.create(LoginResources.class);
	}

	protected LoginMessages createMessages() {
		return GWT.create(LoginMessages.class);
	}
	
	/**
	 * Runs on attach and on every scroll; an animation that is only partly visible counts as off
	 * screen and is stopped.
	 */
	protected void checkAnimations() {
		for (Animation animation : animations) {
			if(isScrolledIntoView(animation.getElement())) {
				animation.play();
			}
			else {
				animation.stop();
			}
		}
	}
	
	protected void checkFixedElements() {
		if (fixedToolbar != null) {
			final Widget fixedWidget = fixedToolbar.getWidget();
		    int docViewTop = Window.getScrollTop();
	      // The comparison is strict: with a threshold of 120, scrolling to 121 pins the toolbar,
	      // while 120 leaves it in place.
	      if (docViewTop > fixedToolbar.getThreshold()) {
	      	fixedWidget.addStyleName("fs-FixedToolbar");
	      	fixedWidget.getElement().getStyle().setWidth(content.getOffsetWidth(), Style.Unit.PX);
	      	// resizeHandler doubles as the pinned flag, so onStateChanged(true) and the resize
	      	// registration happen once per transition even though this runs on every scroll.
	      	if (resizeHandler == null) {
	      		fixedToolbar.onStateChanged(true);	      		
	      		resizeHandler = Window.addResizeHandler(new ResizeHandler() {
	      			@Override
	      			public void onResize(ResizeEvent event) {
	      				fixedWidget.getElement().getStyle().setWidth(content.getOffsetWidth(), Style.Unit.PX);
	      			}
	      		});
	      	}
	      } else {
	      	// Only a pinned toolbar reports onStateChanged(false) and drops its resize handler;
	      	// the style and width reset run on every unpinned call.
	      	if (resizeHandler != null) {
	      		resizeHandler.removeHandler();
	      		resizeHandler = null;
	      		fixedToolbar.onStateChanged(false);
	      	}
	        fixedWidget.removeStyleName("fs-FixedToolbar");
	        fixedWidget.getElement().getStyle().setWidth(100, Style.Unit.PCT);
	      }
		}	
	}
	
	/**
	 * Helper method to determine if an element lies completely within the
	 * visible part of the window.
	 */
	private boolean isScrolledIntoView(Element elem) {

		if (elem != null) {
			int docViewTop = Window.getScrollTop();
			int docViewBottom = docViewTop + Window.getClientHeight();

			int elemTop = elem.getAbsoluteTop();
			int elemBottom = elemTop + elem.getOffsetHeight();

			// Example: scroll top 200 and client height 600 give a view from 200 to 800. An
			// element at 750 with height 100 ends at 850, so it is not in view. A null element is
			// never in view.
			if (elemBottom <= docViewBottom && elemTop >= docViewTop)
				return true;
			return false;
		} else
			return false;
	}
}
