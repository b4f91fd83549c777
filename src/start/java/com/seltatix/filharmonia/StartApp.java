package com.seltatix.filharmonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatix.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the host. The app starts as Android starts it from the manifest (AppCore,
 * then the launcher FilharmoniarActivity); the splash runs on to TabNavigation, whose list rows are
 * printed, and a picture of the screen is saved as target/start.png. Given a concert list file
 * (-Dfn.list=FILE), the concert server stand-in serves it as http://fn.concerts.example/fn2013.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String list = System.getProperty("fn.list", "");
		StubServer server = null;
		if (!list.isEmpty()) {
			File root = Files.createTempDirectory("fn-server").toFile();
			Files.copy(new File(list).toPath(), new File(root, "fn2013.xml").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			server = new StubServer(root);
			System.out.println("Concert server: " + list);
		}
		try {
			Activity splash = Robolectric.buildActivity(FilharmoniarActivity.class).setup().get();
			Intent next = null;
			for (int toasts = 0, i = 0; next == null && i < 3000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (ShadowToast.shownToastCount() > toasts) {
					toasts = ShadowToast.shownToastCount();
					System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
				}
				next = shadowOf(splash).getNextStartedActivity();
				Thread.sleep(10);
			}
			TabNavigation tabs = Robolectric.buildActivity(TabNavigation.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			ListView listView = (ListView) tabs.findViewById(android.R.id.list);
			ListAdapter adapter = listView.getAdapter();
			System.out.println("Events: " + adapter.getCount());
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, listView);
				System.out.println(((TextView) row.findViewById(R.id.Kiedy)).getText() + " | " + ((TextView) row.findViewById(R.id.Nazwa)).getText());
			}
			View screen = tabs.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen: " + png.getAbsolutePath());
		} finally {
			if (server != null)
				server.stop();
		}
	}
}
