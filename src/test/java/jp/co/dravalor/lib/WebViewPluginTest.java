/*
 * Tests WebViewPlugin inside a Robolectric activity, with the plugin created and given its Init
 * call before each test. Init leaves an overlay FrameLayout as the newest child of the content
 * view, holding one WebView. The helpers below find that view again after every call. The tests
 * cover visibility, margins, loading, JavaScript, teardown and how links are routed. They also
 * cover how Unity key reports become key-down events and how the bkon_sid session cookie reaches
 * Unity and an Apache HTTP client. A local HttpServer receives the POSTs the plugin sends to the
 * page.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
    /**
     * The host of this URL is the one the routing test keeps inside the WebView, and the cookie
     * tests use this URL as the page whose cookies are read.
     */
    private static final String PAGE = "https://www.studio.example/page";

    private Activity activity;
    private WebViewPlugin plugin;

    @Before
    public void setUp() throws Exception {
        Hosts.resetStatics();
        // setup() takes the activity through create, start, resume and visible, so views added by
        // Init are attached to a window.
        activity = Robolectric.buildActivity(UnityAndroidActivityClass.class).setup().get();
        // CookieManager is shared by the whole process; clearing it keeps a cookie left by an
        // earlier test from passing the session checks.
        CookieManager.getInstance().removeAllCookies(null);
        plugin = new WebViewPlugin();
        plugin.Init("WebViewObject");
    }

    /**
     * Takes the overlay to be the last child of the content view, so a view added to content after
     * Init would make this cast fail or find the wrong view.
     */
    private FrameLayout overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private WebView webView() {
        // Assumes the WebView is the overlay's first child.
        return (WebView) overlay().getChildAt(0);
    }

    @Test
    public void overlayFollowsUnityCalls() {
        // Right after Init the overlay holds only the WebView, which starts hidden as GONE with
        // JavaScript already enabled.
        assertEquals(1, overlay().getChildCount());
        assertEquals(View.GONE, webView().getVisibility());
        assertTrue(webView().getSettings().getJavaScriptEnabled());
        plugin.SetVisibility(true);
        assertEquals(View.VISIBLE, webView().getVisibility());
        plugin.SetVisibility(false);
        assertEquals(View.GONE, webView().getVisibility());
        plugin.SetMargins(1, 2, 3, 4);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) webView().getLayoutParams();
        assertEquals(1, margins.leftMargin);
        assertEquals(4, margins.bottomMargin);
        // The second argument is a cookie string; sessionCookieReachesUnityOnce shows a non-empty
        // one is stored for the page.
        plugin.LoadURL(PAGE, "");
        assertEquals(PAGE, shadowOf(webView()).getLastLoadedUrl());
        plugin.LoadHtmlStr("<p>hi</p>");
        assertEquals("<p>hi</p>", shadowOf(webView()).getLastLoadDataWithBaseURL().data);
        plugin.EvaluateJS("go()");
        // EvaluateJS goes through loadUrl with a javascript: prefix, which is why the shadow
        // reports it as the last loaded URL.
        assertEquals("javascript:go()", shadowOf(webView()).getLastLoadedUrl());
        plugin.Destroy();
        // Destroy removes the WebView but leaves the overlay in content, which is why overlay()
        // still finds a FrameLayout with zero children.
        assertEquals(0, overlay().getChildCount());
    }

    @Test
    public void onlyStudioLinksStayInside() {
        WebView view = webView();
        // A false return lets the WebView load the link itself, and no activity is started; the
        // studio host over http stays inside even though PAGE is https.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.studio.example/a"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A true return means the plugin took the link and opened it with an ACTION_VIEW intent
        // carrying the URL unchanged.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/a"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/a", outside.getDataString());
        // The studio host under a scheme other than http or https is also sent outside, so both
        // scheme and host decide.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ftp://www.studio.example/a"));
        // With checkActivities(true), startActivity throws when no activity resolves the intent;
        // the plugin still returns true for an unresolvable market link rather than letting that
        // failure escape.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=none"));
    }

    /** The WebView hands key events to its engine's view delegate; this records what reaches it. */
    private static List<KeyEvent> recordKeys(WebView view) throws Exception {
        final List<KeyEvent> keys = new ArrayList<KeyEvent>();
        // WebView keeps its engine in the private field mProvider; reflection reads it so it can
        // be wrapped and written back.
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        final Object engine = field.get(view);
        final Object delegate = ((WebViewProvider) engine).getViewDelegate();
        // Records each dispatchKeyEvent argument and passes every call on to the real delegate, so
        // the WebView behaves as before.
        final Object recorder = Proxy.newProxyInstance(WebView.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.ViewDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dispatchKeyEvent")) {
                        keys.add((KeyEvent) args[0]);
                    }
                    return method.invoke(delegate, args);
                });
        // Only getViewDelegate is answered with the recorder; every other call reaches the
        // original engine. The returned list fills as keys arrive later.
        field.set(view, Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[] {WebViewProvider.class},
                (proxy, method, args) -> method.getName().equals("getViewDelegate") ? recorder : method.invoke(engine, args)));
        return keys;
    }

    @Test
    public void keyReportsBecomeKeyDowns() throws Exception {
        List<KeyEvent> keys = recordKeys(webView());
        // Each report is character, key code and key name; backspace sends an empty character.
        plugin.setKeyState("", 8, "Backspace");
        plugin.setKeyState(" ", 32, "Space");
        plugin.setKeyState("5", '5', "Alpha5");
        plugin.setKeyState("a", 'a', "A");
        plugin.setKeyState("A", 'A', "A");
        plugin.setKeyState("/", '/', "Slash");
        plugin.setKeyState("?", '?', "Slash");
        int[] codes = {KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_A,
                KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_SLASH};
        // Shift follows the character and not the key name: "A" and "?" use the same keys as "a"
        // and "/" but must arrive with shift pressed.
        boolean[] shifted = {false, false, false, false, true, false, true};
        // One event per report, all ACTION_DOWN, so no key-up or extra events reach the delegate.
        assertEquals(codes.length, keys.size());
        for (int i = 0; i < codes.length; i++) {
            assertEquals(KeyEvent.ACTION_DOWN, keys.get(i).getAction());
            assertEquals(codes[i], keys.get(i).getKeyCode());
            assertEquals(shifted[i], keys.get(i).isShiftPressed());
        }
    }

    @Test
    public void sessionCookieReachesUnityOnce() {
        // The cookie string given to LoadURL is stored for PAGE, as the next assertion reads back.
        plugin.LoadURL(PAGE, "bkon_sid=abc");
        assertEquals("bkon_sid=abc", CookieManager.getInstance().getCookie(PAGE));
        // The value changes before the page finishes, so the report to Unity must carry xyz, the
        // value current at onPageFinished, not abc.
        CookieManager.getInstance().setCookie(PAGE, "bkon_sid=xyz");
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), PAGE);
        // A second finish with the same cookie sends nothing more: Unity receives exactly one
        // message.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), PAGE);
        assertEquals(Collections.singletonList("(singleton) ApiRequest.setApiRequestSessionId(bkon_sid=xyz)"),
                Hosts.unityMessages());
    }

    @Test
    public void requestSessionCheckAndCopyToClient() {
        // Sets the page URL directly without loading it, so the check reads cookies for PAGE only.
        plugin.mUrl = PAGE;
        // With no cookies at all the check passes; once other=1 is the only cookie it fails;
        // adding bkon_sid makes it pass again.
        assertTrue(plugin.checkRequestSessionId());
        CookieManager.getInstance().setCookie(PAGE, "other=1");
        assertFalse(plugin.checkRequestSessionId());
        CookieManager.getInstance().setCookie(PAGE, "bkon_sid=abc");
        assertTrue(plugin.checkRequestSessionId());
        CookieManager.getInstance().setCookie(PAGE, "empty=");

        DefaultHttpClient client = new DefaultHttpClient();
        // Of the three cookies on the page, only bkon_sid=abc reaches the client, with the host of
        // PAGE as its domain.
        plugin.webView2HttpClient(client);
        List<Cookie> copied = client.getCookieStore().getCookies();
        assertEquals(1, copied.size());
        assertEquals("bkon_sid", copied.get(0).getName());
        assertEquals("abc", copied.get(0).getValue());
        assertEquals("www.studio.example", copied.get(0).getDomain());
    }

    @Test
    public void sessionRequestPostsToPage() throws Exception {
        // Room for the two POSTs this test expects; the handler records each request only after
        // replying, so the test polls and does not read at once.
        final BlockingQueue<String> requests = new ArrayBlockingQueue<String>(2);
        // Port 0 lets the system pick a free port, which is read back below to build the page URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 200 reply with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Cookie"));
        });
        server.start();
        try {
            String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/session";
            plugin.LoadURL(page, "bkon_sid=abc");
            // The test waits up to ten seconds for the POST to arrive, so this passes whether or
            // not the request is sent before the call returns.
            plugin.setRequestCookieAddSessionId(webView());
            assertEquals("POST /api/session bkon_sid=abc", requests.poll(10, TimeUnit.SECONDS));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().setCookie(page, "a=1");
            CookieManager.getInstance().setCookie(page, "bkon_sid=xyz");
            // After a=1 and bkon_sid=xyz are set and the page finishes, the second POST must carry
            // only bkon_sid=xyz.
            shadowOf(webView()).getWebViewClient().onPageFinished(webView(), page);
            plugin.setRequestCookieAddSessionId(webView());
            assertEquals("POST /api/session bkon_sid=xyz", requests.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        // Runs the tasks still queued on the main looper after the server has stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
