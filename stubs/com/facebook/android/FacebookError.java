// Stand-in for the Facebook SDK's service error: a throwable with a message.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
