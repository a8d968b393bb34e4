/*
 * Lets the user pick images from a picker screen or take a photo, then compresses each image,
 * Base64-encodes it and hands the batch to a callback as JSON. uploadImage starts one of the two
 * flows with startActivityForResult. The host Activity must pass its onActivityResult arguments to
 * activityResult, which matches on the request code. The camera flow keeps its target Uri in
 * mImageUri between those two calls, so the same ImageUpload instance has to handle both.
 */
package com.nc.rac.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.nc.rac.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUpload {

    /**
     * Request codes passed to startActivityForResult and matched again in activityResult; the
     * host's other requests need different codes.
     */
    private static final int CHOOSE_PICTURE = 100;
    private static final int TAKE_PICTURE = 101;
    public Uri mImageUri = null;
    private boolean uploadFlag = true;
    public String filename = "";
    private IImageUploadAction iImageUploadAction = null;
    private Activity activity = null;

    public ImageUpload(Activity activity, IImageUploadAction iImageUploadAction) {
        this.iImageUploadAction = iImageUploadAction;
        this.activity = activity;
    }

    /**
     * 图片上传
     */
    public void uploadImage() {
        if (!uploadFlag) {
            Toast.makeText(activity, "正在上传上一张图片，请完成后在上传新的图片", Toast.LENGTH_SHORT);
        } else {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg.setItems(activity.getResources().getStringArray(
                    R.array.PhotoItemArray), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {

                        case 0:
                            try {
                                Intent i = new Intent();
                                // The picker is started by a custom action string; if no activity
                                // handles it, the exception is caught and nothing happens.
                                i.setAction("intent.action.ImgPickerActivity");
                                activity.startActivityForResult(i, CHOOSE_PICTURE);
                            } catch (ActivityNotFoundException e) {
                            }

                            break;

                        case 1:
                            Intent intent = null;
                            try {
                                intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentValues values = new ContentValues();
                                // Inserting an empty row reserves a MediaStore Uri, and the camera
                                // writes the photo there through EXTRA_OUTPUT; activityResult
                                // later resolves the file from this same Uri.
                                mImageUri = activity
                                        .getContentResolver()
                                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                values);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        mImageUri);
                                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                activity.startActivityForResult(intent,
                                        TAKE_PICTURE);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), e.getMessage());
                            }

                            break;

                        default:
                            break;
                    }

                    // The dialog closes after either choice, even one whose launch failed.
                    dialog.dismiss();
                }
            });
            dlg.show();
        }

    }


    /**
     * activity的回调方法
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> urlPaths = new ArrayList<String>();
        String filePath;
        switch (requestCode) {
            case CHOOSE_PICTURE:
                // The picker returns the selected file paths as a string list under the res extra;
                // a null Intent leaves the list empty.
                if (activity.RESULT_OK == resultCode) {
                    ArrayList<String> list;
                    if (data != null) {
                        list = data.getStringArrayListExtra("res");
                        urlPaths = list;
                    }
                } else {
                    Toast.makeText(activity, "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case TAKE_PICTURE:
                // A cancelled photo leaves urlPaths empty, yet the code below still runs and calls
                // doUpload with an empty array.
                if (activity.RESULT_OK == resultCode) {
                    filePath = ImageTools
                            .getFilePath(activity, mImageUri);
                    urlPaths.add(filePath);
                }
                break;
            default:
                // Request codes from other callers are ignored and no callback is made.
                return;
        }

        try {
            JSONArray attachment = new JSONArray();
            for (int i = 0; i < urlPaths.size(); i++) {
                filePath = urlPaths.get(i);
                int poi = filePath.lastIndexOf("/");
                // The compressed copy gets the source's base name under
                // ImageTools.getPath(activity, 1); for example, x/y/a.jpg with poi at the last
                // slash gives a.jpg. After the loop, filename holds only the last image's path.
                filename = ImageTools.getPath(activity, 1) + filePath.substring(poi + 1, filePath.length());
                File imageFile = new File(filePath);
                byte[] sourceByte = ImageTools.saveImageWithCompress(imageFile, filename, new Double(1024 * 1.0));
                // Base64.DEFAULT inserts line breaks, and size below counts the characters of this
                // encoded string, not the image's bytes.
                String postData = new String(Base64.encode(sourceByte, Base64.DEFAULT));
                JSONObject params = null;
                try {
                    params = new JSONObject();
                    poi = filename.lastIndexOf("/");
                    String baseName = filename.substring(poi + 1, filename.length());
                    params.put("name", baseName);
                    params.put("content", postData);
                    params.put("size", postData.length());

                    attachment.put(params);
                } catch (JSONException e) {
                    // A JSON error drops only this image; any other exception reaches the outer
                    // catch, which skips the callback for the whole batch.
                    Log.e(getClass().getName(), e.getMessage());
                }
            }

            if (iImageUploadAction != null) {
                // The second argument is always an empty JSONObject.
                iImageUploadAction.doUpload(attachment, new JSONObject());
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "上传图片异常");
        }
    }


    //获取到图片信息后，后续处理
    public interface IImageUploadAction {
        public void doUpload(JSONArray attachment, JSONObject params);
    }
}
