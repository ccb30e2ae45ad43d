/*
 * Base for the Robolectric tests. Before each test it copies the data file to a temp file, starts
 * WeatherServer on it and points the app's addresses at it; afterwards it closes the server and
 * deletes the copy. setWeather edits only the copy. idleUntil and settle pump the main looper
 * while Volley works on its own threads.
 */
package com.symevo.szczotka.weatheralertpink;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.WeatherServer;

/** Runs each test against its own stand-in weather service, on a copy of its data file. */
public abstract class ServerTest {

    protected Path data;
    protected WeatherServer server;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempFile("weather", ".txt");
        // REPLACE_EXISTING is needed because createTempFile has already made the target file.
        Files.copy(Paths.get("stubs/host/standin/weather.txt"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new WeatherServer(data);
        server.pointAppHere();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        Files.deleteIfExists(data);
    }

    /** Replaces a place's line in the data file: a run's way to get other weather. */
    protected void setWeather(String woeid, String line) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String old : Files.readAllLines(data)) {
            // A line matches on the woeid followed by "|", so one id cannot match a longer one; an
            // id with no line leaves the file unchanged.
            text.append(old.startsWith(woeid + "|") ? line : old).append('\n');
        }
        Files.writeString(data, text);
    }

    protected static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Lets the main looper deliver Volley's replies until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms of looper time plus 20 ms of sleep, roughly 20 s, before the
        // assertion fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets replies still on their way arrive, for rounds of 20 ms. */
    protected static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // idle runs only what is due now and does not move the looper clock forward, unlike
            // idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
