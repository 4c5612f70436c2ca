package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.Dialog;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.fentenia.web.client.AppGlobal;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

/**
 * A dialog with OK and Cancel buttons around one content widget. OK runs doOk and onSubmited, which
 * by default, when confirm() agrees, stores a Submitter information or else hides the dialog;
 * Cancel runs cancel() and hides it. Subclasses override doOk (and then hide the dialog themselves)
 * or confirm/cancel.
 */
public class ConfirmDialog extends Dialog {

	private Widget _widget;
	private Object _information;

	public ConfirmDialog(boolean modal) {
		setModal(modal);
		setButtons(Dialog.OKCANCEL);
		setHideOnButtonClick(false);
	}

	public ConfirmDialog(Widget widget, boolean modal) {
		this(modal);
		setWidget(widget);
	}

	/**
	 * @param information any object the subclass wants back through getInformation (mostly the
	 *            content panel itself); a Submitter is what OK stores
	 */
	public ConfirmDialog(Widget widget, boolean modal, Object information) {
		this(widget, modal);
		_information = information;
	}

	public void setWidget(Widget widget) {
		if (_widget != null) {
			remove(_widget);
		}
		_widget = widget;
		add(widget);
	}

	public Widget getWidget() {
		return _widget;
	}

	public Widget getContentWidget() {
		return _widget;
	}

	public Object getInformation() {
		return _information;
	}

	public void setHeading(String heading) {
		setHeadingHtml(heading);
	}

	/**
	 * With auto size the dialog takes the size of its content; without it the size set is kept.
	 */
	public void setAutoSize(boolean autoSize) {
		setAutoWidth(autoSize);
		setAutoHeight(autoSize);
	}

	public Button getOkButton() {
		return getButtonById(Dialog.OK);
	}

	/** The OK button, where a dialog saves. */
	public Button getSaveBtn() {
		return getOkButton();
	}

	/** The Cancel button, where a dialog closes. */
	public Button getCloseBtn() {
		return getCancelButton();
	}

	public Button getCancelButton() {
		return getButtonById(Dialog.CANCEL);
	}

	/** Relabels Cancel as Close, for a dialog that only shows something. */
	public void changeCancelToClose() {
		getCancelButton().setText(AppGlobal.getAppConstants().close());
	}

	public void hideOkButton() {
		getOkButton().hide();
	}

	public void hideCancelButton() {
		getCancelButton().hide();
	}

	@Override
	protected void onButtonPressed(Button button) {
		if (button == getOkButton()) {
			doOk();
		} else if (button == getCancelButton()) {
			cancel();
			hide();
		}
	}

	protected void doOk() {
		onOkBtnClicked();
	}

	/**
	 * What a click on OK does: submits by default.
	 */
	public void onOkBtnClicked() {
		onSubmited();
	}

	/**
	 * What OK submits: when confirm() agrees, the information if it is a Submitter (the dialog hides
	 * once that is stored); otherwise the dialog just hides. A subclass that submits its content
	 * itself hides the dialog when that is done.
	 */
	protected void onSubmited() {
		if (confirm()) {
			if (_information instanceof Submitter) {
				((Submitter) _information).doSubmit(this);
			} else {
				hide();
			}
		}
	}

	/** A content that stores what it holds when the dialog's OK is clicked. */
	public interface Submitter {
		/** Stores the content, or refuses it and leaves the dialog open. */
		void doSubmit(ConfirmDialog dialog);
	}

	/**
	 * @return whether the dialog may close after OK
	 */
	public boolean confirm() {
		return onConfirm();
	}

	/**
	 * Whether the dialog may close after OK; true unless a subclass says otherwise.
	 */
	protected boolean onConfirm() {
		return true;
	}

	public void cancel() {
	}

	/** A dialog that shows a piece of HTML. */
	public ConfirmDialog(String html, boolean modal) {
		this(new Html(html), modal);
	}

	private Button _yesButton;
	private Html _error;

	/**
	 * A dialog that asks before a request: its OK button runs onYes, which sends the request whose
	 * answer goes to callback; the dialog stays open until the callback hides it, and shows a
	 * failure through setError.
	 */
	public ConfirmDialog(AsyncCallback<?> callback, boolean modal) {
		this(modal);
		_yesButton = new Button(getOkButton().getHtml(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				setButtonStatus(false, false);
				onYes();
			}
		});
		getOkButton().hide();
		getButtonBar().insert(_yesButton, 0);
	}

	/** What the OK button of a request dialog sends. */
	protected void onYes() {
	}

	/** Enables or disables the OK and Cancel buttons. */
	public void setButtonStatus(boolean ok, boolean cancel) {
		(_yesButton != null ? _yesButton : getOkButton()).setEnabled(ok);
		getCancelButton().setEnabled(cancel);
	}

	/** Shows an error message in the dialog. */
	public void setError(String error) {
		if (_error == null) {
			_error = new Html();
			_error.setStyleAttribute("color", "red");
			add(_error);
		}
		_error.setHtml(error);
		layout();
	}

	/** A dialog with no buttons, that its header's close tool closes. */
	public void hideButtons() {
		getButtonBar().hide();
	}
}
