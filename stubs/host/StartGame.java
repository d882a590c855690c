// The start: a stand-in for the Android device. Robolectric hosts the app; this starts PlayGame,
// the launcher, with the stand-in servers running, lets the splash pass, waits for the config,
// prints what the menu shows and writes a picture of the screen to target/start-menu.png.
// Run it with: mvn -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
// Every test runs with graphicsMode=NATIVE (src/test/resources/robolectric.properties), so the picture is true.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenrarel.untangle.PlayGame;
import com.zenrarel.untangle.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class StartGame {

	static final int[] MENU = { R.id.btn_arcade, R.id.btn_challenge, R.id.btn_settings, R.id.btn_scores, R.id.btn_demo,
			R.id.btn_help, R.id.btn_info, R.id.btn_purchase, R.id.hzbutton, R.id.layout_ad };

	/** Starts PlayGame as the launcher does and returns it once the splash has passed and the config is applied. */
	public static PlayGame launch() throws InterruptedException {
		StubServer.start();
		PlayGame game = Robolectric.buildActivity(PlayGame.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("GetConfig")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void start() throws Exception {
		PlayGame game = launch();
		System.out.println("Config applied: " + (PlayGame.configFile != null && !PlayGame.configFile.equals("")));
		System.out.println("Menu:");
		for (int id : MENU) {
			View view = game.findViewById(id);
			String state = view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
			System.out.println("  " + game.getResources().getResourceEntryName(id) + ": " + state);
		}
		View screen = game.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start-menu.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/start-menu.png");
	}
}
