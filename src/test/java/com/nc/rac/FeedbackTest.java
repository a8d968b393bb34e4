/*
 * Robolectric tests for the feedback and usage-tracking modules against the test backend. One test
 * walks from settings to the feedback list, writes a feedback with a gallery image, finds the
 * stored thread on BackendServer and replies from the detail screen. The static view-tree walkers
 * button, texts and findText locate views by their text, and the first two are also used by other
 * tests. The other test records usage events locally through MaMobclickAgent and checks that they
 * are uploaded and then removed from the local table.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.ma.platform.db.DBOperator;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;
import com.galnovex.ma.platform.modul.feedback.FeedbackDetailActivity;
import com.galnovex.ma.platform.modul.feedback.FeedbackListActivity;
import com.galnovex.ma.platform.modul.feedback.FeedbackSaveActivity;
import com.google.gson.JsonArray;
import com.nc.rac.activity.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Depth-first search for a Button whose text equals the given text; returns the first match in
     * child order, or null.
     */
    static Button button(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String texts(View root) {
        // Collects every non-button TextView's text in depth-first order, each followed by a
        // newline, so button labels never count as content.
        if (root instanceof TextView && !(root instanceof Button)) {
            return ((TextView) root).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void writesAFeedbackWithAnImageSeesItAndRepliesInTheThread() throws Exception {
        BackendServer server = Backend.get();
        Backend.login();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.set_feedback).performClick();
        Intent listIntent = Backend.next(set);
        assertEquals(FeedbackListActivity.class.getName(), listIntent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<FeedbackListActivity> listController =
                Robolectric.buildActivity(FeedbackListActivity.class, listIntent).setup();
        FeedbackListActivity list = listController.get();
        // With no feedback yet, the list screen starts the write screen straight away.
        Intent saveIntent = Backend.next(list);
        FeedbackSaveActivity save = Backend.open(saveIntent);

        // A gallery's picture: content, not a file, with a "%" byte that is no escape.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The stream is served for the content uri, so the screen reads the picture through the
        // content resolver rather than a file path.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture,
                new java.io.ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', '%', 'z', 3, 4}));
        EditText content = RecordsTest.find(save.getWindow().getDecorView(), EditText.class);
        content.setText("保存按钮有时没有反应");
        TextView image = null;
        for (View v : new View[]{save.getWindow().getDecorView()}) {
            image = findText(v, "添加图片");
        }
        image.performClick();
        // Answers the image picker with the registered uri.
        Intent pick = shadowOf(save).getNextStartedActivityForResult().intent;
        shadowOf(save).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        button(save.getWindow().getDecorView(), "提交").performClick();
        Backend.waitFor(save::isFinishing);
        String fbid = null;
        // The new thread's id is unknown, so ids fb1000 to fb1999 are probed on the backend until
        // one exists.
        for (int i = 1000; i < 2000 && fbid == null; i++) {
            if (server.feedback("fb" + i) != null) {
                fbid = "fb" + i;
            }
        }
        JsonArray messages = server.feedback(fbid).getAsJsonArray("messages");
        // The picture arrives as the thread's first message, shown as [图片].
        assertEquals("[图片]", messages.get(0).getAsJsonObject().get("content").getAsString());

        // Resuming the list reloads it, so the new thread shows.
        listController.resume();
        ListView threads = RecordsTest.findList(list.getWindow().getDecorView());
        assertEquals(1, threads.getAdapter().getCount());
        assertTrue(threads.getAdapter().getItem(0).toString().contains("保存按钮有时没有反应"));
        threads.performItemClick(null, 0, 0);
        FeedbackDetailActivity detail = Backend.open(Backend.next(list));
        Backend.waitFor(() -> texts(detail.getWindow().getDecorView()).contains("[图片]"));
        // The user's own messages are prefixed with 我：.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("我：保存按钮有时没有反应"));
        EditText reply = RecordsTest.find(detail.getWindow().getDecorView(), EditText.class);
        reply.setText("补充：在出行页面");
        button(detail.getWindow().getDecorView(), "发送").performClick();
        // fbid is reassigned in the loop and so can't be captured by a lambda; this final copy
        // can.
        final String thread = fbid;
        Backend.waitFor(() -> server.feedback(thread).getAsJsonArray("messages").size() == 2);
        Backend.waitFor(() -> texts(detail.getWindow().getDecorView()).contains("我：补充：在出行页面"));
    }

    static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void usageRecordsReachTheBackendAndLeaveTheLocalTable() throws Exception {
        BackendServer server = Backend.get();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The server's usage list is shared across tests, so only records after this count are
        // checked.
        int before = server.usage().size();
        DBOperator db = DBOperator.getInstance(screen);
        MaMobclickAgent.onResume(screen);
        MaMobclickAgent.onPause(screen);
        MaMobclickAgent.onPageStart(screen, "报账单");
        MaMobclickAgent.onPageEnd(screen, "报账单");
        // Resume/pause and page start/end leave two records in the local table.
        Backend.waitFor(() -> db.queryInfoList().size() == 2);
        MaMobclickAgent.onResume(screen);
        // The next resume uploads them: the backend gains exactly two records and the local table
        // empties.
        Backend.waitFor(() -> server.usage().size() == before + 2 && db.queryInfoList().isEmpty());
        assertTrue(server.usage().subList(before, before + 2).toString().contains("报账单"));
        // Each record carries the app's and the company's key from the manifest.
        assertTrue(server.usage().subList(before, before + 2).toString().contains("com.nc.rac"));
        // Removes the escaping backslashes of the nested JSON before matching the key pair.
        assertTrue(server.usage().subList(before, before + 2).toString().replace("\\", "").contains("\"corp_key\":\"nc\""));
    }
}
