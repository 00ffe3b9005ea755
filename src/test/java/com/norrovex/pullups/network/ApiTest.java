/*
 * Drives Api, ApiCaller, CompanyAppsSyncObject and BitlyUtility end to end against StandInServer,
 * started in-process on a free port. The URL properties are repointed for each test and restored
 * afterwards. Every callback goes through record, which stores the value, the request title and
 * whether it ran on the main looper. awaitAnswer then idles the Robolectric main looper until that
 * value shows up and clears it, so each request must be followed by exactly one awaitAnswer before
 * the next one. Results are checked against the same data files the server reads.
 */
package com.norrovex.pullups.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.norrovex.pullups.App;
import com.norrovex.pullups.ProvidersFirstRunner;
import com.norrovex.pullups.dao.CompanyApp;
import com.norrovex.pullups.dao.CompanyAppDao;
import com.norrovex.pullups.helpers.Constants;
import com.norrovex.pullups.helpers.bitly.BitlyCallback;
import com.norrovex.pullups.helpers.bitly.BitlyUtility;
import com.norrovex.pullups.stubs.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Api, ApiCaller, CompanyAppsSyncObject and BitlyUtility against the stand-in server (stubs/),
 * over real HTTP on Volley's threads; answers are delivered on the main looper, which the test
 * idles while it waits.
 */
@RunWith(ProvidersFirstRunner.class)
public class ApiTest {

    private Context context;
    private int port;
    /**
     * Null means nothing has arrived yet, so a callback that delivered null would look like a
     * timeout to awaitAnswer.
     */
    private Object answer;
    private String answerTitle;
    /**
     * Overwritten by every callback, so it describes only the latest answer.
     */
    private boolean onMainThread;

    /**
     * All three outcomes go to record. A failure arrives as an Error, and the tests compare its
     * message.
     */
    private final ApiListener listener = new ApiListener() {
        @Override
        public void didReceiveJsonData(JsonObject jsonObject, String requestTitle) {
            record(jsonObject, requestTitle);
        }

        @Override
        public void didReceiveStringData(String string, String requestTitle) {
            record(string, requestTitle);
        }

        @Override
        public void apiCallFailedWithError(Error error, String requestTitle) {
            record(error, requestTitle);
        }
    };

    /**
     * The shortener callback has no request title, so it records null as the title.
     */
    private final BitlyCallback bitlyCallback = new BitlyCallback() {
        @Override
        public void onSuccess(String url) {
            record(url, null);
        }
    };

    /** The build's URLs (a dead loopback port), put back after each test. */
    private final String serverUrl = System.getProperty("pullups.server.url");
    private final String shortenerUrl = System.getProperty("pullups.shortener.url");

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        port = StandInServer.start(0);
        System.setProperty("pullups.server.url", "http://127.0.0.1:" + port + "/");
        System.setProperty("pullups.shortener.url", "http://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        // stop does nothing when the server is already stopped, so tests that stop it themselves
        // still tear down cleanly.
        StandInServer.stop();
        System.setProperty("pullups.server.url", serverUrl);
        System.setProperty("pullups.shortener.url", shortenerUrl);
    }

    @Test
    public void jsonObjectFromABackgroundThreadReachesDidReceiveJsonDataOnTheMainThread() throws Exception {
        final Api api = new Api(context, listener);
        Thread thread = new Thread() {
            @Override
            public void run() {
                api.sendRequest(Request.Method.GET, Constants.APPS_API, null, "getapps");
            }
        };
        thread.start();
        // The sending thread has ended before any answer is awaited, so the main-thread flag shows
        // the answer was handed over to the main looper.
        thread.join();

        JsonObject json = (JsonObject) awaitAnswer();
        assertEquals("getapps", answerTitle);
        assertTrue(onMainThread);
        // The array must be as long as the data file's, which shows the whole apps list came
        // through.
        assertEquals(dataFileApps().size(), json.getAsJsonArray("apps").size());
    }

    @Test
    public void otherBodyReachesDidReceiveStringData() throws Exception {
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/api/ping", exchange -> {
            byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        try {
            System.setProperty("pullups.server.url", "http://127.0.0.1:" + plain.getAddress().getPort() + "/");
            new Api(context, listener).sendRequest(Request.Method.GET, "ping", null, "ping-title");
            assertEquals("pong", awaitAnswer());
            assertEquals("ping-title", answerTitle);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            plain.stop(0);
        }
    }

    @Test
    public void passResetRequestIsSentWithTheUsersTokenAndFailuresCarryMessages() {
        // ApiCaller takes the user id and token from App.setting, so the test sets them before
        // each request.
        ApiCaller apiCaller = new ApiCaller(App.getDaoSession(), new Api(context, listener), context);

        // Without the user's token the server answers 403.
        App.setting.setUserid(null);
        App.setting.setAccesstoken(null);
        apiCaller.requestpassrest("alex.sample@example.com");
        assertEquals(Constants.ACCESS_DENIED, ((Error) awaitAnswer()).getMessage());
        assertEquals(Constants.PASSRESET_REQUEST, answerTitle);

        // The server checks the token first and then that the user id belongs to the same user, so
        // this pair has to match one entry in users.json.
        App.setting.setUserid("100001");
        App.setting.setAccesstoken("tok-alex-5f3c9a1e");
        apiCaller.requestpassrest("alex.sample@example.com");
        assertTrue(awaitAnswer() instanceof JsonObject);
        List<String> mail = StandInServer.sentMail();
        // Exactly one mail also shows that the denied request recorded none.
        assertEquals(1, mail.size());
        assertTrue(mail.get(0).startsWith("To: alex.sample@example.com"));

        apiCaller.requestpassrest("nobody@example.com");
        // An unknown e-mail gets a 404. Unlike the 403, its Error message is the bare HTTP status
        // text.
        assertEquals("HTTP 404", ((Error) awaitAnswer()).getMessage());
    }

    @Test
    public void serverDownGivesAnErrorWithAMessage() {
        // With the server stopped, the connection is refused, and the failure carries
        // Constants.no_internet_connectivity under the original title.
        StandInServer.stop();
        new Api(context, listener).sendRequest(Request.Method.GET, Constants.APPS_API, null, "getapps");
        assertEquals(Constants.no_internet_connectivity, ((Error) awaitAnswer()).getMessage());
        assertEquals("getapps", answerTitle);
    }

    @Test
    public void companyAppsAreStoredAsTheServerSentThem() throws Exception {
        CompanyAppDao companyAppDao = App.getDaoSession().getCompanyAppDao();
        // Given the count and field checks below, this row can pass only if saving the server's
        // list replaces or removes it.
        CompanyApp old = new CompanyApp();
        old.setId(99L);
        old.setName("Old App");
        old.setStatus("active");
        companyAppDao.insert(old);
        CompanyAppsSyncObject companyAppsSyncObject = new CompanyAppsSyncObject(App.getDaoSession(), new Api(context, listener), context);

        companyAppsSyncObject.getOtherAppsList();
        // The Api was built with the test's listener, so the sync object never sees its own
        // answer. The test passes the answer on by hand, the way a listener would.
        companyAppsSyncObject.saveCompanyApps((JsonObject) awaitAnswer(), answerTitle);

        JsonArray sent = dataFileApps();
        // Rows sorted by id are compared index by index with the file, so the file must list its
        // apps in ascending id order.
        List<CompanyApp> stored = companyAppDao.queryBuilder().orderAsc(CompanyAppDao.Properties.Id).list();
        assertEquals(sent.size(), stored.size());
        for (int i = 0; i < sent.size(); i++) {
            JsonObject app = sent.get(i).getAsJsonObject();
            CompanyApp row = stored.get(i);
            assertEquals(app.get("id").getAsLong(), (long) row.getId());
            assertEquals(app.get("name").getAsString(), row.getName());
            assertEquals(app.get("image").getAsString(), row.getImage());
            assertEquals(app.get("androidurl").getAsString(), row.getAndroidurl());
            assertEquals(app.get("status").getAsString(), row.getStatus());
        }
    }

    @Test
    public void shortenerAnswerReachesOnSuccessOnTheMainThread() {
        String longUrl = "https://play.google.com/store/apps/details?id=com.norrovex.pullups";
        // getBitlyURL returns at once, and the short URL reaches onSuccess later on the main
        // looper.
        new BitlyUtility(longUrl, bitlyCallback).getBitlyURL();
        String shortUrl = (String) awaitAnswer();
        assertTrue(onMainThread);
        assertTrue(shortUrl, shortUrl.matches("http://127\\.0\\.0\\.1:" + port + "/\\w+"));
    }

    @Test
    public void shortenerFailureHandsBackTheLongUrl() {
        // The shortener refuses the URL (non-200 status_code) ...
        new BitlyUtility("not a url", bitlyCallback).getBitlyURL();
        // "not a url" has no scheme or host, so the shortener answers with a non-200 status_code,
        // and the callback still succeeds with the long URL unchanged.
        assertEquals("not a url", awaitAnswer());

        // ... or cannot be reached.
        StandInServer.stop();
        String longUrl = "https://play.google.com/store/apps/details?id=com.norrovex.pullups";
        new BitlyUtility(longUrl, bitlyCallback).getBitlyURL();
        assertEquals(longUrl, awaitAnswer());
    }

    private void record(Object value, String requestTitle) {
        answer = value;
        answerTitle = requestTitle;
        // Compares loopers on the thread the callback runs on, so the flag tells whether delivery
        // reached the main thread.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    // Idles the main looper until a callback came (at most 10 s); returns its value and clears it.
    private Object awaitAnswer() {
        // Volley works on its own threads, so the loop gives them time by sleeping 10 ms between
        // idles, for up to 10 s in total.
        long deadline = System.currentTimeMillis() + 10000;
        while (answer == null && System.currentTimeMillis() < deadline) {
            // Robolectric runs tasks posted to the main looper only when it is idled, and that is
            // how the callbacks get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer within 10 s", answer);
        Object value = answer;
        // Clearing the answer makes the next call wait for a fresh callback instead of returning
        // this one again.
        answer = null;
        return value;
    }

    private static JsonArray dataFileApps() throws Exception {
        String text = new String(Files.readAllBytes(new File("stubs/data/apps.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("apps");
    }
}
