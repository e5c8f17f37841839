/* Stand-in for the Facebook sign-in service's SDK (see README): an error the service reports. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
