package com.qualevio.stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qualevio.weilin.HomeBasic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (stubs/start): launches HomeBasic on the phone stand-in with the server
 * replacement, then takes one user action a line from standard input and prints what the screen
 * shows after each, until no activity is left (the app has closed). Actions:
 *   tap ID | type ID TEXT | row ID N | dialog positive|negative|neutral|N | back | key NAME | tab TAG
 *   open ACTIVITY [NAME=VALUE ...] (as a launcher shortcut does, with string extras)
 *   picture FILE (answers the next gallery or camera request) | wait MILLIS | shot FILE.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {
	@Test
	public void run() throws Exception {
		Phone phone = new Phone();
		phone.launch(HomeBasic.class, new Intent());
		System.out.println(phone.describe());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split(" ", 3);
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				if (w[0].equals("tap")) {
					phone.tap(w[1]);
				} else if (w[0].equals("type")) {
					phone.type(w[1], w.length > 2 ? w[2] : "");
				} else if (w[0].equals("row")) {
					phone.row(w[1], Integer.parseInt(w[2]));
				} else if (w[0].equals("dialog")) {
					phone.dialog(w[1]);
				} else if (w[0].equals("back")) {
					phone.back();
				} else if (w[0].equals("key")) {
					phone.key(w[1]);
				} else if (w[0].equals("open")) {
					Intent intent = new Intent();
					for (String extra : line.trim().split(" +")) {
						if (extra.contains("=")) {
							intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
						}
					}
					phone.launch(Class.forName("com.qualevio.weilin." + w[1]).asSubclass(Activity.class), intent);
				} else if (w[0].equals("tab")) {
					phone.tab(w[1]);
				} else if (w[0].equals("picture")) {
					phone.picture = new File(w[1]);
				} else if (w[0].equals("wait")) {
					phone.waitFor(Long.parseLong(w[1]));
				} else if (w[0].equals("shot")) {
					screenshot(phone.stack.get(phone.stack.size() - 1), new File(w[1]));
					System.out.println("screenshot: " + w[1]);
				} else {
					System.out.println("unknown action " + w[0]);
				}
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			if (phone.stack.isEmpty()) {
				System.out.println("the app has closed");
				return;
			}
			System.out.println(phone.describe());
		}
	}

	static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
