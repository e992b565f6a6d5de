package com.pelnevel.solitaire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README: mvn test -Dtest=StartApp): it starts the game's server stand-in
 * and the app under Robolectric, lets it lay out and deal, writes a picture of the screen to
 * target/screen.png and prints the piles with their cards. It is not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends GameTest {

	@Test
	public void run() throws Exception {
		startServer();
		start();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String[] names = { "Tableau 1", "Tableau 2", "Tableau 3", "Tableau 4", "Tableau 5", "Tableau 6", "Tableau 7",
				"Foundation 1", "Foundation 2", "Foundation 3", "Foundation 4", "Waste", "Stock" };
		for (int i = 0; i < 13; i++) {
			StringBuilder sb = new StringBuilder(names[i]).append(':');
			for (int k = 0; k < pile(i).size(); k++)
				sb.append(' ').append(pile(i).get(k).getShowFront() ? pile(i).get(k).toString() : "[" + pile(i).get(k) + "]");
			System.out.println(sb);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
