/*
 * Launches the app once and renders the decor view into a 480x800 PNG, printing the file's
 * absolute path. GraphicsMode NATIVE makes the draw calls produce real pixels in the bitmap rather
 * than a blank image.
 */
package app.PelveRio.AndroidApp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the host's part only. Launches the app with the city-server
 * stand-in and writes a screenshot of the first screen under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		View root = launch().getWindow().getDecorView();
		// The view is measured and laid out to exactly 480x800 by hand, so it draws at the
		// bitmap's size whatever the emulated display is.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("App started; first screen: " + file);
	}
}
