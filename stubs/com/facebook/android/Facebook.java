// Stand-in for the Facebook SDK's client: sign-in and posting services are not rebuilt here. Its
// dialog posts nothing and answers at once with an empty result, so no post id comes back.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * A null app id is accepted here, unlike the SDK, which throws IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onComplete(new Bundle());
	}
}
