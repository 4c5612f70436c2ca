package com.fentenia.data;

import java.io.Serializable;

/**
 * The personal preferences of a technician, with what the technician may do with tickets. A new
 * object holds the default permission.
 */
public class PrefTechnician extends PrefPersonal {

    /**
     * What a technician may see, add, edit and delete. A new object holds the defaults of each part.
     */
    public static class PrefPermission implements Serializable {

	/**
	 * Which tickets a technician sees: all, those of the technician's groups, or those assigned
	 * to the technician.
	 */
	public enum View {
	    ALL, GROUP, ASSIGNED
	}

	private PrefPermissionView _permissionView = new PrefPermissionView();
	private PrefPermissionAdd _permissionAdd = new PrefPermissionAdd();
	private PrefPermissionEdit _permissionEdit = new PrefPermissionEdit();
	private PrefPermissionDelete _permissionDelete = new PrefPermissionDelete();

	public PrefPermissionView getPermissionView() {
	    return _permissionView;
	}

	public PrefPermissionAdd getPermissionAdd() {
	    return _permissionAdd;
	}

	public PrefPermissionEdit getPermissionEdit() {
	    return _permissionEdit;
	}

	public PrefPermissionDelete getPermissionDelete() {
	    return _permissionDelete;
	}
    }

    /**
     * Starts at all tickets; with the group view, tickets of no group are shown too.
     */
    public static class PrefPermissionView implements Serializable {

	private PrefPermission.View _view = PrefPermission.View.ALL;
	private boolean _viewNonGroupTickets = true;

	public PrefPermission.View getView() {
	    return _view;
	}

	public boolean canViewNonGroupTickets() {
	    return _viewNonGroupTickets;
	}
    }

    public static class PrefPermissionAdd implements Serializable {

	private boolean _addRequest = true;
	private boolean _addProblem = true;

	public boolean canAddRequest() {
	    return _addRequest;
	}

	public boolean canAddProblem() {
	    return _addProblem;
	}
    }

    /**
     * Everything is allowed at first except updating the comments of others.
     */
    public static class PrefPermissionEdit implements Serializable {

	private boolean _editTicket = true;
	private boolean _resolveTicket = true;
	private boolean _closeTicket = true;
	private boolean _modifyDueTime = true;
	private boolean _updateComment = true;
	private boolean _updateOthersComment = false;

	public boolean canEditTicket() {
	    return _editTicket;
	}

	public void setEditTicket(boolean edit) {
	    _editTicket = edit;
	}

	public boolean canResolveTicket() {
	    return _resolveTicket;
	}

	public void setResolveTicket(boolean resolve) {
	    _resolveTicket = resolve;
	}

	public boolean canCloseTicket() {
	    return _closeTicket;
	}

	public void setCloseTicket(boolean close) {
	    _closeTicket = close;
	}

	public boolean canModifyDueTime() {
	    return _modifyDueTime;
	}

	public void setModifyDueTime(boolean modify) {
	    _modifyDueTime = modify;
	}

	public boolean canUpdateComment() {
	    return _updateComment;
	}

	public void setUpdateComment(boolean update) {
	    _updateComment = update;
	}

	public boolean canUpdateOthersComment() {
	    return _updateOthersComment;
	}

	public void setUpdateOthersComment(boolean update) {
	    _updateOthersComment = update;
	}
    }

    /**
     * Everything is allowed at first except deleting the comments of others.
     */
    public static class PrefPermissionDelete implements Serializable {

	private boolean _deleteTicket = true;
	private boolean _deleteComment = true;
	private boolean _deleteOthersComment = false;

	public boolean canDeleteTicket() {
	    return _deleteTicket;
	}

	public boolean canDeleteComment() {
	    return _deleteComment;
	}

	public boolean canDeleteOthersComment() {
	    return _deleteOthersComment;
	}
    }

    private PrefPermission _prefPermission = new PrefPermission();

    public PrefPermission getPrefPermission() {
	return _prefPermission;
    }

    public void setPrefPermission(PrefPermission prefPermission) {
	_prefPermission = prefPermission;
    }
}
