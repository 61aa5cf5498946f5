/*
 * Writes files into NAS folders before each login, opens them from the home list and checks what
 * the app produces. Image thumbnails and full-screen pages are compared by pixel size. A
 * document's viewer intent must point at a local file with the same bytes. A video's viewer intent
 * must point at an HTTP URL that serves the whole file, honours a byte range and stops answering
 * once the home screen finishes. Helpers read back a drawable's size, find a pager page by name
 * and take the last intent sent out of the app.
 */
package com.bellafen.activity;

import static com.bellafen.LanSession.folder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.activity.ShowPhotoViewPagerActivity;
import com.calberio.nas.kingfast.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Opening NAS files: images full screen and as thumbnails, documents through the cache, video through the HTTP bridge. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

	/** A PNG picture of w x h pixels. */
	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image: only its width and height matter, because shown() compares pictures
		// by size alone.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The size of the picture the image view shows ("60x40"), or what it shows instead. */
	static String shown(ImageView v) {
		Drawable d = v.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			return b.getWidth() + "x" + b.getHeight();
		}
		if (d instanceof RoundedBitmapDisplayer.RoundedDrawable) {
			// the thumbnails' rounded drawable keeps the picture's bounds
			RectF r = ReflectionHelpers.getField(d, "mBitmapRect");
			return (int) r.width() + "x" + (int) r.height();
		}
		// Before the picture loads the drawable can be null, giving "null", which never equals a
		// size, so waitForPicture keeps running the app.
		return String.valueOf(d);
	}

	static void waitForPicture(AppRunner runner, final ImageView v, final String size) {
		// The result of runUntil is ignored. The assertEquals after it reports the last size
		// actually shown once the 20 s run out.
		runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return size.equals(shown(v));
			}
		}, 20000);
		assertEquals(size, shown(v));
	}

	/** The image view of the pager page that shows name. */
	static ImageView page(ViewPager pager, String name) {
		// Only pages the pager currently holds as children are searched. A page it has not
		// attached ends in the AssertionError below.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (name.equals(((TextView) p.findViewById(R.id.tv_name)).getText().toString())) {
				return (ImageView) p.findViewById(R.id.item_img);
			}
		}
		throw new AssertionError("no page of " + name);
	}

	@Test
	public void imagesFullScreenAndAsThumbnails() throws Exception {
		File dir = folder("sda1/images");
		// The two images get different sizes, 24x16 and 16x28, so each one can be told apart by
		// its size alone.
		Files.write(new File(dir, "a.png").toPath(), png(24, 16));
		Files.write(new File(dir, "b.png").toPath(), png(16, 28));
		AppRunner runner = new AppRunner(null);
		LanSession.openAsAdmin(runner, "sda1/images", "a.png", "b.png");
		// Climbs from the name's text view through its parents until one holds the row's
		// file_icon, the thumbnail of that same row.
		View row = (View) runner.findText("b.png").getParent();
		while (row.findViewById(R.id.file_icon) == null) {
			row = (View) row.getParent();
		}
		// The thumbnail must carry b.png's own 16x28 bounds, not those of a placeholder or of the
		// other image.
		waitForPicture(runner, (ImageView) row.findViewById(R.id.file_icon), "16x28");
		runner.clickText("a.png");
		runner.waitFor(ShowPhotoViewPagerActivity.class, 5000);
		ViewPager pager = (ViewPager) runner.find(R.id.vp_ViewPager);
		// "1/2" confirms the pager opened on the first of the two images.
		runner.waitForText("1/2", 5000);
		waitForPicture(runner, page(pager, "a.png"), "24x16");
		// Item 1 is the second image. The counter must follow to "2/2" before its page is checked.
		pager.setCurrentItem(1);
		runner.waitForText("2/2", 5000);
		waitForPicture(runner, page(pager, "b.png"), "16x28");
	}

	@Test
	public void aDocumentThroughTheCache() throws Exception {
		File dir = folder("sda1/documents");
		// 200 KiB from TransferActivityTest.random, compared byte for byte with what the viewer is
		// given.
		byte[] content = TransferActivityTest.random(200 * 1024);
		Files.write(new File(dir, "c.pdf").toPath(), content);
		AppRunner runner = new AppRunner(null);
		LanSession.openAsAdmin(runner, "sda1/documents", "c.pdf");
		runner.clickText("c.pdf");
		runner.click(R.id.tv_confirm); // on mobile data the app asks first
		Intent view = viewed(runner);
		// A file URI means the viewer gets a local copy made by the app. Its bytes must equal the
		// NAS file's.
		assertEquals("file", view.getData().getScheme());
		assertArrayEquals(content, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void aVideoThroughTheBridge() throws Exception {
		File dir = folder("sda1/videos");
		byte[] content = TransferActivityTest.random(300 * 1024);
		// The name holds a space and non-ASCII characters, and it must still be opened by clicking
		// its listed text.
		Files.write(new File(dir, "my clip 视频.mp4").toPath(), content);
		AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.openAsAdmin(runner, "sda1/videos", "my clip 视频.mp4");
		runner.clickText("my clip 视频.mp4");
		runner.click(R.id.tv_confirm);
		Intent view = viewed(runner);
		// A plain request must answer 200 with type video/mp4 and the whole 300 KiB body.
		HttpURLConnection c = (HttpURLConnection) new URL(view.getData().toString()).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("video/mp4", c.getContentType());
		assertArrayEquals(content, read(c.getInputStream()));
		c = (HttpURLConnection) new URL(view.getData().toString()).openConnection();
		// The range 1000-1999 is inclusive, 1000 bytes. It is matched against copyOfRange(content,
		// 1000, 2000), whose end is exclusive, and Content-Range must give the total, 307200.
		c.setRequestProperty("Range", "bytes=1000-1999");
		assertEquals(206, c.getResponseCode());
		assertEquals("bytes 1000-1999/" + content.length, c.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(content, 1000, 2000), read(c.getInputStream()));
		// the bridge stops with the home screen
		home.finish();
		// Half a second of app time lets the home screen's finishing take effect before the port
		// is tried.
		runner.run(500);
		try {
			// Only a ConnectException counts as stopped. A connection that opens fails the test,
			// and any other IOException escapes and fails it as well.
			new Socket(view.getData().getHost(), view.getData().getPort()).close();
			fail("the bridge still answers");
		} catch (ConnectException e) {
			// stopped
		}
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The ACTION_VIEW intent the app handed to a viewer app (through the chooser). */
	static Intent viewed(final AppRunner runner) {
		runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !runner.outside().isEmpty();
			}
		}, 20000);
		// The last intent sent out is taken. It is the chooser, and the ACTION_VIEW intent sits
		// inside it under EXTRA_INTENT.
		Intent chooser = runner.outside().get(runner.outside().size() - 1);
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view;
	}
}
