package dk.velberel.nemfoto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dk.velberel.nemfoto.api.Config;
import dk.velberel.nemfoto.api.VolleySingleton;
import standin.server.StandInServer;

/** Shared by the tests: the stand-in server, waiting for Volley's answers, a login, the texts shown. */
public final class TestSupport {
    private static StandInServer server;

    /** A fresh stand-in server on a free port of this machine, with the app pointed at it. */
    public static StandInServer startServer() throws IOException {
        if (server != null) server.stop();
        server = StandInServer.start(0);
        Config.baseApiUrl = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds: Volley answers on its own threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in at the server as the demo user (no challenge) and hands the token to the app, as LauncherActivity does. */
    public static String loginAsDemoUser() throws IOException {
        String token = post("/login", "{\"username\":\"employeedemo\",\"password\":\"demo\",\"rememberMe\":false}").replace("\"", "");
        VolleySingleton.getInstance().setToken(token);
        Profile.getInstance().setInstitutionId(101);
        return token;
    }

    public static String post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.baseApiUrl + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts of the shown text views below the view, in order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
