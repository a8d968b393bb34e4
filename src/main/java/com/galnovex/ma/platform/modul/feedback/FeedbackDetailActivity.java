/*
 * Shows one thread, named by the "fbid" extra. onCreate builds the layout in code and calls load,
 * which asks MaFeedbackAgent for the messages and rebuilds the list from them. Messages with a
 * filekey get an ImageView that a download fills. send posts the trimmed reply to the same thread
 * and, once it is saved, clears the field and calls load again.
 */
package com.galnovex.ma.platform.modul.feedback;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnovex.ma.platform.model.FeedData;

import java.util.List;

/**
 * One feedback thread: its messages (the user's and support's, with their images) and a reply
 * field.
 */
public class FeedbackDetailActivity extends Activity {
    String fbid;
    LinearLayout messages;
    EditText reply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("反馈详情");
        // May be null if the extra is absent; it is passed on unchanged to every agent call.
        fbid = getIntent().getStringExtra("fbid");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        // Height 0 with weight 1 gives the scroll area all the space left over, which keeps the
        // reply field and button at the bottom.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        reply = new EditText(this);
        reply.setHint("回复");
        root.addView(reply);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);
        load();
    }

    void load() {
        MaFeedbackAgent.getFeedbackDetail(this, fbid, new MaFeedbackDetailListener() {
            @Override
            public void onSuccess(List<FeedData> list) {
                // Clearing first makes each load replace the list, so reloading after a reply does
                // not duplicate messages.
                messages.removeAllViews();
                for (FeedData d : list) {
                    TextView text = new TextView(FeedbackDetailActivity.this);
                    // Only "1" marks support (客服). Any other personsides value, null included, is
                    // shown as the user's own (我).
                    text.setText(("1".equals(d.personsides) ? "客服：" : "我：") + d.content + "\n" + d.fbtime);
                    messages.addView(text);
                    if (!TextUtils.isEmpty(d.filekey)) {
                        showImage(d);
                    }
                }
            }
        });
    }

    private void showImage(FeedData d) {
        final ImageView picture = new ImageView(this);
        // Added before the download starts, so the picture sits right under its message whatever
        // order the downloads finish in. A failed download hides it.
        messages.addView(picture);
        MaFeedbackAgent.downloadImage(this, d.filekey, d.filename, new MaFeedbackDownloadListener() {
            @Override
            public void onSuccess(String localPath) {
                picture.setImageBitmap(BitmapFactory.decodeFile(localPath));
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                picture.setVisibility(View.GONE);
            }
        });
    }

    void send() {
        String text = reply.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        // The empty string is the contact. Passing this thread's fbid makes the text a reply to
        // it, unlike FeedbackSaveActivity, which passes an empty fbid.
        MaFeedbackAgent.saveFeedback(this, text, "", fbid, new MaFeedbackSaveListener() {
            @Override
            public void onSuccess(String id) {
                reply.setText("");
                load();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                MaFeedbackAgent.showToast(FeedbackDetailActivity.this, "发送失败");
            }
        });
    }
}
