/*
 * Connects the client to a push service, subscribes to presence, private and public channels, and
 * turns what arrives into events on the GWT event bus. Presence callbacks look up the
 * CollaborationListeners registered under the channel's name and tell them who else is present,
 * who joined and who left. Private and public channels route their "events" binding to onEvent,
 * which decodes a GWT-RPC serialized list of TaskEvent and fires each one as a CollaborationEvent.
 * EventsAvailableEvent entries instead trigger a server fetch, and the fetched events are fired
 * the same way.
 */
package com.valdevel.appcore.client.collaboration;

import com.valdevel.appcore.client.AppCoreMessages;
import com.valdevel.appcore.client.ServerCallback;
import com.valdevel.appcore.client.collaboration.channel.Channel;
import com.valdevel.appcore.client.collaboration.channel.EventListener;
import com.valdevel.appcore.client.collaboration.channel.Member;
import com.valdevel.appcore.client.collaboration.channel.MemberListener;
import com.valdevel.appcore.client.collaboration.channel.PresenceChannel;
import com.valdevel.appcore.client.collaboration.channel.PrivateChannel;
import com.valdevel.appcore.client.collaboration.channel.SubscriptionSucceededListener;
import com.valdevel.appcore.client.collaboration.connection.ConnectionEventListener;
import com.valdevel.appcore.client.collaboration.connection.ConnectionState;
import com.valdevel.appcore.client.collaboration.connection.ConnectionStateChange;
import com.valdevel.appcore.client.event.CollaborationEvent;
import com.valdevel.appcore.shared.AppCoreServiceAsync;
import com.valdevel.appcore.shared.event.EventsAvailableEvent;
import com.valdevel.appcore.shared.event.TaskEvent;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.user.client.rpc.SerializationStreamFactory;
import com.google.gwt.user.client.rpc.SerializationStreamReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementing EventListener lets this one instance be bound to every private and public channel,
 * so all pushed messages go through onEvent and onMessage.
 */
public class CollaborationManager implements HasHandlers, EventListener {

    private static final Logger logger = Logger.getLogger(CollaborationManager.class.getName());
    private final SerializationStreamFactory pushServiceStreamFactory;
    private final EventBus eventBus;
    private AppCoreServiceAsync coreService;
    private AppCoreMessages messages;
    private PusherClient pusherClient;
    /**
     * Keyed by channel name; a list is created on the first add for that name, so a channel with
     * no registered listener maps to null and its callbacks do nothing.
     */
    private Map<String, List<CollaborationListener>> collaborationListeners;

    private List<PresenceChannel> pChannels = new ArrayList<PresenceChannel>();
    
    /**
     * Subscriptions start here, but the listener map is read only when a callback runs, so a
     * listener added after construction is still found by any callback that runs after it was
     * added. All three channel arrays must be non-null; an empty array subscribes nothing.
     */
    public CollaborationManager(String applicationKey, String cluster, String[] publicChannels, String[] privateChannels, String[] presenceChannels,
            AppCoreMessages messages, EventBus eventBus, AppCoreServiceAsync coreService) {
        this.messages = messages;
        this.eventBus = eventBus;
        this.coreService = coreService;
        // The async service proxy doubles as the RPC stream factory for decoding pushed events
        this.pushServiceStreamFactory = (SerializationStreamFactory) coreService;

        collaborationListeners = new HashMap<String, List<CollaborationListener>>();
        
        PusherOptions options = PusherOptions.createImpl();
        options.setCluster(cluster);
        PusherClient instance = PusherClient.getInstance(applicationKey, options);
        this.pusherClient = instance;
        // Only changes whose current state is CONNECTED reach onConnected; every other state
        // change is ignored.
        pusherClient.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange state) {
                if (state.getCurrentState() == ConnectionState.CONNECTED) {
                    onConnected();
                }
            }
        });
        for (String presenceChannel : presenceChannels) {
            logger.log(Level.INFO, "Subscribe to presence=" + presenceChannel);
            final PresenceChannel pChannel = pusherClient.subscribePresence(presenceChannel);
            pChannels.add(pChannel);
            // On success the listeners receive the local member plus everyone else; for members A,
            // B and me, each listener gets me and the list [A, B], and all listeners share that
            // same list instance.
            pChannel.addSubscriptionSucceededListener(new SubscriptionSucceededListener(){
                @Override
                public void onSucceed(Channel channel) {
                    JsArray<Member> members = ((PresenceChannel)channel).getMembers();
                    Collaborator me = ((PresenceChannel)channel).getMe().getInfo();
                    logger.log(Level.INFO, "me=" + me.sessionId());
                    List<CollaborationListener> listeners = collaborationListeners.get(channel.getName());
                    List<Collaborator> collaborators = new ArrayList<Collaborator>();
                    for (int i = 0; i < members.length(); i++) {
                        Collaborator collaborator = members.get(i).getInfo();
                        logger.log(Level.INFO, "existing collaborator=" + collaborator.sessionId());
                        // Members are told apart by session id alone, and equals is called on the
                        // member's id, so a member with a null session id would throw here.
                        if (!collaborator.sessionId().equals(me.sessionId())) {
                            collaborators.add(collaborator);
                        }
                    }
                    if (listeners != null) {
                        for (CollaborationListener collaborationListener : listeners) {
                            collaborationListener.setCollaborators(me, collaborators);
                        }
                    }
                }
            });
            // Joins and leaves are passed on as the member's info object, without filtering out
            // the local session.
            pChannel.addMemberListener(new MemberListener() {
                @Override
                public void onMemberRemoved(PresenceChannel channel, Member member) {
                    logger.log(Level.INFO, "removed collaborator=" + member.getInfo().sessionId());
                    List<CollaborationListener> listeners = collaborationListeners.get(channel.getName());
                    if (listeners != null) {
                        for (CollaborationListener collaborationListener : listeners) {
                            collaborationListener.removeCollaborator(member.getInfo());
                        }
                    }
                }
                @Override
                public void onMemberAdded(PresenceChannel channel, Member member) {
                    logger.log(Level.INFO, "added collaborator=" + member.getInfo().sessionId());
                    List<CollaborationListener> listeners = collaborationListeners.get(channel.getName());
                    if (listeners != null) {
                        for (CollaborationListener collaborationListener : listeners) {
                            collaborationListener.addCollaborator(member.getInfo());
                        }
                    }
                }
            });
        }
        for (String privateChannel : privateChannels) {
            PrivateChannel myChannel = pusherClient.subscribePrivate(privateChannel);
            // Only messages sent under the event name "events" are delivered; other event names on
            // these channels reach nothing here.
            myChannel.bind("events", this);
        }
        for (String publicChannel  :publicChannels) {
            Channel myChannel = pusherClient.subscribe(publicChannel);
            myChannel.bind("events", this);
        }
    }


   
    
    @Override
    public void onEvent(Channel channel, JavaScriptObject data) {
        // The payload's string form must be a GWT-RPC serialized stream, because onMessage decodes
        // it with the service's stream reader.
        onMessage(data.toString());
    }

    public void fireEvent(GwtEvent<?> event) {
        logger.log(Level.FINE, "Fire event=" + event + " to bus=" + eventBus);
        eventBus.fireEvent(event);
    }

    /**
     * Any Throwable from decoding or dispatch is logged and swallowed. Events earlier in a failing
     * list have already been fired, later ones in that list are dropped, and later messages are
     * still processed.
     */
    public void onMessage(String encodedEvent) {
        logger.log(Level.FINE, "Message received=" + encodedEvent);
        try {
            SerializationStreamReader streamReader = pushServiceStreamFactory
                    .createStreamReader(encodedEvent);
            @SuppressWarnings("unchecked")
            List<TaskEvent> events = (List<TaskEvent>) streamReader.readObject();
            if (events == null)
                return;
            for (TaskEvent taskEvent : events) {
                if (taskEvent != null) {
                    // The server fetch is asynchronous, so its events can reach the bus after
                    // inline events that came later in the same list, and list order is not kept.
                    if (taskEvent instanceof EventsAvailableEvent) {
                        // Large events are not pushed inline; fetch them from the server
                        coreService.getAvailableEvents(((EventsAvailableEvent) taskEvent).getKeys(),
                                ((EventsAvailableEvent) taskEvent).getSize(),
                                new ServerCallback<List<TaskEvent>>(messages.getAvailableEventsTask()) {
                                    @Override
                                    protected void success(List<TaskEvent> result) {
                                        if (result != null) {
                                            for (TaskEvent taskEvent : result) {
                                                CollaborationManager.this.fireEvent(taskEvent);
                                            }
                                        }
                                    }
                                });
                    } else {
                        fireEvent(taskEvent);
                    }
                }
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error while processing event", e);
        }
    }

    /**
     * A TaskEvent is wrapped in a CollaborationEvent before going on the bus, and null is ignored.
     * Calls whose argument is typed as TaskEvent pick this overload rather than the GwtEvent one.
     */
    public void fireEvent(TaskEvent event) {
        if (event != null) {
            fireEvent(new CollaborationEvent(event));
        }
    }

    /**
     * Empty hook, called on every connection change whose current state is CONNECTED; subclasses
     * can override it.
     */
    protected void onConnected() {

    }



    /**
     * Duplicates are not checked, so a listener added twice for the same channel is called twice
     * for each presence callback.
     */
    public void addCollaborationListener(String channel, CollaborationListener collaborationListener) {
        List<CollaborationListener> listeners = collaborationListeners.get(channel);
        if (listeners == null) {
            listeners = new ArrayList<CollaborationListener>();
            collaborationListeners.put(channel, listeners);
        }
        listeners.add(collaborationListener);
    }

}
