/*
 * Animates a progress bar one unit at a time from a start value to a target, with a background
 * thread pacing the steps every 50 ms.
 */
package com.torvavo;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

public class DicerHP {
	private ProgressBar hpBar;
	private int from, to,progress;
	

	public DicerHP(ProgressBar pbar) {
		hpBar = pbar;
	}

	public void setHP(int from_hp, int to_hp) {
		from = from_hp;
		to = to_hp;
		progress = from;
		// Bound to the calling thread, so each message moves progress one step toward to and
		// updates the bar on that thread.
		final Handler myHandle = new Handler() {
			public void handleMessage(Message msg) {
				if (progress < to)
					progress++;
				else
					progress--;
				hpBar.setProgress(progress);
			}
		};
		// Start lengthy operation in a background thread
		new Thread(new Runnable() {
			public void run() {
				while (progress != to) {
					try {
						myHandle.sendMessage(myHandle.obtainMessage());
						Thread.sleep(50);
					} catch (Throwable t) {
					}
				}
			}
		}).start();
	}
}
