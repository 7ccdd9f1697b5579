/*
 * Helpers for Robolectric tests that drive the real app against StubServer. The server is
 * restarted for each test, logins go through the app's own ApiService calls, and screens are
 * opened by following the intents each activity records. Waiting always means idling the main
 * looper in a polling loop until OkHttp's dispatcher is empty. A test typically calls launch or
 * next, then awaitAnswers or waitFor, and then checks views with texts, lastToast or tap.
 */
package com.pribedex.monster.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedex.monster.android.api.ApiService;
import com.pribedex.monster.android.model.UserInfo;
import com.pribedex.monster.android.net.ApiClient;
import com.pribedex.monster.android.util.UserSession;
import com.pribedex.monster.android.view.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import retrofit2.Retrofit;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server: starts the server, launches the
 * launcher as Android does, follows the screens it opens, and waits for answers on the main looper.
 */
public final class AppRunner {

    /**
     * The base address of the user service, to which paths such as sms/getsms.do and user/login.do
     * are appended.
     */
    private static final String USER_API = "https://www.app-host.example:8443/ironman-user/";

    private AppRunner() {
    }

    /** Starts the stand-in server afresh, from its seed, so no test sees another's changes. */
    public static void startServer() {
        // stop comes before start so that a server still running from an earlier test is replaced,
        // not reused.
        StubServer.stop();
        StubServer.start();
        // Android's default host-name check; the plain JVM's default refuses every name.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    /** A rule that starts the stand-in server afresh before each test and stops it after. */
    public static TestRule freshServer() {
        return new ExternalResource() {
            @Override
            protected void before() {
                startServer();
            }

            @Override
            protected void after() {
                StubServer.stop();
            }
        };
    }

    /** Logs in on the server as the app does (SMS code from the server, then login.do), keeping no session. */
    public static UserInfo loginOnServer(String phone) {
        try {
            ApiService api = ApiClient.createService(ApiService.class);
            HashMap<String, Object> sms = new HashMap<>();
            sms.put("userMobile", phone);
            // The SMS request must answer code "0" before the code is read from StubServer.smsCode
            // for this phone. Any other code fails the test here.
            assertEquals("0", api.postBaseModel(USER_API + "sms/getsms.do", sms).execute().body().getCode());
            HashMap<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("smsCode", StubServer.smsCode(phone));
            // execute runs synchronously on the test thread, so no looper idling is needed for
            // these two calls.
            return api.postUserInfo(USER_API + "user/login.do", params).execute().body().getApiData().getData();
        } catch (IOException e) {
            // IOException is turned into AssertionError so that callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Logs in on the server and keeps the session as the login screen (LoginInputCodeActivity) does. */
    public static UserInfo login(String phone) {
        UserInfo user = loginOnServer(phone);
        // The same saveUserInfo is used with 3 here, while UserEditActivity passes 2 after an
        // edit.
        UserSession.saveUserInfo(RuntimeEnvironment.getApplication(), user, 3);
        return user;
    }

    /** Launches the launcher activity and returns the activity it opens. */
    public static Activity launch() {
        // Mirrors a home-screen launch: ACTION_MAIN with CATEGORY_LAUNCHER, aimed explicitly at
        // WelcomeActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        // setup drives create, start, resume and visible. By the time it returns, WelcomeActivity
        // has already recorded the intent for the screen it opens.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        Activity main = next(welcome);
        // The main screen's start requests (feed, version check, push token) are answered before a
        // test goes on, so a late answer (the version dialog) can't cut into its steps.
        awaitAnswers();
        return main;
    }

    /** Waits until the app's requests are answered and the answers handled (which may ask more). */
    public static void awaitAnswers() {
        final Dispatcher calls;
        try {
            // The OkHttp client behind ApiClient's private static retrofit field is reached by
            // reflection, hence get(null). A renamed field turns into an AssertionError.
            Field retrofit = ApiClient.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            calls = ((OkHttpClient) ((Retrofit) retrofit.get(null)).callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Handling one answer on the looper may enqueue a new call, so each of the three rounds
        // waits for the count to reach 0 again.
        for (int round = 0; round < 3; round++) {
            // runningCallsCount counts calls executing now and queuedCallsCount counts those
            // waiting for a slot. Both being 0 means no request is open.
            waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        }
    }

    /** Builds and shows the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from) {
        // The intent is consumed, so a second call on the same activity gets an earlier intent, or
        // null and then an AssertionError.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + from);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The same intent is passed to the new activity so it sees the extras its opener put
            // in.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time. The looper is idled before every check, so a condition
        // that holds after one idle returns at once.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Runs the tasks posted to the main looper, where Retrofit on Android delivers
                // enqueued callbacks.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // The 20 ms pause lets OkHttp's background threads make progress between checks.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the last toast: ToastUtils shows it in its own layout. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Reads the TextView with R.id.text from the toast's custom view, and returns null when no
        // toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Taps a list item as a finger does: down and up at its centre, through its list. */
    public static void tap(View item) {
        ViewGroup list = (ViewGroup) item.getParent();
        // Coordinates are in the parent's space, which is what dispatchTouchEvent on the list
        // expects. For example, an item at top 200 with height 100 is tapped at y 250.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN by 50 ms, far below the long-press timeout, so the list sees a click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts of the visible TextViews under a view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, so no blank lines appear. Buttons and EditTexts count
        // because they are TextViews, and the output order is depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
