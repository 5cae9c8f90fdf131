/*
 * Offers two ways to share the app: a Facebook "feed" dialog and a Twitter status page opened
 * through a VIEW intent. Both build their text from the app-name and share-text string resources
 * plus a fixed page link. The Facebook client is static, so every C2Share instance uses the same
 * client. C2FacebookShare stores its context in mContext, which PostDialogListener reads later to
 * show its result toast.
 */
package com.torvavo.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.torvavo.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class C2Share
    {
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Built once when the class loads, from APP_ID; mAsyncRunner wraps this same client.
	 */
	public static Facebook mFacebook = new Facebook(APP_ID);

	public static AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	public Context mContext;

	public void C2FacebookShare(final Context context)
	    {
		// Kept because PostDialogListener runs only after the dialog closes and needs a context
		// for its toast.
		mContext = context;
		Bundle params = new Bundle();
		params.putString("name", context.getString(R.string.app_name));
		params.putString("caption", context.getString(R.string.app_name));
		params.putString("description", context.getString(R.string.app_share));
		params.putString("picture", "https://lh5.ggpht.com/example-share-icon=w124");
		params.putString("link", "http://www.facebook.com/pages/Sample-Game-Page/000000000000000");

		// The result arrives in PostDialogListener.onComplete. Errors only print a stack trace,
		// and a cancel does nothing.
		mFacebook.dialog(context, "feed", params, new PostDialogListener());

	    }

	public void C2Tweet(final Context context)
	    {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// With app name "X" and share text "Y", the status becomes "#X - Y " followed by the link.
		// Uri.encode escapes the spaces and the '#' so the whole text stays one query value.
		String str = "#" + context.getString(R.string.app_name) + " - " + context.getString(R.string.app_share)
		    + " http://www.facebook.com/pages/Sample-Game-Page/000000000000000";
		i.setData(Uri.parse("http://twitter.com/?status=" + Uri.encode(str)));
		context.startActivity(i);

	    }

	/**
	 * Handles only the failure and cancel callbacks, so a subclass needs to supply just
	 * onComplete.
	 */
	public abstract class BaseDialogListener implements Facebook.DialogListener
	    {
		public void onFacebookError(FacebookError e)
		    {
			e.printStackTrace();
		    }

		public void onError(DialogError e)
		    {
			e.printStackTrace();
		    }

		public void onCancel()
		    {
		    }
	    }

	public class PostDialogListener extends BaseDialogListener
	    {
		@Override
		public void onComplete(Bundle values)
		    {
			// A post_id in the result means a post was made; without one the other toast is shown.
			final String postId = values.getString("post_id");
			if (postId != null)
			    {
				Toast.makeText(mContext, "Message posted on the wall.", Toast.LENGTH_SHORT).show();
			    }
			else
			    {
				Toast.makeText(mContext, "No message posted on the wall.", Toast.LENGTH_SHORT).show();
			    }
		    }

	    }
    }
