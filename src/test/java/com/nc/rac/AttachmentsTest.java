/*
 * Robolectric tests for picture attachments. pictures() writes ten small PNG files to external
 * storage's DCIM/Camera and registers MediaProvider under the authority "media" so that they are
 * listed. picker() opens ImgPickerActivity and waits for its grid to hold ten cells, and tick()
 * clicks one cell's select button. The first test goes from a meal note through the picker and
 * back, then checks that the saved note on the server carries two files. The second test covers an
 * empty media answer, the nine-picture limit, the folder list and unmounted storage.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nc.rac.activity.EatingActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.ImgPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    /**
     * Shared between the tests and the provider instance Robolectric creates; an empty list makes
     * query return null.
     */
    static final List<String> PICTURES = new ArrayList<>();

    /** The device's media list, as the test sets it up. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (PICTURES.isEmpty()) {
                return null; // a media store that can't answer
            }
            // Two columns, the file path and its MIME type; every row says image/png, including
            // the file with the upper-case extension.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            for (String path : PICTURES) {
                cursor.addRow(new Object[]{path, "image/png"});
            }
            return cursor;
        }

        /**
         * Only query answers; the other operations return null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Ten pictures in the device's camera folder, listed by the media store. */
    static void pictures() throws Exception {
        // Marks external storage as mounted; the last test flips it back to unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        PICTURES.clear();
        for (int i = 0; i < 10; i++) {
            // The last file gets an upper-case .PNG extension; picker() waits for all ten, so that
            // file must be listed too.
            File file = new File(folder, "IMG_" + i + (i == 9 ? ".PNG" : ".png"));
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            // One red pixel at (i, i) makes every file's content different; 40 by 30 pixels leaves
            // room for i up to 9.
            image.setRGB(i, i, 0xFF0000);
            ImageIO.write(image, "png", file);
            PICTURES.add(file.getAbsolutePath());
        }
        // Registered after the list is filled, on every call.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** The picker with its grid loaded. */
    static ImgPickerActivity picker(Intent intent) throws Exception {
        ImgPickerActivity picker = Robolectric.buildActivity(ImgPickerActivity.class, intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_img_picker);
        // The grid is filled asynchronously, so the test waits for the adapter and its ten cells.
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        return picker;
    }

    static void tick(GridView grid, int position) {
        // A fresh cell built with a null convertView; its select button still counts towards the
        // picker's selection, as the counted results show.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.ib_item_select).performClick();
    }

    @Test
    public void picksTwoPicturesAndTheSavedNoteCarriesThem() throws Exception {
        BackendServer server = Backend.get();
        pictures();
        HomeActivity home = Backend.login();
        EatingActivity eating = NotesTest.openFromHome(home, 2, EatingActivity.class);
        eating.findViewById(R.id.note_button_camera).performClick();
        // The camera button opens a choice dialog; its first item starts the picker.
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = choice.getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // The picker is started for a result through an action, which the manifest must resolve to
        // ImgPickerActivity.
        Intent pick = shadowOf(eating).getNextStartedActivityForResult().intent;
        assertEquals("intent.action.ImgPickerActivity", pick.getAction());
        assertEquals(ImgPickerActivity.class.getName(),
                eating.getPackageManager().resolveActivity(pick, 0).activityInfo.name);

        // The picker runs from a copy of the started intent.
        ImgPickerActivity picker = picker(new Intent(pick));
        GridView grid = (GridView) picker.findViewById(R.id.gv_img_picker);
        tick(grid, 0);
        tick(grid, 1);
        picker.findViewById(R.id.tv_finish_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result extra "res" lists the two ticked paths.
        assertEquals(2, shadowOf(picker).getResultIntent().getStringArrayListExtra("res").size());
        // Hands the picker's result back to the note screen, as the system would.
        shadowOf(eating).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        NotesTest.type(eating, R.id.eating_money, "35");
        NotesTest.type(eating, R.id.catering_edit, "客户P");
        NotesTest.type(eating, R.id.person_edit, "2");
        NotesTest.save(eating);
        JsonObject node = NotesTest.lastNode(server, "eating");
        assertEquals(2, node.getAsJsonArray("files").size());
        // The server keeps uploaded files under /files/.
        assertTrue(node.get("filepath").getAsString().startsWith("/files/"));
    }

    @Test
    public void pickerRefusesATenthPicture() throws Exception {
        Backend.login();
        // With the media store out of reach, the picker says that it found nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PICTURES.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.buildActivity(ImgPickerActivity.class, new Intent("intent.action.ImgPickerActivity")).setup();
        // The toast says that no pictures were found on the device and suggests taking a photo.
        Backend.waitFor(() -> "本机中没有找到图片文件，请选择拍照上传".equals(ShadowToast.getTextOfLatestToast()));
        pictures();
        ImgPickerActivity picker = picker(new Intent("intent.action.ImgPickerActivity"));
        GridView grid = (GridView) picker.findViewById(R.id.gv_img_picker);
        // Ten ticks in a row: the tenth is refused with a toast, and the result keeps nine.
        for (int i = 0; i < 10; i++) {
            tick(grid, i);
        }
        assertEquals("附件选择不能超过9张", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.tv_finish_button).performClick();
        assertEquals(9, shadowOf(picker).getResultIntent().getStringArrayListExtra("res").size());

        // The folder list: all pictures once, then each real folder.
        picker.findViewById(R.id.rl_img_picker_bottom).performClick();
        PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list is the first child of the popup's content, and each label is the second child
        // of its row.
        ListView rows = (ListView) ((ViewGroup) folders.getContentView()).getChildAt(0);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            labels.append(((TextView) ((ViewGroup) rows.getAdapter().getView(i, null, rows)).getChildAt(1)).getText()).append('|');
        }
        assertTrue(labels.toString(), labels.toString().startsWith("全部图片（10张）|"));
        // One "all pictures" row with the count of 10, then one row for the Camera folder: two
        // rows in all. The labels string is the failure message.
        assertEquals(labels.toString(), 2, rows.getAdapter().getCount());

        // Without external storage, the folder bar and closing the picker do nothing wrong.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        org.robolectric.android.controller.ActivityController<ImgPickerActivity> bare =
                Robolectric.buildActivity(ImgPickerActivity.class, new Intent("intent.action.ImgPickerActivity")).setup();
        bare.get().findViewById(R.id.rl_img_picker_bottom).performClick();
        bare.pause().stop().destroy();
    }
}
