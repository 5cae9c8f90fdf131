// Stand-in for the ad SDK's request: ad services are not rebuilt here, so it asks for nothing.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * The device id is dropped; the SDK's request keeps it.
	 */
	public void addTestDevice(String device) {
	}
}
