/*
 * Keeps one lazily created proxy per RPC service and returns that same proxy on every later call,
 * so all client code shares them. Each getter follows the same steps: it creates the proxy with
 * GWT.create from the synchronous interface, casts it to the async twin, then binds it to the
 * module base URL plus a fixed servlet path. The provider and each proxy come into being on first
 * access. GWT client code runs on the browser's single thread, so the null checks need no locking.
 */
package com.fentenia.web.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * Hands out the RPC proxies of the help desk. Each is created on first use and bound to its
 * servlet under the module URL (the paths web.xml maps).
 */
public class ServiceProvider {

	/**
	 * Set by the first getInstance call and never replaced afterwards.
	 */
	private static ServiceProvider _instance;

	private LoginServiceAsync _loginService;
	private UserServiceAsync _userService;
	private EmailServiceAsync _emailService;
	private MainServiceAsync _mainService;
	private MainService2Async _mainService2;
	private TicketServiceAsync _ticketService;
	private PrefServiceAsync _prefService;
	private LabelServiceAsync _labelService;
	private CannedReplyServiceAsync _cannedReplyService;
	private FAQServiceAsync _faqService;
	private PortletServiceAsync _portletService;
	private ImportServiceAsync _importService;
	private GeneralServiceAsync _generalService;

	/**
	 * Private, so getInstance is the only way to obtain a provider.
	 */
	private ServiceProvider() {
	}

	public static ServiceProvider getInstance() {
		if (_instance == null) {
			_instance = new ServiceProvider();
		}
		return _instance;
	}

	/**
	 * Every proxy made by GWT.create for a RemoteService implements ServiceDefTarget, which makes
	 * the cast hold. The entry point is the module base URL, which ends in a slash, followed by
	 * the path. For example, path "main" lands directly under the module folder.
	 */
	private static void bind(Object proxy, String path) {
		((ServiceDefTarget) proxy).setServiceEntryPoint(GWT.getModuleBaseURL() + path);
	}

	public LoginServiceAsync getLoginService() {
		if (_loginService == null) {
			// The cast works because GWT.create of a RemoteService interface returns a proxy that
			// implements its async twin; pairing the wrong twin fails at run time.
			_loginService = (LoginServiceAsync) GWT.create(LoginService.class);
			// Binding happens once, right after creation; later calls return the already bound
			// proxy.
			bind(_loginService, "login");
		}
		return _loginService;
	}

	public UserServiceAsync getUserService() {
		if (_userService == null) {
			_userService = (UserServiceAsync) GWT.create(UserService.class);
			bind(_userService, "user");
		}
		return _userService;
	}

	public EmailServiceAsync getEmailService() {
		if (_emailService == null) {
			_emailService = (EmailServiceAsync) GWT.create(EmailService.class);
			bind(_emailService, "email");
		}
		return _emailService;
	}

	public MainServiceAsync getMainService() {
		if (_mainService == null) {
			_mainService = (MainServiceAsync) GWT.create(MainService.class);
			bind(_mainService, "main");
		}
		return _mainService;
	}

	public MainService2Async getMainService2() {
		if (_mainService2 == null) {
			// Uses "main2", a different path from "main", so the two main services reach separate
			// servlets.
			_mainService2 = (MainService2Async) GWT.create(MainService2.class);
			bind(_mainService2, "main2");
		}
		return _mainService2;
	}

	public TicketServiceAsync getTicketService() {
		if (_ticketService == null) {
			_ticketService = (TicketServiceAsync) GWT.create(TicketService.class);
			bind(_ticketService, "ticket");
		}
		return _ticketService;
	}

	public PrefServiceAsync getPrefService() {
		if (_prefService == null) {
			_prefService = (PrefServiceAsync) GWT.create(PrefService.class);
			bind(_prefService, "pref");
		}
		return _prefService;
	}

	public LabelServiceAsync getLabelService() {
		if (_labelService == null) {
			_labelService = (LabelServiceAsync) GWT.create(LabelService.class);
			bind(_labelService, "label");
		}
		return _labelService;
	}

	public CannedReplyServiceAsync getCannedReplyService() {
		if (_cannedReplyService == null) {
			_cannedReplyService = (CannedReplyServiceAsync) GWT.create(CannedReplyService.class);
			// The path is camel-cased and must match the servlet mapping character for character.
			bind(_cannedReplyService, "cannedReply");
		}
		return _cannedReplyService;
	}

	public FAQServiceAsync getFAQService() {
		if (_faqService == null) {
			_faqService = (FAQServiceAsync) GWT.create(FAQService.class);
			bind(_faqService, "faq");
		}
		return _faqService;
	}

	public PortletServiceAsync getPortletService() {
		if (_portletService == null) {
			_portletService = (PortletServiceAsync) GWT.create(PortletService.class);
			bind(_portletService, "portlet");
		}
		return _portletService;
	}

	public ImportServiceAsync getImportService() {
		if (_importService == null) {
			_importService = (ImportServiceAsync) GWT.create(ImportService.class);
			bind(_importService, "import");
		}
		return _importService;
	}

	public GeneralServiceAsync getGeneralService() {
		if (_generalService == null) {
			_generalService = (GeneralServiceAsync) GWT.create(GeneralService.class);
			bind(_generalService, "general");
		}
		return _generalService;
	}
}
