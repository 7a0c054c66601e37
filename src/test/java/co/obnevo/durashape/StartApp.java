/*
 * Runs the app once under Robolectric with native graphics, in a fixed order. It starts the
 * backend stub, resolves and builds whichever activity the package manager reports as launcher,
 * and waits for both its lists to fill. It then prints the rows and draws the window's decor view
 * into a bitmap before saving it.
 */
package co.obnevo.durashape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.BackendStub;

/**
 * Starts the app (README): the backend stand-in on the sample data, or on -Ddata=FILE, and the
 * launcher activity; prints the rows it lists and writes target/screenshot.png. Not in the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// A relative path, like the default, is resolved against the JVM's working directory.
		AppTest.startBackend(new File(System.getProperty("data", "stubs/backend/sample.json")));
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launcher intent, so no activity is named here, and the cast is
		// unchecked.
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Printing reads the list's adapter, which is null until set, and the stub's request log
		// must hold at least four entries before going on.
		AppTest.waitFor(() -> list.getAdapter() != null && drawer.getAdapter() != null
				&& BackendStub.log.size() >= 4);
		// A ListView gets children only once it is laid out, so this second wait keeps the
		// screenshot from showing an empty list.
		AppTest.waitFor(() -> list.getChildCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is inflated anew with a null convertView, so every row prints, not only the
			// ones on screen.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.txt_title)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.txtview)).getText());
		}
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view's width or height is zero, so the view must be
		// laid out by now.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// The quality of 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}
}
