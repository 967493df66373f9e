/*
 * Robolectric tests that drive the app's screens, GCM services and filter rules against a local
 * CastServer loaded from stubs/casts.json, or against a local HttpServer that always answers 500.
 * Before each test a server is started and Api is rebuilt to point at it through the
 * server_location setting, and after each test that server is stopped. Network answers come back
 * on other threads, so tests poll with idleUntil, which runs the main looper until a condition
 * holds or 10 seconds pass. Started activities and services are read from the ShadowApplication
 * rather than really launched.
 */
package com.dranofen.yegaraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dranofen.yegaraapp.activity.HelpActivity;
import com.dranofen.yegaraapp.activity.MainActivity;
import com.dranofen.yegaraapp.activity.SettingsActivity;
import com.dranofen.yegaraapp.activity.StartActivity;
import com.dranofen.yegaraapp.activity.WebViewActivity;
import com.dranofen.yegaraapp.gcm.MyGcmListenerService;
import com.dranofen.yegaraapp.gcm.QuickstartPreferences;
import com.dranofen.yegaraapp.gcm.RegistrationIntentService;
import com.dranofen.yegaraapp.restservice.Api;
import com.dranofen.yegaraapp.restservice.CastInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sun.net.httpserver.HttpServer;

import castserver.CastServer;
import io.apptik.widget.MultiSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * A push payload for a male cast in Kenya, ages 20 to 30, whose description holds HTML; the
     * notification text is expected to be "New cast", with the markup gone.
     */
    private static final String KENYA_CAST = "{\"id\": 7, \"url\": \"u\", \"country\": \"Kenya\", \"sex\": \"male\", "
            + "\"age_start\": 20, \"age_end\": 30, \"description\": \"<i>New</i> cast\"}";
    private CastServer server;
    /**
     * Records the activities and services the app starts; getNextStartedActivity and
     * getNextStartedService remove the entry they return, while peekNextStartedActivity leaves it.
     */
    private ShadowApplication host;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server from the same fixture, so the ids, counts and dates
        // asserted below come from stubs/casts.json.
        server = new CastServer(new File("stubs/casts.json"));
        // This must run before any screen is built, because requests go through the client that
        // Api.initialize builds here.
        pointAt(server.location());
        host = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void pointAt(String location) {
        // Api.initialize reads this setting, so it has to be written first, or the client would
        // keep the previous server.
        App.getConfig().edit().putString("server_location", location).commit();
        Api.initialize();
    }

    /** Points the app at a server that answers 500 to everything, after a short delay. */
    private static HttpServer failingServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back after start.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the 500 answer is still sent.
                Thread.currentThread().interrupt();
            }
            // A length of -1 means no response body, so the exchange ends with just the status.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        pointAt("127.0.0.1:" + failing.getAddress().getPort());
        return failing;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 seconds from now; the assertion message includes the latest toast, so
        // a failure the app reported by toast shows up in the timeout message.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper, such as results handed back from network
            // threads, then sleeps 10 ms so those threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens Main on an empty cache and waits until the server's casts are cached and listed. */
    private static ActivityController<MainActivity> openMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs create, start and resume; the fetch completes on another thread, so the test
        // waits until the cache has filled.
        idleUntil(() -> !CastInfo.getCachedCastInfo().isEmpty());
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.messageRecyclerView);
        // An explicit measure and layout at 480 by 4000 pixels makes the RecyclerView create child
        // views for its rows, read afterwards by rows() and the click tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return controller;
    }

    /** The text of each row's views, as Main shows them. */
    private static List<String> rows(Activity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.messageRecyclerView);
        List<String> rows = new ArrayList<>();
        // Only the attached children are read, so a row outside the laid-out area would not
        // appear; each entry looks like "message | time".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.messageTextView)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.timeTextView)).getText());
        }
        return rows;
    }

    private static void selectMenuItem(Activity activity, int id) {
        // A PopupMenu provides a Menu object for the activity to fill; the item is then passed to
        // onOptionsItemSelected as if picked, and findItem gives null if the activity added no
        // such id.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    private static void push(String message) {
        // The payload goes in the "message" extra, as a GCM push delivers it; the tests read
        // notifications and the cache right after this returns.
        Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtra("message", message))
                .create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification the app has posted through the NotificationManager.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void startOpensHelpFirstThenMain() throws Exception {
        // First start on a fresh config: Start opens Help, starts the registration service and
        // finishes.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Start moves on only after some delay, so the test polls for the first started activity.
        idleUntil(() -> host.peekNextStartedActivity() != null);
        assertEquals(HelpActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        assertEquals(RegistrationIntentService.class.getName(), host.getNextStartedService().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // With help turned off, a second start goes straight to Main.
        App.getConfig().edit().putBoolean(StartActivity.NEED_SHOW_HELP, false).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        idleUntil(() -> host.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        // Drops the registration service queued by the second start, so the null check below sees
        // only what the third start does.
        host.clearStartedServices();

        // Without Play services the start says so and closes, and opens nothing after.
        GooglePlayServicesUtil.availability = 1;
        // Any availability other than ConnectionResult.SUCCESS sends Start down its
        // no-Play-services path.
        try {
            start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // A fixed wait replaces polling because the expected outcome is that nothing starts;
            // the sleep gives any delayed start time to appear before the looper runs.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Your device do not have Google Play Service", ShadowToast.getTextOfLatestToast());
            assertTrue(start.isFinishing());
            assertNull(host.getNextStartedActivity());
            assertNull(host.getNextStartedService());
        } finally {
            // The field is static, so it is reset in finally to keep it from affecting later
            // tests.
            GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void registrationSendsTokenToServerAndJoinsGlobalTopic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
        // The gcm_topics preferences fill in only after the topic subscription, so they serve as
        // the signal that registration has finished.
        idleUntil(() -> !context.getSharedPreferences("gcm_topics", Context.MODE_PRIVATE).getAll().isEmpty());
        // Takes the token the server received; the topics are stored under that same token.
        String token = server.registrations.values().iterator().next();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        assertTrue(context.getSharedPreferences("gcm_topics", Context.MODE_PRIVATE)
                .getStringSet(token, null).contains("/topics/global"));
    }

    @Test
    public void registrationRefusedByServerClearsSentFlag() throws Exception {
        HttpServer failing = failingServer();
        // The completion broadcast comes after the server's answer, so the flag it finds is false.
        List<Boolean> sentAtBroadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default is true, so a false here means the flag was really written as false.
                sentAtBroadcast.add(PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
        idleUntil(() -> !sentAtBroadcast.isEmpty());
        assertEquals("GCM token update failed", ShadowToast.getTextOfLatestToast());
        // Exactly one completion broadcast arrived, and it saw false.
        assertEquals(Arrays.asList(false), sentAtBroadcast);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
        failing.stop(0);
    }

    @Test
    public void mainListsFilteredCastsFromServerNewestFirst() throws Exception {
        FilterSettings settings = FilterSettings.getSettings();
        // With sex 2, the list shows female and "mf" casts, as CastInfoTest shows.
        settings.sex = 2;
        settings.saveSetting();
        MainActivity main = openMain().get();
        // Three of the fixture's casts pass, newest created_at first, and their dates are shown as
        // dd-MMM-yyyy HH:mm:ss.
        assertEquals(Arrays.asList("Extras for a TV series | 05-Dec-2026 10:15:00",
                "Voice actress for a radio drama | 04-Dec-2026 11:00:00",
                "Dancers for a music video in Nairobi | 03-Dec-2026 14:00:00"), rows(main));
        // The cache keeps all five fetched casts; the filter only limits what is shown.
        assertEquals(5, CastInfo.getCachedCastInfo().size());
    }

    @Test
    public void failedFetchShowsToast() throws Exception {
        HttpServer failing = failingServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the HTTP status returned by the failing server.
        assertEquals("Retrieve user information failed: 500", ShadowToast.getTextOfLatestToast());
        failing.stop(0);
    }

    @Test
    public void tappingCastOpensItsPage() throws Exception {
        MainActivity main = openMain().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.messageRecyclerView);
        // Clicks the message text of the first row, which holds the newest cast.
        list.getChildAt(0).findViewById(R.id.messageTextView).performClick();
        Intent intent = host.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // WebViewActivity sets a bare WebView as its content, so the WebView is the content
        // frame's only child.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The url is taken from the tapped cast in the fixture.
        assertEquals("http://castfeed.example/cast/103", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void menuSettingsOpensSettings() throws Exception {
        selectMenuItem(openMain().get(), R.id.settings);
        assertEquals(SettingsActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuVisitUsOpensCompanySite() throws Exception {
        selectMenuItem(openMain().get(), R.id.visit_us);
        Intent intent = host.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://castfeed.example", intent.getStringExtra("url"));
    }

    @Test
    public void menuHelpHidesChoiceAndJustCloses() throws Exception {
        selectMenuItem(openMain().get(), R.id.help);
        // The menu passes show_do_not_show as false, so the box is hidden.
        Intent intent = host.getNextStartedActivity();
        Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals(View.GONE, help.findViewById(R.id.doNotShowCheckBox).getVisibility());
        help.findViewById(R.id.okButton).performClick();
        assertTrue(help.isFinishing());
        // OK started nothing; Help's own start was already taken off the queue above.
        assertNull(host.getNextStartedActivity());
    }

    @Test
    public void helpAtFirstStartCanBeTurnedOffAndLeadsToMain() {
        // Built with no extras, so firstStart takes its default of true.
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View doNotShow = help.findViewById(R.id.doNotShowCheckBox);
        assertEquals(View.VISIBLE, doNotShow.getVisibility());
        // The click checks the box, which stores NEED_SHOW_HELP as false.
        doNotShow.performClick();
        // The default is true, so this passes only if false was actually written.
        assertFalse(App.getConfig().getBoolean(StartActivity.NEED_SHOW_HELP, true));
        help.findViewById(R.id.okButton).performClick();
        assertEquals(MainActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void pickedSoundIsStoredAndUsedByLaterNotifications() throws Exception {
        MainActivity main = openMain().get();
        selectMenuItem(main, R.id.change_sound);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second option of the sound dialog, which opens the system ringtone picker for
        // a result.
        dialog.getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.media.RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Returns the picker's answer as if the user had chosen this uri.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), App.getConfig().getString("sound_uri", null));

        push(KENYA_CAST);
        // A later matching push uses the stored uri as its notification sound.
        assertEquals(sound, notifications().get(0).sound);
    }

    @Test
    public void clearOldCastsEmptiesListAndCacheAndStopsReloads() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        selectMenuItem(controller.get(), R.id.clear_old_cast);
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.messageRecyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(CastInfo.getCachedCastInfo().isEmpty());
        // A pause and resume gives Main another chance to fetch; an empty cache after 500 ms and a
        // looper run shows it did not.
        controller.pause().resume();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CastInfo.getCachedCastInfo().isEmpty());
    }

    @Test
    public void matchingPushWhileMainIsOpenGoesToTopOfList() throws Exception {
        MainActivity main = openMain().get();
        push(KENYA_CAST);
        // getCastInfoList gives the list that the adapter shows.
        List<CastInfo> shown = ((CastInfoAdapter) ((RecyclerView) main.findViewById(R.id.messageRecyclerView))
                .getAdapter()).getCastInfoList();
        // Five fetched casts plus the pushed one, with id 7 first in both the shown list and the
        // cache.
        assertEquals(6, shown.size());
        assertEquals(7, shown.get(0).id);
        assertEquals(7, CastInfo.getCachedCastInfo().get(0).id);
    }

    @Test
    public void settingsAreSavedAtOnceAndReadBack() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        Spinner countries = (Spinner) settings.findViewById(R.id.countrySpinner);
        AutoLabelUI labels = (AutoLabelUI) settings.findViewById(R.id.label_view);
        // Positions 2 and 3 are Kenya and Nigeria; the looper runs after each selection so the
        // selection listener saves it.
        countries.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        countries.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Kenya", "Nigeria"), FilterSettings.getSettings().countries);
        ((ViewGroup) labels.getLabels().get(0)).getChildAt(1).performClick();
        // Clicking the first label's second child removed Kenya from both the labels and the saved
        // filter.
        assertEquals(Arrays.asList("Nigeria"), FilterSettings.getSettings().countries);
        assertEquals("Nigeria", labels.getLabels().get(0).getText());

        ((MultiSlider) settings.findViewById(R.id.range_slider1)).getThumb(0).setValue(20);
        ((Spinner) settings.findViewById(R.id.sexSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        FilterSettings saved = FilterSettings.getSettings();
        // Moving the start thumb to 20 saved startAge 20 at once; the end age stays at 99, as the
        // text shows.
        assertEquals(20, saved.startAge);
        assertEquals(1, saved.sex);
        assertEquals("Age (20, 99)", ((TextView) settings.findViewById(R.id.ageTextView)).getText().toString());

        // A fresh Settings screen reads the saved countries back as labels.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Nigeria", ((AutoLabelUI) again.findViewById(R.id.label_view)).getLabels().get(0).getText());
        // Position 0 clears every country: no labels remain and the saved list is empty.
        countries.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, labels.getChildCount());
        assertTrue(FilterSettings.getSettings().countries.isEmpty());
    }

    @Test
    public void pushOfCastIsSavedAndNotifiedWhenItMatches() {
        FilterSettings settings = FilterSettings.getSettings();
        // Lower-case "kenya" still matches the "Kenya" cast, because the country check ignores
        // case.
        settings.countries.add("kenya");
        settings.saveSetting();
        push("{\"id\": 8, \"url\": \"u\", \"country\": \"Ethiopia\", \"sex\": \"male\", \"age_start\": 20, "
                + "\"age_end\": 30, \"description\": \"Other\"}");
        // The Ethiopia push does not match the filter, so no notification is posted.
        assertTrue(notifications().isEmpty());
        push(KENYA_CAST);
        Notification notification = notifications().get(0);
        assertEquals("New casting is available", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New cast", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<CastInfo> cached = CastInfo.getCachedCastInfo();
        // Both pushes are cached whether they matched or not; only the match notifies.
        assertEquals(2, cached.size());
        // The payload carries no created_at, so the arrival time is used.
        assertTrue(System.currentTimeMillis() - cached.get(0).created_at.getTime() < 10000);
    }

    @Test
    public void pushThatIsNotACastIsDropped() {
        push("not a cast");
        push(null);
        assertTrue(CastInfo.getCachedCastInfo().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void infoFileKeepsTheLineWritten() {
        // Writes a single line, then reads the same text back.
        FileUtils.writeStringToFile("user 42");
        assertEquals("user 42", FileUtils.readStringFromFile());
    }
}
