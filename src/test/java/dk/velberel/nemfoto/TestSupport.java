package dk.velberel.nemfoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.api.Config;
import dk.velberel.nemfoto.api.VolleySingleton;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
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

    /** After a login: MainActivity on its Themes list, its permissions granted, a fresh EventBus, no cached themes. */
    public static ActivityController<MainActivity> startMainActivity() throws IOException {
        return startMainActivity(() -> { });
    }

    /** As startMainActivity(), with the stand-in server's data changed (serverEdit) before the app's first call. */
    public static ActivityController<MainActivity> startMainActivity(Runnable serverEdit) throws IOException {
        startServer();
        serverEdit.run();
        loginAsDemoUser();
        try { // a fresh bus: fragments of earlier tests' activities are still subscribed to the old one
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        dk.velberel.nemfoto.camera.CameraStatusSingleton.setInstance(null);
        AppCacheSingleton.setInstance(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric creates no manifest provider by itself; Picasso.get() takes its Context from this one.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "dk.velberel.nemfoto.com.squareup.picasso");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Renames a recipient in the running stand-in server's data (null: nameless); the server has no call for it. */
    @SuppressWarnings("unchecked")
    public static void renameRecipient(int recipientId, String name) {
        try {
            java.lang.reflect.Field data = StandInServer.class.getDeclaredField("data");
            data.setAccessible(true);
            Object all = data.get(server);
            java.lang.reflect.Field recipients = all.getClass().getDeclaredField("recipients");
            recipients.setAccessible(true);
            for (List<Object> list : ((java.util.Map<Integer, List<Object>>) recipients.get(all)).values()) {
                for (Object recipient : list) {
                    java.lang.reflect.Field id = recipient.getClass().getDeclaredField("id"), field = recipient.getClass().getDeclaredField("name");
                    id.setAccessible(true);
                    field.setAccessible(true);
                    if (id.getInt(recipient) == recipientId) field.set(recipient, name);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The running stand-in server. */
    public static StandInServer server() {
        return server;
    }

    /** On the Themes list: taps "+", names the new theme and waits for its details. */
    public static void createTheme(MainActivity activity, String name) {
        waitFor(() -> viewWithText(activity.findViewById(R.id.fragmentHolder), "#Sommerfest") != null);
        activity.findViewById(R.id.imgAddTheme).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext_view_input_dialog)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.currentFragment instanceof ThemeItemDetailsFragment);
    }

    /** The shown view below root whose text is exactly text, or null. */
    public static TextView viewWithText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the shown text, or its nearest clickable parent (a list row), as a finger would. */
    public static void tapText(View root, String text) {
        View view = viewWithText(root, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    public static String post(String path, String json) throws IOException {
        return send("POST", path, json, null);
    }

    /** Sends a JSON request to the server as another client would; its answer must be 200. */
    public static String send(String method, String path, String json, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.baseApiUrl + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) throw new AssertionError(method + " " + path + ": " + connection.getResponseCode());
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
