package com.valdevel.appcore.shared;

/**
 * Thrown by a service to send the user elsewhere: the client asks with the title and message, then
 * opens the URL in the target (null: this window; "popup": a centred popup).
 */
public class ForceClientRedirectException extends Exception {
	private static final long serialVersionUID = 1L;

	private String title;
	private String url;
	private String target;

	protected ForceClientRedirectException() {
	}

	public ForceClientRedirectException(String title, String message, String url, String target) {
		super(message);
		this.title = title;
		this.url = url;
		this.target = target;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getTarget() {
		return target;
	}
}
