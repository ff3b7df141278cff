/* Stand-in of the device for the start command, not part of the app: runs the app and pictures its first screen. */
package com.telnonix.stub.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.telnonix.tshirt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command's runner (`mvn -Pstart test`), a stand-in of the device, not part of the app:
 * launches the app against the backend stand-in, prints the texts on the first screen and saves a
 * picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = AppHost.launch();
		try {
			View root = host.activity().getWindow().getDecorView();
			System.out.println("backend stand-in: http://127.0.0.1:" + host.server.port() + "/Tshirtmis");
			System.out.println("tabs: " + texts(root.findViewById(R.id._tabs_)));
			System.out.println("side menu categories: " + texts(root.findViewById(R.id.linearLayout1)));
			System.out.println("side menu styles: " + texts(root.findViewById(R.id.listView1)));
			System.out.println("side menu icon types: " + texts(root.findViewById(R.id.tableLayout1)));
			TabHost tabs = host.activity().getTabHost();
			System.out.println("first screen: " + texts(tabs.getCurrentView()));

			// the first frame starts the images' fade-in; the second is drawn once it has run
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: " + png.getAbsolutePath());
		} finally {
			host.close();
		}
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
