/*
 * A ticket form for adding a reply, internal comment, forward, resend or comment edit, chosen by
 * Mode, with optional email fields, an HTML comment editor, attachments and draft saving. The
 * constructor builds only the widgets the mode needs, and later code checks those widgets for null
 * or checks the mode before using them. doSubmit and saveDraft both enter onSubmitReply. That path
 * either uploads attachments first and resumes in submitAttachCallback, or goes straight to
 * replyTicket, replyTicketFromDraft or addDraft. The path is steered by the shared flags
 * _saveDraft, _fromDraft and _draft. A "submitting" data flag is set while a reply request is
 * pending and is cleared by every completion path.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.ClientState;
import com.fentenia.data.TicketStatus;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.FormEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.WindowEvent;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FileUploadField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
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

public class ReplyTicketPanel extends TicketPanelBase
{
    /**
     * Picks which widgets are built and which integer is sent to replyTicket: REPLY 0, FORWARD 1,
     * RESEND 2, COMMENT 3, MODIFY 4, FORWARD2 5.
     */
    public enum Mode
    {
        COMMENT,
        REPLY,
        FORWARD,
        FORWARD2,
        RESEND,
        MODIFY
    }

    /**
     * Built only in REPLY mode and null otherwise, so every read of it sits behind a REPLY check.
     */
    private CheckBox _chkSendMailAsWell;
    /**
     * Also built only in REPLY mode; its last value is kept in the "_SPd" cookie.
     */
    private CheckBox _chkSetPendingAsWell;
    /**
     * Subject and mailsField exist only in REPLY, FORWARD, FORWARD2 and RESEND; COMMENT and MODIFY
     * leave them null.
     */
    private TextField<String> _subjectField;
    private HtmlEditor _commentEditor;
    private CheckBox _visibleChk;
    private LayoutContainer mailsField;
    /**
     * Created only for non-end users in REPLY or MODIFY when time tracking is enabled; null means
     * no time is recorded on the comment.
     */
    private TimeSpentPanel _timeSpentPanel;

    private Mode _panelMode = Mode.REPLY;
    /**
     * Set by setTicketComment when an existing comment is loaded; getComment copies its ID so the
     * built comment refers to it.
     */
    private TicketComment _comment;

    /**
     * A panel built this way is not treated as opened from a draft.
     */
    public ReplyTicketPanel(Ticket ticket, Mode mode)
    {
        this(ticket, mode, false);
    }

    /**
     * draft marks a panel opened from a saved draft; a real submit then goes through
     * replyTicketFromDraft instead of replyTicket.
     */
    public ReplyTicketPanel(Ticket ticket, Mode mode, boolean draft)
    {
        super();
        _ticket = ticket;
        _panelMode = mode;
        _fromDraft = draft;

        setStyleName("ticket-panel");
        setStyleAttribute("padding", "10px");
        FormLayout fl = new FormLayout(FormPanel.LabelAlign.TOP);
        fl.setLabelWidth(100);
        setLayout(fl);
        setScrollMode(Style.Scroll.AUTO);

        // Fires when the form's attachment upload finishes, so the submit flow that started in
        // uploadAttach continues from there.
        this.addListener(Events.Submit, new Listener<FormEvent>() {
            public void handleEvent(FormEvent be) {
                submitAttachCallback();
            }
        });

        // Email fields are built only in the modes that can send mail; COMMENT and MODIFY skip
        // this whole block.
        if(mode != Mode.COMMENT && mode != Mode.MODIFY)
        {
            if(_panelMode == Mode.REPLY)
            {
                createSendMailCheckBox();
                HorizontalPanel hp = new HorizontalPanel();
                hp.add(_chkSendMailAsWell);
                _chkSetPendingAsWell = new CheckBox();
                _chkSetPendingAsWell.setBoxLabel(AppGlobal.getAppConstants().changeStatusToPending());
                hp.add(_chkSetPendingAsWell);
                // Only the value "1" pre-ticks the box; "0", any other value or a missing cookie
                // leave it unticked.
                String s = AppCookie.getCookie("_SPd");
                _chkSetPendingAsWell.setValue("1".equals(s));

                add(hp, new FormData("96%"));
            }

            mailsField = new LayoutContainer();
            // Lays the from, to and cc fields out in one row of three columns at 30%, 30% and 40%
            // width.
            LayoutContainer mc = new LayoutContainer(new ColumnLayout());
            mc.setLayoutOnChange(true);
            FormLayout l = new FormLayout(FormPanel.LabelAlign.TOP);
            LayoutContainer left = new LayoutContainer(l);

            l = new FormLayout(FormPanel.LabelAlign.TOP);
            LayoutContainer right = new LayoutContainer(l);

            l = new FormLayout(FormPanel.LabelAlign.TOP);
            LayoutContainer center = new LayoutContainer(l);

            left.setStyleAttribute("paddingRight", "5px");
            right.setStyleAttribute("paddingLeft", "5px");
            FormData formData = new FormData("100%");
            mc.add(left, new ColumnData(.30));
            mc.add(center, new ColumnData(.30));
            mc.add(right, new ColumnData(.40));
            mailsField.add(mc);

            _subjectField = new TextField<String>();
            _subjectField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
            l = new FormLayout(FormPanel.LabelAlign.TOP);
            LayoutContainer top = new LayoutContainer(l);
            top.add(_subjectField, new FormData("100%"));
            mailsField.add(top);

            // These calls create _replyFromCombo, _recipientField and _ccField, so they must run
            // before those fields are added to the columns below.
            createReplyFromComboBox();
            createRecipientsPanel();
            createCcPanel();

            left.add(_replyFromCombo, formData);
            center.add(_recipientField, formData);
            right.add(_ccField, formData);

            add(mailsField, new FormData("96%"));

            // A null subject is treated as empty, so the prefix below still applies, giving for
            // example "Re: ".
            String subject = _ticket.getSubject();
            if(subject == null) subject = "";
            String lsub = subject.toLowerCase();

            if(mode == Mode.FORWARD || mode == Mode.FORWARD2)
            {
                // The check ignores case: "Question" becomes "Fw: Question", while "FW: Question"
                // or "AW: Question" stay unchanged.
                if(!lsub.startsWith("fw:") && !lsub.startsWith("aw:")) subject = "Fw: " + subject;
            }
            else
            {
                // "Help" becomes "Re: Help", and "RE: Help" is kept. The first recipient is the
                // ticket's sender, or else the creator's primary email; with neither, no recipient
                // is added.
                if(!lsub.startsWith("re:")) subject = "Re: " + subject;

                if(_ticket.getFrom() != null)
                    addRecipient(_ticket.getFrom());
                else if(_ticket.getCreator().getPrimaryEmail() != null)
                    addRecipient(_ticket.getCreator().getPrimaryEmail().getEmail());
            }
            _subjectField.setValue(subject);
        }

        createCommentField();
        createAttachmentsView();

        // Only FORWARD copies the ticket's own attachments into the view; FORWARD2 starts with
        // none.
        if (mode == Mode.FORWARD) initTicketAttachments();

        add(getAttachTools(), new FormData("96%"));
        add(getAttachmentsField(), new FormData("96%"));

        // A closed ticket gets a read-only editor.
        if(_ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED)
        {
            _commentEditor.setEnabled(false);
        }

        // End users skip the cc lookup.
        if(!AppGlobal.getCurrentUser().isEndUser())
        {
            // get ccs
            ServiceProvider.getInstance().getTicketService().getTicketCcs(_ticket.getID(), new AsyncCallback<ArrayList<String>>() {
                public void onFailure(Throwable throwable)
                {
                    AppGlobal.handleRequestException(throwable);
                }

                public void onSuccess(ArrayList<String> ccs)
                {
                    // ccPanel is null in COMMENT and MODIFY, because createCcPanel runs only in
                    // the email modes, so fetched ccs are then ignored; an empty or null list
                    // changes nothing.
                    if(ccPanel != null && ccs != null && ccs.size() > 0)
                    {
                        _ticket.setCcs(ccs);

                        for(String cc: ccs)
                        {
                            addCc(cc);
                        }
                    }
                }
            });
        }

        // add an attach field
        FileUploadField field = addAttachField();
        // One empty upload field is always added, and it gets focus so the user can pick a file at
        // once.
        field.focus();
    }

    /**
     * Finds the enclosing Window, either the direct parent or, inside a TabItem, three levels up.
     * The editor grows to 460 when the window is maximized and returns to 350 when it is restored.
     */
    public void onRender(Element parent, int index)
    {
        super.onRender(parent, index);
        Widget parentW = getParent();
        if(parentW instanceof TabItem)
        {
            parentW = getParent().getParent().getParent();
        }

        if(parentW instanceof Window)
        {
            ((Window)parentW).addListener(Events.Maximize, new Listener<WindowEvent>() {
               public void handleEvent(WindowEvent be) {
                   setCommentEditorHeight(460);
               }
           });

           ((Window)parentW).addListener(Events.Restore, new Listener<WindowEvent>() {
               public void handleEvent(WindowEvent be) {
                   setCommentEditorHeight(350);
               }
           });
        }
    }

    /**
     * The default tick comes from the customer's general preference. The click handler undoes a
     * tick when the reply-from combo is disabled and shows an alert. It then shows the email
     * fields only while the box is ticked.
     */
    private void createSendMailCheckBox()
    {
        _chkSendMailAsWell = new CheckBox();
        _chkSendMailAsWell.setHideLabel(true);
        _chkSendMailAsWell.setBoxLabel(AppGlobal.getAppConstants().sendEmailAsWell());
        _chkSendMailAsWell.setValue(AppGlobal.getPrefCustomer().getPrefGeneral().sendEmailWhenReplyTicket());

        _chkSendMailAsWell.addListener(Events.OnClick, new Listener<FieldEvent>() {
            public void handleEvent(FieldEvent fieldEvent) {
                if(!_replyFromCombo.isEnabled() && _chkSendMailAsWell.getValue())
                {
                    _chkSendMailAsWell.setValue(false);
                    AppGlobal.alert(AppGlobal.getAppConstants().supportEmailAccountRequired());
                }
                mailsField.setVisible(_chkSendMailAsWell.getValue());
            }
        });

    }

    /**
     * Builds the editor and, for staff in REPLY or MODIFY, the visibility box and optional time
     * panel. In REPLY mode, for a creator who is not validated, it appends a web client link
     * fetched from the login service.
     */
    private void createCommentField()
    {
        if(_ticket != null)
        {
            // The first argument is whether the current user's role is not 3.
            _commentEditor = createHtmlEditorPanel(AppGlobal.getCurrentUser().getRole() != 3, AppGlobal.getAppConstants().labelComment() + "&nbsp;:&nbsp;");
            _commentEditor.setName("comment");
            add(_commentEditor, new FormData("96%"));

            // Without this box, getComment leaves the comment's visibility unset; when shown it
            // starts ticked.
            if(!AppGlobal.getCurrentUser().isEndUser() && (_panelMode == Mode.REPLY || _panelMode == Mode.MODIFY))
            {
                HorizontalPanel hp = new HorizontalPanel();
                hp.setTableWidth("100%");

                _visibleChk = new CheckBox();
                _visibleChk.setHideLabel(true);
                _visibleChk.setBoxLabel(AppGlobal.getAppConstants().txtCommentVisible());
                _visibleChk.setValue(true);
                TableData td = new TableData( Style.HorizontalAlignment.LEFT, Style.VerticalAlignment.MIDDLE);
                hp.add(_visibleChk, td);

                if(ClientState.getInstance().timeTrackingEnabled())
                {
                    td = new TableData( Style.HorizontalAlignment.RIGHT, Style.VerticalAlignment.MIDDLE);
                    _timeSpentPanel = new TimeSpentPanel();
                    hp.add(_timeSpentPanel, td);
                }

                add(hp, new FormData("96%"));
            }

            // The editor stays disabled until the reset-password URL arrives or the call fails. If
            // the call returns null, it is not re-enabled here.
            if(_panelMode == Mode.REPLY && !_ticket.getCreator().isValidated())
            {
                _commentEditor.setEnabled(false);
                
                // append a web client link for the not yet validated creator
                ServiceProvider.getInstance().getLoginService().getResetPasswordURL(_ticket.getCreator(), new AsyncCallback<String>() {

                    public void onFailure(Throwable throwable)
                    {
                        _commentEditor.setEnabled(true);
                        AppGlobal.handleRequestException(throwable);
                      
                    }

                    public void onSuccess(String s)
                    {
                        if(s != null)
                        {
                            // The link is appended after whatever the editor already holds, with
                            // null treated as empty.
                            String v = _commentEditor.getValue();
                            if(v == null) v = "";
                            String wc = "<br><br><div style=\"border:1px solid rgb(225,225,225);background:rgb(251,251,251);-moz-border-radius:3px;text-align:center;width:120px\">";
                            wc += "<a href=\"" + s + "\" style=\"font-size:11px;display:block;border:1px solid white;text-align:center;text-decoration:none;padding:3px;-moz-border-radius:3px\" target=\"_blank\">";
                            wc += AppGlobal.getAppConstants().webClient() + "</a>";
                            _commentEditor.setEnabled(true);
                            _commentEditor.setValue(v + wc);
                        }
                    }
                });
            }
        }
    }

    protected void handleSelectCannedReply(CannedReply cannedReply)
    {
        handleCreateCannedReply(cannedReply);
    }

    /**
     * The canned text is appended to the end of the current editor content, never replacing it; a
     * null content counts as empty.
     */
    protected void handleCreateCannedReply(CannedReply cannedReply)
    {
        String v,s;
        v = _commentEditor.getValue();
        if(v == null) v = "";
        s = v + cannedReply.getReply();

        _commentEditor.setValue(s);
    }

    /**
     * Replaces the whole editor content; it does nothing when no editor was created, which is when
     * the ticket was null.
     */
    public void setComment(String s)
    {
        if(_commentEditor != null)
        {
            _commentEditor.setValue(s);
        }
    }
    
    /**
     * A null comment is ignored. Otherwise it is stored so its ID is reused on submit, and its
     * reply-from, time, recipients, ccs and attachments are loaded; the content is set separately
     * through setComment.
     */
    public void setTicketComment(TicketComment comment)
    {
        if(comment != null)
        {
            _comment = comment;
            initData(comment);
        }
    }

    /**
     * Recipients, ccs and attachments are added to those already present rather than replacing
     * them; empty or null lists are skipped.
     */
    private void initData(TicketComment comment)
    {
        if(comment.getReplyEmail() != null)
        {
            _replyFromCombo.setSimpleValue(comment.getReplyEmail());
        }

        if(_timeSpentPanel != null)
        {
            _timeSpentPanel.setTime(comment.getTimeSpend());
        }

        if(comment.getRecipients() != null && comment.getRecipients().size() > 0)
        {
            for(String recipient: comment.getRecipients())
            {
                addRecipient(recipient);
            }
        }

        if(comment.getCcs() != null && comment.getCcs().size() > 0)
        {
            for(String cc: comment.getCcs())
            {
                addCc(cc);
            }
        }

        if(comment.getAttaches() != null && comment.getAttaches().size() > 0)
        {
            for(Attach attach: comment.getAttaches())
            {
                addAttachment(attach);
            }
        }
    }

    public void setCommentEditorHeight(int height)
    {
        if(_commentEditor != null)
        {
            _commentEditor.setHeight(height);
        }
    }

    /**
     * When no reply email account is available, sending mail is turned off and the email fields
     * hidden. This applies only in REPLY mode, where the checkbox exists.
     */
    protected void getEmailsCallback(List<ReplyEmail> res)
    {
        if((res == null || res.size() == 0) && _chkSendMailAsWell != null)
        {
            _chkSendMailAsWell.setValue(false);
            mailsField.setVisible(false);
        }
    }

    public void doSubmit()
    {
        onSubmitReply(false);
    }

    /**
     * Starts a draft save with no supplied draft, so a held _draft is reused or getDraft builds a
     * new one.
     */
    public void saveDraft()
    {
        saveDraft(null);
    }

    /**
     * A draft passed in is used only if none is held yet; an existing _draft always wins.
     */
    public void saveDraft(Draft draft)
    {
        if(_draft == null) _draft = draft;
        onSubmitReply(true);
    }

    /**
     * Recipients are checked only for a real submit, never for a draft. With instant upload,
     * attachments are already temp files and onSubmitReply2 handles them. Otherwise pending files
     * are uploaded first, or the comment is sent directly.
     */
    private void onSubmitReply(boolean draft)
    {
        if(!draft && !checkRecipients()) return;

        _saveDraft = draft;
        if(uploadInstantly)
        {
            onSubmitReply2();
            return;
        }

        if(withAttachment())
        {
            uploadAttach();
        }
        else
        {
            if(_saveDraft)
            {
                Draft d = getDraft();
                d.setData(getComment());
                submitDraft(d);
            }
            else
            {
                // A fresh reply goes through replyTicket only when the panel neither came from a
                // draft nor has saved one; otherwise the draft's attachments are sent with the
                // reply.
                if(!_fromDraft && _draft == null) submitTicketReply(getComment());
                else submitTicketReplyFromDraft(getAttachments(), null);
            }
        }
    }

    /**
     * Runs when attachments were uploaded instantly as temp attachments. It refuses to continue
     * while uploads are still running, then picks the reply-from-draft, save-draft or plain reply
     * path.
     */
    private void onSubmitReply2()
    {
        if(isUploading())
        {
            AppGlobal.alert(AppGlobal.getAppConstants().uploadingAttachments());
            return;
        }

        if(!_saveDraft && (_fromDraft || _draft != null))
        {
            submitTicketReplyFromDraft(getAttachments(), null);
        }
        else if(_saveDraft)
        {
            final Draft draft = getDraft();
            final TicketComment comment = getComment();
            ArrayList<Attach> l = comment.getAttaches();
            ArrayList<TempAttach> tl = new ArrayList<TempAttach>();
            ArrayList<Attach> al = new ArrayList<Attach>();
            // Splits temporary uploads from attachments that are already stored; only the
            // temporary ones need moving server-side.
            for(Attach a: l)
            {
                if(a instanceof TempAttach) tl.add((TempAttach)a);
                else al.add(a);
            }

            if(tl.size() > 0)
            {
                // The comment keeps only stored attachments until the moved ones come back as
                // DraftAttach objects and are appended.
                comment.setAttaches(al);
                ServiceProvider.getInstance().getUserService().moveTempAttachToDraft(tl, draft, new AsyncCallback<ArrayList<DraftAttach>>() {
                    public void onFailure(Throwable throwable) {
                        AppGlobal.handleRequestException(throwable);
                    }

                    public void onSuccess(ArrayList<DraftAttach> draftAttaches) {
                        if(draftAttaches != null && draftAttaches.size() > 0)
                        {
                            // A new draft with no ID yet takes the draft ID carried by the first
                            // returned attachment. An empty or null result leaves the draft
                            // unsaved.
                            if(draft.getID() <= 0) draft.setID(draftAttaches.get(0).getDraftId());
                            comment.getAttaches().addAll(draftAttaches);
                            draft.setData(comment);
                            updateAttachmentsView(draftAttaches);
                            submitDraft(draft);
                        }
                    }
                });
            }
            else
            {
                draft.setData(comment);
                submitDraft(draft);
            }
        }
        else
        {
            final TicketComment comment = getComment();
            // A null comment means getComment already alerted that content or an attachment is
            // required.
            if(comment == null) return;
            // In these three modes temp uploads are first moved onto the comment on the server;
            // the forward and resend modes submit the comment unchanged.
            if(_panelMode == Mode.MODIFY || _panelMode == Mode.REPLY || _panelMode == Mode.COMMENT)
            {
                ArrayList<Attach> l = comment.getAttaches();
                ArrayList<Attach> tl = new ArrayList<Attach>();
                ArrayList<Attach> al = new ArrayList<Attach>();
                for(Attach a: l)
                {
                    if(a instanceof TempAttach) tl.add(a);
                    else al.add(a);
                }

                if(tl.size() > 0)
                {
                    comment.setAttaches(al);
                    // The reply is sent with the comment the server returns; a null result stops
                    // here without submitting.
                    ServiceProvider.getInstance().getTicketService().moveTempAttachToComment(comment, tl, new AsyncCallback<TicketComment>() {
                        public void onFailure(Throwable throwable) {
                            AppGlobal.handleRequestException(throwable);
                        }

                        public void onSuccess(TicketComment ticketComment) {
                            if(ticketComment != null)
                            {
                                submitTicketReply(ticketComment);
                            }
                        }
                    });
                }
                else
                {
                    submitTicketReply(comment);
                }
            }
            else
            {
                submitTicketReply(comment);
            }
        }
    }

    /**
     * Receives the stored attachments after the form upload. A null or empty list is reported as a
     * failed upload.
     */
    protected void submitAttachCallback(ArrayList<Attach> attaches)
    {
        if(attaches != null && attaches.size() > 0)
        {
            if(!_saveDraft && (_fromDraft || _draft != null))
            {
                submitTicketReplyFromDraft(getAttachments(), attaches);
            }
            else if(_saveDraft)
            {
                final Draft draft = getDraft();
                // With no draft held, the last element carries the new draft's ID and is not a
                // real attachment. For [a1, a2, x] the draft takes x's ID and only a1 and a2 are
                // added.
                if(_draft == null)
                {
                    draft.setID(attaches.get(attaches.size() - 1).getID());
                    attaches.remove(attaches.size() - 1);
                }
                for(Attach attach: attaches) addAttachment(attach);
                // The upload fields are cleared so the same files are not uploaded again on the
                // next submit.
                attachesPanel.removeAll();

                draft.setData(getComment());
                submitDraft(draft);
            }
            else
            {
                for(Attach attach: attaches) addAttachment(attach);
                attachesPanel.removeAll();
                submitTicketReply(getComment());
            }
        }
        else
        {
            AppGlobal.alert(AppGlobal.getAppConstants().uploadFileFailed());
        }
    }

    /**
     * The "submitting" flag drops repeat calls until a result arrives; onFailure and
     * submitReplyCallback clear it.
     */
    private void submitTicketReply(final TicketComment comment)
    {
        if (comment == null) return;
        
        // ignore repeated submits while one is still pending
        if("true".equals(getData("submitting")))
        {
            return;
        }

        setData("submitting", "true");
        // The mail-sending dialog is shown for the forward and resend modes, and for REPLY when
        // sending mail is ticked. The checkbox is read only in REPLY, where it exists.
        if(_panelMode == Mode.FORWARD || _panelMode == Mode.FORWARD2 || _panelMode == Mode.RESEND || (_panelMode == Mode.REPLY && _chkSendMailAsWell.getValue()))
        {
            createWaitingDialog(AppGlobal.getAppConstants().waiting(), AppGlobal.getAppConstants().sendingMail());
            AppGlobal.handleSendReplyEmail();
        }
        else
        {
            createWaitingDialog(AppGlobal.getAppConstants().waiting(), AppGlobal.getAppConstants().applyingYourAction());
        }

        int mode = -1;
        switch (_panelMode)
        {
            case REPLY: mode = 0;break;
            case FORWARD: mode = 1;break;
            case RESEND: mode = 2;break;
            case FORWARD2: mode = 5;break;
            case COMMENT: mode = 3;break;
            case MODIFY: mode = 4;break;
        }

        ServiceProvider.getInstance().getTicketService().replyTicket(comment, mode, new AsyncCallback<TicketComment>() {
            public void onFailure(Throwable throwable)
            {
                setData("submitting", "false");
                closeWaitingDialog();

                String message = throwable.getMessage();
                // These two server messages get their own alert and still run submitReplyCallback
                // so the owner is notified; any other error is passed to the generic handler.
                if("mail_send_failed".equals(message))
                {
                    AppGlobal.alert(AppGlobal.getAppConstants().sendFailed());
                    submitReplyCallback(null);
                }
                else if("ticket_closed".equals(message))
                {
                    AppGlobal.alert(AppGlobal.getAppConstants().txtTicketClosed());
                    submitReplyCallback(null);
                }
                else
                    AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(TicketComment ticketComment)
            {
                // This panel writes the cookie only after a successful submit: "1" when the pending
                // box is ticked, "0" otherwise. The constructor reads it back to pre-tick the pending box.
                if(_chkSetPendingAsWell != null)
                    AppCookie.setCookie("_SPd", _chkSetPendingAsWell.getValue() ? "1" : "0");

                // A null result is reported, but submitReplyCallback still runs so the dialog
                // closes and the flag resets.
                if(ticketComment == null)
                {
                    AppGlobal.alert(AppGlobal.getAppConstants().replyTicketFailed());
                }
                submitReplyCallback(ticketComment);

                // Attachments are cleared only in the modes that moved temp uploads onto the
                // comment.
                if(_panelMode == Mode.COMMENT || _panelMode == Mode.REPLY || _panelMode == Mode.MODIFY) removeCommentAttachments();
            }
        });
    }

    /**
     * Saves or updates the draft; the boolean tells the service whether a draft is already held.
     * On success the returned draft becomes _draft, so later saves update it.
     */
    private void submitDraft(Draft draft)
    {
        if(draft == null) return;

        createWaitingDialog(AppGlobal.getAppConstants().waiting(), AppGlobal.getAppConstants().applyingYourAction());
        ServiceProvider.getInstance().getUserService().addDraft(draft, _draft != null, new AsyncCallback<Draft>() {
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
                setData("submitting", "false");
                closeWaitingDialog();
            }

            public void onSuccess(Draft draft) {
                setData("submitting", "false");
                closeWaitingDialog();
                if(draft == null)
                {
                    AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
                }
                else
                {
                    _draft = draft;
                    saveDraftCallback(draft);
                    removeCommentAttachments();
                    // A saved draft closes the dialog the panel sits in; inside a tab it stays open.
                    if(getParent() instanceof Window) ((Window)getParent()).hide();
                }
            }
        });
    }

    /**
     * Attachments already held by the draft travel separately. The comment carries only newly
     * uploaded files, or null when there are none, so nothing is sent twice.
     */
    private void submitTicketReplyFromDraft(ArrayList<Attach> draftAttaches, ArrayList<Attach> newAttaches)
    {
        TicketComment comment = getComment();
        if(comment == null) return;
        if(newAttaches == null || newAttaches.size() == 0) comment.setAttaches(null);
        else comment.setAttaches(newAttaches);
        
        // Only REPLY and COMMENT are mapped here; any other mode sends -1.
        int mode = -1;
        switch (_panelMode)
        {
            case REPLY: mode = 0; break;
            case COMMENT: mode = 3; break;
        }

        createWaitingDialog(AppGlobal.getAppConstants().waiting(), AppGlobal.getAppConstants().applyingYourAction());
        ServiceProvider.getInstance().getTicketService().replyTicketFromDraft(draftAttaches, comment, mode, new AsyncCallback<TicketComment>() {
            public void onFailure(Throwable throwable)
            {
                setData("submitting", "false");
                closeWaitingDialog();
                AppGlobal.handleRequestException(throwable);
            }

            public void onSuccess(TicketComment comment)
            {
                setData("submitting", "false");
                closeWaitingDialog();
                if(comment != null)
                {
                    // The draft is now a reply, so a later save starts a new draft.
                    _draft = null;
                    submitReplyCallback(comment);
                }
                else
                {
                    AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
                }
            }
        });
    }

    /**
     * Returns the held draft, or a new one not yet stored in _draft. Its type is 4 for REPLY and 3
     * for COMMENT, and its name is that number as text, for example "4".
     */
    private Draft getDraft()
    {
        if(_draft != null) return _draft;

        Draft draft = new Draft();
        if(_panelMode == Mode.REPLY) draft.setType(4);
        else if(_panelMode == Mode.COMMENT) draft.setType(3);
        draft.setName(draft.getType() + "");
        return draft;
    }

    /**
     * Only modes that will send mail need an address. At least one recipient or cc is enough, so a
     * reply with only a cc passes. COMMENT, MODIFY and REPLY without sending mail always pass.
     */
    private boolean checkRecipients()
    {
        if(_panelMode == Mode.COMMENT) return true;

        List<String> recipients = getRecipients();
        List<String> ccs = getCcs();

        if((_panelMode == Mode.RESEND ||
            _panelMode == Mode.FORWARD ||
            _panelMode == Mode.FORWARD2||
            (_panelMode == Mode.REPLY && _chkSendMailAsWell.getValue())) &&
           (recipients == null || recipients.size() == 0) &&
            (ccs == null || ccs.size() == 0))
        {
            AppGlobal.alert(AppGlobal.getAppConstants().recipientsRequired());
            return false;
        }

        return true;
    }

    /**
     * The given comment is not used; the owner is notified with the ticket after the flag and
     * dialog are reset.
     */
    public void submitReplyCallback(TicketComment ticketComment)
    {
        setData("submitting", "false");
        closeWaitingDialog();
        submitCallback(_ticket);
    }

    protected void onClosingWaitingDialog()
    {
    }

    /**
     * Builds the comment from the widgets, or returns null after an alert when a real submit has
     * neither text nor an attachment list. Mail fields are copied only when the comment will send
     * mail.
     */
    private TicketComment getComment()
    {
        boolean commented = true;
        String strComment = _commentEditor.getValue();
        // Blank text, or text that stripTags reduces to an empty string, counts as no comment.
        if(strComment == null || strComment.trim().length() == 0)
        {
            commented = false;
        }
        else
        {
            String stripedComment = AppGlobal.stripTags(strComment);
            if(stripedComment == null || stripedComment.length() == 0) commented = false;
        }

        ArrayList<Attach> attachments = getAttachments();
        // Drafts may be empty; only a null attachment list, not an empty one, takes part in this
        // check.
        if(!_saveDraft && attachments == null && !commented)
        {
            AppGlobal.alert(AppGlobal.getAppConstants().commentAttachmentRequired());
            return null;
        }

        TicketComment comment = new TicketComment();
        // REPLY takes both checkbox values, the forward and resend modes always send mail, and
        // COMMENT and MODIFY never do.
        if(_panelMode == Mode.REPLY)
        {
            comment.setSendMailAsWell(_chkSendMailAsWell.getValue());
            comment.setChangeStatusToPending(_chkSetPendingAsWell.getValue());
        }
        else if(_panelMode == Mode.FORWARD || _panelMode == Mode.FORWARD2 || _panelMode == Mode.RESEND)
        {
            comment.setSendMailAsWell(true);
        }
        else if(_panelMode == Mode.COMMENT)
        {
            comment.setSendMailAsWell(false);
        }
        else if(_panelMode == Mode.MODIFY)
        {
            comment.setSendMailAsWell(false);
        }
        
        // Subject, recipients, ccs and reply-from account are set only when mail will be sent, so
        // comments that send no mail never carry addresses.
        if(comment.sendMailAsWell())
        {
            comment.setSubject(_subjectField.getValue());
            List<String> recipients = getRecipients();
            List<String> ccs = getCcs();

            comment.setRecipients(recipients);
            comment.setCcs(ccs);

            // With no account selected, the reply email is left unset.
            SimpleComboStore<ReplyEmail> simpleComboStore = _replyFromCombo.getValue();
            if (null != simpleComboStore) {
                ReplyEmail re = simpleComboStore.getValue();
                comment.setReplyEmail(re);
            }
        }

        comment.setContent(strComment);
        // Visibility is set only when the checkbox was built.
        if(_visibleChk != null) comment.setVisible(_visibleChk.getValue());
        comment.setAttaches(attachments);
        comment.setTicketID(_ticket.getID());
        if(_timeSpentPanel != null) comment.setTimeSpend(_timeSpentPanel.getTime());
        // Reusing the loaded comment's ID lets MODIFY and draft flows target the existing comment;
        // a new reply keeps the default ID.
        if(_comment != null) comment.setID(_comment.getID());
        
        return comment;
    }
}
