package com.valdevel.appcore.client.collaboration.channel;

import com.google.gwt.core.client.JsArray;

/**
 * A private channel that also tells who is subscribed.
 */
public class PresenceChannel extends PrivateChannel {
	protected PresenceChannel() {
	}

	public final native JsArray<Member> getMembers() /*-{
		var members = [];
		this.members.each(function(member) {
			members.push(member);
		});
		return members;
	}-*/;

	public final native Member getMe() /*-{
		return this.members.me;
	}-*/;

	public final native void addSubscriptionSucceededListener(SubscriptionSucceededListener listener) /*-{
		var channel = this;
		this.bind('pusher:subscription_succeeded', $entry(function() {
			listener.@com.valdevel.appcore.client.collaboration.channel.SubscriptionSucceededListener::onSucceed(Lcom/valdevel/appcore/client/collaboration/channel/Channel;)(channel);
		}));
	}-*/;

	public final native void addMemberListener(MemberListener listener) /*-{
		var channel = this;
		this.bind('pusher:member_added', $entry(function(member) {
			listener.@com.valdevel.appcore.client.collaboration.channel.MemberListener::onMemberAdded(Lcom/valdevel/appcore/client/collaboration/channel/PresenceChannel;Lcom/valdevel/appcore/client/collaboration/channel/Member;)(channel, member);
		}));
		this.bind('pusher:member_removed', $entry(function(member) {
			listener.@com.valdevel.appcore.client.collaboration.channel.MemberListener::onMemberRemoved(Lcom/valdevel/appcore/client/collaboration/channel/PresenceChannel;Lcom/valdevel/appcore/client/collaboration/channel/Member;)(channel, member);
		}));
	}-*/;
}
