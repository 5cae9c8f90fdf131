package com.torvavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torvavo.R;
import com.torvavo.TestHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverTest {

	@Before
	public void setUp() {
		TestHost.install();
	}

	@Test
	public void coverOpens() throws Exception {
		MainCover cover = TestHost.start(MainCover.class, null);
		View start = cover.findViewById(R.id.ButtonStart);
		assertNotNull(start.getAnimation());
		assertTrue(cover.mediaPlayer.isPlaying());
		View root = cover.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "cover.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
