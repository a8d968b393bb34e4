/*
 * Robolectric tests of the home screen and its surroundings against the test backend. They cover
 * the note grid with its loaded references and bill types, the mine tab and its service grid, and
 * the barcode scanner handing a code to the photo SDK. They also cover the settings rows and the
 * one-time tutorial. Each test logs in through Backend first, then drives views directly and reads
 * the started intents from Robolectric's shadows.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.galnovex.ma.platform.modul.feedback.FeedbackListActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nc.rac.activity.AboutActivity;
import com.nc.rac.activity.HelpActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.LearnActivity;
import com.nc.rac.activity.MipcaActivityCapture;
import com.nc.rac.activity.ResetPasswordIdentfyActivity;
import com.nc.rac.activity.SetActivity;
import com.nc.rac.activity.TagManagerActivity;
import com.nc.rac.activity.TravelActivity;
import com.nc.rac.utils.BillTypeUtils;
import com.photograph.PhotoSDkApi;
import com.scan.camera.CameraPreview;
import com.sdu.didi.openapi.DiDiWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Clicks a grid cell with a freshly built view for it, passing the position as both position
     * and id.
     */
    static void click(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void homeGridOpensANoteScreenWithItsReferencesAndBillTypesAreLoaded() throws Exception {
        final HomeActivity home = Backend.login();
        final GridView grid = (GridView) home.findViewById(R.id.contentListView);
        // References load asynchronously, so the first cell is clicked until its intent carries
        // the type list; each intent checked here is consumed.
        Backend.waitFor(() -> {
            click(grid, 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            return started != null && started.getStringArrayListExtra("type") != null;
        });
        // A fresh click supplies the intent to inspect.
        click(grid, 0);
        Intent travel = Backend.next(home);
        assertEquals(TravelActivity.class.getName(), travel.getComponent().getClassName());
        ArrayList<String> refs = travel.getStringArrayListExtra("type");
        // References travel as strings such as expensetype@org1@费用类型.
        assertTrue(refs.contains("expensetype@org1@费用类型"));
        Backend.waitFor(() -> BillTypeUtils.getBilltypeLists() != null);
        // With bill types loaded, looking up 差旅报账 with a null first argument gives bt1.
        assertEquals("bt1", BillTypeUtils.getBillTypePk(null, "差旅报账"));
    }

    @Test
    public void mineTabShowsTheLoggedInUser() throws Exception {
        HomeActivity home = Backend.login();
        home.findViewById(R.id.tab_my).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.left_menu_name) != null);
        assertEquals("张三", ((TextView) home.findViewById(R.id.left_menu_name)).getText().toString());
        assertEquals(Backend.PHONE, ((TextView) home.findViewById(R.id.left_menu_phone)).getText().toString());
        assertEquals("zhangsan@example.com", ((TextView) home.findViewById(R.id.left_menu_email)).getText().toString());
        GridView other = (GridView) home.findViewById(R.id.other_server_grid_view);
        // The default user sees three service cells, and the first starts DiDiWebActivity.
        assertEquals(3, other.getAdapter().getCount());
        click(other, 0);
        assertEquals(DiDiWebActivity.class.getName(), Backend.next(home).getComponent().getClassName());

        // Made again after a configuration change, home still shows one tab at a time.
        org.robolectric.android.controller.ActivityController<HomeActivity> again =
                Robolectric.buildActivity(HomeActivity.class).setup();
        // Recreating home simulates a configuration change.
        again.recreate();
        again.get().findViewById(R.id.tab_my).performClick();
        Backend.settle();
        // Only one tab's content may be visible afterwards.
        assertEquals(1, BillListsTest.shownTabs(again.get()));
    }

    @Test
    public void scannerHandsTheBarcodeToThePhotoSdkForSiit() throws Exception {
        HomeActivity home = Backend.login("13800000002", Backend.PASSWORD);
        home.findViewById(R.id.tab_my).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.other_server_grid_view) != null);
        GridView other = (GridView) home.findViewById(R.id.other_server_grid_view);
        // This user gets a fourth service cell, which starts the scanner for a result.
        assertEquals(4, other.getAdapter().getCount());
        click(other, 3);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

        // Encodes BAR-0042 as a QR code and paints it black on white into a 200×200 frame for the
        // camera preview to hand to the scanner.
        BitMatrix matrix = new QRCodeWriter().encode("BAR-0042", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                frame.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        CameraPreview.setFrame(frame);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        // The scanner decodes the frame during setup and finishes with the code as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("BAR-0042", result.getStringExtra("result"));
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, result);
        // Home forwards the scanned code to the photo SDK as param.barcode of its last start.
        assertEquals("BAR-0042", PhotoSDkApi.init(home).getLastStart().getJSONObject("param").getString("barcode"));
        // Clears the frame so later tests don't scan it.
        CameraPreview.setFrame(null);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndSyncReachesTheBackend() throws Exception {
        BackendServer server = Backend.get();
        Backend.login();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        int[] rows = {R.id.set_about, R.id.set_help, R.id.set_feedback, R.id.set_tagmanager, R.id.set_change_password};
        // rows[i] must open screens[i]; the two arrays are read in step.
        Class<?>[] screens = {AboutActivity.class, HelpActivity.class, FeedbackListActivity.class,
                TagManagerActivity.class, ResetPasswordIdentfyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            Intent started = Backend.next(set);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each screen is also built, to check that it starts.
            assertNotNull(Backend.open(started));
        }
        set.findViewById(R.id.set_synchronization).performClick();
        // The backend records the sync as a log line naming the user's phone.
        Backend.waitFor(() -> server.lastLog("sync " + Backend.PHONE) != null);
    }

    @Test
    public void tutorialShowsOnlyUntilItIsLeft() throws Exception {
        HomeActivity first = Backend.login();
        // The first login shows the tutorial.
        Intent learn = shadowOf(first).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), learn.getComponent().getClassName());
        LearnActivity tutorial = Backend.open(learn);
        tutorial.onBackPressed();
        HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Once it has been left with back, a new home screen does not start the tutorial again.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
