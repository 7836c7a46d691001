/*
 * Drives Connection against a MockWebServer. Before each test the backend.url property points at
 * the server's /external/ base, and after it the property is cleared and the server stopped. next
 * takes each call's request off the server, checks that it was a POST to the expected page with a
 * JSON body carrying the fixed code field, and hands the body back for field checks.
 */
package id.mime.pro.dewabet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private MockWebServer server;
    /**
     * JUnit makes a new instance for each test, so each test gets its own Connection.
     */
    private final Connection connection = new Connection();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("backend.url", server.url("/external/").toString());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("backend.url");
        server.shutdown();
    }

    private JSONObject next(String page) throws Exception {
        // takeRequest returns null when no request arrives within ten seconds, and the getMethod
        // call then fails the test.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/external/" + page, request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("dwbt", body.getString("code"));
        return body;
    }

    @Test
    public void registerCallsPostTheirFieldsToDevicePhp() throws Exception {
        // One queued reply per call, since each of the four register calls sends one request.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
        connection.RegisterDevice("abc");
        JSONObject register = next("device.php");
        assertEquals("register", register.getString("action"));
        assertEquals("abc", register.getString("deviceid"));

        connection.RegisterDeviceType("android&abc");
        JSONObject type = next("device.php");
        assertEquals("devicetype", type.getString("action"));
        assertEquals("android", type.getString("devicetype"));
        assertEquals("abc", type.getString("deviceid"));

        // Only the part before the first "&" is the value; the next part is the device.
        connection.RegisterDeviceLocation("Jakarta&abc&rest");
        JSONObject location = next("device.php");
        assertEquals("location", location.getString("action"));
        assertEquals("Jakarta", location.getString("location"));
        assertEquals("abc", location.getString("deviceid"));

        // Only the location field is checked for this call, not the device id.
        connection.RegisterAPILocation("-6.2,106.8&abc");
        JSONObject gapi = next("device.php");
        assertEquals("gapi", gapi.getString("action"));
        assertEquals("-6.2,106.8", gapi.getString("location"));
    }

    @Test
    public void configurationSendsBase64FieldsAndReturnsTheReply() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"1\"}"));
        String reply = connection.getConfiguration(new String[]{"x", "y", "pkg", "user", "pass", "dev"});
        assertEquals("{\"status\":\"1\"}", reply);
        JSONObject body = next("login-config.php");
        // Each expected value ends in a newline, so the encoding must keep its line break; the
        // first two array elements are not checked against any field.
        assertEquals("cGtn\n", body.getString("package"));
        assertEquals("dXNlcg==\n", body.getString("usid"));
        assertEquals("cGFzcw==\n", body.getString("paid"));
        assertEquals("ZGV2\n", body.getString("devid"));
    }

    @Test
    public void configurationIsZeroWhenNothingListens() throws Exception {
        // With the server stopped the request cannot connect, and getConfiguration is expected to
        // return "0" instead of throwing.
        server.shutdown();
        assertEquals("0", connection.getConfiguration(new String[]{"x", "y", "pkg", "user", "pass", "dev"}));
    }
}
