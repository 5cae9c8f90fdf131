// Stand-in for the Facebook SDK's background request runner: no request is made here.
package com.facebook.android;

public class AsyncFacebookRunner {
	/**
	 * The Facebook argument is ignored; the SDK's runner keeps it.
	 */
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
