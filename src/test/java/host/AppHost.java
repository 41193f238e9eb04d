/*
 * Launches the app under Robolectric against a local backend and follows it through its first
 * screens. The backend is started, and both the app's backend URL and its WeChat URL are pointed
 * at it. LoginActivity is started with a launcher intent, and each activity it asks for is started
 * in turn; on the guide screen the pager jumps to its last page and the enter button is tapped.
 * The main looper is then run so HTTP answers land. Finally the visible text tree of the last
 * screen is printed and the screen is saved as a PNG.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ralbefen.ralbefen.LoginActivity;
import utils.YcjUrl;

/**
 * Starts the app with Robolectric as its host: the backend stand-in on a free port of this machine,
 * then the launcher as Android would start it, following each screen it opens until MainActivity.
 * Prints what the screen shows and saves a PNG of it. Run with `mvn test-compile exec:exec`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    public static void main(String[] args) {
        // Runs the test through JUnit directly, so this class can be started as a plain program;
        // the exit code is 1 when any test fails.
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port; the real address comes from server.url().
        BackendServer server = BackendServer.start(0);
        YcjUrl.URL = server.url();
        // WeChat calls go to the same local server, so no request leaves this machine.
        YcjUrl.WX_URL = server.url();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ralbefen.ralbefen", LoginActivity.class.getName());
        // setup() takes the activity through create, start and resume, as a launch would.
        Activity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // getNextStartedActivity removes and returns the next intent the screen asked to start;
        // the loop ends at the first screen that starts nothing.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("screen: " + type.getSimpleName());
            View enter = screen.findViewById(ralbefen.ralbefen.R.id.text_enter_now);
            if (enter != null) { // the guide: page to its last image, then tap 立即进入
                android.support.v4.view.ViewPager vp = screen.findViewById(ralbefen.ralbefen.R.id.vp);
                ViewGroup dots = screen.findViewById(ralbefen.ralbefen.R.id.ll_dot);
                // Jumps ahead by one less than the dot count from the current page: from page 0
                // with 3 dots, it goes to page 2.
                vp.setCurrentItem(vp.getCurrentItem() + dots.getChildCount() - 1);
                enter.performClick();
            }
        }
        // Moves the emulated clock 1.5 s ahead, running any delayed posts such as splash timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // HTTP answers come on real threads and run only when the main looper is idled, so it is
        // idled 100 times with 20 ms real pauses, about 2 s in all.
        for (int i = 0; i < 100; i++) { // let the backend's answers arrive
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = screen.getWindow().getDecorView().getRootView();
        print(root, "");
        // NATIVE graphics mode makes draw render real pixels, so the PNG shows the screen as laid
        // out at the configured size.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory, which is the project root under Maven.
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("saved " + out.getAbsolutePath());
        server.stop();
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each level of depth adds one space of indent, so the output mirrors the view tree.
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
