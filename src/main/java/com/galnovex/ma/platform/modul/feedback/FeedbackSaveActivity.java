/*
 * Collects a feedback text, an optional contact and an optional image, then saves them through
 * MaFeedbackAgent. The image path comes from the "path" extra, or from a picker whose result is
 * copied into the cache directory. On submit the feedback is saved first, and uploadImage needs
 * the fbid that the save returns, so the upload always follows a successful save. The screen
 * closes after the save whether or not the upload succeeded; a failed save keeps it open.
 */
package com.galnovex.ma.platform.modul.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a new feedback: the text, a contact, and an image that is uploaded once the thread
 * exists (the "path" extra, or one picked here).
 */
public class FeedbackSaveActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static final int PICK_IMAGE = 1;
    EditText content;
    EditText contact;
    TextView image;
    /**
     * Local file to upload, or null for none. onActivityResult replaces it after a successful
     * copy.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("新建反馈");
        path = getIntent().getStringExtra("path");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        content = new EditText(this);
        content.setHint("请输入您的问题或建议");
        content.setMinLines(4);
        root.addView(content);
        contact = new EditText(this);
        contact.setHint("联系方式（选填）");
        root.addView(contact);
        image = new TextView(this);
        image.setText(path == null ? "添加图片" : path);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
        root.addView(image);
        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A gallery's picture is content, not a file: it is copied to one for the upload.
            File copy = new File(getCacheDir(), "feedback_image");
            // The file name is fixed, so each pick overwrites the previous copy. On a read or
            // write failure, path keeps its earlier value and the label is unchanged.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                MaFeedbackAgent.showToast(this, "图片读取失败");
                return;
            }
            path = copy.getPath();
            // The label shows the last segment of the picked item's URI, not the cache file's
            // path.
            image.setText(data.getData().getLastPathSegment());
        }
    }

    void submit() {
        String text = content.getText().toString().trim();
        if (text.length() == 0) {
            MaFeedbackAgent.showToast(this, "请输入反馈内容");
            return;
        }
        // An empty fbid starts a new thread, while the detail screen passes a thread's fbid to
        // reply. The contact may be empty.
        MaFeedbackAgent.saveFeedback(this, text, contact.getText().toString().trim(), "", new MaFeedbackSaveListener() {
            @Override
            public void onSuccess(String fbid) {
                if (path == null) {
                    done();
                    return;
                }
                // Needs the fbid just returned, which is why the upload waits for the save to
                // succeed.
                MaFeedbackAgent.uploadImage(FeedbackSaveActivity.this, fbid, path, new MaFeedbackUploadListener() {
                    @Override
                    public void onSuccess(String filekey) {
                        done();
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        // The feedback text is already saved, so after telling the user the image
                        // failed, the screen still closes.
                        MaFeedbackAgent.showToast(FeedbackSaveActivity.this, "图片上传失败");
                        done();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // There is no done here: the screen stays open with the text kept, so the user can
                // submit again.
                MaFeedbackAgent.showToast(FeedbackSaveActivity.this, "提交失败，请稍后重试");
            }
        });
    }

    private void done() {
        MaFeedbackAgent.showToast(this, "提交成功");
        finish();
    }
}
