/*
 * Drives the reports screen's sign-in end to end against the running server, with the test acting
 * as the browser that Robolectric's WebView cannot be. Each step first fetches the real page, then
 * feeds the same URL to the WebViewClient of GetReports, so the client's reactions are checked
 * against real markup. The cookie field carries the server session from the login-page fetch to
 * the form post and on to the reports page, so the fetch calls must run in the order shown.
 */
package com.elbero.version5.gcecvsix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reports page, signed in with the app's credentials. Robolectric's WebView loads no
 * page, so the test is the browser: it fetches each URL GetReports loads from the server, submits
 * the login form as the injected script does, and hands each loaded URL to GetReports' WebViewClient.
 */
@RunWith(AppRunner.class)
public class ReportsTest {
    /**
     * Session cookie as "name=value". Each fetch replaces it when the server sets a new one and
     * sends it on every later request.
     */
    private String cookie;

    /** The page at url (a form post when form is given); a redirect gives its Location. */
    private String fetch(String url, String form) throws Exception {
        // The form body is written before any header is read. Reading a header sends the request,
        // after which the output stream can no longer be opened.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        // Only the part before the first ';' is kept, which drops attributes such as Path.
        // Example: "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc".
        if (c.getHeaderField("Set-Cookie") != null) cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        // HttpURLConnection's getInputStream throws for error statuses, so a failing page fails
        // the test here rather than returning an error body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String find(String regex, String in) {
        Matcher m = Pattern.compile(regex).matcher(in);
        assertTrue(regex, m.find());
        // The match is unescaped because attributes in HTML carry '&' as "&amp;". Without this a
        // form action with a query string would resolve to the wrong URL.
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    public void reportsPageSignsInOnTheLoginFormAndShowsTheReports() throws Exception {
        Host host = new Host();
        host.signIn("demo", "demo123");
        // Opens tile 6 of tracker 101's menu, the tile that TrackerMapTest also expects to start
        // GetReports.
        GetReports reports = (GetReports) host.tile(101, 6);
        WebView web = reports.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        assertEquals(reports.loginUrl, shadow.getLastLoadedUrl());
        // The client must survive a finished page whose URL it cannot parse before the real pages
        // arrive.
        client.onPageFinished(web, "content://media/report"); // a scheme that java.net.URL does not know

        String login = fetch(reports.loginUrl, null);
        client.onLoadResource(web, reports.loginUrl);
        // The loading overlay shows while the login page loads and must stay up until the reports
        // page is done.
        assertEquals(View.VISIBLE, reports.findViewById(R.id.loadingPage).getVisibility());
        client.onPageFinished(web, reports.loginUrl);
        String script = shadow.getLastLoadedUrl();
        // The credentials are embedded with JSONObject.quote. For example, demo appears in the
        // script as "demo" in double quotes, so quotes in a password cannot break out of the
        // string literal.
        assertTrue(script, script.startsWith("javascript:") && script.contains("'inputEmail').value = " + JSONObject.quote("demo") + ";")
                && script.contains("'inputPassword').value = " + JSONObject.quote("demo123") + ";") && script.contains("'log').click()"));

        // what the script's click on #log does: the form posts the two fields
        assertTrue(login.contains("id=\"log\""));
        // The body uses the field names the server's page gives the two inputs, found by id. It
        // reads "<emailName>=demo&<passwordName>=demo123", the same post a click on #log makes.
        String form = find("<input[^>]*id=\"inputEmail\"[^>]*name=\"([^\"]+)\"", login) + "=" + URLEncoder.encode("demo", "UTF-8") + "&"
                + find("<input[^>]*id=\"inputPassword\"[^>]*name=\"([^\"]+)\"", login) + "=" + URLEncoder.encode("demo123", "UTF-8");
        // A relative form action is resolved against the login URL, as a browser would resolve it.
        String next = fetch(URI.create(reports.loginUrl).resolve(find("<form[^>]*action=\"([^\"]+)\"", login)).toString(), form);
        assertEquals(reports.fleetUrl, next);
        client.onLoadResource(web, next);
        // Once the WebView reaches the fleet page, the client is expected to load the reports URL
        // next.
        assertEquals(reports.reportsUrl, shadow.getLastLoadedUrl());

        String page = fetch(reports.reportsUrl, null);
        assertTrue(page, page.contains("Delivery Van 1"));
        client.onLoadResource(web, reports.reportsUrl);
        client.onPageFinished(web, reports.reportsUrl);
        script = shadow.getLastLoadedUrl();
        // Every element id and class that the injected script looks up must exist in the real
        // reports page. Otherwise the script would act on nothing without any error.
        Matcher ids = Pattern.compile("getElementById\\('([^']+)'\\)").matcher(script);
        while (ids.find()) assertTrue(ids.group(1), page.contains("id=\"" + ids.group(1) + "\""));
        Matcher classes = Pattern.compile("getElementsByClassName\\('([^']+)'\\)").matcher(script);
        while (classes.find()) assertTrue(classes.group(1), page.contains("class=\"" + classes.group(1) + "\""));
        Host.idle(100);
        // Advances the main looper by three seconds so that a delayed step, such as hiding the
        // overlay, gets to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, reports.findViewById(R.id.loadingPage).getVisibility());
    }
}
