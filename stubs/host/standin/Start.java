// Stand-in for the phone that hosts the app. It starts the stand-in weather service, then, under
// Robolectric: types the given city into the city finder and chooses the first place listed, as a
// user would; opens the launcher screen; places the widget on a home screen. Each screen is saved
// as a picture under target/ and what it shows is printed. Run: mvn test -Dtest=Start -Dcity=Oslo
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.activity.CityFinderActivity;
import com.symevo.szczotka.weatheralertpink.activity.MainActivity;
import com.symevo.szczotka.weatheralertpink.widget.WeatherAlertWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The file is read again for every request, so edits to weather.txt show up in the next
        // fetch without a restart.
        try (WeatherServer server = new WeatherServer(Paths.get("stubs/host/standin/weather.txt"))) {
            server.pointAppHere();
            String city = System.getProperty("city", "");
            if (!city.isEmpty()) {
                chooseCity(city);
            }

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            ViewGroup grid = main.findViewById(R.id.forecastGrid);
            // With no city given, the wait ends at once; otherwise it lasts until the first
            // forecast cell shows an icon, or until ten seconds pass.
            runFor(() -> city.isEmpty() || grid.getChildCount() > 0 && ((ImageView)
                    grid.getChildAt(0).findViewById(R.id.grid_item_image)).getDrawable() != null);
            show("main screen", main.getWindow().getDecorView(), "target/main-screen.png");

            AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
            int id = shadowOf(manager).createWidget(WeatherAlertWidget.class, R.layout.weather_alert_widget);
            View widget = shadowOf(manager).getViewFor(id);
            runFor(() -> city.isEmpty() || ((ImageView) widget.findViewById(R.id.imgWeather)).getDrawable() != null);
            // A home screen sizes the widget from the cells it spans; here it is fixed at 320 by
            // 140 pixels and measured and laid out by hand, since no host window does it.
            widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, 320, 140);
            show("widget", widget, "target/widget.png");
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static void chooseCity(String city) throws InterruptedException {
        CityFinderActivity finder = Robolectric.buildActivity(CityFinderActivity.class).setup().get();
        AutoCompleteTextView edtCity = finder.findViewById(R.id.edtCity);
        edtCity.setText(city);
        runFor(() -> edtCity.getAdapter().getCount() > 0);
        if (edtCity.getAdapter().getCount() == 0) {
            System.out.println("city finder: no place is named " + city);
            return;
        }
        // Robolectric's window is never app-visible, so the list under the field is shown by hand.
        edtCity.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The first entry is printed and then clicked through the popup's private field, as a tap
        // on it would be.
        System.out.println("city finder lists: " + ((TextView) edtCity.getAdapter().getView(0, null, null)).getText());
        ((ListPopupWindow) ReflectionHelpers.getField(edtCity, "mPopup")).performItemClick(0);
    }

    /** Lets the app's requests come back, for ten seconds at most or until the screen is ready. */
    private static void runFor(BooleanSupplier ready) throws InterruptedException {
        for (int i = 0; i < 500 && !ready.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String name, View view, String picture) throws IOException {
        System.out.println("== " + name + " (" + picture + ")");
        print(view);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
