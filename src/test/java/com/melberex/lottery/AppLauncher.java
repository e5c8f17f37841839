/*
 * Runs as one JUnit test. It starts the local game server on GameServer.PORT, resets the shared
 * app state, asks the package manager which activity answers a launcher intent, and builds that
 * activity through its lifecycle. It then draws the window's decor view into a bitmap and saves it
 * as a PNG. The server is stopped in finally, so the port is freed even when a step fails.
 */
package com.melberex.lottery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melberex.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, under Robolectric with the stand-in server running, and
 * writes target/screen.png. Not part of the test suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		HttpServer server = GameServer.start(GameServer.PORT, new File("target/feedback"));
		try {
			App.freshStart();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The first activity that resolves is used, so the app starts with whatever class its
			// manifest marks as the launcher.
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
			Activity activity = Robolectric.buildActivity(
					Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
			// Runs the queued main-thread work so that layout and any posted updates are done
			// before the screen is drawn.
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView().getRootView();
			// The bitmap takes the laid-out size of the root, which follows from the screen given
			// in @Config.
			Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Started " + launcher.activityInfo.name + "; screen written to target/screen.png");
		} finally {
			server.stop(0);
		}
	}
}
