package com.valdevel.appcore.server;

import com.valdevel.appcore.shared.AppCoreService;
import com.valdevel.appcore.shared.License;
import com.valdevel.appcore.shared.LicenseState;
import com.valdevel.appcore.shared.PrivacySettings;
import com.valdevel.appcore.shared.event.EventsAvailableEvent;
import com.valdevel.appcore.shared.event.LicenseStatePropertyChangedEvent;
import com.valdevel.appcore.shared.event.TaskEvent;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamWriter;
import com.pusher.rest.Pusher;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * The server side of AppCoreService, keeping its state in memory. There is no licence: every domain
 * gets the unlicensed edition, and the state counts the domain's accounts. Events for a domain go
 * to its channel "private-<domain>" of the realtime service (pusher-http-java, pointed at it by the
 * system properties appcore.realtime.host, .key and .secret).
 */
public class AppCoreServiceImpl extends RemoteServiceServlet implements AppCoreService {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AppCoreServiceImpl.class.getName());

	/**
	 * Pushed payloads above this many characters are kept here and announced by an
	 * EventsAvailableEvent; the realtime service refuses messages over 10 kB.
	 */
	static final int MAX_PUSHED = 8000;
	static final String UNLICENSED = "Unlicensed edition";

	private final Map<String, Set<String>> accounts = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, PrivacySettings> privacy = new ConcurrentHashMap<String, PrivacySettings>();
	private final Map<String, TaskEvent> available = new ConcurrentHashMap<String, TaskEvent>();

	/**
	 * The client of the realtime service, shared with the auth endpoint.
	 */
	private static Pusher sharedRealtime;

	static synchronized Pusher realtime() {
		if (sharedRealtime != null) {
			return sharedRealtime;
		}
		String key = System.getProperty("appcore.realtime.key", "appcore-example");
		Pusher pusher = new Pusher(key, key, System.getProperty("appcore.realtime.secret", "appcore-example-secret"));
		pusher.setHost(System.getProperty("appcore.realtime.host",
				"localhost:" + System.getProperty("appcore.realtime.port", "8090")));
		pusher.setEncrypted(false);
		sharedRealtime = pusher;
		return pusher;
	}

	static String domainOf(String email) {
		return email.substring(email.indexOf('@') + 1);
	}

	private Set<String> accountsOf(String domain) {
		return accounts.computeIfAbsent(domain, d -> Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
	}

	@Override
	public Map<String, String> getSettings(String locale, String email) {
		return new HashMap<String, String>();
	}

	@Override
	public LicenseState getLicenseState(String locale, String email) {
		Set<String> domainAccounts = accountsOf(domainOf(email));
		domainAccounts.add(email);
		HashMap<String, Integer> state = new HashMap<String, Integer>();
		state.put("accounts", domainAccounts.size());
		return new LicenseState(new License(UNLICENSED, 0), state);
	}

	@Override
	public PrivacySettings getPrivacySettings(String locale, String actor) {
		PrivacySettings settings = privacy.get(actor);
		return settings != null ? settings : new PrivacySettings(false, false, false, null, null);
	}

	@Override
	public void setPrivacySettings(String locale, String actor, PrivacySettings privacySettings) {
		privacy.put(actor, privacySettings);
	}

	@Override
	public void requestData(String locale, String actor) {
		PrivacySettings settings = getPrivacySettings(locale, actor);
		logger.info("Data request of " + actor + ": account of " + domainOf(actor) + ", product news "
				+ settings.isProductNews() + ", company news " + settings.isCompanyNews() + ", support news "
				+ settings.isSupportNews() + ", log level " + settings.getLogLevel() + ", account key "
				+ settings.getAccountKey());
	}

	@Override
	public void deleteAccount(String locale, String actor) {
		privacy.remove(actor);
		String domain = domainOf(actor);
		Set<String> domainAccounts = accountsOf(domain);
		domainAccounts.remove(actor);
		publish(domain, new LicenseStatePropertyChangedEvent("accounts", domainAccounts.size()));
	}

	/**
	 * accountKeyConfig names the key algorithm (for example RSA); the answer is the public key,
	 * Base64 encoded.
	 */
	@Override
	public String generateAccountKey(String locale, String actor, String accountKeyConfig) {
		try {
			return Base64.getEncoder().encodeToString(
					KeyPairGenerator.getInstance(accountKeyConfig).generateKeyPair().getPublic().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Unknown account key algorithm: " + accountKeyConfig);
		}
	}

	@Override
	public List<TaskEvent> getAvailableEvents(ArrayList<String> keys, int size) {
		List<TaskEvent> events = new ArrayList<TaskEvent>();
		for (String key : keys) {
			TaskEvent event = available.remove(key);
			if (event != null) {
				events.add(event);
			}
		}
		return events;
	}

	/**
	 * Pushes the events to the domain's channel as one "events" message.
	 */
	void publish(String domain, TaskEvent... events) {
		logger.info("Publish to private-" + domain + ": "
				+ realtime().trigger("private-" + domain, "events", pushedPayload(events)).getStatus());
	}

	/**
	 * What is pushed for the events: their encoding, or for too large a one that of an
	 * EventsAvailableEvent, the events kept for getAvailableEvents.
	 */
	String pushedPayload(TaskEvent... events) {
		List<TaskEvent> list = new ArrayList<TaskEvent>();
		Collections.addAll(list, events);
		String payload = encode(list);
		if (payload.length() > MAX_PUSHED) {
			ArrayList<String> keys = new ArrayList<String>();
			for (TaskEvent event : events) {
				String key = UUID.randomUUID().toString();
				available.put(key, event);
				keys.add(key);
			}
			payload = encode(Collections.<TaskEvent> singletonList(new EventsAvailableEvent(keys, events.length)));
		}
		return payload;
	}

	/**
	 * Encodes the events as a GWT-RPC stream, the form the client's proxy reads them back in.
	 */
	static String encode(List<TaskEvent> events) {
		ServerSerializationStreamWriter writer = new ServerSerializationStreamWriter(EVENTS_POLICY);
		writer.prepareToWrite();
		try {
			writer.writeObject(new ArrayList<TaskEvent>(events));
		} catch (SerializationException e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	/**
	 * Lets every serializable event and its fields be written, as the service's own policy does for
	 * getAvailableEvents.
	 */
	private static final SerializationPolicy EVENTS_POLICY = new SerializationPolicy() {
		@Override
		public boolean shouldSerializeFields(Class<?> clazz) {
			return clazz != null && clazz != Object.class;
		}

		@Override
		public boolean shouldDeserializeFields(Class<?> clazz) {
			return false;
		}

		@Override
		public void validateSerialize(Class<?> clazz) {
		}

		@Override
		public void validateDeserialize(Class<?> clazz) throws SerializationException {
			throw new SerializationException("Events are only written here");
		}
	};
}
