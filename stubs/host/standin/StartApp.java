/*
 * Host stand-in for a phone: the README's start command. Starts the backend stand-in, launches the
 * launcher activity under Robolectric, answers the first-start city dialog with the city named by
 * -Dcity (default: the first), prints what the screen shows and writes target/start-screen.png.
 * It is not run by `mvn test` (its name matches no test pattern); run it with -Dtest=StartApp.
 */
package standin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenor.android.easyhouse.HomeNavDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        HomeNavDrawerActivity activity = Robolectric.buildActivity(HomeNavDrawerActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(com.taldenor.android.easyhouse.R.id.city_listview) != null);
        Dialog cities = ShadowDialog.getLatestDialog();
        ListView list = cities.findViewById(com.taldenor.android.easyhouse.R.id.city_listview);
        System.out.println("== City dialog ==");
        print(cities.getWindow().getDecorView());
        String wanted = System.getProperty("city", "");
        int pick = 0;
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).trim().equalsIgnoreCase(wanted)) pick = i;
        }
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        waitFor(() -> !cities.isShowing());
        View screen = activity.getWindow().getDecorView();
        ViewGroup categories = activity.findViewById(com.taldenor.android.easyhouse.R.id.main_category_recyclerview);
        waitFor(() -> categories.getChildCount() > 0);
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Home screen ==");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void print(View view) {
        System.out.println(texts(view));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Under Robolectric the main looper does not run posted work by itself, as a phone's main
     * thread would. Each pass therefore idles it, so that queued callbacks can reach the views
     * before the condition is checked.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("the screen did not come up in time");
    }
}
