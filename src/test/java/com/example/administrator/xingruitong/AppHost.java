package com.example.administrator.xingruitong;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.facebook.soloader.SoLoader;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.LoanServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/**
 * The host's part for every screen test: the stand-in server reached through the JVM proxy setting, SoLoader in
 * test mode, and small helpers to drive screens and wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public abstract class AppHost {
    /**
     * One server for the whole JVM run. It is never reset, so tests keep apart by using new phone
     * numbers.
     */
    protected static LoanServer server;
    /**
     * Counter behind newPhone. It is static, so numbers don't repeat within a run.
     */
    private static int phones;

    @Before
    public void startHost() throws Exception {
        // With LazyApplication ON, the app is only created at getApplication below. Everything it
        // needs at creation is set first.
        SoLoader.setInTestMode();
        if (server == null) {
            // Port 0 lets the server take a free port. The proxy properties route the app's plain
            // http calls to it, whatever host the URL names.
            server = new LoanServer(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.port());
        }
        // App keeps its first instance in a static field: make this test's fresh app the one App.getInstance() gives
        Field instance = App.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Creates this test's application now, after the static field is cleared.
        RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (the server answers on a worker thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 10 s. The looper is idled before each check, so posted callbacks have run by
        // then.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            // The short sleep gives the worker thread time to deliver its answer.
            Thread.sleep(10);
        }
    }

    /** Lets the calls a test left queued be answered before the next test starts. */
    @After
    public void drain() throws Exception {
        settle();
    }

    /** Waits until the calls made so far are answered: a marker call queued behind them has answered. */
    protected static void settle() throws Exception {
        // An array, so the anonymous callback can set the flag.
        final boolean[] done = {false};
        // Only the answer matters, success or failure. Because calls are answered in order, this
        // marker answering means everything queued before it has answered.
        CallServer.getInstance().add(App.getInstance(), new UserInfoRequest("http://203.0.113.10/mobile/api/version",
                RequestMethod.POST), new HttpCallBack<BeasJavaBean>() {
            public void onSucceed(int what, Response<BeasJavaBean> response) {
                done[0] = true;
            }

            public void onFailed(int what, Response<BeasJavaBean> response) {
                done[0] = true;
            }
        }, 0, false, false, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared. A matching toast left over from an earlier
                // step passes at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // contentEquals also matches styled text, not only a plain String.
                return text.contentEquals(((TextView) activity.findViewById(id)).getText());
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // setup takes the screen through create, start and resume, so it is visible.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen the activity asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        // This takes the intent off the queue, so each started screen can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + ", got " + intent);
        }
        // The screen is built from the recorded intent, so its extras arrive.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the click listener only if the view is clickable.
        activity.findViewById(id).performClick();
    }

    protected static String newPhone() {
        // The first call gives 13900000001. Numbers grow by one per call.
        return "1390000" + String.format("%04d", ++phones);
    }

    /** Registers and logs a user in straight at the server and stores the login as Login_Activity does. */
    protected static String[] logIn() throws Exception {
        String phone = newPhone();
        // uid and token are empty because these calls need no login.
        post("sendMsgCode", "", "", "phone", phone);
        post("reg", "", "", "phone", phone, "password", "abc123", "code", server.lastSmsCode(phone));
        JSONObject login = post("login", "", "", "username", phone, "userpass", "abc123");
        // The uid sits inside data, but the token is at the top level of the answer.
        String uid = login.getJSONObject("data").getString("user_id");
        SharedPreferencesUtils.setParam(App.getInstance(), "Token", login.getString("token"));
        SharedPreferencesUtils.setParam(App.getInstance(), "User_id", uid);
        return new String[]{phone, uid, login.getString("token")};
    }

    /** A call of the app's API made straight at the stand-in, for setting a user's state up. */
    protected static JSONObject post(String path, String uid, String token, String... params) throws Exception {
        // Plain http, so the proxy properties send it to the test server.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://203.0.113.10/mobile/api/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("uid", uid);
        connection.setRequestProperty("token", token);
        StringBuilder body = new StringBuilder();
        // params are name and value pairs. Values are URL-encoded and names are not. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        int code = connection.getResponseCode();
        // Answers of 400 and up come from the error stream, so their JSON is still read.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // At most 65536 bytes are kept. Once the buffer is full, read is asked for 0 bytes,
            // returns 0 and the loop stops.
            byte[] bytes = new byte[65536];
            int n, length = 0;
            while ((n = in.read(bytes, length, bytes.length - length)) > 0) length += n;
            return JSON.parseObject(new String(bytes, 0, length, "UTF-8"));
        }
    }

    /** An answer of the stand-in that must have succeeded. */
    protected static JSONObject ok(JSONObject answer) {
        // On failure the whole answer is the message.
        assertEquals(answer.toString(), 200, answer.getIntValue("code"));
        return answer;
    }

    /** Gives the user an identity (name, ID number, two photos) at the server. */
    protected static void identify(String[] u) throws Exception {
        // Every identity filed this way uses the same name, number and photos.
        ok(post("postIdCard", u[1], u[2], "realname", "张三", "idnum", "110101199001011234",
                "idcard", "data:image/jpg;base64,AAAA", "cardback", "data:image/jpg;base64,AAAA"));
    }

    /** Gives the user a bank card at the server. */
    protected static void addCard(String[] u) throws Exception {
        ok(post("postBank", u[1], u[2], "banknum", "6222020000001234567", "bank_name", "ICBC", "bphone", u[0],
                "bprovince", "北京市", "bcity", "北京市"));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a screen shows, in layout order. */
    protected static void texts(View view, List<String> into) {
        // A view that isn't VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views with empty text add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
