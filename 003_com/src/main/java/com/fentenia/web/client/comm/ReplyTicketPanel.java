/*
 * Builds and submits a form for answering a ticket in one of several modes: reply, forward,
 * resend, internal comment or edit of an existing comment. The constructor chooses the mail
 * fields, editor and attachment tools from the Mode. Every submit or draft save goes through
 * submitOrSaveDraft, which ends in one of three server calls: sendReply for a new comment,
 * saveDraftToServer for a draft, or replyFromDraft when the panel came from a draft. Callbacks
 * read the shared flags _saveDraft, _fromDraft and _draft, and a "submitting" data flag blocks a
 * second send while one is in flight.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.ClientState;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FormEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.WindowEvent;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.HtmlEditor;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.ColumnData;
import com.extjs.gxt.ui.client.widget.layout.ColumnLayout;
import com.extjs.gxt.ui.client.widget.layout.FormData;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.Attach;
import com.fentenia.data.CannedReply;
import com.fentenia.data.Draft;
import com.fentenia.data.DraftAttach;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.TempAttach;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields such as _ticket, _draft, _fromDraft, _saveDraft, uploadInstantly and the recipient, cc
 * and reply-from widgets are inherited from TicketPanelBase and are set or read here.
 */
public class ReplyTicketPanel extends TicketPanelBase
{
	/**
	 * Exists only in REPLY mode; its value decides whether the comment is also mailed and whether
	 * the mail fields are shown.
	 */
	private CheckBox _chkSendMailAsWell;
	/**
	 * REPLY only; its starting state comes from a cookie and is written back after each successful
	 * reply.
	 */
	private CheckBox _chkSetPendingAsWell;
	private TextField<String> _subjectField;
	private HtmlEditor _commentEditor;
	private CheckBox _visibleChk;
	/**
	 * Holds the from/to/cc columns and the subject; it stays null in COMMENT and MODIFY modes.
	 */
	private LayoutContainer mailsField;
	/**
	 * Null unless time tracking is enabled and the REPLY or MODIFY panel is shown to a non end
	 * user, so every use checks for null first.
	 */
	private TimeSpentPanel _timeSpentPanel;
	/**
	 * The existing comment being edited, if any; buildComment copies its ID so that the server
	 * acts on that comment.
	 */
	private TicketComment _comment;

	private Mode _panelMode = Mode.REPLY;

	public ReplyTicketPanel(Ticket ticket, Mode mode)
	{
		this(ticket, mode, false);
	}
	
	/**
	 * The build order matters: the mail fields come first, then the editor and the attachment
	 * tools, then the asynchronous cc load, and finally focus moves to a new attach field.
	 */
	public ReplyTicketPanel(Ticket ticket, Mode mode, boolean fromDraft)
	{
		super();
		_ticket = ticket;
		_panelMode = mode;
		_fromDraft = fromDraft;

		setStyleName("ticket-panel");
		setStyleAttribute("padding", "10px");

		FormLayout layout = new FormLayout(LabelAlign.TOP);
		layout.setLabelWidth(100);
		setLayout(layout);
		setScrollMode(Style.Scroll.AUTO);

		// Routes form submission through doSubmit, so it gets the same validation as the submit
		// button.
		addListener(Events.Submit,
				new Listener<FormEvent>()
				{
					@Override
					public void handleEvent(FormEvent be)
					{
						doSubmit();
					}
				});

		// Mail fields are built only for REPLY, FORWARD, FORWARD2 and RESEND.
		if (mode != Mode.COMMENT && mode != Mode.MODIFY)
		{
			// for comment mode and modify mode, do not show mail fields.
			if (_panelMode == Mode.REPLY)
			{
				// when the panel acts as reply panel, create the send mail
				// checkbox.
				createSendMailCheckBox();
				
				HorizontalPanel panel = new HorizontalPanel();
				panel.add(_chkSendMailAsWell);
				_chkSetPendingAsWell = new CheckBox();
				_chkSetPendingAsWell.setBoxLabel(AppGlobal.getAppConstants().changeStatusToPending());
				panel.add(_chkSetPendingAsWell);
				
				// Only a stored "1" ticks the box; a missing cookie or any other value leaves it
				// unticked.
				String pref = AppCookie.getCookie("_SPd");
				_chkSetPendingAsWell.setValue("1".equals(pref));
				
				add(panel, new FormData("96%"));
			}
			mailsField = new LayoutContainer();
			LayoutContainer mailPanel = new LayoutContainer(new ColumnLayout());
			mailPanel.setLayoutOnChange(true);

			FormLayout fl1 = new FormLayout(LabelAlign.TOP);
			LayoutContainer fromPanel = new LayoutContainer(fl1);

			FormLayout fl2 = new FormLayout(LabelAlign.TOP);
			LayoutContainer ccPanel = new LayoutContainer(fl2);

			FormLayout fl3 = new FormLayout(LabelAlign.TOP);
			LayoutContainer toPanel = new LayoutContainer(fl3);

			fromPanel.setStyleAttribute("paddingRight", "5px");
			ccPanel.setStyleAttribute("paddingLeft", "5px");
			FormData fd1 = new FormData("100%");

			// The column fractions 0.3, 0.3 and 0.4 add up to the full width.
			mailPanel.add(fromPanel, new ColumnData(0.3));
			mailPanel.add(toPanel, new ColumnData(0.3));
			mailPanel.add(ccPanel, new ColumnData(0.4));

			mailsField.add(mailPanel);

			_subjectField = new TextField<String>();
			_subjectField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
			FormLayout fl = new FormLayout(LabelAlign.TOP);
			LayoutContainer c = new LayoutContainer(fl);
			c.add(_subjectField, new FormData("100%"));
			mailsField.add(c);

			// These helpers create _replyFromCombo, _recipientField and _ccField, which must exist
			// before they are placed in the columns below.
			createReplyFromComboBox();

			createRecipientsPanel();

			createCcPanel();

			fromPanel.add(_replyFromCombo, fd1);
			toPanel.add(_recipientField, fd1);
			ccPanel.add(_ccField, fd1);
			add(mailsField, new FormData("96%"));

			String subject = _ticket.getSubject();
			if (subject == null)
			{
				subject = "";
			}

			// The comparison is lowercase, so "RE: Invoice" stays as it is, while "Invoice"
			// becomes "Re: Invoice".
			String subNew = subject.toLowerCase();
			if (mode == Mode.FORWARD || mode == Mode.FORWARD2)
			{
				// A subject that already starts with fw: or aw: in any case is kept; any other
				// subject gets "Fw: " in front.
				if (!subNew.startsWith("fw:") && !subNew.startsWith("aw:"))
				{
					subject = "Fw: " + subject;
				}
			}
			else
			{
				if (!subNew.startsWith("re:"))
				{
					subject = "Re: " + subject;
				}

				// The ticket's from address is preferred, with the creator's primary email as the
				// fallback; if both are null, no recipient is added.
				if (_ticket.getFrom() != null)
				{
					addRecipient(_ticket.getFrom());
				}
				else if (_ticket.getCreator().getPrimaryEmail() != null)
				{
					addRecipient(_ticket.getCreator().getPrimaryEmail().getEmail());
				}
			}
			_subjectField.setValue(subject);
		}

		createCommentEditor();

		createAttachmentsView();

		// Only FORWARD preloads the ticket's attachments; FORWARD2 starts with none.
		if (mode == Mode.FORWARD)
		{
			initTicketAttachments();
		}
		add(getAttachTools(), new FormData("96%"));

		add(getAttachmentsField(), new FormData("96%"));

		// The comment editor is disabled for tickets whose status ID is 3.
		if (_ticket.getStatus().getID() == 3)
		{
			_commentEditor.setEnabled(false);
		}

		// Ccs are loaded only for non end users. A null or empty result leaves both the ticket and
		// the cc field unchanged; otherwise each address is stored and added.
		if (!AppGlobal.getCurrentUser().isEndUser())
		{
			ServiceProvider.getInstance().getTicketService()
					.getTicketCcs(_ticket.getID(), new AsyncCallback<ArrayList<String>>()
					{
						@Override
						public void onFailure(Throwable caught)
						{
							AppGlobal.handleRequestException(caught);
						}

						@Override
						public void onSuccess(ArrayList<String> ccs)
						{
							if (ccPanel != null && ccs != null && ccs.size() > 0)
							{
								_ticket.setCcs(ccs);

								for (String cc : ccs)
								{
									addCc(cc);
								}
							}
						}
					});
		}
		addAttachField().focus();
	}

	/**
	 * Finds the enclosing Window so the editor can be resized when the window is maximized or
	 * restored.
	 */
	@Override
	public void onRender(Element target, int index)
	{
		super.onRender(target, index);

		Widget p = (Widget) getParent();
		if (p instanceof TabItem)
		{
			// Inside a TabItem, the tab's grandparent is taken as the window.
			p = (Widget) ((TabItem) p).getParent().getParent();
		}

		if (p instanceof Window)
		{
			((Window) p).addListener(Events.Maximize, new Listener<WindowEvent>()
			{
				@Override
				public void handleEvent(WindowEvent be)
				{
					if (_commentEditor != null)
					{
						// For example, a maximized window 1000 px high gives the editor a height
						// of 395 px.
						_commentEditor.setHeight(be.getWindow().getHeight() - 605);
					}
				}
			});

			((Window) p).addListener(Events.Restore, new Listener<WindowEvent>()
			{
				@Override
				public void handleEvent(WindowEvent be)
				{
					if (_commentEditor != null)
					{
						// Restoring the window returns the editor to the fixed height that
						// TicketDialog defines.
						_commentEditor.setHeight(TicketDialog.OFFSET_COMMENT_EDIT_HEIGHT);
					}
				}
			});
		}
	}

	/**
	 * The box starts from the customer's general preference; each click shows or hides mailsField
	 * to match. The listener reads mailsField only at click time, after the constructor has set
	 * it.
	 */
	private void createSendMailCheckBox()
	{
		_chkSendMailAsWell = new CheckBox();
		_chkSendMailAsWell.setHideLabel(true);
		_chkSendMailAsWell.setBoxLabel(AppGlobal.getAppConstants().sendEmailAsWell());
		_chkSendMailAsWell.setValue(AppGlobal.getPrefCustomer().getPrefGeneral().sendEmailWhenReplyTicket());
		_chkSendMailAsWell.addListener(Events.OnClick, new Listener<BaseEvent>()
		{
			public void handleEvent(BaseEvent be)
			{
				boolean checked = _chkSendMailAsWell.getValue();
				mailsField.setVisible(checked);
			}
		});
	}
	
	/**
	 * Builds nothing when _ticket is null, which leaves _commentEditor null.
	 */
	private void createCommentEditor()
	{
		if (_ticket != null)
		{
			// The first argument is true for every user role except 3.
			_commentEditor = createHtmlEditorPanel(AppGlobal.getCurrentUser().getRole() != 3,
					AppGlobal.getAppConstants().labelComment() + "&nbsp;:&nbsp;");
			_commentEditor.setName("comment");
			
			add(_commentEditor, new FormData("96%"));
			
			// The visibility box and the time-spent panel appear only for non end users in REPLY
			// or MODIFY mode.
			if (!AppGlobal.getCurrentUser().isEndUser() && (_panelMode == Mode.REPLY || _panelMode == Mode.MODIFY))
			{
				HorizontalPanel panel = new HorizontalPanel();
				panel.setTableWidth("100%");

				_visibleChk = new CheckBox();
				_visibleChk.setHideLabel(true);
				_visibleChk.setBoxLabel(AppGlobal.getAppConstants().txtCommentVisible());
				// Comments start out visible unless this box is unticked.
				_visibleChk.setValue(true);

				TableData td = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
				panel.add(_visibleChk, td);

				if (ClientState.getInstance().timeTrackingEnabled())
				{
					td = new TableData(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
					_timeSpentPanel = new TimeSpentPanel();
					panel.add(_timeSpentPanel, td);
				}
				add(panel, new FormData("96%"));
			}

			// While the ticket creator is not validated, a reply cannot be typed. Once the reset
			// URL arrives, a note with the link is appended; a failure or a null URL adds nothing.
			if (_panelMode == Mode.REPLY && !_ticket.getCreator().isValidated())
			{
				_commentEditor.setEnabled(false);
				
				ServiceProvider.getInstance().getLoginService()
					.getResetPasswordURL(_ticket.getCreator(), new AsyncCallback<String>()
				{
					@Override
					public void onFailure(Throwable e)
					{
					}

					@Override
					public void onSuccess(String url)
					{
						if (url != null)
						{
							String html = "<strong>Note: to save your changes, please validate the reply-to address "
									+ "using <a href=\"" + url + "\">this link</a>.</strong>";
							add(new Html(html));
							// Lays the panel out again so that the appended note is shown.
							layout();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Picking a canned reply does the same as creating one: its text is appended.
	 */
	@Override
	protected void handleSelectCannedReply(CannedReply r)
	{
		handleCreateCannedReply(r);
	}

	@Override
	protected void handleCreateCannedReply(CannedReply r)
	{
		// A null editor value is treated as empty before appending, so "<p>Hi</p>" plus "Thanks"
		// gives "<p>Hi</p>Thanks".
		String reply = (String) _commentEditor.getValue();

		if (reply == null)
		{
			reply = "";
		}

		_commentEditor.setValue(reply + r.getReply());
	}

	/**
	 * Replaces the whole editor content; does nothing if the editor was never created.
	 */
	public void setComment(String text)
	{
		if (_commentEditor != null)
		{
			_commentEditor.setValue(text);
		}
	}

	/**
	 * A null comment is ignored; otherwise it is kept so that its ID is reused, and its values are
	 * loaded into the form.
	 */
	public void setTicketComment(TicketComment comment)
	{
		if (comment != null)
		{
			_comment = comment;
			loadComment(comment);
		}
	}

	/**
	 * Recipients, ccs and attachments are added to what is already there, so addresses prefilled
	 * by the constructor remain.
	 */
	private void loadComment(TicketComment comment)
	{
		if (comment.getReplyEmail() != null)
		{
			// The reply-from combo keeps its current value when the comment has no reply address.
			_replyFromCombo.setSimpleValue(comment.getReplyEmail());
		}
		
		if (_timeSpentPanel != null)
		{
			_timeSpentPanel.setTime(comment.getTimeSpend());
		}

		if (comment.getRecipients() != null && comment.getRecipients().size() > 0)
		{
			for (String str : comment.getRecipients())
			{
				addRecipient(str);
			}
		}
		if (comment.getCcs() != null && comment.getCcs().size() > 0)
		{
			for (String str : comment.getCcs())
			{
				addCc(str);
			}
		}

		if (comment.getAttaches() != null && comment.getAttaches().size() > 0)
		{
			for (Attach at : comment.getAttaches())
			{
				addAttachment(at);
			}
		}

	}

	public void setCommentEditorHeight(int height)
	{
		if (_commentEditor != null)
		{
			_commentEditor.setHeight(height);
		}
	}
	
	/**
	 * With no reply-from address available, a reply panel unticks sending mail and hides the mail
	 * fields; a non-empty list changes nothing.
	 */
	@Override
	protected void getEmailsCallback(List<ReplyEmail> emails)
	{
		if (emails == null || emails.size() == 0)
		{
			if (_chkSendMailAsWell != null)
			{
				_chkSendMailAsWell.setValue(false);
				mailsField.setVisible(false);
			}
		}
	}
	
	@Override
	public void doSubmit()
	{
		submitOrSaveDraft(false);
	}

	@Override
	public void saveDraft()
	{
		saveDraft(null);
	}
	
	/**
	 * A draft passed in is taken only when none is already held; an existing _draft wins.
	 */
	public void saveDraft(Draft draft)
	{
		if (_draft == null)
		{
			_draft = draft;
		}
		submitOrSaveDraft(true);
	}
	
	/**
	 * Only a real submit validates recipients, so a draft may be saved incomplete. The code then
	 * takes the instant-upload path, uploads pending files first, or goes straight to the server.
	 */
	private void submitOrSaveDraft(boolean saveAsDraft)
	{
		if (!saveAsDraft)
		{
			if (!validateRecipients())
			{
				return;
			}
		}
		
		// Must be set before any upload starts, because submitAttachCallback and submitAfterUpload
		// read it.
		_saveDraft = saveAsDraft;
		
		if (uploadInstantly)
		{
			submitAfterUpload();
			return;
		}

		// With files pending, the flow continues in submitAttachCallback once the upload finishes.
		if (withAttachment())
		{
			uploadAttach();
		}
		else
		{
			if (_saveDraft)
			{
				Draft draft = getOrCreateDraft();
				draft.setData(buildComment());
				saveDraftToServer(draft);
			}
			else if (!_fromDraft && _draft == null)
			{
				sendReply(buildComment());
			}
			else
			{
				// The current attachments go as the draft's attachments, with no newly uploaded
				// ones.
				replyFromDraft(getAttachments(), null);
			}
		}
	}

	/**
	 * Submits the reply or saves the draft when attachments are uploaded
	 * instantly.
	 */
	private void submitAfterUpload()
	{
		// Stops while uploads are still running; the user must submit again after they finish.
		if (isUploading())
		{
			AppGlobal.alert(AppGlobal.getAppConstants().uploadingAttachments());
			return;
		}

		// The same three-way split as in submitAttachCallback: reply from a draft, save a draft,
		// or submit directly.
		if (!_saveDraft && (_fromDraft || _draft != null))
		{
			replyFromDraft(getAttachments(), null);
		}
		else if (_saveDraft)
		{
			final Draft draft = getOrCreateDraft();
			final TicketComment comment = buildComment();
			// TempAttach items still have to be moved on the server, while the other attachments
			// are kept as they are.
			ArrayList<Attach> attaches = comment.getAttaches();
			ArrayList<TempAttach> tempAttaches = new ArrayList<TempAttach>();
			ArrayList<Attach> attachs = new ArrayList<Attach>();
			
			if (attaches != null)
			{
				for (Attach a : attaches)
				{
					if (a instanceof TempAttach)
					{
						tempAttaches.add((TempAttach) a);
					}
					else
					{
						attachs.add(a);
					}
				}
			}
			if (tempAttaches.size() > 0)
			{
				// Until the move returns, the comment holds only the permanent attachments; the
				// returned DraftAttach records are then appended.
				comment.setAttaches(attachs);
				
				ServiceProvider.getInstance().getUserService()
						.moveTempAttachToDraft(tempAttaches, draft, new AsyncCallback<ArrayList<DraftAttach>>()
						{
							@Override
							public void onFailure(Throwable e)
							{
								AppGlobal.handleRequestException(e);
							}

							@Override
							public void onSuccess(ArrayList<DraftAttach> da)
							{
								// A null or empty result saves nothing and shows no message.
								if (da != null && da.size() > 0)
								{
									// A new draft without an ID takes the draft ID reported by the
									// first moved attachment.
									if (draft.getID() <= 0)
									{
										draft.setID(da.get(0).getDraftId());
									}
									comment.getAttaches().addAll(da);
									draft.setData(comment);
									updateAttachmentsView(da);
									
									saveDraftToServer(draft);
								}
							}
						});
				
			}
			else
			{
				draft.setData(comment);
				saveDraftToServer(draft);
			}
		}
		else
		{
			TicketComment comment = buildComment();
			
			if (comment == null)
			{
				return;
			}
			
			// Temporary files are moved onto the comment only in MODIFY, REPLY and COMMENT modes;
			// forward and resend send the comment's attachments unchanged.
			if (_panelMode == Mode.MODIFY || _panelMode == Mode.REPLY || _panelMode == Mode.COMMENT)
			{
				ArrayList<Attach> attaches = comment.getAttaches();
				ArrayList<Attach> tempAttaches = new ArrayList<Attach>();
				ArrayList<Attach> attachs = new ArrayList<Attach>();
				
				if (attaches != null)
				{
					for (Attach a : attaches)
					{
						if (a instanceof TempAttach)
						{
							tempAttaches.add(a);
						}
						else
						{
							attachs.add(a);
						}
					}
				}
				if (tempAttaches.size() > 0)
				{
					comment.setAttaches(attachs);
					// The server returns the comment with the moved attachments, and that returned
					// comment is what gets sent.
					ServiceProvider.getInstance().getTicketService()
							.moveTempAttachToComment(comment, tempAttaches, new AsyncCallback<TicketComment>()
							{
								@Override
								public void onFailure(Throwable e)
								{
									AppGlobal.handleRequestException(e);
								}

								@Override
								public void onSuccess(TicketComment c)
								{
									sendReply(c);
								}
							});
				}
				else
				{
					sendReply(comment);
				}
			}
			else
			{
				sendReply(comment);
			}
		}
	}
	
	/**
	 * Receives the uploaded attachments; a null or empty list is reported as an upload failure.
	 */
	protected void submitAttachCallback(ArrayList<Attach> fileNames)
	{
		if (fileNames != null && fileNames.size() > 0)
		{
			if (!_saveDraft && (_fromDraft || _draft != null))
			{
				replyFromDraft(getAttachments(), fileNames);
			}
			else if (_saveDraft)
			{
				Draft draft = getOrCreateDraft();
				// For a draft not yet held, the last entry carries the new draft ID and is removed
				// before the rest are added. For example, [a1, a2, d] sets the draft ID from d and
				// attaches a1 and a2.
				if (_draft == null)
				{
					draft.setID(fileNames.get(fileNames.size() - 1).getID());
					fileNames.remove(fileNames.size() - 1);
				}
				
				for (Attach a: fileNames)
				{
					addAttachment(a);
				}
				// The upload rows are cleared once their results have been added as attachments.
				attachesPanel.removeAll();
				draft.setData(buildComment());
				saveDraftToServer(draft);
			}
			else
			{
				for (Attach a: fileNames)
				{
					addAttachment(a);
				}
				attachesPanel.removeAll();
				sendReply(buildComment());
			}
		}
		else
		{
			AppGlobal.alert(AppGlobal.getAppConstants().uploadFileFailed());
		}
	}

	/**
	 * A null comment from a failed buildComment is ignored. The "submitting" flag stays "true"
	 * until the callback or submitReplyCallback resets it, which blocks double sends.
	 */
	private void sendReply(TicketComment comment)
	{
		if (comment == null)
		{
			return;
		}

		if ("true".equals(getData("submitting")))
		{
			return;
		}

		setData("submitting", "true");
		// Forward, resend, and a reply with mail ticked show the mail-sending message; all other
		// modes show the generic waiting text.
		if (_panelMode == Mode.FORWARD || _panelMode == Mode.FORWARD2 || _panelMode == Mode.RESEND
				|| (_panelMode == Mode.REPLY && _chkSendMailAsWell.getValue()))
		{
			createWaitingDialog(AppGlobal.getAppConstants().waiting(), AppGlobal.getAppConstants().sendingMail());
			AppGlobal.handleSendReplyEmail();
		}
		else
		{
			createWaitingDialog(AppGlobal.getAppConstants().waiting(), AppGlobal.getAppConstants().applyingYourAction());
		}

		// Turns the Mode into the integer the service expects, for example REPLY gives 0 and
		// FORWARD2 gives 5; the value stays -1 if no case matches.
		int mode = -1;
		switch (_panelMode)
		{
		case REPLY:
			mode = 0;
			break;
		case FORWARD:
			mode = 1;
			break;
		case FORWARD2:
			mode = 5;
			break;
		case RESEND:
			mode = 2;
			break;
		case COMMENT:
			mode = 3;
			break;
		case MODIFY:
			mode = 4;
			break;
		}

		ServiceProvider.getInstance().getTicketService().replyTicket(comment, mode, new AsyncCallback<TicketComment>()
		{
			@Override
			public void onFailure(Throwable e)
			{
				setData("submitting", "false");
				closeWaitingDialog();
				String errorMsg = e.getMessage();

				// Server errors are matched by exact message. These two show an alert and still
				// run submitReplyCallback; any other error goes to the generic handler.
				if ("mail_send_failed".equals(errorMsg))
				{
					AppGlobal.alert(AppGlobal.getAppConstants().sendFailed());
					submitReplyCallback(null);
				}
				else if ("ticket_closed".equals(errorMsg))
				{
					AppGlobal.alert(AppGlobal.getAppConstants().txtTicketClosed());
					submitReplyCallback(null);
				}
				else
				{
					AppGlobal.handleRequestException(e);
				}
			}

			@Override
			public void onSuccess(TicketComment result)
			{
				if (_chkSetPendingAsWell != null)
				{
					// Remembers the pending choice for the next panel: "1" when ticked, "0" when
					// not, so unchecking the box clears a stored choice.
					AppCookie.setCookie("_SPd", _chkSetPendingAsWell.getValue() ? "1" : "0");
				}
				
				// A null result shows a failure alert, but the callback still runs so the panel
				// resets.
				if (result == null)
				{
					AppGlobal.alert(AppGlobal.getAppConstants().replyTicketFailed());
				}

				submitReplyCallback(result);

				// Comment attachments are cleaned up only in comment, reply and modify modes.
				if (_panelMode == Mode.COMMENT || _panelMode == Mode.REPLY || _panelMode == Mode.MODIFY)
				{
					removeCommentAttachments();
				}
			}
		});

	}

	/**
	 * A null draft is ignored. The service is told whether a draft was already held, and on
	 * success the panel's parent Window is closed when it is one.
	 */
	private void saveDraftToServer(Draft draft)
	{
		if (draft == null)
		{
			return;
		}
		
		createWaitingDialog(AppGlobal.getAppConstants().waiting(), AppGlobal.getAppConstants().applyingYourAction());
		ServiceProvider.getInstance().getUserService().addDraft(draft, _draft != null, new AsyncCallback<Draft>()
		{
			@Override
			public void onFailure(Throwable e)
			{
				closeWaitingDialog();
				AppGlobal.handleRequestException(e);
			}

			@Override
			public void onSuccess(Draft draft)
			{
				closeWaitingDialog();
				
				if (getParent() instanceof Window)
				{
					((Window) getParent()).close();
				}
			}
		});
	}
	
	/**
	 * The draft's existing attachments are passed apart from the comment, which carries only newly
	 * uploaded files, or null when there are none.
	 */
	private void replyFromDraft(ArrayList<Attach> attachmentsFromDraft, ArrayList<Attach> attachmentsAdded)
	{
		TicketComment comment = buildComment();
		
		if (comment == null)
		{
			return;
		}
		
		if (attachmentsAdded != null && attachmentsAdded.size() > 0)
		{
			comment.setAttaches(attachmentsAdded);
		}
		else
		{
			comment.setAttaches(null);
		}
		
		// Only REPLY and COMMENT are mapped here; every other mode sends -1.
		int mode = -1;
		switch (_panelMode)
		{
		case REPLY:
			mode = 0;
			break;
		case COMMENT:
			mode = 3;
			break;
		}

		createWaitingDialog(AppGlobal.getAppConstants().waiting(), AppGlobal.getAppConstants().applyingYourAction());
		ServiceProvider.getInstance().getTicketService().replyTicketFromDraft(attachmentsFromDraft, comment, mode, new AsyncCallback<Ticket>()
		{
			@Override
			public void onFailure(Throwable e)
			{
				closeWaitingDialog();
				AppGlobal.handleRequestException(e);
			}

			@Override
			public void onSuccess(Ticket newTK)
			{
				closeWaitingDialog();
				
				// On a non-null ticket, the draft reference is dropped and the window closes; a
				// null ticket leaves the panel open with no message.
				if (newTK != null)
				{
					if (_draft != null)
					{
						_draft = null;
					}
					if (getParent() instanceof Window)
					{
						((Window) getParent()).close();
					}
				}
			}
		});
	}
	
	/**
	 * Returns the held draft, or else a new unsaved one whose type is 4 for REPLY or 3 for COMMENT
	 * and whose name is that type as text, such as "4". The new draft is not stored in _draft.
	 */
	private Draft getOrCreateDraft()
	{
		if (_draft != null)
		{
			return _draft;
		}
		
		Draft draft = new Draft();
		if (_panelMode == Mode.REPLY)
		{
			draft.setType(4);
		}
		else if (_panelMode == Mode.COMMENT)
		{
			draft.setType(3);
		}
		draft.setName(draft.getType() + "");

		return draft;
	}

	/**
	 * COMMENT always passes, and so do MODIFY and a reply without mail. Mail-sending modes need at
	 * least one to or cc address, so an empty to list with one cc passes.
	 */
	private boolean validateRecipients()
	{
		if (_panelMode == Mode.COMMENT)
		{
			return true;
		}
		
		List<String> values = getRecipients();
		List<String> ccValues = getCcs();

		if (_panelMode == Mode.RESEND || _panelMode == Mode.FORWARD || _panelMode == Mode.FORWARD2
				|| (_panelMode == Mode.REPLY && _chkSendMailAsWell.getValue()))
		{
			if ((values != null && values.size() != 0) || (ccValues != null && ccValues.size() != 0))
			{
				return true;
			}

			AppGlobal.alert(AppGlobal.getAppConstants().recipientsRequired());
			return false;
		}
		
		return true;
	}

	/**
	 * Resets the submitting flag and the dialog, then hands the ticket, not the comment argument,
	 * to submitCallback.
	 */
	public void submitReplyCallback(TicketComment comment)
	{
		setData("submitting", "false");
		closeWaitingDialog();

		submitCallback(_ticket);
	}

	/**
	 * Closing the waiting dialog deliberately does nothing extra here.
	 */
	@Override
	protected void onClosingWaitingDialog()
	{
	}
	
	/**
	 * Collects the form into a TicketComment, or returns null after an alert when a submit has
	 * neither text nor attachments.
	 */
	private TicketComment buildComment()
	{
		boolean hasComment = false;
		String comment = (String) _commentEditor.getValue();

		// Content counts only when it is not blank and some text is left after stripping the tags.
		if (comment != null && comment.trim().length() != 0)
		{
			String text = AppGlobal.stripTags(comment);

			if (text != null && text.length() != 0)
			{
				hasComment = true;
			}
		}
		ArrayList<Attach> attaches = getAttachments();

		// Drafts may be empty; a submit with a null attachment list and no text is refused.
		if (!_saveDraft && attaches == null && !hasComment)
		{
			AppGlobal.alert(AppGlobal.getAppConstants().commentAttachmentRequired());
			return null;
		}

		TicketComment c = new TicketComment();
		if (_panelMode == Mode.REPLY)
		{
			c.setSendMailAsWell(_chkSendMailAsWell.getValue());
			c.setChangeStatusToPending(_chkSetPendingAsWell.getValue());
		}
		else if (_panelMode == Mode.FORWARD || _panelMode == Mode.FORWARD2 || _panelMode == Mode.RESEND)
		{
			c.setSendMailAsWell(true);
		}
		else if (_panelMode == Mode.COMMENT)
		{
			c.setSendMailAsWell(false);
		}
		else if (_panelMode == Mode.MODIFY)
		{
			c.setSendMailAsWell(false);
		}

		// Subject, recipients, ccs and reply-from address are copied only when the comment sends
		// mail, which never happens in COMMENT or MODIFY mode.
		if (c.sendMailAsWell())
		{
			c.setSubject((String) _subjectField.getValue());
			List<String> values = getRecipients();
			List<String> ccValues = getCcs();

			c.setRecipients(values);
			c.setCcs(ccValues);
			SimpleComboStore rea = (SimpleComboStore) _replyFromCombo.getValue();
			
			if (rea != null)
			{
				c.setReplyEmail((ReplyEmail) rea.getValue());
			}
		}
		c.setContent(comment);
		// Visibility is set only when the box exists; otherwise the TicketComment keeps its own
		// default.
		if (_visibleChk != null)
		{
			c.setVisible(_visibleChk.getValue());
		}
		c.setAttaches(attaches);
		c.setTicketID(_ticket.getID());
		
		if (_timeSpentPanel != null)
		{
			c.setTimeSpend(_timeSpentPanel.getTime());
		}
		
		// Reuses the loaded comment's ID so the server acts on that comment instead of creating a
		// new one.
		if (_comment != null)
		{
			c.setID(_comment.getID());
		}
		return c;
	}
}
