/*
 * Called through PresenceChannel.addMemberListener whenever a member joins or leaves.
 */
package com.valdevel.appcore.client.collaboration.channel;

public interface MemberListener {
	void onMemberAdded(PresenceChannel channel, Member member);

	void onMemberRemoved(PresenceChannel channel, Member member);
}
