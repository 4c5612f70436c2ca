/*
 * Shows the signed-in user's profile as three stacked field sets, added in this order: a picture
 * with an upload form, a read-only profile table, and a change-password form. The constructor
 * builds all three and then loads the user by name asynchronously. buildProfileContent fills the
 * profile table each time a user arrives, either from that load or from a submitted edit dialog. A
 * photo upload posts a multipart form to the main servlet; on its Submit event, uploadCallback
 * asks the main service for the uploaded attachments and saves the first one as the user's photo.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FormEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FileUploadField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.data.Attach;
import com.fentenia.data.User;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelUser;

import java.util.ArrayList;

public class ProfilePanel extends ContentPanel {

	private FieldSet profileFieldSet;
	private FormPanel photoPanel;
	/**
	 * Its value gates the Update button, and it is cleared after a successful upload so it is
	 * ready for the next file.
	 */
	private FileUploadField _photoField;
	/**
	 * Replaced by buildProfileContent whenever fresh user data is shown; the constructor argument
	 * is used only for its name in the first lookup.
	 */
	private User _user;
	/**
	 * Created in createPictureFieldSet, so that method must run before any code sets the image
	 * URL.
	 */
	private Image img;

	public ProfilePanel(User user) {

		_user = user;

		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setScrollMode(Style.Scroll.AUTO);
		// The picture set is added first so it appears at the top, and img must exist before the
		// async reply below sets its URL.
		createPictureFieldSet();

		profileFieldSet = new FieldSet();
		profileFieldSet.setStyleAttribute("margin", "10px");
		profileFieldSet.setHeadingHtml(AppGlobal.getAppConstants().txtProfile());
		add(profileFieldSet);
		
		createChangePasswordFieldSet();
		

		// The reply arrives after the constructor returns, so the profile set stays empty until
		// then.
		ServiceProvider.getInstance().getUserService().getUser(_user.getName(), new AsyncCallback<User>() {

			@Override
			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}

			@Override
			public void onSuccess(User user) {
				if (user == null) {
					AppGlobal.alert(AppGlobal.getAppConstants().getUserFailed());
				} else {
					buildProfileContent(user);
					
					// Appending the current time makes each URL distinct, so the browser fetches
					// the image again instead of reusing a cached copy; when no photo is stored, a
					// default frame image is shown.
					if (user.getPhoto() != null) {
						img.setUrl("./data/" + user.getPhoto() + "?time=" + System.currentTimeMillis());
					} else {
						img.setUrl("./img/hd/frame_user.png");
					}
				}
			}
		});
	}

	private void createPictureFieldSet() {
		FieldSet photoFieldSet = new FieldSet();

		photoFieldSet.setStyleAttribute("margin", "10px");
		photoFieldSet.setHeadingHtml(AppGlobal.getAppConstants().myPicture());

		HorizontalPanel hp = new HorizontalPanel();
		hp.setTableWidth("100%");
		photoFieldSet.add(hp);

		LayoutContainer photoContainer = new LayoutContainer();
		photoContainer.setStyleName("photo-container");
		photoContainer.setStyleAttribute("margin-bottom", "10px");
		img = new Image();
		photoContainer.add(img);

		TableData tdPicture = new TableData();
		tdPicture.setWidth("120px");
		hp.add(photoContainer, tdPicture);

		photoPanel = new FormPanel();
		photoPanel.setHeaderVisible(false);
		photoPanel.setBorders(false);
		photoPanel.setBodyBorder(false);
		photoPanel.setStyleName("photo-form-panel");
		photoPanel.setAction(AppGlobal.getBaseURL() + "MainServlet.hd");
		photoPanel.setMethod(FormPanel.Method.POST);
		// A multipart POST is needed for the browser to send the file content with the form.
		photoPanel.setEncoding(FormPanel.Encoding.MULTIPART);
		photoPanel.setLabelAlign(FormPanel.LabelAlign.TOP);

		_photoField = new FileUploadField();
		_photoField.setName("mypicture");
		_photoField.setFieldLabel(AppGlobal.getAppConstants().uploadPicture());
		photoPanel.add(_photoField);
		
		// Submit fires once the servlet has answered the upload; only then is the main service
		// asked which attachments it received.
		photoPanel.addListener(Events.Submit, new Listener<FormEvent>() {
			@Override
			public void handleEvent(FormEvent be) {
				uploadCallback();
			}
		});

		Button btnUpdatePhoto = new Button(AppGlobal.getAppConstants().update(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent buttonEvent) {
				// When demoCheck returns false, the upload is abandoned before any request is
				// made.
				if (!com.common.client.ui.ClientState.getInstance().demoCheck()) {
					return;
				}

				if (_photoField.getValue() == null) {
					return;
				}

				// The query parameter is appended only once, so repeated clicks keep the action as
				// the base URL plus a single ?_utp=user_picture instead of adding it again each
				// time.
				if (!photoPanel.getAction().contains("?_utp=user_picture")) {
					photoPanel.setAction(photoPanel.getAction() + "?" + "_utp" + "="
							+ "user_picture");
				}

				photoPanel.submit();
			}

		});
		photoPanel.add(btnUpdatePhoto);
		btnUpdatePhoto.setWidth(60);

		TableData td = new TableData();
		hp.add(photoPanel, td);

		add(photoFieldSet);
	}

	private void createChangePasswordFieldSet() {
		FieldSet changePasswordFieldSet = new FieldSet();
		changePasswordFieldSet.setStyleAttribute("margin", "10px");
		changePasswordFieldSet.setHeadingHtml(AppGlobal.getAppConstants().changePassword());

		// The anonymous subclass clears the form's invalid marks, then forwards the returned
		// cookie value to this panel's changePasswordCallback, which subclasses of ProfilePanel
		// can override.
		final ChangePasswordPanel panel = new ChangePasswordPanel() {
			
			protected void changePasswordCallback(String ckValue) {
				clearInvalid();
				ProfilePanel.this.changePasswordCallback(ckValue);
			}
		};
		panel.setHeaderVisible(false);
		panel.setBorders(false);
		panel.setBodyBorder(false);
		panel.setLabelWidth(120);
		Button btn = new Button(AppGlobal.getAppConstants().save(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent buttonEvent) {
				// Uses the same demoCheck gate as the photo button; a false result skips the
				// submit.
				if (!com.common.client.ui.ClientState.getInstance().demoCheck()) {
					return;
				}

				panel.doSubmit();
			}

		});
		panel.addButton(btn);
		changePasswordFieldSet.add(panel);
		
		add(changePasswordFieldSet);
	}

	/**
	 * Stores the cookie value handed back after a password change through AppCookie, then shows a
	 * success message.
	 */
	protected void changePasswordCallback(String ckValue) {
		AppCookie.setCookie(ckValue);
		AppGlobal.info(AppGlobal.getAppConstants().changePasswordSucceed());
	}

	private void uploadCallback() {
		ServiceProvider.getInstance().getMainService().submitAttachCallback(new AsyncCallback<ArrayList<Attach>>() {

			@Override
			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}

			@Override
			public void onSuccess(ArrayList<Attach> attaches) {
				// A null list is reported as a failed upload, while an empty list is ignored
				// without a message.
				if (attaches == null) {
					AppGlobal.alert(AppGlobal.getAppConstants().uploadFileFailed());
				} else {
					if (attaches.size() > 0) {
						// Only the first attachment is used; for example, if two files come back,
						// the second is dropped.
						Attach attach = attaches.get(0);
						// The photo name is saved on the server while the image refreshes at once,
						// without waiting for updatePhoto to answer.
						updateUserPhoto(attach.getName());

						img.setUrl("./data/" + attach.getName() + "?time=" + System.currentTimeMillis());
						_photoField.setValue("");
					}
				}
			}
		});
	}

	private void updateUserPhoto(String photoName) {
		ServiceProvider.getInstance().getUserService().updatePhoto(photoName, new AsyncCallback<String>() {

			@Override
			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}

			@Override
			public void onSuccess(String s) {
				// Any reply other than the exact string "succeed", including null, is reported as
				// a failed upload.
				if (!"succeed".equals(s)) {
					AppGlobal.alert(AppGlobal.getAppConstants().uploadFileFailed());
				}
			}

		});
	}

	/**
	 * Can be called many times: removeAll discards the previous table and Edit button before the
	 * rebuild, and layout is needed for the new children to show.
	 */
	private void buildProfileContent(final User user) {
		_user = user;

		profileFieldSet.removeAll();
		ModelUser mdUser = new ModelUser();
		mdUser.setUser(user);

		Html html = new Html(profileTemplate(mdUser));
		profileFieldSet.add(html);
		Button btnEdit = new Button(AppGlobal.getAppConstants().txtEdit(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent buttonEvent) {
				// The button captures the user passed to this call, so an edit starts from the
				// data currently shown.
				editProfile(user);
			}
		});
		profileFieldSet.add(btnEdit);
		btnEdit.setWidth(60);

		profileFieldSet.layout();
	}

	/**
	 * Picks the edit form from the signed-in user: an end-user form is checked first, then the
	 * role values 2 and 1. Each form's submitCallback updates AppGlobal's current user and
	 * rebuilds the profile table with the saved data.
	 */
	private void editProfile(User user) {
		UserPanelBase up = null;

		if (AppGlobal.getCurrentUser().isEndUser()) {
			up = new EndUserPanel(user) {

				@Override
				public void submitCallback(User user) {
					AppGlobal.setCurrentUser(user);
					buildProfileContent(user);
				}
			};
		} else if (AppGlobal.getCurrentUser().getRole() == 2) {
			up = new UserPanel(user) {

				@Override
				public void submitCallback(User user) {
					AppGlobal.setCurrentUser(user);
					buildProfileContent(user);
				}
			};
		} else if (AppGlobal.getCurrentUser().getRole() == 1) {
			up = new AdminUserPanel(user) {

				@Override
				public void submitCallback(User user) {
					AppGlobal.setCurrentUser(user);
					buildProfileContent(user);
				}
			};
		}

		final UserPanelBase p = up;
		// OK checks demoCheck, then submits the form and hides the dialog; the table refresh
		// happens later, in submitCallback.
		ConfirmDialog d = new ConfirmDialog(p, true) {

			@Override
			public void doOk() {
				if (!com.common.client.ui.ClientState.getInstance().demoCheck()) {
					return;
				}

				p.doSubmit();
				setVisible(false);
			}
		};

		d.setHeading(AppGlobal.getAppConstants().editProfile());
		d.setAutoWidth(false);
		d.setWidth(500);
		d.show();
	}

	/**
	 * Builds the profile as an HTML table of label and value rows; each user-supplied value goes
	 * through escapeHtml, so markup in user data is shown as plain text.
	 */
	private String profileTemplate(ModelUser user) {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("<div id=\"profile-content\">");

		strBuffer.append("<table>");

		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().labelUserName()).append(":</td><td>")
				.append(escapeHtml(user.getUserName())).append("</td></tr>");

		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().labelUserRole()).append(":</td><td>")
				.append(escapeHtml(user.getRole())).append("</td></tr>");

		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().name()).append(":</td><td>")
				.append(escapeHtml(user.getName())).append("</td></tr>");

		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().labelEmail()).append(":</td><td>")
				.append(escapeHtml(user.getEmails())).append("</td></tr>");
		
		String timezone = AppGlobal.getTimeZoneDisplayName(user.getUser().getTimeZoneData());
		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().labelTimeZone()).append(":</td><td>")
		.append(escapeHtml(timezone)).append("</td></tr>");


		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().address()).append(":</td><td>")
				.append(escapeHtml(user.getAddress())).append("</td></tr>");

		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().postCode()).append(":</td><td>")
				.append(escapeHtml(user.getPostCode2())).append("</td></tr>");

		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().labelPhone()).append(":</td><td>")
				.append(escapeHtml(user.getPhone())).append("</td></tr>");

		// Role value 3 shows organizations in place of groups.
		if (user.getUser().getRole() == 3) {
			strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().labelOrganization())
					.append(":</td><td>").append(escapeHtml(user.getOrganizations())).append("</td></tr>");
		} else {
			strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().labelGroups()).append(":</td><td>")
					.append(escapeHtml(user.getGroups())).append("</td></tr>");
		}

		// The validated flag becomes the localized yes or no text, so it is the one value not
		// passed through escapeHtml.
		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().labelValidated()).append(":</td><td>")
				.append(user.getValidated() ? AppGlobal.getAppConstants().yes() : AppGlobal.getAppConstants().no())
				.append("</td></tr>");

		strBuffer.append("<tr><td class=\"lbl\">").append(AppGlobal.getAppConstants().labelRegisterDate()).append(":</td><td>")
				.append(escapeHtml(user.getRegisterDate())).append("</td></tr>");

		strBuffer.append("</table>");
		strBuffer.append("</div>");

		return strBuffer.toString();
	}

	/**
	 * String.valueOf turns null into the text "null" instead of throwing, so a missing field shows
	 * that word.
	 */
	private static String escapeHtml(Object value) {
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}
}
