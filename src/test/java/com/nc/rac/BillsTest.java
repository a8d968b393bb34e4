package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuListView;
import com.google.gson.JsonObject;
import com.nc.rac.activity.CheckDetailActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.dao.model.TeamModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /** Picks the bill type with this name in the bill-type popup. */
    static void pickBillType(String name) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = RecordsTest.find(popup.getContentView(), ListView.class);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (((org.json.JSONObject) types.getAdapter().getItem(i)).optString("billtype").equals(name)) {
                types.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no bill type " + name);
    }

    /** Reimburses the two newest records from the by-date list; returns the bill screen. */
    static CheckDetailActivity reimburseTwo(HomeActivity home) throws Exception {
        RecordsTest.detailTab(home);
        SwipeMenuListView list = (SwipeMenuListView) home.findViewById(R.id.detail_list);
        Backend.waitFor(() -> RecordsTest.records(list.getAdapter()) >= 2);
        Backend.waitFor(() -> com.nc.rac.utils.BillTypeUtils.getBilltypeLists() != null);
        boolean first = true;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 0) {
                continue;
            }
            if (first) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
                first = false;
            } else {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        home.findViewById(R.id.detail_submit_button).performClick();
        pickBillType("招待费报账");
        Intent bill = Backend.next(home);
        while (!bill.getComponent().getClassName().equals(CheckDetailActivity.class.getName())) {
            bill = Backend.next(home);
        }
        return Backend.open(bill);
    }

    static void chooseProject(CheckDetailActivity bill) throws Exception {
        bill.findViewById(R.id.check_supplier).performClick();
        Intent pick = shadowOf(bill).getNextStartedActivityForResult().intent;
        TeamModel project = new TeamModel();
        project.setPk_ref("proj1");
        project.setRefname("办公楼改造");
        project.setReftype("项目");
        shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", project));
    }

    @Test
    public void reimbursesTwoNotesIntoANewBillAndSubmitsIt() throws Exception {
        BackendServer server = Backend.get();
        String phone = RecordsTest.newUser("13500000001");
        HomeActivity home = Backend.login(phone, Backend.PASSWORD);
        String first = RecordsTest.meal(1, 100, null);
        String second = RecordsTest.meal(0, 50, null);
        CheckDetailActivity bill = reimburseTwo(home);
        ((TextView) bill.findViewById(R.id.check_info)).setText("客户招待");
        chooseProject(bill);
        bill.findViewById(R.id.check_next_button).performClick();
        Backend.waitFor(() -> server.billsOf(phone).size() == 1);
        JsonObject saved = server.billsOf(phone).get(0);
        assertEquals(2, saved.getAsJsonArray("nodes").size());
        assertEquals(3, saved.get("status").getAsInt());
        assertEquals("客户招待", saved.get("descript").getAsString());
        assertEquals(150, saved.get("money").getAsDouble(), 0.001);
        assertTrue(server.node(first).has("billPk"));
    }
}
