/*
 * Boots the help desk web client: it shows a loading panel, fetches initial data for the customer
 * named in the URL, then routes on the act parameter to a validation, password, import or session
 * view. Control runs as a chain of asynchronous callbacks: onModuleLoad, loadInitialData,
 * applyInitialData, setupCustomer and routeByAction, then openUserSession, showUserView and
 * showMainPanel. Each step starts the next only on success. The fetched InitialData and the chosen
 * main panel sit in static fields, which other client code reads through the static getters once
 * loading is done.
 */
package com.fentenia.web.client;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.Viewport;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.layout.CenterLayout;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.Window.Location;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.fentenia.data.Customer;
import com.fentenia.data.InitialData;
import com.fentenia.data.Preferences;
import com.fentenia.data.User;
import com.fentenia.web.client.comm.ChangePasswordPanel;
import com.fentenia.web.client.comm.ForgotPasswordPanel;
import com.fentenia.web.client.comm.MainPanelBase;
import com.fentenia.web.client.comm.RegPanel;
import com.fentenia.web.client.comm.ResetPasswordPanel;
import com.fentenia.web.client.comm.ValidationPanel;
import com.fentenia.web.client.customer.ImportZendeskPanel;
import com.fentenia.web.client.mgr.MainPanel;

public class HelpDesk implements EntryPoint {
  /**
   * Set only by showMainPanel. It stays null before a user view is built, when the role is not 0
   * to 3, or when the user is sent elsewhere.
   */
  private static MainPanelBase mainPanel;
  /**
   * Filled once in loadInitialData's success callback, and getInitialData returns null until then.
   * Every later step reads the user, preferences and expiry flag from it.
   */
  private static InitialData _initialData;

  public void onModuleLoad() {
    // Publishes the window.HelpDesk object before any widget exists, so grid cells rendered later
    // can reach TicketGridBase.viewDetail through getMyCallback().
    exportMyCallback();
    SimplePanel panel = new SimplePanel() {
      protected void onAttach() {
        super.onAttach();
        // Loading starts only once the panel is attached, so the loading style is already on
        // screen. runAsync also marks a code split point, letting the rest of the client load as a
        // separate fragment.
        GWT.runAsync(new RunAsyncCallback() {
          public void onFailure(Throwable reason) {
            AppGlobal.alert("Error:" + reason);
          }

          public void onSuccess() {
            // Removes the widget at index 0 of the root panel, which is the loading panel when
            // nothing else was added to the root before it.
            RootPanel.get().remove(0);
            loadInitialData();
          }
        });
      }
    };
    panel.setStyleName("view-loading");

    panel.setSize("100%", "100%");
    RootPanel.get().add(panel);
  }

  /** The ticket grids' subject cells call HelpDesk.getMyCallback().viewDetail(this). */
  private static native void exportMyCallback() /*-{
    var callback = { viewDetail: function(cell) {
      @com.fentenia.web.client.comm.TicketGridBase::viewDetail(Lcom/google/gwt/dom/client/Element;)(cell);
    } };
    $wnd.HelpDesk = { getMyCallback: function() { return callback; } };
  }-*/;

  public static InitialData getInitialData() {
    return _initialData;
  }

  private void loadInitialData() {
    // cid stays 0 when the parameter is absent or blank. c and d pass through as given, possibly
    // null.
    long cid = 0;
    String c = null;
    String d = null;
    try {
      String cs = AppGlobal.getParameter("cid");
      c = AppGlobal.getParameter("c");
      d = AppGlobal.getParameter("d");
      if (cs != null && cs.trim().length() > 0)
        cid = Long.parseLong(cs);
    } catch (NumberFormatException nfe) {
      AppGlobal.alert("Invalid URL.");
      AppGlobal.assign(AppGlobal.getServerURL());
      return;
    }

    ServiceProvider.getInstance().getLoginService().getInitialData(c, cid, d,
        new AsyncCallback<InitialData>() {
          public void onFailure(Throwable error) {
            AppGlobal.alert("Error:" + error);
          }

          public void onSuccess(InitialData data) {
            _initialData = data;
            applyInitialData();
          }
        });
  }


  private void applyInitialData() {
    AppGlobal.setEdition(_initialData.edition);
    AppGlobal.setCustomer(_initialData.customer);
    if (_initialData.customer == null) {
      AppGlobal.alert("Customer does not exist.");
      AppGlobal.assign(AppGlobal.getServerURL());
    } else
      setupCustomer(_initialData.customer);
  }

  private void setupCustomer(Customer customer) {
    ClientState.getInstance().setCurrentCustomer(customer);
    String proto = Location.getProtocol();
    // Location.getProtocol() returns a value like "https:", which makes indexOf("https") 0. A
    // customer with id 0 skips this check, and when the check matches it stops all further
    // routing.
    if (customer.getId() != 0 && !ClientState.getInstance().sslEnabled() && (proto != null && proto.indexOf("https") == 0)) {
      Window.alert("Secure access is not allowed under free edition. ");
      return;
    }

    String title = AppGlobal.getCustomer().getTitle();
    if (title != null) Window.setTitle(title);
    if (_initialData.pref != null) {
      AppGlobal.setPrefCustomer(_initialData.pref);
    }
    routeByAction(customer);
  }

  private void routeByAction(Customer customer) {
    // A null or unrecognised act falls through to the final branch, which opens a user session.
    String act = AppGlobal.getParameter("act");
    if ("validate".equals(act)) {
      String vk = AppGlobal.getParameter("vk");
      RootPanel.get().add(new ValidationPanel(vk, ValidationPanel.ValidationType.VALIDATE_REGISTER_USER));
    } else if ("ev".equals(act)) {
      String k = AppGlobal.getParameter("k");
      RootPanel.get().add(new ValidationPanel(k, ValidationPanel.ValidationType.VALIDATE_EMAIL));
    } else if ("forgot-password".equals(act)) {
      ForgotPasswordPanel panel = new ForgotPasswordPanel(customer.getId());
      RootPanel.get().add(panel);
    } else if ("reset-password".equals(act)) {
      String k = AppGlobal.getParameter("k");
      ResetPasswordPanel panel = new ResetPasswordPanel(k);
      RootPanel.get().add(panel);
    } else if ("web-client".equals(act)) {
      String k = AppGlobal.getParameter("k");
      if (k != null)
        checkWebClientAccess2(k, customer);
    } else if ("import".equals(act) && "zendesk".equals(AppGlobal.getParameter("from"))) {
      Viewport viewport = new Viewport();
      viewport.setStyleName("main-view");
      viewport.setLayout(new CenterLayout());
      viewport.add(new ImportZendeskPanel());
      RootPanel.get().add(viewport);
    } else {
      String tid = AppGlobal.getParameter("tid");
      if (tid != null)
        AppCookie.setCookie("_Tid", tid);
      openUserSession(customer, act);
    }
  }

  private void checkWebClientAccess2(String key, final Customer customer) {
    // The server answers with a User. A null or nameless one counts as a wrong password, a user
    // still holding a key must first set a password, and any other user goes straight to
    // validation.
    ServiceProvider.getInstance().getLoginService().checkWebClientAccess(key, new AsyncCallback<User>() {
      @Override
      public void onSuccess(final User user) {
        if (user == null || user.getName() == null)
          AppGlobal.alert(AppGlobal.getAppConstants().invalidPassword());
        else if (user.getKey() != null)
          // the user has to set a password before the web client can be used
          new ResetPasswordPanel(user.getKey()) {
            @Override
            protected void checkK(String k) {
              buildForm(user.getName(), customer.getId(), AppGlobal.getAppConstants().createPassword());
            }

            @Override
            protected void submitCallback(Customer resetCustomer) {
              if (resetCustomer != null) {
                validateUserAccess(user, resetCustomer);
              } else {
                AppGlobal.alert(AppGlobal.getAppConstants().resetPasswordFailed());
              }
            }
          }.show();
        else
          validateUserAccess(user, customer);
      }

      @Override
      public void onFailure(Throwable err) {
        AppGlobal.alert("Error:" + err);

      }
    });
  }

  private void validateUserAccess(User user, final Customer customer) {
    // The returned status string is passed as act to openUserSession, where it only matters when
    // the initial data holds no named user.
    ServiceProvider.getInstance().getLoginService().validateUser(user, new AsyncCallback<String>() {
      @Override
      public void onSuccess(String status) {
        openUserSession(customer, status);
      }

      @Override
      public void onFailure(Throwable err) {
        AppGlobal.alert(err.toString());
      }
    });

  }

  private void openUserSession(Customer customer, String act) {
    // The user is always taken from the initial data, not from the caller, so both callers see the
    // same user. A null or nameless user takes the branch below.
    User user = _initialData.user;

    if (user == null || user.getName() == null) {
      if (act != null) {
        if ("register".equals(act)) {
          if (AppGlobal.getPrefCustomer().getPrefCustomerSettings().enableOpenRegister()) {
            RegPanel panel = new RegPanel(customer);
            RootPanel.get().add(panel);
          } else {
            AppGlobal.alert("Registration is not available right now.");
            String href = AppGlobal.getServerURL();
            // For customer id 5 the redirect becomes the server URL followed by "?cid=5"; for id 0
            // it is the bare server URL.
            if (customer.getId() > 0)
              href += "?cid=" + customer.getId();
            AppGlobal.assign(href);
          }
          return;
        }
      }

      boolean enableSSO = AppGlobal.getPrefCustomer().getSsoSetting() != null && AppGlobal.getPrefCustomer().getSsoSetting().isEnabled();
      boolean normal = "normal".equals(AppGlobal.getParameter("access"));
      // permitted is true whenever user is null, even without SSO settings. For a non-null user
      // without a name, permitted depends on the SSO setting accepting the user's remote IP, and a
      // missing setting makes it false.
      boolean permitted = (user == null) ||
          (AppGlobal.getPrefCustomer().getSsoSetting() != null &&
              AppGlobal.getPrefCustomer().getSsoSetting().permitted(user.getRemoteIP()));
      if (!enableSSO || normal || !permitted) {
        String href = Location.getHref();
        // Keeps the query string, e.g. "helpdesk.html?cid=5" becomes "vellelor.html?cid=5".
        AppGlobal.assign(href.replace("helpdesk.html", "vellelor.html"));
      } else {
        AppGlobal.assign(AppGlobal.getPrefCustomer().getSsoSetting().getRemoteLoginUrl());
      }

    } else {
      // In the standard edition a role-0 user is treated as role 1, so showMainPanel gives it the
      // customer main panel.
      if (AppGlobal.getEdition().isStandard() && user.getRole() == 0)
        user.setRole(1);
      AppGlobal.setCurrentUser(user);
      showUserView(user);
    }


  }

  private void showUserView(User user) {
    Preferences pref = _initialData.userPref;
    if (pref != null) {
      AppGlobal.setPrefPersonal(pref.getPrefPersonal());
      AppGlobal.setPrefCustomer(pref.getPrefCustomer());
    }

    // The expiry check applies only to hosted, non-root access for a customer whose edition is not
    // 0. Everyone else goes directly to the main panel.
    if (ClientState.getInstance().isHostedEdition() &&
        !ClientState.getInstance().isRoot() &&
        AppGlobal.getCustomer().getEdition() != 0) {
      if (_initialData.isServiceExpired) {
        // Role 1 gets a modal window that cannot be closed, linking to an order page built from
        // the customer's URL tail. Other roles get a plain alert. Either way no main panel is
        // built.
        if (user.getRole() == 1) {
          final com.extjs.gxt.ui.client.widget.Window w = new com.extjs.gxt.ui.client.widget.Window();
          w.setHeadingHtml("Service Expired");
          VerticalPanel panel = new VerticalPanel();
          panel.setSpacing(10);
          Anchor subscribe = new Anchor("Subscribe New Service");
          subscribe.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
              String url = "order.jsp?c=" + AppGlobal.getCustomer().getUrlTail();
              com.extjs.gxt.ui.client.widget.Window orderWindow = new com.extjs.gxt.ui.client.widget.Window();
              orderWindow.setHeadingHtml("Order New Service");
              orderWindow.setUrl(url);
              orderWindow.show();
              orderWindow.maximize();
            }
          });
          panel.add(subscribe);
          panel.add(new Text("Or contact support@service.example to switch to free edition."));
          w.add(panel);
          w.setModal(true);
          w.setClosable(false);
          w.show();
        } else
          Window.alert("Service Expired.");
        return;
      } else
        showMainPanel(user);
    } else showMainPanel(user);
  }

  private void showMainPanel(User user) {
    // Roles 0 to 3 each pick a different main panel class. Any other role leaves mainPanel null
    // and adds nothing, but the password expiry check still runs.
    switch (user.getRole()) {
      case 0:
        mainPanel = new MainPanel();
        break;
      case 1:
        mainPanel = new com.fentenia.web.client.customer.MainPanel();
        break;
      case 2:
        mainPanel = new com.fentenia.web.client.tech.MainPanel();
        break;
      case 3:
        mainPanel = new com.fentenia.web.client.edusr.MainPanel();
        break;
      default:
        mainPanel = null;
    }
    if (mainPanel != null)
      RootPanel.get().add(mainPanel);
    checkPasswordExpiry(user);
  }


  private void checkPasswordExpiry(User user) {
    // The window is modal and not closable. It goes away only when the change panel calls
    // changePasswordCallback after the OK button submits.
    if (user.isPasswordExpired()) {
      final com.extjs.gxt.ui.client.widget.Window window = new com.extjs.gxt.ui.client.widget.Window();
      window.setLayout(new FitLayout());
      window.setHeadingHtml(AppGlobal.getAppConstants().passwordExpired());
      final ChangePasswordPanel panel = new ChangePasswordPanel() {
        @Override
        protected void changePasswordCallback(String pass) {
          window.hide();
        }
      };
      panel.setHeaderVisible(false);
      panel.setLabelWidth(120);
      panel.setBorders(false);
      panel.setBodyBorder(false);
      window.add(panel);
      window.addButton(new Button(AppGlobal.getAppConstants().ok(), new SelectionListener<ButtonEvent>() {
        public void componentSelected(ButtonEvent buttonEvent) {
          panel.doSubmit();
        }
      }));
      window.setButtonAlign(Style.HorizontalAlignment.CENTER);
      window.setClosable(false);
      window.setSize(400, 180);
      window.setModal(true);
      window.show();
    }
  }

  public static MainPanelBase getMainPanel() {
    return mainPanel;
  }
}
