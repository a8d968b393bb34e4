/*
 * Robolectric tests for the bill lists. myBills opens the user's bills from item 0 of the Mine
 * tab's grid and skips any other screens home starts on the way; rows and row count and build list
 * rows outside the screen. Tests check three flows. A submitted bill shows in the list and opens
 * with its note count, and the screen shows a single tab after being recreated. Mail and phone
 * reminders go to the approver. The approvals and claims lists load their content.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nc.rac.activity.ApproveActivity;
import com.nc.rac.activity.CheckDetailActivity;
import com.nc.rac.activity.ClaimActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.ReimburseActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BillListsTest {
    /** My bills from the Mine tab, with an extra that is no push payload; unfinished tab first. */
    static ReimburseActivity2 myBills(HomeActivity home) throws Exception {
        home.findViewById(R.id.tab_my).performClick();
        // The grid only exists once the tab has loaded.
        Backend.waitFor(() -> home.findViewById(R.id.grid_view) != null);
        HomeTest.click((GridView) home.findViewById(R.id.grid_view), 0);
        Intent next = Backend.next(home);
        // Home may start other screens first; this drains them until the bills screen appears, and
        // Backend.next fails after ten seconds if it never does.
        while (!next.getComponent().getClassName().equals(ReimburseActivity2.class.getName())) {
            next = Backend.next(home);
        }
        return Backend.open(next.putExtra("from", "mine"));
    }

    /** The rows a list shows, its load-more footer left out. */
    static int rows(ListView list) {
        // For example, one bill plus the footer gives a count of 2 and 1 row.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int position) {
        // A fresh row view built with a null convertView, so it works whether or not the row is on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void submittedBillShowsInTheUnfinishedTabAndOpensWithItsNotes() throws Exception {
        String phone = RecordsTest.newUser("13400000001");
        HomeActivity home = Backend.login(phone, Backend.PASSWORD);
        String a = RecordsTest.meal(2, 30, null);
        String b = RecordsTest.meal(1, 20, null);
        // BillsTest.bill joins the two meal notes into one bill; its key is compared with the
        // expensePk extra below.
        String pk = BillsTest.bill(false, a, b);
        ReimburseActivity2 bills = myBills(home);
        ListView list = (ListView) bills.findViewById(R.id.reimburse_list);
        Backend.waitFor(() -> list.getAdapter() != null && rows(list) == 1);
        assertEquals("招待费报账", ((TextView) row(list, 0).findViewById(R.id.bill_type_name)).getText().toString());
        // Lets the list's animations finish before the row is clicked.
        Backend.settle();
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = Backend.next(bills);
        assertEquals(CheckDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(pk, open.getStringExtra("expensePk"));
        CheckDetailActivity screen = Backend.open(open);
        // The detail screen reports two entries, one for each meal note.
        assertEquals("明细2条", ((TextView) screen.findViewById(R.id.detail_count)).getText().toString());

        // Made again after a configuration change, the screen still shows one tab at a time.
        org.robolectric.android.controller.ActivityController<ReimburseActivity2> again =
                Robolectric.buildActivity(ReimburseActivity2.class, bills.getIntent()).setup();
        // recreate tears the screen down and rebuilds it, as a configuration change would.
        again.recreate();
        again.get().findViewById(R.id.finished).performClick();
        Backend.settle();
        // After switching to the finished tab, exactly one tab page may be visible.
        assertEquals(1, shownTabs(again.get()));
    }

    /** How many of the screen's tab pages show. */
    static int shownTabs(android.support.v4.app.FragmentActivity screen) {
        int shown = 0;
        for (android.support.v4.app.Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            // Only fragments in the tab container count; any other fragment is ignored.
            shown += tab.getId() == R.id.right_fragment_content && !tab.isHidden() ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void remindsTheApproverByMailAndCallsTheApprover() throws Exception {
        BackendServer server = Backend.get();
        String phone = RecordsTest.newUser("13400000002");
        HomeActivity home = Backend.login(phone, Backend.PASSWORD);
        BillsTest.bill(false, RecordsTest.meal(1, 30, null));
        ReimburseActivity2 bills = myBills(home);
        ListView list = (ListView) bills.findViewById(R.id.reimburse_list);
        Backend.waitFor(() -> list.getAdapter() != null && rows(list) == 1);
        View row = row(list, 0);
        row.findViewById(R.id.btn_approve_mail).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server logs a mail to the manager's address once the confirmed reminder has gone
        // out.
        Backend.waitFor(() -> server.lastLog("mail to manager@example.com") != null);

        // The permission is denied before the call button is clicked, so the screen cannot call at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.btn_approve_phone).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The test then grants the permission and delivers the granted answer with code 250
        // itself; that answer leads to the call intent.
        bills.onRequestPermissionsResult(250, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = Backend.next(bills);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the approver's number.
        assertEquals("tel:13900000000", call.getDataString());
    }

    @Test
    public void approvalsAndClaimsOpenWithTheirContent() throws Exception {
        HomeActivity home = Backend.login();
        BillsTest.bill(false, RecordsTest.meal(1, 45, null));
        home.findViewById(R.id.tab_my).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.apply_server_grid_view) != null);
        GridView apply = (GridView) home.findViewById(R.id.apply_server_grid_view);
        HomeTest.click(apply, 0);
        ApproveActivity approvals = Backend.open(Backend.next(home));
        ListView approving = RecordsTest.findList(approvals.findViewById(R.id.content_area));
        Backend.waitFor(() -> approving.getAdapter().getCount() > 0);
        // The first item in the Mine tab's apply grid shows approvals, and the row is in the
        // in-approval state.
        assertEquals("审批中", ((TextView) row(approving, 0).findViewById(R.id.approve_status)).getText().toString());

        HomeTest.click(apply, 1);
        ClaimActivity claims = Backend.open(Backend.next(home));
        ListView claimed = RecordsTest.findList(claims.findViewById(R.id.content_area));
        Backend.waitFor(() -> claimed.getAdapter().getCount() == 1);
        // The second item shows claims: a single row whose type mentions receiving payment.
        assertTrue(((TextView) row(claimed, 0).findViewById(R.id.bill_type_name)).getText().toString().contains("收款"));
    }
}
