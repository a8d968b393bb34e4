/*
 * Robolectric tests of two WebView pages. The first opens the travel-application page with a login
 * and submits the application through the backend. The second opens a booking page, checks the
 * form it posts and shows an error page in a dialog. PostingWebView records what a WebView posts,
 * because Robolectric loads nothing. The test replays that form to the local server itself and
 * hands the answer to the page's JavaScript interface, as the page script would.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.TravelApplyActivity;
import com.nc.rac.activity.XieChenActivity;
import com.nc.rac.application.MobileApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URLDecoder;

import backend.BackendServer;

/**
 * Every WebView built in this class gets the recording shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.PostingWebView.class)
public class WebTest {
    /** A WebView that also remembers what it posted, as Robolectric's keeps what it loaded. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the page calls postUrl.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * This replaces WebView.postUrl under Robolectric: it only records its arguments and loads
         * nothing.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Test
    public void travelApplicationPageOpensWithTheLoginAndIsSubmittedAsARequisition() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        MobileApplication app = MobileApplication.getIntansce();
        String token = (String) app.vars.get("accessToken");
        // An empty pk has the server create the application and return its new pk.
        JsonObject saved = Backend.post("/travelApply/save?phone=" + Backend.PHONE + "&token=" + token,
                "{\"pk\":\"\",\"descript\":\"培训\",\"city\":\"杭州\",\"startDate\":\"2026-12-20\",\"endDate\":\"2026-12-22\",\"money\":\"1500\"}");
        String pk = saved.get("pk").getAsString();

        TravelApplyActivity page = Robolectric.buildActivity(TravelApplyActivity.class,
                new Intent(home, TravelApplyActivity.class).putExtra("billItemPk", pk)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.travel_apply_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("file:///android_asset/www/index.html#/travelApply/"));
        // 13 is the length of "/travelApply/". Everything after it is the URL-encoded JSON the
        // page is opened with.
        JSONObject request = new JSONObject(URLDecoder.decode(url.substring(url.indexOf("/travelApply/") + 13), "UTF-8"));
        assertEquals(pk, request.getJSONObject("parameter").getString("pk"));
        assertEquals(token, request.getJSONObject("body").getString("token"));
        assertEquals(Backend.PHONE, request.getJSONObject("body").getString("phone"));
        // The network URL is kept and checked further down to point at the local backend.
        String serverUrl = request.getJSONObject("netWork").getString("url");
        try (InputStream in = app.getAssets().open("www/index.html")) {
            assertNotNull(in);
        }

        JsonObject opened = Backend.post("/travelApply/get?token=" + token, "{\"pk\":\"" + pk + "\"}");
        assertEquals("杭州", opened.getAsJsonObject("information").get("city").getAsString());
        Backend.post("/travelApply/submit?token=" + token, "{\"pk\":\"" + pk + "\"}");
        // information comes back as one string, so the checks search it as text.
        String trips = Backend.post("/nodeBusinessTrip/getBusinessTripNodeList?token=" + token, "{}").get("information").getAsString();
        assertTrue(trips.contains(pk) && trips.contains("杭州"));
        assertTrue(serverUrl.startsWith("http://127.0.0.1:"));

        // Calling closeWindow through the AndroidWindow interface must finish the activity.
        callPage(shadowOf(web).getJavascriptInterface("AndroidWindow"), "closeWindow");
        Backend.waitFor(page::isFinishing);
    }

    @Test
    public void bookingFormCarriesPhoneAndTenantAndAnErrorPageShowsInADialog() throws Exception {
        BackendServer server = Backend.get();
        Backend.login();
        XieChenActivity booking = Robolectric.buildActivity(XieChenActivity.class,
                new Intent().putExtra("ctripType", "FlightSearch").putExtra("ctripTitle", "携程机票")).setup().get();
        WebView web = (WebView) booking.findViewById(R.id.xie_chen_webView);
        // Shadow.extract returns the PostingWebView registered in @Config, which holds the posted
        // form.
        PostingWebView shadow = org.robolectric.shadow.api.Shadow.extract(web);
        String form = new String(shadow.postedData, "UTF-8");
        // The form must carry the fields in exactly this order.
        assertEquals("phone=" + Backend.PHONE + "&tenantId=tenant1&initPage=FlightSearch", form);
        // The shadow loads nothing, so the test posts the form itself to fetch the page.
        String page = sendForm(shadow.postedUrl, form);
        assertTrue(server.lastLog("ctrip " + Backend.PHONE + " tenant1 FlightSearch") != null);
        assertTrue(page.contains("机票预订"));

        // A tenant other than tenant1 gets the error page.
        String error = sendForm(shadow.postedUrl, "phone=" + Backend.PHONE + "&tenantId=other&initPage=HotelSearch");
        Object local = shadowOf(web).getJavascriptInterface("local_obj");
        // What the page-finished script hands over: '<head>' + the html element's inner HTML + '</head>'.
        // The script calls it on the WebView's bridge thread, not the UI thread.
        String html = "<head>" + error.substring(error.indexOf("<html>") + 6, error.lastIndexOf("</html>")) + "</head>";
        // The 6 in the html line above skips the "<html>" tag. join only waits for showSource to
        // return; the dialog can appear later, so the test then polls.
        Thread bridge = new Thread(() -> {
            try {
                callPage(local, "showSource", html);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        bridge.join();
        // Both the dialog and a TextView inside it must exist before the message is read.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && RecordsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class) != null);
        TextView message = RecordsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        assertEquals("企业未开通携程服务", message.getText().toString());
    }

    /** Calls a method of a JavaScript interface, as the page's script would through the bridge. */
    static void callPage(Object bridge, String name, String... args) throws Exception {
        // Every parameter is typed String, so getMethod finds a method with exactly args.length
        // String parameters. closeWindow is matched with none, showSource with one.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method method = bridge.getClass().getMethod(name, types);
        // invoke can then work even when the interface's class is not public.
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
    }

    /** Posts the form as the WebView would and returns the page. */
    static String sendForm(String url, String form) throws Exception {
        // HttpURLConnection's getInputStream throws for an HTTP error status, so the error page
        // must be served with a success status.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is sent as UTF-8, the same bytes the WebView recorded.
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
