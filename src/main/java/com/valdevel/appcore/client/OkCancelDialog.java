package com.valdevel.appcore.client;

/**
 * A dialog with an ok and a cancel option; ok submits the content through onSubmit.
 */
public abstract class OkCancelDialog extends OptionsDialog {
	private String ok;

	public OkCancelDialog(String title, String ok, String cancel) {
		super(title, new String[] { ok, cancel });
		this.ok = ok;
	}

	@Override
	protected void onOptionSelected(String option) {
		if (option.equals(ok)) {
			onSubmit();
		}
	}

	protected abstract void onSubmit();
}
