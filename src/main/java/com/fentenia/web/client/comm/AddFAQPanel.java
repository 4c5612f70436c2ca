/*
 * Builds a form for writing an FAQ entry, with a question field, an HTML answer editor, a "visible
 * to user" checkbox and a save-as-draft button. The constructor pre-fills the form from a Ticket
 * or an FAQ, and the answer arrives through an asynchronous service call unless the FAQ came from
 * a draft. doSubmit validates the form and sends the FAQ to the FAQ service. Saving a draft wraps
 * the unvalidated FAQ in a Draft and sends it to the user service. The returned Draft is kept in
 * _draft, so later draft saves reuse its ID. Subclasses react to results by overriding
 * submitCallback and saveDraftCallback.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.util.Format;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.HtmlEditor;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormData;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Draft;
import com.fentenia.data.FAQ;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelAttach;
import com.fentenia.web.client.data.ModelComment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddFAQPanel extends FormPanel {
	private TextField<String> _qField;
	private HtmlEditor _aEditor;
	private CheckBox _chkVisible;
	/**
	 * Source object given to the constructor: a Ticket, an FAQ or null. getFAQ reads it again on
	 * every submit to carry over the FAQ ID or link the ticket.
	 */
	private Serializable _obj;
	/**
	 * Last draft known to this panel. When non-null, its ID is reused and addDraft is told the
	 * draft already exists.
	 */
	private Draft _draft;
	/**
	 * When true, an FAQ's answer is used as given instead of being fetched again from the FAQ
	 * service.
	 */
	private boolean _fromDraft;

	public AddFAQPanel(Serializable obj) {
		// Defaults to not-from-draft, so an FAQ passed here has its answer reloaded from the
		// server.
		this(obj, false);
	}

	public AddFAQPanel(Serializable obj, boolean draft) {
		_obj = obj;
		_fromDraft = draft;
		setHeaderVisible(false);
		setLabelAlign(LabelAlign.TOP);
		setLayoutOnChange(true);
		_qField = new TextField<String>();
		_qField.setFieldLabel(AppGlobal.getAppConstants().labelQ());
		_qField.focus();
		_aEditor = new HtmlEditor();
		_aEditor.setHeight(280);
		_aEditor.setFieldLabel(AppGlobal.getAppConstants().labelA());

		this.add(_qField, new FormData(formDataWidth));
		this.add(_aEditor, new FormData(formDataWidth));

		_chkVisible = new CheckBox();
		_chkVisible.setBoxLabel(AppGlobal.getAppConstants()
				.labelVisibleToUser());
		_chkVisible.setFieldLabel("");
		_chkVisible.setLabelSeparator("&nbsp;");
		// Checked by default; getFAQ only calls setVisible(false) when this is unchecked, so
		// checked leaves the FAQ's visibility as the FAQ class sets it.
		_chkVisible.setValue(true);
		HorizontalPanel hp = new HorizontalPanel();
		TableData td = new TableData(Style.HorizontalAlignment.LEFT,
				Style.VerticalAlignment.MIDDLE);
		td.setWidth("245px");
		hp.add(_chkVisible, td);
		Button saveDraft = new Button(AppGlobal.getAppConstants()
				.saveAsDraft(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent buttonEvent) {
				// Passes the panel's own _draft, so the argument never replaces anything; the
				// button just triggers a draft save with the current state.
				saveDraft(_draft);
			}
		});
		td = new TableData(Style.HorizontalAlignment.RIGHT,
				Style.VerticalAlignment.MIDDLE);
		td.setWidth("220px");
		// Empty Html acts as a spacer between the checkbox and the button. The cells total 245 +
		// 220 + 80 = 545 px.
		hp.add(new Html(""), td);
		td = new TableData(Style.HorizontalAlignment.RIGHT,
				Style.VerticalAlignment.MIDDLE);
		td.setWidth("80px");
		hp.add(saveDraft, td);
		this.add(hp, new FormData(formDataWidth));
		// Runs after all fields exist, because each initData overload writes into them.
		initData(obj);
	}

	private static final String formDataWidth = "100%";
	/**
	 * Picks the overload by runtime type. A null source, or any type other than Ticket or FAQ,
	 * leaves the form blank.
	 */
	private void initData(Serializable obj) {
		if (obj == null)
			return;
		if (obj instanceof Ticket) {
			initData((Ticket) obj);
		} else if (obj instanceof FAQ) {
			initData((FAQ) obj);
		}
	}

	private void initData(Ticket ticket) {
		// The question is set at once; the answer is filled later, when the comment request
		// returns.
		_qField.setValue(ticket.getSubject());

		ServiceProvider.getInstance().getTicketService().getAllTicketComments(
				ticket.getID(), true,
				new AsyncCallback<ArrayList<ModelComment>>() {
					public void onFailure(Throwable throwable) {
						AppGlobal.handleRequestException(throwable);
					}

					public void onSuccess(ArrayList<ModelComment> modelComments) {
						// With no comments the editor stays empty rather than receiving an empty
						// string.
						if (modelComments == null || modelComments.size() <= 0)
							return;
						StringBuffer strBuffer = new StringBuffer();
						int n = modelComments.size();
						for (int i = 0; i < n; i++) {
							ModelComment md = modelComments.get(i);
							strBuffer.append(md.getComment());
							List<ModelAttach> mdAttaches = md.getAttaches();
							if (mdAttaches != null && mdAttaches.size() > 0) {
								for (ModelAttach attach : mdAttaches) {
									// Each attachment becomes its own small indented link under
									// the comment, with the link target and the display name both
									// HTML-encoded.
									strBuffer
											.append(
													"<div class=\"comment-item-lnk\" style=\"font-size:10px;padding-left:15px\"><a href=\"")
											.append(Format.htmlEncode(attach.getLink())).append(
													"\" target=\"_blank\">")
											.append(Format.htmlEncode(attach.getDisplayName()))
											.append("</a></div>");
								}
							}
							// Separators go only between comments: three comments give two gray
							// rules, and one comment gives none.
							if (i < n - 1)
								strBuffer
										.append("<div style=\"height:1px;overflow:hidden;background:gray;margin:10px 0px\">&nbsp;</div>");
						}
						_aEditor.setValue(strBuffer.toString());
					}
				});
	}

	private void initData(FAQ faq) {
		_qField.setValue(faq.getQuestion());
		// A draft's FAQ already holds the answer the user typed, so no server round trip is made.
		if (_fromDraft)
			_aEditor.setValue(faq.getAnswer());
		else
			ServiceProvider.getInstance().getFAQService().getFAQ(faq.getID(),
					new AsyncCallback<FAQ>() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRequestException(throwable);
						}

						public void onSuccess(FAQ faq) {
							if (faq != null) {
								_aEditor.setValue(faq.getAnswer());
							} else {
								AppGlobal.alert(AppGlobal.getAppConstants()
										.getFAQFailed());
							}
						}
					});
		// Visibility comes from the FAQ passed in and is set immediately, not from the FAQ fetched
		// asynchronously.
		_chkVisible.setValue(faq.isVisible());
	}

	/**
	 * Called only after the service returns a non-null FAQ; subclasses override it to replace the
	 * default success alert.
	 */
	protected void submitCallback() {
		AppGlobal.alert(AppGlobal.getAppConstants().addFaqSucceed());
	}

	/**
	 * Hook run after a successful draft save, with the Draft returned by the server; the default
	 * does nothing.
	 */
	protected void saveDraftCallback(Draft draft) {

	}

	/**
	 * Checks the question first, then the answer, both after trimming. It stops at the first
	 * failure, so the user sees at most one alert.
	 */
	private boolean checkFields() {
        String q = _qField.getValue();
        if (q == null || q.trim().length() == 0) {
        	AppGlobal.alert(AppGlobal.getAppConstants().questiionRequired());
            return false;
        }
        String a = _aEditor.getValue();
        if (a == null || a.trim().length() == 0) {
        	AppGlobal.alert(AppGlobal.getAppConstants().answerRequired());
            return false;
        }
        return true;
    }

    private FAQ getFAQ(boolean draft) {
        // Validation is skipped for drafts, so a half-filled form can still be saved; a null
        // return stops doSubmit.
        if (!draft && !checkFields())
            return null;

        FAQ faq = new FAQ();
        faq.setQuestion(_qField.getValue());
        faq.setAnswer(_aEditor.getValue());

        // Editing an existing FAQ keeps its ID and its ticket link. Starting from a Ticket links
        // the new FAQ to that ticket.
        if (_obj != null) {
            if (_obj instanceof FAQ) {
                faq.setID(((FAQ) _obj).getID());
                if (((FAQ) _obj).getTicket() != null)
                    faq.setTicket(((FAQ) _obj).getTicket());
            } else if (_obj instanceof Ticket) {
                faq.setTicket((Ticket) _obj);
            }
        }
        if (!_chkVisible.getValue()) {
            faq.setVisible(false);
        }
        return faq;
    }

    /**
     * Adopts the argument only when no draft is known yet; once _draft is set, later arguments are
     * ignored.
     */
    public void saveDraft(Draft draft) {
        if (_draft == null)
            _draft = draft;
        doSubmit(true);
    }

    /**
     * Lets a caller attach an existing draft, so the next draft save reuses its ID.
     */
    public void setDraft(Draft draft) {
        _draft = draft;
    }

    public void doSubmit() {
    	doSubmit(false);
    }

    /**
     * One path for both actions: true builds a Draft for the user service, false sends the FAQ to
     * the FAQ service.
     */
    private void doSubmit(boolean saveDraft) {
        FAQ faq = getFAQ(saveDraft);
        if (faq == null)
            return;

        if (saveDraft) {
            Draft draft = new Draft();
            // draft type used for FAQ drafts
            draft.setType(5);
            draft.setData(faq);
            // The draft name is the type number as text.
            draft.setName(draft.getType() + "");
            // Reusing the known draft's ID, together with the _draft != null argument below, makes
            // repeated saves target the same draft.
            if (_draft != null)
                draft.setID(_draft.getID());

            ServiceProvider.getInstance().getUserService().addDraft(
                    draft,
                    _draft != null,
                    new AsyncCallback<Draft>() {
                        public void onFailure(
                                Throwable throwable) {
                            AppGlobal
                                    .handleRequestException(throwable);
                        }

                        public void onSuccess(Draft draft) {
                            if (draft == null) {
                                AppGlobal
                                        .alert(AppGlobal
                                                .getAppConstants()
                                                .addFailed());
                            } else {
                                // Keeps the server's copy, so the next save of this panel reuses
                                // its ID.
                                _draft = draft;
                                saveDraftCallback(_draft);
                            }
                        }
                    });
        } else {
            ServiceProvider.getInstance().getFAQService()
                    .addFAQ(faq, new AsyncCallback<FAQ>() {
                        public void onFailure(Throwable throwable) {
                            AppGlobal
                                    .handleRequestException(throwable);
                        }

                        // A null result is treated as failure and reported with the generic
                        // add-failed alert.
                        public void onSuccess(FAQ faq) {
                            if (faq == null)
                                AppGlobal.alert(AppGlobal
                                        .getAppConstants().addFailed());
                            else {
                                submitCallback();
                            }
                        }
                    });
        }
    }

    /**
     * Overrides the 280 px height set in the constructor.
     */
    public void setEditorHeight(int height) {
    	_aEditor.setHeight(height);
    }
}
