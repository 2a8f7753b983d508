/*
 * Drives the app's chat screens against the replacement server, with the partner's side played by
 * plain HTTP logins and posts from the test itself. Each test signs in through Host and takes
 * every started screen from host.follow. Every screen also goes through open, so stopPolls can
 * cancel the Timer tasks that screen started. Expected counts and histories come from the server's
 * own message records through unread and the history filter, not fixed numbers. The refresh time
 * and EXIT_APP are statics that outlive a test instance, so stopPolls puts them back after every
 * test.
 */
package com.elbero.version5.gcecvsix;

import static com.elbero.version5.gcecvsix.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** The chat badge, the chat users list and a conversation, against the replacement server. */
@RunWith(AppRunner.class)
public class ChatTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own Host and
     * sign-in.
     */
    private final Host host = new Host();
    /**
     * Only screens passed through open are reached by stopPolls; a screen taken straight from
     * follow keeps its poll running.
     */
    private final List<Activity> shown = new ArrayList<>();
    /**
     * Read when the instance is built, before the test body runs, so the value restored after the
     * test is the one it started with.
     */
    private final String refreshTime = V5GlobalVariables.Settings.networkRefreshTime;

    @After
    public void stopPolls() {
        V5GlobalVariables.Settings.networkRefreshTime = refreshTime;
        // A test that fails between setting EXIT_APP and clearing it would otherwise leave later
        // tests seeing the exit flag.
        V5GlobalVariables.EXIT_APP = false;
        // the polls run on Timers that outlive the test: stop them and let started requests end
        if (MainActivity.doAsynchronousTaskMain != null) MainActivity.doAsynchronousTaskMain.cancel();
        // A ChatLayout holds its own poll task, while a ChatUsersList's task lives on the adapter
        // of its rv list, so each kind is reached differently.
        for (Activity a : shown) {
            if (a instanceof ChatLayout) ((ChatLayout) a).doAsynchronousTask1.cancel();
            if (a instanceof ChatUsersList) ((ChatInfoRecyclerViewAdapter) ((RecyclerView) a.findViewById(R.id.rv)).getAdapter()).doAsynchronousTask.cancel();
        }
        Host.idle(300);
    }

    @Test
    public void badgeCountsUnreadAndListKeepsNewestOnTop() throws Exception {
        send("ali", "ali123", "demo", "Van 1 unloaded.");
        send("sara", "sara123", "demo", "Car 3 is ready.");
        // Both messages are sent before sign-in, the second one last, so its sender's row must
        // come first once the list loads.
        Activity main = host.signIn("demo", "demo123");
        View badge = ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.badge).getActionView();
        TextView count = badge.findViewById(R.id.actionbar_notifcation_textview);
        // The badge text is set by a background poll, so the check is retried; unread with a null
        // sender counts every unread message to this user.
        until("badge count", () -> count.getText().toString().equals(String.valueOf(unread("demo", null))));

        badge.findViewById(R.id.imagebuttonid).performClick();
        // follow returns the screen the badge button started.
        Activity list = open(host.follow());
        assertTrue(list instanceof ChatUsersList);
        // row gives "" while the list has no laid-out child at that position, so the wait retries
        // instead of throwing until the first poll fills the list.
        until("newest on top", () -> row(list, 0, R.id.textView3).equals("Car 3 is ready."));
        assertEquals("sara", row(list, 0, R.id.textView));
        // The unread column holds the count as text, so the server count goes through
        // String.valueOf to compare exactly.
        assertEquals(String.valueOf(unread("demo", "sara")), row(list, 0, R.id.textView2));
        assertEquals("ali", row(list, 1, R.id.textView));

        // a newer message moves its row to the top, and it stays there while nothing newer comes
        send("ali", "ali123", "demo", "Back at the depot.");
        // A new message to the older row must move that row above the one that was first.
        until("newer on top", () -> row(list, 0, R.id.textView3).equals("Back at the depot."));
        // 2.5 s is longer than one list poll, so at least one refresh passes and the row must
        // still be first afterwards.
        Host.idle(2500);
        assertEquals("ali", row(list, 0, R.id.textView));
        assertEquals(String.valueOf(unread("demo", "ali")), row(list, 0, R.id.textView2));

        // rotated, the list counts on one poll, every 2 s
        list.recreate();
        // recreate destroys the list and starts a new instance; follow returns the new one, and
        // open records it so both are cancelled later.
        Activity turned = open(host.follow());
        // The baseline is taken once the new screen exists, so only polls made in the next 4 s are
        // counted.
        int polls = Host.server().calls("newChatCount");
        Host.idle(4000);
        // One poll every 2 s gives about two calls in 4 s; three leaves one tick of slack, while
        // the old and new screens both polling would give about four.
        assertTrue("one count poll after a rotation", Host.server().calls("newChatCount") - polls <= 3);

        // the server can't be reached for a while: the list's count retries without holding up other tasks
        Host.restoreSession(Host.endSession("30", "newChatCount"));

        // tapping the row clears its badge and opens the conversation, which reads the messages
        RecyclerView rows = turned.findViewById(R.id.rv);
        // Rows are found by sender name, not position, because order follows the newest message;
        // every matching row is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) if (row(turned, i, R.id.textView).equals("ali")) rows.getChildAt(i).performClick();
        Host.idle(100);
        // After the click the tapped row is still first, and its count text is empty.
        assertEquals("ali", row(turned, 0, R.id.textView));
        assertEquals("", row(turned, 0, R.id.textView2));
        Activity chat = open(host.follow());
        assertEquals("ali", ((TextView) chat.findViewById(R.id.tvTopText)).getText().toString());
        // This text is not sent by the test, so seeing it proves the conversation fetched the
        // stored history from the server.
        until("history", () -> shown(chat).contains("Thanks, on my way."));
        // Opening the conversation marks that sender's messages read on the server, so the badge
        // must drop to the new server total.
        assertEquals(0, unread("demo", "ali"));
        until("badge count", () -> count.getText().toString().equals(String.valueOf(unread("demo", null))));
    }

    @Test
    public void conversationLoadsHistoryGetsEachNewMessageOnceAndSends() throws Exception {
        // Two messages from the same partner, in order, so the last history entry must be the
        // second.
        send("ali", "ali123", "sara", "First.");
        send("ali", "ali123", "sara", "Second.");
        Activity main = host.signIn("sara", "sara123");
        ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.badge).getActionView()
                .findViewById(R.id.imagebuttonid).performClick();
        // The badge button opens the users list, where the partner's row is found by name and
        // tapped.
        Activity list = open(host.follow());
        RecyclerView rows = list.findViewById(R.id.rv);
        for (int i = 0; i < rows.getChildCount(); i++) if (row(list, i, R.id.textView).equals("ali")) rows.getChildAt(i).performClick();
        Activity chat = open(host.follow());
        assertTrue(chat instanceof ChatLayout);

        // the history oldest first, though the server gives it newest first
        List<String> history = new ArrayList<>();
        // Keeps records in either direction between the two users in the server's own order; the
        // check on the last entry shows that order ends with the newest.
        for (Map<String, Object> m : Host.server().messages())
            if (m.get("from").equals("ali") && m.get("to").equals("sara") || m.get("from").equals("sara") && m.get("to").equals("ali"))
                history.add((String) m.get("message"));
        until("messages", () -> shown(chat).equals(history));
        assertEquals("Second.", history.get(history.size() - 1));

        // a new message shows once, however often the conversation polls
        send("ali", "ali123", "sara", "Third.");
        // The expected list grows with each message the screen must show, so the equality checks
        // also prove no duplicate and no reordering.
        history.add("Third.");
        until("messages", () -> shown(chat).equals(history));
        // 1.5 s spans more than one poll at a fetch a second, so a message fetched twice would
        // show up in the next check.
        Host.idle(1500);
        assertEquals(history, shown(chat));

        // rotated, the screen reloads the history and one poll is left, a fetch a second
        chat.recreate();
        Activity turned = open(host.follow());
        until("messages", () -> shown(turned).equals(history));
        // Counted only after the recreated screen has shown the whole history.
        int polls = Host.server().calls("getMessage");
        Host.idle(3000);
        // 3 s at a fetch a second gives about three calls; four allows one tick of slack, while a
        // second live poll would double the count.
        assertTrue("one poll after a rotation", Host.server().calls("getMessage") - polls <= 4);

        // the app exits while a send and the poll retry: both end without a result
        List<Cookie> session = Host.endSession("1", "getMessage");
        int sends = Host.server().calls("sendMessage");
        ((TextView) turned.findViewById(R.id.msg)).setText("Still there?");
        turned.findViewById(R.id.send).performClick();
        // Waits until the send has reached the server and failed, so EXIT_APP is set while both
        // the send and the poll are waiting to retry.
        until("a failed send", () -> Host.server().calls("sendMessage") > sends);
        V5GlobalVariables.EXIT_APP = true;
        Host.idle(1500);
        // Nothing new may appear after the exit flag is set: the failed send must not be added and
        // the poll must not add anything.
        assertEquals(history, shown(turned));
        V5GlobalVariables.EXIT_APP = false;
        Host.restoreSession(session);

        // the server can't be reached for a while: one fetch retries, holding up no send
        session = Host.endSession("30", "getMessage");
        // Over the next 2 s the server sees no further getMessage calls while one fetch waits to
        // retry.
        int fetches = Host.server().calls("getMessage");
        Host.idle(2000);
        assertEquals("fetches while one retries", fetches, Host.server().calls("getMessage"));
        Host.restoreSession(session);

        // the list shows the message sent, though the editor is cleared before the server answers
        ((TextView) turned.findViewById(R.id.msg)).setText("On my way.");
        turned.findViewById(R.id.send).performClick();
        ((TextView) turned.findViewById(R.id.msg)).setText("");
        // The editor is cleared right after the click, so the message shown and stored must be the
        // text read at click time.
        history.add("On my way.");
        until("messages", () -> shown(turned).equals(history));
        Map<String, Object> sent = Host.server().messages().get(Host.server().messages().size() - 1);
        // The server's last record must be this message, sender before receiver, joined into one
        // string for a single comparison.
        assertEquals("sara ali On my way.", sent.get("from") + " " + sent.get("to") + " " + sent.get("message"));
    }

    @Test
    public void contactRowsOpenConversationsWithServerUsers() throws Exception {
        Activity main = host.signIn("demo", "demo123");
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_contact);
        Activity contacts = open(host.follow());
        // Three fixed rows on the contact screen; each must open a conversation with a partner the
        // server accepts, shown by the sent message appearing.
        for (int row : new int[] {R.id.relativelayout, R.id.relativelayout2, R.id.relativelayout3}) {
            contacts.findViewById(row).performClick();
            Activity chat = open(host.follow());
            String partner = ((TextView) chat.findViewById(R.id.tvTopText)).getText().toString();
            ((TextView) chat.findViewById(R.id.msg)).setText("Hello " + partner);
            chat.findViewById(R.id.send).performClick();
            // The send goes through the server, so the message appearing in the list shows the
            // partner on the row is a user the server knows.
            until("message sent", () -> shown(chat).contains("Hello " + partner));
        }
    }

    /**
     * Records the screen for stopPolls and returns it unchanged so calls can be chained with
     * host.follow.
     */
    private Activity open(Activity a) {
        shown.add(a);
        return a;
    }

    private static String row(Activity list, int i, int id) {
        // Reads attached child views, not adapter items, so only rows that have been laid out
        // count; a missing position gives "" rather than an exception.
        View v = ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(i);
        return v == null ? "" : ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> shown(Activity chat) {
        // Reads the adapter's items rather than child views, so messages not laid out on screen
        // still count, in adapter order.
        List<String> out = new ArrayList<>();
        ListView messages = chat.findViewById(R.id.msgview);
        for (int i = 0; i < messages.getAdapter().getCount(); i++) out.add(((ChatMessage) messages.getAdapter().getItem(i)).message);
        return out;
    }

    /** Unread messages for a user, from one partner or all. */
    private static long unread(String to, String from) {
        // A record counts when it is addressed to the user, matches the sender unless that is
        // null, and its read flag is false.
        long n = 0;
        for (Map<String, Object> m : Host.server().messages())
            if (to.equals(m.get("to")) && (from == null || from.equals(m.get("from"))) && !(Boolean) m.get("read")) n++;
        return n;
    }

    /** The partner's side: signs in to the server as `from` and sends a message. */
    private static void send(String from, String password, String to, String text) throws Exception {
        // Login takes two requests on one cookie: getSeed returns a seed and opens the session,
        // and authenticate takes the hex MD5 of the password followed by that seed.
        String base = serverUrl() + "/php/mob_getpage.php?mode=";
        HttpURLConnection c = (HttpURLConnection) new URL(base + "login&fx=getSeed&hh=1").openConnection();
        // With this delimiter, Scanner returns the whole response body as one token.
        String seed = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Only the name=value part before the first semicolon is sent back as the Cookie header.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        post(base + "login&fx=authenticate&hh=1", cookie, "uname=" + from + "&hash=" + md5(password + seed));
        // Only the message text is URL-encoded, because it carries spaces and punctuation; the
        // server must answer exactly "success".
        assertEquals("success", post(base + "fleet&fx=sendMessage", cookie, "receiver=" + to + "&message=" + java.net.URLEncoder.encode(text, "UTF-8")));
    }

    private static String post(String url, String cookie, String body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST; the body is closed before the response
        // is read.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static String serverUrl() throws Exception {
        // The first line of the app's settings asset holds the server URL; the path is relative to
        // the working directory, so the tests must run from the module folder.
        return java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/assets/txtSettings.txt")).get(0);
    }

    private static String md5(String s) throws Exception {
        // Each digest byte becomes two lowercase hex digits, 32 characters for the 16-byte MD5.
        StringBuilder b = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            b.append(String.format("%02x", x));
        return b.toString();
    }
}
