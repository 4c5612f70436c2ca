package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.form.FieldSet;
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

	private User _user;
	private PrefPermission _permission;
	private TechPermissionEditPanel _editPanel = new TechPermissionEditPanel();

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
					if (result != null) {
						_permission = result;
						_editPanel.initData(result.getPermissionEdit());
					}
				}
			});
		}
	}

	public void setUser(User user) {
		_user = user;
	}

	public void doSubmit() {
		PrefPermission permission = _permission == null ? new PrefPermission() : _permission;
		PrefPermissionEdit edit = _editPanel.getPermissionEdit();
		PrefPermissionEdit target = permission.getPermissionEdit();
		target.setEditTicket(edit.canEditTicket());
		target.setResolveTicket(edit.canResolveTicket());
		target.setCloseTicket(edit.canCloseTicket());
		target.setModifyDueTime(edit.canModifyDueTime());
		target.setUpdateComment(edit.canUpdateComment());
		target.setUpdateOthersComment(edit.canUpdateOthersComment());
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
}
