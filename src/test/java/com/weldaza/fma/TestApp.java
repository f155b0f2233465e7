/*
 * Test helpers. One points the app's server URL setting at a new WebApiStandIn and writes the
 * sign-in preferences that CredentialsManager reads. The other drives the main looper until a
 * condition holds.
 */
package com.weldaza.fma;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.WebApiStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signs the app in and points it at a web API stand-in; waits for work that ends on the main looper. */
public final class TestApp {
    public static WebApiStandIn signInAgainstStandIn() throws IOException {
        WebApiStandIn api = new WebApiStandIn();
        Application app = Application.getInstance();
        // Requests read this URL when they are built, so they must be built after this call.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preference_key_server_url), api.getUrl()).commit();
        // These are the file and keys that CredentialsManager reads. 0 is MODE_PRIVATE, and commit
        // writes synchronously, so the values are visible at once.
        app.getSharedPreferences("FitnessPref", 0).edit().putString("gymId", "100")
                .putString("sourceName", "fma").putString("sourcePassword", "secret")
                .putString("clientId", "client-1").putInt("masterLocationId", 7).commit();
        return api;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs up to 500 rounds of 20 ms, about 10 seconds. Each idle runs the Volley
        // deliveries posted to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
