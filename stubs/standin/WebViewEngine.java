package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the WebView's engine, which under Robolectric loads nothing: it loads the URL that the app's WebView was
 * given from the internet stand-in and calls the app's own WebViewClient and WebChromeClient as a WebView does (page
 * started, title, favicon, page finished). The JavaScript that the app hands the WebView (evaluateJavascript and
 * "javascript:" URLs) runs in Rhino against the page's elements (parsed with jsoup), with the app's JavaScript
 * interfaces as window.NAME; evaluateJavascript's callback gets the result as JSON, as from a WebView.
 */
public final class WebViewEngine {

    // the part of the DOM that page scripts read here: document.title, getElementsByTagName, getAttribute, href, innerHTML
    private static final String DOM = "function element(e) { return { getAttribute: function (n) { return e.hasAttr(n) ? String(e.attr(n)) : null; },"
            + " href: String(e.absUrl('href')), innerHTML: String(e.html()) }; }\n"
            + "var document = { title: String(page.title()), getElementsByTagName: function (tag) {"
            + " var found = page.getElementsByTag(tag), list = []; for (var i = 0; i < found.size(); i++) list.push(element(found.get(i)));"
            + " return list; } };\n";

    private final WebView view;
    private final ShadowWebView web;
    private String lastScript;
    private Object lastCallback;
    private String lastUrl;

    private WebViewEngine(WebView view) {
        this.view = view;
        this.web = shadowOf(view);
    }

    /** Loads the URL that the app last handed view.loadUrl, as the WebView would. */
    public static void loadRequested(WebView view) throws IOException {
        new WebViewEngine(view).load(shadowOf(view).getLastLoadedUrl());
    }

    private void load(String url) throws IOException {
        byte[] body = fetch(url);
        if (body == null) {
            throw new IOException("the stand-in has no page at " + url);
        }
        Document page = Jsoup.parse(new String(body, StandardCharsets.UTF_8), url);
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            ScriptableObject scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "page", Context.javaToJS(page, scope));
            cx.evaluateString(scope, DOM, "dom", 1, null);
            ScriptableObject.putProperty(scope, "window", new Window(scope));
            remember();
            web.getWebViewClient().onPageStarted(view, url, null);
            runNewScripts(cx, scope);
            web.getWebChromeClient().onReceivedTitle(view, page.title().isEmpty() ? url : page.title());
            Element iconLink = page.selectFirst("link[rel~=(?i)^(shortcut )?icon$]");
            byte[] icon = fetch(iconLink != null ? iconLink.absUrl("href") : new URL(new URL(url), "/favicon.ico").toString());
            Bitmap favicon = icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
            if (favicon != null) {
                web.getWebChromeClient().onReceivedIcon(view, favicon);
            }
            remember();
            web.getWebViewClient().onPageFinished(view, url);
            runNewScripts(cx, scope);
        } finally {
            Context.exit();
        }
    }

    private void remember() {
        lastScript = web.getLastEvaluatedJavascript();
        lastCallback = web.getLastEvaluatedJavascriptCallback();
        lastUrl = web.getLastLoadedUrl();
    }

    /** Runs the "javascript:" URL and the evaluateJavascript that the app handed the view since remember(). */
    private void runNewScripts(Context cx, Scriptable scope) {
        String url = web.getLastLoadedUrl();
        if (url != lastUrl && url != null && url.startsWith("javascript:")) {
            cx.evaluateString(scope, url.substring("javascript:".length()), url, 1, null);
        }
        String script = web.getLastEvaluatedJavascript();
        if (script != null && (script != lastScript || web.getLastEvaluatedJavascriptCallback() != lastCallback)) {
            Object result = cx.evaluateString(scope, script, "evaluateJavascript", 1, null);
            if (web.getLastEvaluatedJavascriptCallback() != null) {
                web.getLastEvaluatedJavascriptCallback().onReceiveValue(result == null || result instanceof Undefined
                        ? "null" : String.valueOf(NativeJSON.stringify(cx, scope, result, null, null)));
            }
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** window: the app's JavaScript interfaces by name, each exposing its @JavascriptInterface methods. */
    private final class Window extends ScriptableObject {
        Window(Scriptable scope) {
            setParentScope(scope);
        }

        @Override
        public String getClassName() {
            return "Window";
        }

        @Override
        public Object get(String name, Scriptable start) {
            Object target = web.getJavascriptInterface(name);
            if (target == null) {
                return super.get(name, start);
            }
            ScriptableObject bridge = new ScriptableObject() {
                @Override
                public String getClassName() {
                    return "JavaBridge";
                }
            };
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    bridge.put(method.getName(), bridge, new BaseFunction() {
                        @Override
                        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                            Object[] javaArgs = new Object[args.length];
                            for (int i = 0; i < args.length; i++) {
                                javaArgs[i] = Context.jsToJava(args[i], method.getParameterTypes()[i]);
                            }
                            try {
                                return Context.javaToJS(method.invoke(target, javaArgs), scope);
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
            return bridge;
        }
    }
}
