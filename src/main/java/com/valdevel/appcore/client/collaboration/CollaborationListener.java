package com.valdevel.appcore.client.collaboration;

import java.util.List;

/**
 * Follows who else is on a presence channel.
 */
public interface CollaborationListener {
	/**
	 * The members present when the subscription succeeded, this session left out.
	 */
	void setCollaborators(Collaborator me, List<Collaborator> collaborators);

	void addCollaborator(Collaborator collaborator);

	void removeCollaborator(Collaborator collaborator);
}
