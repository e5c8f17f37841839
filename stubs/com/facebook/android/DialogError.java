/* Stand-in for the Facebook sign-in service's SDK (see README): an error of the login dialog. */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
