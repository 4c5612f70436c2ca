/*
 * Shows and saves a technician's ticket-edit permissions inside the user form. The constructor
 * asks PrefService for the user's PrefPermission and, when one arrives, keeps it and loads its
 * edit part into the nested checkbox panel. doSubmit copies the six checkbox flags into the kept
 * object, or into a fresh one when nothing was loaded, and sends it for the user last given by the
 * constructor or setUser. The nested panel ties resolve, close and due-date to the edit-ticket
 * box, both on click and when data is loaded.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.fentenia.data.PrefTechnician.PrefPermission;
import com.fentenia.data.PrefTechnician.PrefPermissionEdit;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * A technician's permissions in the user form: loaded with PrefService.getPrefPermission, the
 * ticket-edit permissions changed in a TechPermissionEditPanel, and saved for the user the form
 * saved (PrefService.savePrefPermission). The other permissions keep their loaded values.
 */
public class TechPermissionPanel extends FieldSet {

	/**
	 * User the permissions are loaded for and saved to; setUser may replace it after construction.
	 */
	private User _user;
	/**
	 * Permission object from the server, or null until a non-null reply arrives; doSubmit writes
	 * into it so its non-edit fields go back unchanged.
	 */
	private PrefPermission _permission;
	private TechPermissionEditPanel _editPanel = new TechPermissionEditPanel();

	/**
	 * With a null user no request is made, so the checkboxes keep their defaults and _permission
	 * stays null.
	 */
	public TechPermissionPanel(User user) {
		_user = user;
		setHeadingHtml(AppGlobal.getAppConstants().labelPermission());
		add(_editPanel);
		if (user != null) {
			ServiceProvider.getInstance().getPrefService().getPrefPermission(user, new AsyncCallback<PrefPermission>() {
				public void onFailure(Throwable caught) {
					AppGlobal.handleRequestException(caught);
				}

				public void onSuccess(PrefPermission result) {
					// A null reply leaves the default checkbox values and _permission untouched.
					if (result != null) {
						_permission = result;
						_editPanel.initData(result.getPermissionEdit());
					}
				}
			});
		}
	}

	/**
	 * doSubmit sends whatever user is held here at the time of the call, so this must be set first
	 * when the panel was built without one.
	 */
	public void setUser(User user) {
		_user = user;
	}

	public void doSubmit() {
		// If the load failed, returned null or has not answered yet, a new PrefPermission is sent,
		// so its other fields carry that object's defaults and not the stored values.
		PrefPermission permission = _permission == null ? new PrefPermission() : _permission;
		PrefPermissionEdit edit = _editPanel.getPermissionEdit();
		// The flags are copied one by one into the existing edit object, so any other data it
		// holds stays as loaded.
		PrefPermissionEdit target = permission.getPermissionEdit();
		target.setEditTicket(edit.canEditTicket());
		target.setResolveTicket(edit.canResolveTicket());
		target.setCloseTicket(edit.canCloseTicket());
		target.setModifyDueTime(edit.canModifyDueTime());
		target.setUpdateComment(edit.canUpdateComment());
		target.setUpdateOthersComment(edit.canUpdateOthersComment());
		// The request is asynchronous; no local state changes on reply, and only a non-"succeed"
		// result is reported.
		ServiceProvider.getInstance().getPrefService().savePrefPermission(_user, permission, new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				if (!"succeed".equals(result)) {
					AppGlobal.alert(AppGlobal.getAppConstants().updateFailed());
				}
			}
		});
	}

    /**
     * Checkbox group for a technician's ticket-edit permissions, loaded from and written back to
     * PrefPermissionEdit.
     */
    static class TechPermissionEditPanel extends LayoutContainer {

        /**
         * The first four boxes follow the edit-ticket dependency in syncCheckStates.
         */
        private CheckBox chkEditTicket, chkResolveTicket, chkCloseTicket, chkModifyDueTime;

        /**
         * These two comment boxes are set only by their own clicks and initData, never by
         * syncCheckStates.
         */
        private CheckBox chkUpdateComment, chkUpdateOthersComment;

        public TechPermissionEditPanel() {

            this.setStyleName("tech-perm-panel-edit");

            // One row: a 108px label cell on the left, then the column of checkboxes added at the
            // end of the constructor.
            HorizontalPanel leftPanel = new HorizontalPanel();
            leftPanel.setTableWidth("100%");

            TableData tdLeft = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
            tdLeft.setWidth("108px");
            leftPanel.add(new Html("<div>" + AppGlobal.getAppConstants().txtEditTicket() + "</div>"), tdLeft);
            this.add(leftPanel);

            // all the checkboxes
            chkEditTicket = createCheckBox(AppGlobal.getAppConstants().txtEditTicket() + "(<span style=\"color:gray;font-size:12px\">" + AppGlobal.getAppConstants().editTicketNote() + ")</span>");

            chkResolveTicket = createCheckBox(AppGlobal.getAppConstants().resolvedTicket());

            chkCloseTicket = createCheckBox(AppGlobal.getAppConstants().closeTicket());

            chkModifyDueTime = createCheckBox(AppGlobal.getAppConstants().modifyDueDate());

            chkUpdateComment = createCheckBox(AppGlobal.getAppConstants().updateComment());

            chkUpdateOthersComment = createCheckBox(AppGlobal.getAppConstants().updateOthersComment());

            // Defaults before initData: every option is on except updating other users' comments.
            chkEditTicket.setValue(true);
            chkResolveTicket.setValue(true);
            chkCloseTicket.setValue(true);
            chkModifyDueTime.setValue(true);
            chkUpdateComment.setValue(true);
            chkUpdateOthersComment.setValue(false);

            final LayoutContainer checkboxPanel = new LayoutContainer();
            // Shared click handler that reapplies the edit-ticket dependency after the user
            // toggles that box.
            final Listener<BaseEvent> postListener = new Listener<BaseEvent>() {

                public void handleEvent(BaseEvent be) {
                    syncCheckStates();
                }
            };

            // Adding order sets the display order, top to bottom.
            checkboxPanel.add(chkEditTicket);
            checkboxPanel.add(chkResolveTicket);
            checkboxPanel.add(chkCloseTicket);
            checkboxPanel.add(chkModifyDueTime);
            checkboxPanel.add(chkUpdateComment);
            checkboxPanel.add(chkUpdateOthersComment);

            // Only the edit-ticket box drives dependent state. The comment boxes change independently.
            chkEditTicket.addListener(Events.OnClick, postListener);

            leftPanel.add(checkboxPanel);
        }

        /**
         * Resolve, close and due-date depend on edit-ticket. Clearing it unchecks and disables them.
         * Checking it re-enables them but leaves them unchecked.
         */
        private void syncCheckStates() {
            // Example: unchecking edit-ticket while resolve is on gives val false, so resolve is
            // set false and disabled; checking it again only re-enables resolve.
            boolean val = chkEditTicket.getValue();
            if (!val) {
                chkResolveTicket.setValue(false);
                chkCloseTicket.setValue(false);
                chkModifyDueTime.setValue(false);
            }

            // Enabled state always follows the edit-ticket value, so it also runs when val is true
            // to undo an earlier disable.
            chkResolveTicket.setEnabled(val);
            chkCloseTicket.setEnabled(val);
            chkModifyDueTime.setEnabled(val);
        }

        private CheckBox createCheckBox(String label) {
            CheckBox checkBox = new CheckBox();
            checkBox.setBoxLabel(label);
            return checkBox;
        }

        /**
         * edit must not be null, since each getter is called on it directly.
         */
        public void initData(final PrefPermissionEdit edit) {
            chkEditTicket.setValue(edit.canEditTicket());
            chkResolveTicket.setValue(edit.canResolveTicket());
            chkCloseTicket.setValue(edit.canCloseTicket());
            chkModifyDueTime.setValue(edit.canModifyDueTime());
            chkUpdateComment.setValue(edit.canUpdateComment());
            chkUpdateOthersComment.setValue(edit.canUpdateOthersComment());

            // Applies the dependency to the loaded values. If stored data has edit off but resolve on,
            // resolve is shown cleared and disabled, and getPermissionEdit returns it as false.
            syncCheckStates();
        }

        /**
         * Builds a new object from the current checkbox values on each call.
         */
        public PrefPermissionEdit getPermissionEdit() {
            PrefPermissionEdit edit = new PrefPermissionEdit();
            // Disabled boxes are still read; after syncCheckStates they are false whenever
            // edit-ticket is off.
            edit.setEditTicket(chkEditTicket.getValue());
            edit.setResolveTicket(chkResolveTicket.getValue());
            edit.setCloseTicket(chkCloseTicket.getValue());
            edit.setModifyDueTime(chkModifyDueTime.getValue());
            edit.setUpdateComment(chkUpdateComment.getValue());
            edit.setUpdateOthersComment(chkUpdateOthersComment.getValue());

            return edit;
        }
    }
}
