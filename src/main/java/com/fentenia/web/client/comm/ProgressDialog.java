package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.Dialog;
import com.extjs.gxt.ui.client.widget.ProgressBar;

/**
 * A modal box with a running progress bar while a request is under way; hidden by whoever
 * waits for the answer.
 */
public class ProgressDialog extends Dialog
{
	private ProgressBar _bar = new ProgressBar();

	public ProgressDialog(String heading)
	{
		setHeadingHtml(heading);
		setModal(true);
		setClosable(false);
		setButtons("");
		setWidth(300);
		add(_bar);
	}

	public void setText(String text)
	{
		_bar.updateText(text);
	}

	@Override
	public void show()
	{
		super.show();
		_bar.auto();
	}

	@Override
	public void hide()
	{
		_bar.reset();
		super.hide();
	}
}
