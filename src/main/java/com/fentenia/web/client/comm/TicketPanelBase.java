/*
 * Provides the shared form logic for ticket and comment editors in a GXT client. It covers
 * recipient and CC entry backed by a server user lookup, a reply-from address picker, an HTML
 * editor with signature and canned-reply menu, a ticket-template menu, and attachment handling.
 * Attachments either upload at once, each in its own multipart form that posts to AttachServlet.hd
 * and is polled every half second for progress, or sit as plain file fields for the subclass to
 * submit. Uploaded and existing attachments appear as link rows in attachmentsView, and deleted
 * ones collect in removedAttachments for a later server removal call. Subclasses implement
 * doSubmit and override the empty hooks that receive canned replies, templates, drafts and upload
 * results.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.DataProxy;
import com.extjs.gxt.ui.client.data.DataReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FormEvent;
import com.extjs.gxt.ui.client.event.KeyListener;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.Label;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.ProgressBar;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.ComboBox;
import com.extjs.gxt.ui.client.widget.form.FileUploadField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.FormPanel.Encoding;
import com.extjs.gxt.ui.client.widget.form.FormPanel.Method;
import com.extjs.gxt.ui.client.widget.form.HtmlEditor;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.FormData;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.menu.SeparatorMenuItem;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.http.client.URL;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.Attach;
import com.fentenia.data.AttachProgress;
import com.fentenia.data.CannedReply;
import com.fentenia.data.CommentAttach;
import com.fentenia.data.Draft;
import com.fentenia.data.DraftAttach;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.TempAttach;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketAttach;
import com.fentenia.data.TicketTemplate;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must build the pieces they use in order. For example, getAttachmentsField must run
 * before addAttachField, and createAttachmentsView before addAttachment or initTicketAttachments,
 * because those methods use the containers without null checks.
 */
public abstract class TicketPanelBase extends LayoutContainer {

	/**
	 * upload status
	 */
	protected final static String SUBMITTING = "submitting";
	/**
	 * attachment index
	 */
	protected static int attachIndex = 1;
	protected final static int labelWidth = 100;
	/**
	 * formDataWidth is the FormData width used when this container adds the attachment view and
	 * the editor header row.
	 */
	protected final static String formDataWidth = "96%",
			innerFormDataWidth = "100%";

	/**
	 * Page size for the recipient and CC lookup combos, so each typed query loads at most this
	 * many users per page.
	 */
	protected final static int COMBO_PAGE_LIMIT = 10;
	/**
	 * Created by createWaitingDialog and hidden by closeWaitingDialog; each hide also runs
	 * onClosingWaitingDialog.
	 */
	protected ConfirmDialog _waitingDialog;

	/**
	 * Holds the recipient combo plus one row per added address; its component data key
	 * "recipients" stores the address list that getRecipients returns.
	 */
	protected LayoutContainer _recipientsPanel;
	protected BeanModelComboBox<ModelUser> _recipientCombo;
	protected AdapterField _recipientField;
	protected SimpleComboBox2<ReplyEmail> _replyFromCombo;
	
	/**
	 * CC counterpart of the recipients panel; its data key "ccs" holds the CC address list.
	 */
	protected LayoutContainer ccPanel;
	protected ComboBox<BeanModel> ccCombo;
	protected AdapterField _ccField;
	
	/**
	 * Display attachments of ticket.
	 */
	protected LayoutContainer attachmentsView;
	protected AdapterField _attachmentsViewField;
	/**
	 * Attachments the user deleted from attachmentsView; removeTicketAttachments and
	 * removeCommentAttachments send this whole list to the ticket service.
	 */
	protected ArrayList<Attach> removedAttachments = new ArrayList<Attach>();
	
	/**
	 * attachment panel.
	 */
	protected LayoutContainer attachesPanel;
	/**
	 * current ticket.
	 */
	protected Ticket _ticket;
	/**
	 * _fromDraft stops submitUpload from adding the ticket ID to the upload URL, _saveDraft
	 * selects the draft upload type instead of the temp one, and _draft supplies the draft ID when
	 * set.
	 */
	protected boolean _fromDraft = false;
	protected boolean _saveDraft = false;
	protected Draft _draft = null;
	/**
	 * determine whether upload attachment instantly.
	 */
	protected boolean uploadInstantly = true;
	/**
	 * indexes of attach forms that are uploading.
	 */
	protected List<Integer> uploadingForm = new ArrayList<Integer>();

	/**
	 * Fills the canned-reply menu once per panel, using the component data key "canned_reply" as a
	 * loaded flag. The flag is set to "true" before the request, so repeated mouse-overs during
	 * the call send no second request; a failure sets it to "false" so the next hover retries.
	 */
	private void loadCannedReplies(final Menu cannedReplyMenu) {

		// ------------ canned replies already loaded.
		if ("true".equals(getData("canned_reply")) && getData("canned_reply") != null) {
			return;
		}
		setData("canned_reply", "true");

		// ----------
		cannedReplyMenu.removeAll();

		ServiceProvider.getInstance().getCannedReplyService()
				.getCannedReplies(new AsyncCallback<List<CannedReply>>() {

					@Override
					public void onFailure(Throwable caught) {

						setData("canned_reply", "false");
						AppGlobal.handleRequestException(caught);
					}

					@Override
					public void onSuccess(List<CannedReply> cList) {

						// A null list leaves the menu empty, without even the create-new item, and
						// still marks it loaded.
						if (cList == null) {
							
							setData("canned_reply", "true");
							return;
						}

						int count = 0;
						for (final CannedReply cannedReply : cList) {

							// Replies with ID 0 get no menu item and are not counted.
							if (cannedReply.getID() == 0) {

								continue;
							}

							String title = cannedReply.getTitle();
							// Titles longer than 20 characters are cut to 17 characters plus an
							// ellipsis, so a 25-character title shows as 20 characters.
							if (title.length() > 20) {

								title = title.substring(0, 17) + "...";
							}
							MenuItem mItem = new MenuItem(title,
									new SelectionListener<MenuEvent>() {
										@Override
										public void componentSelected(
												MenuEvent ce) {

											// The selected reply travels with the menu item as its
											// "canned_reply" data and is handed to the subclass
											// hook.
											CannedReply selectedCannedReply = (CannedReply) ce
													.getItem().getData(
															"canned_reply");
											handleSelectCannedReply(selectedCannedReply);
										}
									});
							mItem.setData("canned_reply", cannedReply);
							cannedReplyMenu.add(mItem);
							count++;
						}

						// The separator appears only when at least one reply was listed, so an
						// empty list shows just the create-new item.
						if (count > 0) {

							cannedReplyMenu.add(new SeparatorMenuItem());
						}

						// ------------ create new canned reply.
						cannedReplyMenu.add(new MenuItem(AppGlobal
								.getAppConstants().createNew(),
								new SelectionListener<MenuEvent>() {
									@Override
									public void componentSelected(MenuEvent ce) {

										showCannedReplyDialog();
									}
								}));

						setData("canned_reply", "true");
					}
				});
	}

	/**
	 * Hook called with the reply picked from the menu; empty here.
	 */
	protected void handleSelectCannedReply(CannedReply cannedReply) {
		
		
	}
	
	/**
	 * Hook called after the add-canned-reply dialog saves a new reply. The menu is not rebuilt,
	 * since its loaded flag stays "true".
	 */
	protected void handleCreateCannedReply(CannedReply cannedReply) {
		
	}

	/**
	 * Returns a button whose drop-down menu is filled lazily: the first mouse-over calls
	 * loadCannedReplies, so no request is sent until the pointer reaches the button.
	 */
	protected Button createCannedReplyButton() {

		final Button optionsButton = new Button(AppGlobal.getAppConstants()
				.cannedReply());
		optionsButton.setStyleName("app-header-btn btn-canned-reply");
		final Menu optionsMenu = new Menu();
		optionsButton.setMenu(optionsMenu);
		optionsButton.setIcon(AbstractImagePrototype
				.create(ClientBundle.INSTANCE.cannedReply()));

		optionsButton.addListener(Events.OnMouseOver, new Listener<BaseEvent>() {
					@Override
					public void handleEvent(BaseEvent be) {

						loadCannedReplies(optionsMenu);
					}
				});

		return optionsButton;
	}
	
	/**
	 * Kept in a field so the form's submit callback, which is created before the dialog, can hide
	 * it.
	 */
	private ConfirmDialog cannedReplyDialog;

	private void showCannedReplyDialog() {

		// The form's submitCallback hides the dialog and passes the saved reply to
		// handleCreateCannedReply.
		final CannedReplyPanel cannedReplyForm = new CannedReplyPanel(null) {

			@Override
			protected void submitCallback(final CannedReply cannedReply) {

				cannedReplyDialog.setVisible(false);
				handleCreateCannedReply(cannedReply);
			}
		};

		cannedReplyDialog = new ConfirmDialog(cannedReplyForm, true) {
			@Override
			public void doOk() {

				// OK does not close the dialog itself; it submits the form, and the dialog is
				// hidden only when the form's callback runs.
				cannedReplyForm.doSubmit();
			}
		};
		cannedReplyDialog.setHeading(AppGlobal.getAppConstants()
				.addCannedReply());
		cannedReplyDialog.setAutoWidth(false);
		cannedReplyDialog.setWidth(750);
		cannedReplyDialog.show();
	}

	/**********************************
	 * TO Panel
	 *********************************/
	protected List<String> getRecipients() {
		// Returns the stored address list itself, not a copy, or an empty list when the recipients
		// panel was never created. When nothing was added with Enter but the combo still holds
		// typed text, that raw text is appended, so a single typed address counts as a recipient.
		List<String> recipients = new ArrayList<String>();

		if (_recipientsPanel != null) {
			recipients = (List<String>) _recipientsPanel.getData("recipients");

			String text = _recipientCombo.getRawValue();
			if (recipients.size() == 0 && text != null
					&& text.trim().length() > 0) {
				recipients.add(text);
			}
		}

		return recipients;
	}

	/**
	 * CC method
	 */
	protected List<String> getCcs() {
		// Uses the same typed-text fallback as getRecipients. A null stored list is replaced with
		// a new one only when typed text must be added; otherwise a null stored list is returned
		// as null.
		List<String> ccs = new ArrayList<String>();
		if (ccPanel != null) {
			ccs = (List<String>) ccPanel.getData("ccs");
			String ccText = ccCombo.getRawValue();
			if ((ccs == null || ccs.size() == 0) && ccText != null
					&& ccText.trim().length() > 0) {
				if(ccs==null) {
					
					ccs = new ArrayList<String>();
				}
				ccs.add(ccText);
			}
		}
		return ccs;
	}

	/**
	 * Hook for draft saves; empty here.
	 */
	protected void saveDraftCallback(Draft draft) {
	}

	/**
	 * By default only keeps the returned ticket, whose ID later upload URLs send as the tid
	 * parameter.
	 */
	protected void submitCallback(Ticket ticket) {
		_ticket = ticket;
	}

	/**
	 * Hook run each time the waiting dialog fires its Hide event, including when
	 * closeWaitingDialog hides it.
	 */
	protected void onClosingWaitingDialog() {

	}

	/**
	 * subclass should call this method before doing some time taking actions.
	 * 
	 * @param heading
	 * @param message
	 */
	protected void createWaitingDialog(String heading, String message) {

		// Replaces any earlier dialog reference, and the hide listener is attached to the new
		// dialog only.
		_waitingDialog = AppGlobal.createWaitingDialog(heading, message, true);
		_waitingDialog.addListener(Events.Hide, new Listener<BaseEvent>() {
			public void handleEvent(BaseEvent be) {
				onClosingWaitingDialog();
			}
		});
	}

	protected void closeWaitingDialog() {
		if (_waitingDialog != null) {
			_waitingDialog.setVisible(false);
		}
	}

	/**
	 * Builds the "Attach: <add link>" row, where each click adds one more file field through
	 * addAttachField. The HTML entities render literal angle brackets around the link.
	 */
	protected HorizontalPanel getAttachTools() {

		Anchor addAttachLink = new Anchor(
				"<span class=\"c\" style=\"font-size:12px\">"
						+ AppGlobal.getAppConstants().txtAddAttach()
						+ "</span>", true);
		addAttachLink.setStyleName("lnk-add-attach");
		addAttachLink.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

				addAttachField();
			}
		});

		HorizontalPanel attachToolPanel = new HorizontalPanel();
		Label attachLabel = new Label(
				AppGlobal.getAppConstants().labelAttach() + ":&nbsp;");
		attachLabel.setStyleName("x-form-item-label");
		attachToolPanel.add(attachLabel, new TableData(
				HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE));
		attachToolPanel.add(new Html("&nbsp;&lt;"), new TableData(
				HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE));
		attachToolPanel.add(addAttachLink, new TableData(HorizontalAlignment.LEFT,
				VerticalAlignment.MIDDLE));
		attachToolPanel.add(new Html("&gt;"), new TableData(
				HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE));
		attachToolPanel.add(new Html("&nbsp;"));

		return attachToolPanel;
	}

	/**
	 * Adds one file input to attachesPanel and returns it. In instant mode the input sits in its
	 * own multipart POST form that uploads as soon as a file is chosen, with a progress bar,
	 * failure text, uploading text, and retry, cancel and remove controls. Otherwise only the bare
	 * row of controls is added, and the subclass submits the files later.
	 */
	protected FileUploadField addAttachField() {

		final FormPanel formPanel = new FormPanel();
		formPanel.setPadding(0);
		formPanel.setHeaderVisible(false);
		formPanel.setBorders(false);
		formPanel.setBodyBorder(false);
		formPanel.setMethod(Method.POST);
		formPanel.setEncoding(Encoding.MULTIPART);

		final HorizontalPanel fieldPanel = new HorizontalPanel();
		fieldPanel.setTableWidth("100%");
		fieldPanel.setSpacing(2);
		fieldPanel.setStyleName("adapter-field-panel");

		final FileUploadField field = new FileUploadField();
		// attachIndex is static, so field names stay distinct across all panels on the page. The
		// post-increment means the name uses the old value while the form index below reads the
		// new one: on the first call the field is attach_1 and the form index is 2.
		field.setName("attach_" + attachIndex++);

		int fuw = 0;
		TableData attFieldCellData = new TableData(HorizontalAlignment.LEFT,
				VerticalAlignment.MIDDLE);
		// Instant mode leaves room for the progress bar with a 310px cell and a 350px field;
		// deferred mode uses 510px and 500px.
		if (uploadInstantly) {

			fuw = 310;
			attFieldCellData.setWidth(fuw + "px");
			field.setWidth(350);

		} else {

			fuw = 510;
			attFieldCellData.setWidth(fuw + "px");
			field.setWidth(500);
		}
		fieldPanel.add(field, attFieldCellData);

		if (uploadInstantly) {

			// ------------ progress bar.
			TableData pBarCellData = new TableData(HorizontalAlignment.LEFT,
					VerticalAlignment.MIDDLE);
			// The progress bar and uploading text carry the on-uploading class, which
			// updateFieldState uses to show them only while uploading; the on-retry parts show
			// only after a failure.
			final ProgressBar pBar = new ProgressBar();
			pBar.addStyleName("on-uploading");
			pBar.setVisible(false);
			fieldPanel.add(pBar, pBarCellData);

			// ------------ upload failed.
			TableData failedTipCellData = new TableData(HorizontalAlignment.LEFT,
					VerticalAlignment.MIDDLE);
			Html uploadFailedLabel = new Html("Upload failed.");
			uploadFailedLabel.setStyleName("on-retry upload-failed");
			uploadFailedLabel.setStyleAttribute("color", "red");
			uploadFailedLabel.setStyleAttribute("paddingLeft", "16px");
			uploadFailedLabel.setVisible(false);
			fieldPanel.add(uploadFailedLabel, failedTipCellData);

			// ------------ attach index
			final int aIndex = TicketPanelBase.attachIndex;

			// ---------- set form.
			formPanel.setAction(AppGlobal.getBaseURL()
					+ "AttachServlet.hd?index=" + aIndex);
			// The index goes both into the action URL and into the form's "index" data.
			// submitAttachProgress, submitAttachCallback and uploadingForm all key on that data.
			formPanel.setData("index", aIndex);
			// After the form posts, fetchUploadedAttach asks the server for the stored attachment
			// with this index and moves it into the attachment view.
			formPanel.addListener(Events.Submit, new Listener<FormEvent>() {

				@Override
				public void handleEvent(FormEvent be) {

					fetchUploadedAttach(formPanel);
				}
			});

			// Choosing a file starts the upload at once; instant mode has no separate send button.
			field.addListener(Events.OnChange, new Listener<ComponentEvent>() {

				@Override
				public void handleEvent(ComponentEvent be) {

					submitUpload(formPanel);
				}
			});
		}

		// ------------ uploading tip.
		TableData uploadingTipCellData = new TableData(
				HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
		Html uploadingLabel = new Html("Uploading...");
		uploadingLabel.setStyleName("file-uploading on-uploading");
		uploadingLabel.setVisible(false);
		fieldPanel.add(uploadingLabel, uploadingTipCellData);

		// ------------ retry link.
		Anchor retryLink = new Anchor("Retry");
		// Retry resubmits the same form. The retry state is only reached from a failed progress
		// poll, which also clears the SUBMITTING flag, so the resubmit is not blocked.
		retryLink.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				submitUpload(formPanel);
			}
		});
		LayoutContainer retryContainer = new LayoutContainer();
		retryContainer.setVisible(false);
		retryLink.setStyleName("on-retry");
		retryContainer.setStyleName("c-upload-retry on-retry");
		retryContainer.add(retryLink);
		fieldPanel.add(retryContainer, uploadingTipCellData);

		// ------------ cancel (on uploading).
		Anchor cancelLink = new Anchor(AppGlobal.getAppConstants().cancel());
		cancelLink.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				// The cast to Object selects List.remove(Object), so the index is removed by value
				// instead of being treated as a position. In deferred mode the form has no index
				// data and the removal finds nothing.
				uploadingForm.remove((Object) formPanel.getData("index"));
				if (uploadInstantly) {

					// Stopping the stored progress timer ends polling for a form that is no longer
					// shown.
					if(formPanel.getData("timer")!=null) {
						 
						((Timer) formPanel.getData("timer")).cancel();
					}
					attachesPanel.remove(formPanel);
				} else {

					attachesPanel.remove(fieldPanel);
				}
			}
		});
		cancelLink.setStyleName("file-upload-cancel on-uploading");
		TableData cancelUploadingTipCellData = new TableData(
				HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
		LayoutContainer cancelContainer = new LayoutContainer();
		cancelContainer.setVisible(false);
		cancelContainer.setStyleName("c-upload-cancel on-uploading");
		cancelContainer.add(cancelLink);
		fieldPanel.add(cancelContainer, cancelUploadingTipCellData);

		// ------------ remove.
		LayoutContainer removeContainer = new LayoutContainer();
		// The remove container also has the on-uploading class. It is visible from the start,
		// stays visible while uploading, and is hidden in the retry state once updateFieldState
		// runs.
		removeContainer.setStyleName("c-upload-remove on-uploading");

		Anchor removeLink = new Anchor(
				"&nbsp;<span style=\"font-size:10px\">("
						+ AppGlobal.getAppConstants().txtRemove()
						+ ")</span>", true);
		removeContainer.add(removeLink);

		TableData removeLinkHolder = new TableData(HorizontalAlignment.RIGHT,
				VerticalAlignment.MIDDLE);
		fieldPanel.add(new Html("&nbsp;"));
		removeLinkHolder.setWidth("60px");
		fieldPanel.add(removeContainer, removeLinkHolder);
		removeLink.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

				// Remove does the same cleanup as cancel, except that deferred mode skips the
				// index removal.
				if (uploadInstantly) {

					uploadingForm.remove((Object) formPanel.getData("index"));
					if(formPanel.getData("timer")!=null) {
						 
						((Timer) formPanel.getData("timer")).cancel();
					}
					attachesPanel.remove(formPanel);

				} else {

					attachesPanel.remove(fieldPanel);
				}
			}
		});

		// Instant mode wraps the row in the form so the file input belongs to a submittable form.
		// Deferred mode adds the row directly, which is the layout withAttachment scans for.
		if (uploadInstantly) {

			formPanel.add(fieldPanel);
			attachesPanel.add(formPanel);

		} else {

			attachesPanel.add(fieldPanel);
		}

		return field;
	}

	/**
	 * Switches a form between upload states. Status 0 shows every on-uploading component and hides
	 * the rest; status 1 does the reverse, showing the failure text and retry link while hiding
	 * the progress bar and cancel link. The file field is left alone in both. Any other status
	 * removes the form and its index.
	 */
	protected void updateFieldState(FormPanel formPanel, int status) {

		/********
		 * status: 0: uploading, 1: on retry, other: upload finished (the
		 * form is removed).
		 */

		// ------------ input validation.
		if (attachesPanel == null) {

			return;
		}
		if (formPanel == null) {

			return;
		}

		Integer aIndex = (Integer) formPanel.getData("index");
		if (status == 0 || status == 1) {

			// Relies on the instant-mode layout, where the form's first item is the row built by
			// addAttachField.
			HorizontalPanel fp = (HorizontalPanel) formPanel.getItem(0);
			List<Component> compList = fp.getItems();
			for (Component comp : compList) {

				if (comp instanceof FileUploadField) {

					continue;
				}

				if (comp.getStyleName() != null
						&& comp.getStyleName().contains("on-uploading")) {

					comp.setVisible(status == 0 ? true : false);
				} else {

					comp.setVisible(status == 1 ? true : false);
				}
			}
			
			// Both the uploading and retry states keep the index in uploadingForm, so isUploading
			// stays true until the form is removed, cancelled or finished.
			if(!uploadingForm.contains(aIndex)) {// -------------- When clicking on retry after uploading failed.
				
				uploadingForm.add(aIndex);
			}
		} else {
			
			uploadingForm.remove((Object) aIndex);
			attachesPanel.remove(formPanel);
		}
	}

	/**
	 * Posts the form once with extra query parameters, then restores the stored action so the next
	 * attempt builds its URL from the plain index URL again. The SUBMITTING data flag turns
	 * repeated change or retry events into no-ops while a submit is outstanding.
	 */
	private void submitUpload(final FormPanel formPanel) {

		String url = formPanel.getAction();
		String newUrl = url;

		boolean submitting = "true".equals((String) formPanel
				.getData(SUBMITTING));
		if (submitting) {

			return;
		}
		formPanel.setData(SUBMITTING, "true");

		// The ticket ID is added only for an existing ticket that did not come from a draft.
		if (_ticket != null && !_fromDraft) {

			// ------------ add ticket id
			if (!newUrl.contains("&tid=")) {
				newUrl += "&tid=" + _ticket.getID();
			}
		}

		if (_draft != null) {

			// ------------ add draft id
			if (!newUrl.contains("&did=")) {
				newUrl += "&did=" + _draft.getID();
			}
		}

		// Because the action is restored after each submit, the base URL never holds _utp. Saving
		// a draft therefore sends upload_draft; otherwise any _utp value is stripped and
		// upload_temp appended. For example, with index 2, ticket 15 and no draft, the URL ends
		// with ?index=2&tid=15&_utp=upload_temp.
		if (_saveDraft && !newUrl.contains("&_utp=")) {

			newUrl += "&_utp=upload_draft";
		} else {
			newUrl = newUrl.replaceAll("&_utp=[^&]*", "");
			newUrl += "&_utp=upload_temp";
		}

		// ----------- submit
		formPanel.setAction(newUrl);
		formPanel.submit();

		// The form switches to the uploading state right after the submit call, and then the
		// progress poll starts.
		updateFieldState(formPanel, 0);
		formPanel.setAction(url);

		// start a timer: check progress.
		startProgressTimer(formPanel);
	}

	/**
	 * Polls upload progress for this form every 500 ms and returns without a timer when the row
	 * has no progress bar. The timer is created once and stored as the form's "timer" data, so a
	 * retry reuses it and cancel or remove can stop it.
	 */
	private void startProgressTimer(final FormPanel formPanel) {

		// ----------- get progress bar.
		List<Component> compList = ((HorizontalPanel) formPanel.getItem(0))
				.getItems();
		ProgressBar pBar = null;
		final int formIndex = (Integer) formPanel.getData("index");
		for (Component comp : compList) {

			if (comp instanceof ProgressBar) {

				pBar = (ProgressBar) comp;
			}
		}
		if (pBar == null) {

			return;
		}
		final ProgressBar progressBar = pBar;

		// Each start resets the bar to 150 pixels wide and 0%.
		int w = 150;
		progressBar.setWidth(w);
		progressBar.updateProgress(0, "0% Completed.");

		Timer timer = null;
		if (formPanel.getData("timer") != null) {
			
			timer = (Timer) formPanel.getData("timer");
		} else {

			timer = new Timer() {
				public void run() {

					ServiceProvider.getInstance().getMainService()
							.submitAttachProgress(formIndex,
									new AsyncCallback<AttachProgress>() {

										@Override
										public void onFailure(Throwable caught) {

											// A failed poll shows the retry state, clears the
											// submitting flag so Retry can resubmit, and stops
											// polling.
											updateFieldState(formPanel, 1);
											formPanel.setData(SUBMITTING,
													"false");

											cancel();
										}

										@Override
										public void onSuccess(
												AttachProgress aProgress) {

											long total = aProgress.getTotal(), completed = aProgress
													.getCompleted();
											// A total of zero leaves the bar unchanged and keeps
											// polling, which avoids a division by zero. For
											// example, 300 of 1200 completed gives 0.25 and the
											// text 25% Completed; the percentage is truncated, not
											// rounded.
											if (total > 0) {

												progressBar
														.updateProgress(
																completed * 1.0
																		/ (total * 1.0),
																(int) (completed
																		* 1.0
																		/ (total * 1.0) * 100)
																		+ "% Completed");
												// Polling stops once completed reaches total; the
												// form itself is removed later through
												// fetchUploadedAttach.
												if (completed >= total) {
													// ------------ stop timer
													cancel();
												}
											}

										}
									});

				}
			};
			formPanel.setData("timer", timer);
		}
		// Calling scheduleRepeating on a GWT Timer that is already running cancels the earlier
		// schedule first, so a reused timer does not run twice.
		timer.scheduleRepeating(500);
	}

	/**
	 * Empty hook for subclasses.
	 */
	protected void uploadAttach() {

	}

	/**
	 * Runs after the form posts. Only the first returned attachment is shown, and only then is the
	 * form removed; an empty or null result leaves the form in the uploading state.
	 */
	private void fetchUploadedAttach(final FormPanel formPanel) {

		ServiceProvider.getInstance()
				.getMainService()
				.submitAttachCallback(
						(Integer) formPanel.getData("index"),
						new AsyncCallback<ArrayList<Attach>>() {

							@Override
							public void onFailure(Throwable caught) {

								AppGlobal.handleRequestException(caught);
							}

							@Override
							public void onSuccess(ArrayList<Attach> tempAttachs) {

								// --------- attach value to attach view.
								if (tempAttachs != null && tempAttachs.size() > 0) {

									addAttachment(tempAttachs.get(0));
									updateFieldState(formPanel, 2);
								}
							}
						});
	}

	/**
	 * Server call with no form index. Both outcomes clear the SUBMITTING flag stored on this
	 * container, not on a form, and close the waiting dialog; on success the list goes to the
	 * overload hook.
	 */
	protected void submitAttachCallback() {

		ServiceProvider.getInstance().getMainService()
				.submitAttachCallback(new AsyncCallback<ArrayList<Attach>>() {

					@Override
					public void onFailure(Throwable caught) {

						AppGlobal.handleRequestException(caught);

						setData(SUBMITTING, "false");

						closeWaitingDialog();
					}

					@Override
					public void onSuccess(ArrayList<Attach> tempAttachs) {

						setData(SUBMITTING, "false");

						closeWaitingDialog();

						submitAttachCallback(tempAttachs);
					}
				});
	}
	
	/**
	 * Sends every attachment collected in removedAttachments to the ticket removal call, and any
	 * reply other than "succeed" shows a failure alert. The list is not cleared here.
	 */
	protected void removeTicketAttachments() {
		
		if(removedAttachments != null && removedAttachments.size()>0) {
			
			ServiceProvider.getInstance().getTicketService()
			.removeTicketAttachments(removedAttachments, new AsyncCallback<String>(){

				@Override
				public void onFailure(Throwable caught) {
				
					AppGlobal.handleRequestException(caught);
				}

				@Override
				public void onSuccess(String result) {
					
					if(!"succeed".equals(result)) {
						
						AppGlobal.alert(AppGlobal.getAppConstants().removeAttachmentFailed());
					}
				}
				
			});
		}
	}
	
	/**
	 * Comment variant of removeTicketAttachments, posting the same removedAttachments list to the
	 * comment removal call.
	 */
	protected void removeCommentAttachments() {
		
		if(removedAttachments != null && removedAttachments.size() > 0) {
			
			ServiceProvider.getInstance().getTicketService()
					.removeCommentAttachments(removedAttachments,
							new AsyncCallback<String>() {

								@Override
								public void onFailure(Throwable caught) {

									AppGlobal.handleRequestException(caught);
								}

								@Override
								public void onSuccess(String result) {

									if (!"succeed".equals(result)) {
										
										AppGlobal.alert(AppGlobal.getAppConstants().removeAttachmentFailed());
									}
								}

							});
		}
	}

	/**
	 * Hook receiving the attachments returned by the no-argument submitAttachCallback; empty here.
	 */
	protected void submitAttachCallback(List<Attach> tempAttachs) {

	}

	/**
	 * True while any instant-upload form is uploading or waiting for a retry.
	 */
	protected boolean isUploading() {

		return uploadingForm.size() > 0;
	}

	/**
	 * Only direct HorizontalPanel children of attachesPanel are scanned, which is the
	 * deferred-mode layout; instant-mode forms are not counted. A field counts when it is enabled,
	 * its file input is enabled and its value is non-null. The break leaves only the inner loop,
	 * but the result is already true.
	 */
	protected boolean withAttachment() {

		boolean withAttach = false;
		// ----------- attach validation.
		if (attachesPanel == null) {

			return withAttach;
		}

		int aItemCount = attachesPanel.getItemCount();
		for (int i = 0; i < aItemCount; i++) {

			Component comp = attachesPanel.getItem(i);
			if (comp instanceof HorizontalPanel) {

				int itemCount = ((HorizontalPanel) comp).getItemCount();
				for (int j = 0; j < itemCount; j++) {

					Component subComp = ((HorizontalPanel) comp).getItem(j);
					if (subComp instanceof FileUploadField) {

						FileUploadField attachField = (FileUploadField) subComp;
						if (attachField.isEnabled()
								&& !attachField.getFileInput().isDisabled()
								&& attachField.getValue() != null) {

							withAttach = true;
							break;
						}
					}
				}
			}
		}
		
		return withAttach;
	}

	/**
	 * 
	 * @param allAttaches
	 *            attachments that replace the displayed ones with the same ID.
	 */
	protected void updateAttachmentsView(List<DraftAttach> allAttaches) {

		// Replaces each displayed row whose attachment ID matches one in allAttaches with a new
		// row for the new object. Rows are collected first and removed after the scan, so the
		// items being iterated are not changed mid-loop. New rows are appended at the end, so
		// replaced attachments move to the bottom, and entries with no matching row are not added.
		List<Attach> toAdd = new ArrayList<Attach>();
		List<HorizontalPanel> toRemove = new ArrayList<HorizontalPanel>();

		if (attachmentsView != null) {

			for (Component item : attachmentsView.getItems()) {

				if (item instanceof HorizontalPanel) {

					Attach orgAttach = item.getData("attachment");
					if (orgAttach != null) {

						Iterator<DraftAttach> iterator = allAttaches
								.iterator();
						while (iterator.hasNext()) {

							DraftAttach aNewTicketAttach = iterator.next();

							if (orgAttach.getID() == aNewTicketAttach.getID()) {

								toRemove.add((HorizontalPanel) item); // -------- add to remove list.
								toAdd.add(aNewTicketAttach); // --------- add to new list.
							}
						}
					}
				}
			}

			for (HorizontalPanel item : toRemove) { // -------- remove all old attachments.

				attachmentsView.remove(item);
			}

			for (Attach newTicketAttach : toAdd) {

				addAttachment(newTicketAttach);
			}
		}
	}

	/**
	 * Collects the attachment objects stored on each row of attachmentsView, in display order;
	 * rows removed by their delete icon are no longer included.
	 */
	protected ArrayList<Attach> getAttachments() {

		ArrayList<Attach> result = new ArrayList<Attach>();
		if (attachmentsView != null) {

			List<Component> items = attachmentsView.getItems();

			if (items != null && items.size() > 0) {

				for (Component item : items) {

					if (item instanceof HorizontalPanel) {

						Attach attachment = item.getData("attachment");
						if (attachment != null) {

							result.add(attachment);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Creates attachesPanel and wraps it in a label-less field for the caller to place.
	 * Layout-on-change re-lays the panel whenever a field row is added or removed.
	 */
	protected AdapterField getAttachmentsField() {

		// ------------ attach fields panel: contain attach fields.
		attachesPanel = new LayoutContainer();
		attachesPanel.setStyleName("attach-fields-panel");
		attachesPanel.setBorders(false);
		attachesPanel.setLayoutOnChange(true);

		AdapterField att_fields_field = new AdapterField(attachesPanel);
		att_fields_field.setHideLabel(true);

		return att_fields_field;
	}
	
	public abstract void doSubmit();

	/**
	 * Creates attachmentsView, adds it to this container under the attachments label, and keeps it
	 * hidden until addAttachment shows it.
	 */
	protected void createAttachmentsView() {

		// ----------- attachments panel.
		attachmentsView = new LayoutContainer();
		attachmentsView.setLayoutOnChange(true);
		attachmentsView.setStyleName("attach-view-panel");

		// ----------- Attachment View Field.
		_attachmentsViewField = new AdapterField(attachmentsView);
		_attachmentsViewField.setFieldLabel(AppGlobal.getAppConstants()
				.txtAttaches());
		add(_attachmentsViewField, new FormData(formDataWidth));
		_attachmentsViewField.setVisible(false);
	}

	/**
	 * Shows the current ticket's existing attachments as rows, or keeps the view hidden when there
	 * is no ticket or no attachment.
	 */
	protected void initTicketAttachments() {

		if (_ticket != null) {

			List<Attach> ticketAttaches = _ticket.getAttaches();
			if (ticketAttaches != null && ticketAttaches.size() > 0) {

				for (Attach ticketAttach : ticketAttaches) {

					addAttachment(ticketAttach);
				}
			} else {

				_attachmentsViewField.setVisible(false);
			}
		} else {

			_attachmentsViewField.setVisible(false);
		}
	}

	/**
	 * Adds a row with a download link and a delete icon for one attachment. The link targets
	 * AttachServlet.hd with attachID plus type-specific parameters; for a TempAttach with ID 7 the
	 * query becomes attachID=7&temp=<encoded name>&displayName=<encoded display
	 * name>&attachType=temp. An attachment of none of the four types gets an empty attachType.
	 */
	protected void addAttachment(final Attach attach) {

		final HorizontalPanel panel = new HorizontalPanel();
		panel.setTableWidth("100%");
		panel.setStyleName("attach-item-panel");
		panel.setData("attachment", attach);

		String attachType = "";
		String requestURL = AppGlobal.getBaseURL()
				+ "AttachServlet.hd?attachID=" + attach.getID();
		if (attach instanceof TicketAttach) {

			attachType = "ticket";
		} else if (attach instanceof CommentAttach) {

			attachType = "comment";
		} else if (attach instanceof TempAttach) {

			attachType = "temp";
			requestURL += "&temp="+URL.encodeQueryString(attach.getName());
			requestURL += "&displayName="+URL.encodeQueryString(attach.getDisplayName());
			
		} else if(attach instanceof DraftAttach) {
		
			attachType = "draft";
			DraftAttach draftAttach = (DraftAttach)attach;
			requestURL += "&draftId="+draftAttach.getDraftId();
			requestURL += "&draft="+URL.encodeQueryString(attach.getName());
			requestURL += "&displayName="+URL.encodeQueryString(attach.getDisplayName());
		}
		requestURL += "&attachType=" + attachType;

		String displayName = attach.getDisplayName();
		// The display name is HTML-escaped before it goes into the markup, while the URL parts
		// were query-encoded above.
		panel.add(new Html("<div class=\"lnk-attach-item\"><a target=\"_blank\" href=\""
				+ requestURL + "\">" + (displayName == null ? null : SafeHtmlUtils.htmlEscape(displayName))
				+ "</a></div>"));

		Anchor removeLink = new Anchor("<img src=\"./img/hd/icon_delete.gif\">", true);
		
		removeLink.addClickHandler(new ClickHandler() {	
			
			@Override
			public void onClick(ClickEvent event) {

				// The attachment is only queued in removedAttachments; the server removal happens
				// when a subclass calls removeTicketAttachments or removeCommentAttachments.
				removedAttachments.add((Attach)panel.getData("attachment"));
				attachmentsView.remove(panel);
				
				if (attachmentsView.getItemCount() == 0) {// ------- hide field label when all items was deleted. 
					
					_attachmentsViewField.setVisible(false);
				}
			}
		});
		
		TableData delete_LinkTdata = new TableData(HorizontalAlignment.CENTER,
				VerticalAlignment.MIDDLE);
		delete_LinkTdata.setWidth("16px");
		panel.add(removeLink, delete_LinkTdata);

		attachmentsView.add(panel);

		// Any added row makes the field visible again, even if earlier deletions hid it.
		_attachmentsViewField.setVisible(true);
	}

	/**
	 * Returns a new editor already holding the user's signature.
	 */
	protected HtmlEditor createHtmlEditor(Component... tools) {

		HtmlEditor commentField;
		
		commentField = new HtmlEditor();
		appendSignature(commentField);

		return commentField;
	}

	/**
	 * End users get no signature. Otherwise the personal signature, with newlines turned into
	 * <br>, is appended after a <br>. Only when it is null or blank is the customer email
	 * signature appended instead, without newline conversion. For example, a personal signature of
	 * A, newline, B on an empty editor yields <br>A<br>B.
	 */
	private void appendSignature(HtmlEditor commentField) {

		if (AppGlobal.getCurrentUser().isEndUser()) {

			return;
		}

		String inputText = commentField.getValue();
		if (inputText == null) {

			inputText = "";
		}

		String sig = AppGlobal.getPrefPersonal().getPrefGeneral().getSignature();
		if (sig != null) {
			sig = sig.replaceAll("\n", "<br>");
		}
		if (sig != null && sig.trim().length() > 0) { // personal settings.

			inputText += "<br>" + sig;
		} else {// company settings.

			String emailSig = AppGlobal.getPrefCustomer()
					.getPrefCustomerSettings().getEmailSignature();
			if (emailSig != null && emailSig.trim().length() > 0) {

				inputText += "<br>" + emailSig;
			}
		}

		commentField.setValue(inputText);
	}

	private Menu _templateMenu;

	/**
	 * Returns an apply-template link whose menu is rebuilt from the initial-data templates on
	 * every click, so it reflects the current template list each time.
	 */
	public LayoutContainer createApplyTemplateTool() {

		_templateMenu = new Menu();
		renderMenuItems();
		final LayoutContainer container = new LayoutContainer();
		container.setStyleName("apply-template");
		Anchor usingTemplateLink = new Anchor("<span>"
				+ AppGlobal.getAppConstants().applyTemplate() + "</span>", true);
		usingTemplateLink.setStyleName("lnk-apply-template");
		usingTemplateLink.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				renderMenuItems();
				_templateMenu.show(container);
			}
		});
		container.add(usingTemplateLink);

		return container;
	}

	public void renderMenuItems() {

		_templateMenu.removeAll();

		List<TicketTemplate> templates = HelpDesk.getInitialData().templates;
		if (templates != null && templates.size() > 0) {

			for (TicketTemplate template : templates) {

				String displayName = template.getName();
				// Template names are truncated the same way as canned-reply titles: more than 20
				// characters becomes 17 plus an ellipsis.
				if (displayName.length() > 20) {

					displayName = displayName.substring(0, 17) + "...";
				}

				MenuItem tItem = new MenuItem(displayName,
						new SelectionListener<MenuEvent>() {

							@Override
							public void componentSelected(MenuEvent ce) {

								// The template travels with the item as "template" data, and its
								// ticket is passed to applyTicketTemplate.
								TicketTemplate tt = (TicketTemplate) ce
										.getItem().getData("template");
								applyTicketTemplate(tt.getTicket());
							}
						});
				tItem.setData("template", template);
				_templateMenu.add(tItem);
			}

			// With at least one template a separator comes before the create-new item; with none,
			// only the create-new item appears.
			_templateMenu.add(new SeparatorMenuItem());

			// ------------ add an enter to add new template.
			_templateMenu.add(createNewTemplateItem());
		} else {

			// ------------ add an enter to add new template.
			_templateMenu.add(createNewTemplateItem());
		}
	}

	private MenuItem createNewTemplateItem() {

		return new MenuItem(AppGlobal.getAppConstants().createNew(),
				new SelectionListener<MenuEvent>() {

					@Override
					public void componentSelected(MenuEvent ce) {

						showTemplateDialog();
					}
				});
	}

	private void showTemplateDialog() {

		// Saving a new template applies its ticket to this form at once and then hides the dialog.
		final AddTicketTemplatePanel templateForm = new AddTicketTemplatePanel(
				null) {

			@Override
			protected void submitCallback(TicketTemplate template) {

				applyTicketTemplate(template.getTicket());
				confirmDialogTemplate.setVisible(false);
			}

		};

		// OK submits the template form, and the dialog stays open until the form's callback hides
		// it.
		confirmDialogTemplate = new ConfirmDialog(templateForm, true) {
			@Override
			public void doOk() {

				templateForm.doSubmit();
			}
		};
		confirmDialogTemplate.setHeading(AppGlobal.getAppConstants()
				.addTicketTemplate());
		confirmDialogTemplate.setLayout(new FitLayout());
		confirmDialogTemplate.setAutoSize(false);
		confirmDialogTemplate.setSize(800, 610);
		confirmDialogTemplate.show();
	}

	private ConfirmDialog confirmDialogTemplate;

	protected HorizontalPanel _descriptionRightPanel;

	/**
	 * subclasses override this method to apply the selected template's ticket.
	 * 
	 * @param ticket
	 */
	protected void applyTicketTemplate(Ticket ticket) {

	}

	/**********************************
	 * email from **********************************/

	protected void createReplyFromComboBox() {

		// ========= Reply From Combobox.
		_replyFromCombo = new SimpleComboBox2<ReplyEmail>();
		// Builds the From combo with an empty store and fills it asynchronously from the current
		// user's reply addresses; a failed load leaves it empty.
		_replyFromCombo.setFieldLabel(AppGlobal.getAppConstants().from());
		_replyFromCombo.setDisplayField("email");
		ListStore<SimpleComboStore<ReplyEmail>> store = new ListStore<SimpleComboStore<ReplyEmail>>();
		_replyFromCombo.setStore(store);

		ServiceProvider.getInstance().getEmailService()
				.getUserReplyEmails(AppGlobal.getCurrentUser(),
						new AsyncCallback<List<ReplyEmail>>() {

							@Override
							public void onFailure(Throwable e) {

								AppGlobal.handleRequestException(e);
							}

							@Override
							public void onSuccess(List<ReplyEmail> replyEmails) {

								initReplyFromEmails(replyEmails);

								getEmailsCallback(replyEmails);
							}
						});
	}

	/**
	 * Adds each reply address to the combo and preselects the first one whose lowercase form
	 * contains any ticket recipient in lowercase, so matching is by substring and ignores case.
	 * Without a match, the first store entry is chosen when nothing is selected yet. Requires
	 * _ticket to be set, because its recipients are read before the list is checked.
	 */
	protected void initReplyFromEmails(List<ReplyEmail> replyEmails) {

		List<String> ticketRecipients = _ticket.getRecipients();
		SimpleComboStore<ReplyEmail> selectedEmail = null;
		if (replyEmails != null && replyEmails.size() > 0) {

			for (ReplyEmail replyEmail : replyEmails) {

				SimpleComboStore<ReplyEmail> instance = new SimpleComboStore<ReplyEmail>(
						replyEmail.getEmail(), replyEmail, "email");

				_replyFromCombo.getStore().add(instance);

				// ------------ check first recipient.
				String email = replyEmail.getEmail().toLowerCase();
				if (selectedEmail == null && ticketRecipients != null) {// ------ return at first match.
					for (String ticketRecipient : ticketRecipients) {

						if (ticketRecipient != null
								&& email.contains(ticketRecipient.toLowerCase())) {// --------- selected.
							selectedEmail = instance;
							break;
						}
					}
				}
			}// ------- end for.

			if (selectedEmail != null) {

				_replyFromCombo.setValue(selectedEmail);
			} else {

				if (_replyFromCombo.getValue() == null
						&& _replyFromCombo.getStore().getCount() > 0) {

					_replyFromCombo.setValue(_replyFromCombo.getStore().getAt(0));
				}
			}
		}
	}

	protected void getEmailsCallback(List<ReplyEmail> replyEmails) {
		
		
	}
	/** ******** end email from **********************************/

	protected void createRecipientsPanel() {

		// ========= to Panel.
		_recipientsPanel = new LayoutContainer();
		// Layout-on-change re-lays the panel when recipient rows are added or removed, so no
		// explicit layout call is needed, unlike the CC panel.
		_recipientsPanel.setLayoutOnChange(true);
		_recipientsPanel.setStyleName("to-panel");

		// The list starts empty here, so getRecipients and addRecipient find a list once this has
		// run.
		_recipientsPanel.setData("recipients", new ArrayList<String>());

		// Typing one character queries the user service through the proxy below, and with the
		// trigger hidden the list opens only from typing.
		_recipientCombo = new BeanModelComboBox<ModelUser>();
		_recipientCombo.setDisplayField("email");

		_recipientCombo.setMinChars(1);
		_recipientCombo.setPageSize(COMBO_PAGE_LIMIT);
		_recipientCombo.setHideTrigger(true);
		_recipientCombo.setEmptyText(AppGlobal.getAppConstants()
				.infoEnterAddMoreEmail());
		
		_recipientCombo.setToolTip(AppGlobal.getAppConstants().infoEnterAddMoreEmail());

		// DataProxy.
		DataProxy<List<ModelUser>> dProxy = new DataProxy<List<ModelUser>>() {
			@Override
			public void load(
					DataReader<List<ModelUser>> listLoadConfigDataReader,
					Object tParam, final AsyncCallback<List<ModelUser>> tAsyncCallback) {

				// The load config (tParam) carries the typed query to the user search. On failure only
				// the error handler runs and the loader's callback is never called.
				ServiceProvider
						.getInstance()
						.getUserService()
						.getUsers((PagingLoadConfig) tParam,
								new AsyncCallback<PagingLoadResult<ModelUser>>() {

									@Override
									public void onFailure(Throwable caught) {

										AppGlobal.handleRequestException(caught);
									}

									@Override
									public void onSuccess(
											PagingLoadResult<ModelUser> result) {

										// The page of users is unwrapped to a plain list for the
										// BeanModelReader, and a null page is passed on as null.
										tAsyncCallback.onSuccess(result == null ? null : result.getData());
									}
								});
			}
		};
		// Create a local listLoader using the previously created dProxy.
		BasePagingLoader<PagingLoadResult<BeanModel>> rLoader = new BasePagingLoader<PagingLoadResult<BeanModel>>(
				dProxy, new BeanModelReader());
		ListStore<BeanModel> store = new ListStore<BeanModel>(rLoader);
		_recipientCombo.setStore(store);
		_recipientsPanel.add(_recipientCombo);
		_recipientCombo.setWidth("90%");
		_recipientCombo.setMinListWidth(500);

		_recipientCombo.addKeyListener(new KeyListener() {

			public void componentKeyUp(final ComponentEvent ce) {
				// Enter adds the typed raw text, not a selected list item, as a recipient, then
				// stops the event and closes the drop-down.
				if (ce.getKeyCode() == KeyCodes.KEY_ENTER) {

					addRecipient(_recipientCombo.getRawValue());
					ce.stopEvent();
					_recipientCombo.collapse();
				}
			}

		});

		_recipientField = new AdapterField(_recipientsPanel);
		_recipientField.setFieldLabel(AppGlobal.getAppConstants().toInEmail());
	}

	/**
	 * Adds an address row with a remove link, skipping exact duplicates; contains uses equals, so
	 * the check is case-sensitive. The remove link deletes the address from the stored list by
	 * value and removes its row, and the combo is cleared after each add.
	 */
	protected void addRecipient(String newRecipient) {

		List<String> recipients = (List<String>) _recipientsPanel
				.getData("recipients");
		if (recipients == null) {

			recipients = new ArrayList<String>();
			_recipientsPanel.setData("recipients", recipients);
		}
		if (recipients.contains(newRecipient)) {

			return;
		}
		recipients.add(newRecipient);

		final HorizontalPanel recipientPanel = new HorizontalPanel();
		recipientPanel.setStyleName("to-item-panel adapter-field-panel");

		// The address is escaped for display, while the raw string is kept as the row's "to" data
		// for removal.
		Html email_LinkLabel = new Html(newRecipient == null ? null
				: SafeHtmlUtils.htmlEscape(newRecipient));
		recipientPanel.setData("to", newRecipient);
		email_LinkLabel.setStyleAttribute("font-size", "10px");
		recipientPanel.add(email_LinkLabel, new TableData(
				HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE));

		// ----------- insert space
		TableData spaceTdata = new TableData(HorizontalAlignment.LEFT,
				VerticalAlignment.MIDDLE);
		recipientPanel.add(new Html("<div>&nbsp;</div>"), spaceTdata);
		// ----------- #del_link.
		Anchor remove_LinkLabel = new Anchor("<span style=\"font-size:10px\">"
				+ AppGlobal.getAppConstants().txtRemove() + "</span>", true);

		TableData delete_LinkTdata = new TableData(HorizontalAlignment.RIGHT,
				VerticalAlignment.MIDDLE);
		delete_LinkTdata.setWidth("60px");
		recipientPanel.add(remove_LinkLabel, delete_LinkTdata);
		remove_LinkLabel.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				List<String> recipients = (List<String>) _recipientsPanel.getData("recipients");
				recipients.remove((String) recipientPanel.getData("to"));
				_recipientsPanel.remove(recipientPanel);
			}
		});

		_recipientCombo.setValue(null);
		_recipientsPanel.add(recipientPanel);
	}

	/*********************************
	 * CC Part
	 *********************************/
	protected void createCcPanel() {

		// Builds the CC field the same way as the recipients field, using a plain ComboBox named
		// ccemail and a "ccs" list.
		ccPanel = new LayoutContainer();
		ccPanel.setStyleName("cc-panel");
		ccPanel.setData("ccs", new ArrayList<String>());

		ccCombo = new ComboBox<BeanModel>();
		
		ccCombo.setPageSize(COMBO_PAGE_LIMIT);
		ccCombo.setMinChars(1);
		ccCombo.setHideTrigger(true);

		ccCombo.setName("ccemail");
		ccCombo.setDisplayField("email");
		ccCombo.setEmptyText(AppGlobal.getAppConstants()
				.infoEnterAddMoreEmail());
		ccCombo.setToolTip(AppGlobal.getAppConstants()
				.infoEnterAddMoreEmail());

		DataProxy<List<ModelUser>> dProxy = new DataProxy<List<ModelUser>>() {
			@Override
			public void load(
					DataReader<List<ModelUser>> listLoadConfigDataReader,
					Object tParam,
					final AsyncCallback<List<ModelUser>> tAsyncCallback) {

				ServiceProvider
						.getInstance()
						.getUserService()
						.getUsers((PagingLoadConfig) tParam,
								new AsyncCallback<PagingLoadResult<ModelUser>>() {

									@Override
									public void onFailure(Throwable caught) {

										AppGlobal.handleRequestException(caught);
									}

									@Override
									public void onSuccess(
											PagingLoadResult<ModelUser> result) {

										tAsyncCallback.onSuccess(result == null ? null : result.getData());
									}
								});
			}
		};
		// Create a local listLoader using the previously created dProxy.
		BasePagingLoader<PagingLoadResult<BeanModel>> rLoader = new BasePagingLoader<PagingLoadResult<BeanModel>>(
				dProxy, new BeanModelReader());
		ListStore<BeanModel> store = new ListStore<BeanModel>(rLoader);
		ccCombo.setStore(store);
		ccPanel.add(ccCombo);
		ccCombo.setWidth("90%");
		ccCombo.setMinListWidth(500);

		ccCombo.addKeyListener(new KeyListener() {

			public void componentKeyUp(final ComponentEvent ce) {
				if (ce.getKeyCode() == KeyCodes.KEY_ENTER) {

					// As with recipients, Enter adds the raw typed text, stops the event and
					// closes the list.
					addCc(ccCombo.getRawValue());
					ce.stopEvent();
					ccCombo.collapse();
				}
			}

		});

		_ccField = new AdapterField(ccPanel);
		_ccField.setFieldLabel(AppGlobal.getAppConstants().cc());
	}

	/**
	 * Uses the same duplicate check and row structure as addRecipient, keyed by "cc" data.
	 */
	protected void addCc(String cc) {

		List<String> ccs = (List<String>) ccPanel.getData("ccs");
		if (ccs == null) {

			ccs = new ArrayList<String>();
			ccPanel.setData("ccs", ccs);
		}
		if (ccs.contains(cc)) {

			return;
		}
		ccs.add(cc);

		final HorizontalPanel ccPanelItem = new HorizontalPanel();
		ccPanelItem.setStyleName("cc-item-panel adapter-field-panel");

		Html cc_LinkLabel = new Html(cc == null ? null
				: SafeHtmlUtils.htmlEscape(cc));
		ccPanelItem.setData("cc", cc);
		cc_LinkLabel.setStyleAttribute("font-size", "10px");

		ccPanelItem.add(cc_LinkLabel, new TableData(HorizontalAlignment.LEFT,
				VerticalAlignment.MIDDLE));

		// ----------- insert space
		TableData spaceTdata = new TableData(HorizontalAlignment.LEFT,
				VerticalAlignment.MIDDLE);
		ccPanelItem.add(new Html("<div>&nbsp;</div>"), spaceTdata);
		// ----------- #del_link.
		Anchor remove_LinkLabel = new Anchor(
				"&nbsp;<span style=\"cursor:pointer;font-size:10px\">("
						+ AppGlobal.getAppConstants().txtRemove()
						+ ")</span>", true);

		TableData delete_LinkTdata = new TableData(HorizontalAlignment.RIGHT,
				VerticalAlignment.MIDDLE);
		delete_LinkTdata.setWidth("60px");
		ccPanelItem.add(remove_LinkLabel, delete_LinkTdata);
		remove_LinkLabel.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				List<String> ccs = (List<String>) ccPanel.getData("ccs");
				ccs.remove((String) ccPanelItem.getData("cc"));
				ccPanel.remove(ccPanelItem);
			}
		});

		ccCombo.setValue(null);
		ccPanel.add(ccPanelItem);
		// The CC panel does not set layout-on-change, so this explicit layout call is what renders
		// the new row.
		ccPanel.layout();
	}

	/*********************************
	 * Html Editor. 
	 *********************************/
	protected HtmlEditor createHtmlEditorPanel(boolean recreate, String labelText) {

		// With recreate true, adds a header row to this container holding the label and a
		// right-side panel with the canned-reply button, and returns an editor with its own label
		// hidden. Otherwise it returns an editor labelled as a comment. In both cases the caller
		// must add the returned editor, which is 120 pixels high.
		HorizontalPanel editorPanel = null;
		
		HtmlEditor tmp_textArea;
		
		if (recreate) {

			editorPanel = new HorizontalPanel();
			editorPanel.setTableWidth("100%");

			Label replyLabel = new Label(labelText);
			replyLabel.setStyleName("x-form-item-label");
			editorPanel.add(replyLabel, new TableData(HorizontalAlignment.LEFT,
					VerticalAlignment.MIDDLE));
			editorPanel.add(new Html("<div>&nbsp;</div>"));
			
			// ----------- right panel of html editor.
			_descriptionRightPanel = new HorizontalPanel();
			// _descriptionRightPanel is replaced on each recreate, so addSaveAsDraftButton puts
			// its button in the latest header row.
			_descriptionRightPanel.add(createCannedReplyButton());
			editorPanel.add(_descriptionRightPanel, new TableData(
					HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE));

			// ----------- create html editor.
			add(editorPanel, new FormData(formDataWidth));

			tmp_textArea = createHtmlEditor();
			tmp_textArea.setHideLabel(true);
		} else {

			tmp_textArea = createHtmlEditor();
			tmp_textArea.setFieldLabel(AppGlobal.getAppConstants()
					.labelComment());
		}
		tmp_textArea.setHeight(120);

		return tmp_textArea;
	}

	public HorizontalPanel getDescriptionRightPanel() {

		return _descriptionRightPanel;
	}

	/**
	 * subclasses override this method to save the input as a draft.
	 */
	public void saveDraft() {

	}

	/**
	 * Needs createHtmlEditorPanel(true) to have run, because it adds to the right panel without a
	 * null check. The label of non-breaking spaces separates the button from the canned-reply
	 * button.
	 */
	public void addSaveAsDraftButton() {
		// ------------save as draft button
		HorizontalPanel rightPanel = getDescriptionRightPanel();
		Button saveAsDraftButton = new Button(AppGlobal.getAppConstants()
				.saveAsDraft(), new SelectionListener<ButtonEvent>() {

			@Override
			public void componentSelected(ButtonEvent ce) {

				saveDraft();
			}
		});
		rightPanel.add(new Label("&nbsp;&nbsp;&nbsp;&nbsp;"));
		rightPanel.add(saveAsDraftButton);
	}

	/**
	 * Once a draft is set, later uploads send its ID as the did parameter.
	 */
	public void setDraft(Draft draft) {
		_draft = draft;
	}

}
