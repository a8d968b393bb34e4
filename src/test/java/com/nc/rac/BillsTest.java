/*
 * Robolectric tests that drive the expense-bill screens against the in-process test backend. A
 * bill is made either through the home screen's record list or directly with backend posts, then
 * opened on CheckDetailActivity, where it is edited, split between departments, linked to a
 * requisition or project, and submitted. The static helpers are used in that order: bill or
 * reimburseTwo makes a bill, open shows it, editDetails, dropDetail and chooseProject change it,
 * and submit taps next and waits for the submitting toast. Each test then reads the stored bill
 * from BackendServer, waiting for status 3 after a submit and status 0 after a recall. Tests that
 * count bills per user log in with a fresh phone number first.
 */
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
        // The bill-type chooser is taken to be the application's most recently shown popup, so
        // this must run right after the action that opens it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = RecordsTest.find(popup.getContentView(), ListView.class);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // Each adapter item is an org.json object; a row is matched by exact billtype text and
            // clicked by its position, which also serves as the id.
            if (((org.json.JSONObject) types.getAdapter().getItem(i)).optString("billtype").equals(name)) {
                types.performItemClick(null, i, i);
                return;
            }
        }
        // Reaching here means no row matched, e.g. when the bill types loaded from the backend
        // lack that name.
        throw new AssertionError("no bill type " + name);
    }

    /** Reimburses the two newest records from the by-date list as this bill type; returns the bill screen. */
    static CheckDetailActivity reimburseTwo(HomeActivity home, String billType) throws Exception {
        // Switches home to the by-date record list, whose adapter mixes record rows with rows of
        // other view types.
        RecordsTest.detailTab(home);
        SwipeMenuListView list = (SwipeMenuListView) home.findViewById(R.id.detail_list);
        // Waits until the list holds at least two records and the bill types are loaded, since the
        // popup opened later needs both.
        Backend.waitFor(() -> RecordsTest.records(list.getAdapter()) >= 2);
        Backend.waitFor(() -> com.nc.rac.utils.BillTypeUtils.getBilltypeLists() != null);
        boolean first = true;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only rows of view type 0 are records; rows of other types are skipped and never
            // selected.
            if (list.getAdapter().getItemViewType(i) != 0) {
                continue;
            }
            // The first record is long-pressed, which starts selection with it; every later record
            // is added by a plain tap, so with the two records made by the test both end up
            // selected.
            if (first) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
                first = false;
            } else {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        home.findViewById(R.id.detail_submit_button).performClick();
        pickBillType(billType);
        // The screen may start other activities before the bill screen, so intents are drained
        // until one targets CheckDetailActivity.
        Intent bill = Backend.next(home);
        while (!bill.getComponent().getClassName().equals(CheckDetailActivity.class.getName())) {
            bill = Backend.next(home);
        }
        return Backend.open(bill);
    }

    static void chooseProject(CheckDetailActivity bill) throws Exception {
        bill.findViewById(R.id.check_supplier).performClick();
        // Takes the picker intent the supplier row launched and answers it directly with a
        // hand-made project, so the picker screen itself never runs.
        Intent pick = shadowOf(bill).getNextStartedActivityForResult().intent;
        TeamModel project = new TeamModel();
        project.setPk_ref("proj1");
        project.setRefname("办公楼改造");
        project.setReftype("项目");
        shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", project));
    }

    /** A submitted bill of meal notes, made through the backend; editable when recalled. */
    static String bill(boolean editable, String... mealPks) throws Exception {
        // Defaults to bill type bt4, 招待费报账.
        return bill("bt4", "招待费报账", editable, mealPks);
    }

    static String bill(String typePk, String typeName, boolean editable, String... mealPks) throws Exception {
        // Reuses the access token the logged-in app keeps in its global vars, so a login must come
        // first.
        String token = (String) com.nc.rac.application.MobileApplication.getIntansce().vars.get("accessToken");
        // The backend hands out a save key that the save call then carries as expenseKey.
        String key = Backend.post("/node/getSaveExpenseKey?token=" + token, "{}").get("information").getAsString();
        StringBuilder items = new StringBuilder();
        for (String pk : mealPks) {
            // Joins the notes as type-2 items separated by commas; for pks p1 and p2 this yields
            // {"pk":"p1","type":"2"},{"pk":"p2","type":"2"}, and with no pks the item array stays
            // empty.
            items.append(items.length() == 0 ? "" : ",").append("{\"pk\":\"").append(pk).append("\",\"type\":\"2\"}");
        }
        String pk = Backend.post("/node/saveNodeExpense?token=" + token, "{\"djlxpk\":\"" + typePk + "\",\"djlxmc\":\"" + typeName + "\","
                + "\"descript\":\"招待\",\"projectKey\":\"proj1\",\"project\":\"办公楼改造\","
                + "\"bankAccount\":\"6225880000000001\",\"bankAccountKey\":\"bank1\",\"expenseKey\":\"" + key
                + "\",\"item\":[" + items + "]}").get("expensePk").getAsString();
        // Saving leaves the bill submitted; recalling it through recoveryExpenseBill makes it
        // editable again, which the tests that change details rely on.
        if (editable) {
            Backend.post("/nodeexpense/recoveryExpenseBill?token=" + token, "{\"expensePk\":\"" + pk + "\"}");
        }
        return pk;
    }

    /** Opens a saved bill as the bill lists do. */
    static CheckDetailActivity open(HomeActivity home, String billPk) throws Exception {
        // Queries the bill the way the lists do; the resulting screen arrives as a started intent
        // on home, possibly after others.
        com.nc.rac.utils.ReimburseUtils.queryExpense(billPk, home);
        Intent next = Backend.next(home);
        while (!next.getComponent().getClassName().equals(CheckDetailActivity.class.getName())) {
            next = Backend.next(home);
        }
        return Backend.open(next);
    }

    /** Ticks or unticks the note with this company text in the bill's edit list, then "完成". */
    static void editDetails(CheckDetailActivity bill, String... companies) throws Exception {
        // Opens the edit popup listing the notes that can be on the bill.
        bill.findViewById(R.id.detail_edit).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.content);
        for (String company : companies) {
            boolean found = false;
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                TextView name = (TextView) row.findViewById(R.id.item_detaillist_normal_info);
                // Only rows showing their normal section count, and the company is matched by
                // substring; tapping the row's image toggles its tick, so a note already on the
                // bill is removed and one off it is added.
                if (row.findViewById(R.id.item_detaillist_normal).getVisibility() == View.VISIBLE
                        && name.getText().toString().contains(company)) {
                    row.findViewById(R.id.item_detaillist_normal_img).performClick();
                    found = true;
                    break;
                }
            }
            // Every company given must match a row, otherwise the test fails naming that company.
            assertTrue("no row for " + company, found);
        }
        // Taps 完成 even when no companies were given, which still commits the list as it stands.
        popup.getContentView().findViewById(R.id.top_text_menu).performClick();
    }

    static void submit(CheckDetailActivity bill) throws Exception {
        // Clears earlier toasts so only one raised by this tap can satisfy the wait.
        ShadowToast.reset();
        bill.findViewById(R.id.check_next_button).performClick();
        try {
            Backend.waitFor(() -> "单据提交中...".equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("not submitted: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void opensABillAddsAndDropsADetailAndResubmits() throws Exception {
        BackendServer server = Backend.get();
        String phone = RecordsTest.newUser("13500000002");
        HomeActivity home = Backend.login(phone, Backend.PASSWORD);
        // Notes of 30, 40 and 50; the assertions treat a as 单位3 and c as 单位1.
        String a = RecordsTest.meal(3, 30, null);
        String b = RecordsTest.meal(2, 40, null);
        String c = RecordsTest.meal(1, 50, null);
        // An open phone bill does not keep the other notes out of the edit list.
        ReportsTest.note("communicate", 0, 66, ",\"phoneNumber\":\"13912345678\",\"communicateType\":\"移动电话\"");
        // The recalled bill holds a and b.
        String pk = bill(true, a, b);
        CheckDetailActivity screen = open(home, pk);
        assertEquals("招待", ((TextView) screen.findViewById(R.id.check_info)).getText().toString());
        Backend.waitFor(() -> true);
        // Unticking 单位3 drops a and ticking 单位1 adds c, leaving b and c: 40 + 50 = 90.00 over two
        // details.
        editDetails(screen, "单位3", "单位1");
        assertEquals("明细2条", ((TextView) screen.findViewById(R.id.detail_count)).getText().toString());
        assertEquals("90.00", ((TextView) screen.findViewById(R.id.check_money)).getText().toString());
        // The note added in the edit list is dropped again by swipe; the edit list lets it go too.
        dropDetail(screen, "单位1");
        // Dropping c leaves only b, at 40.00.
        assertEquals("40.00", ((TextView) screen.findViewById(R.id.check_money)).getText().toString());
        editDetails(screen);
        assertEquals("明细1条", ((TextView) screen.findViewById(R.id.detail_count)).getText().toString());
        submit(screen);
        // After submitting, only b stays on the stored bill, a no longer points back to it, and
        // the money is 40.
        Backend.waitFor(() -> server.bill(pk).get("status").getAsInt() == 3);
        JsonObject saved = server.bill(pk);
        assertTrue(saved.getAsJsonArray("nodes").toString().contains(b));
        assertTrue(!saved.getAsJsonArray("nodes").toString().contains(c));
        assertTrue(!saved.getAsJsonArray("nodes").toString().contains(a));
        assertTrue(!server.node(a).has("billPk"));
        assertEquals(40, saved.get("money").getAsDouble(), 0.001);
    }

    /** Swipes the detail with this company text off the bill and taps 删除. */
    static void dropDetail(CheckDetailActivity bill, String company) {
        // Finds the swipe list inside the detail group and matches rows by all of their texts.
        SwipeMenuListView list = RecordsTest.find(bill.findViewById(R.id.detail_group), SwipeMenuListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (FeedbackTest.texts(list.getAdapter().getView(i, null, list)).contains(company)) {
                // Opens the row's swipe menu, then takes a fresh view of the row and clicks the
                // first child of its second child, the menu's first item.
                list.smoothOpenOrCloseMenu(i);
                ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
                ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
                return;
            }
        }
        throw new AssertionError("no detail " + company);
    }


    @Test
    public void recallsASubmittedBillAndDeletesItFreeingItsNotes() throws Exception {
        BackendServer server = Backend.get();
        String phone = RecordsTest.newUser("13500000003");
        HomeActivity home = Backend.login(phone, Backend.PASSWORD);
        String a = RecordsTest.meal(1, 30, null);
        // Not recalled, so the bill is still submitted and offers the recall button.
        String pk = bill(false, a);
        CheckDetailActivity screen = open(home, pk);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.check_recycle_button).getVisibility());
        screen.findViewById(R.id.check_recycle_button).performClick();
        // Recall brings the stored status to 0, after which the bill can be deleted.
        Backend.waitFor(() -> server.bill(pk).get("status").getAsInt() == 0);

        screen.findViewById(R.id.check_delete).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> server.bill(pk) == null);
        // Deleting frees the note, which no longer carries a billPk.
        assertTrue(!server.node(a).has("billPk"));
    }

    @Test
    public void sharesTheCostBetweenTwoDepartments() throws Exception {
        BackendServer server = Backend.get();
        String phone = RecordsTest.newUser("13500000004");
        HomeActivity home = Backend.login(phone, Backend.PASSWORD);
        String a = RecordsTest.meal(2, 100, null);
        String b = RecordsTest.meal(1, 50, null);
        String pk = bill(true, a, b);
        CheckDetailActivity screen = open(home, pk);
        screen.findViewById(R.id.check_detail_opportion_tv).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The split editor receives the bill's total, 100 + 50 = 150.
        assertEquals(150, editor.getDoubleExtra("money", 0), 0.001);
        // On a total of 0.30, an emptied share counts 0 again, and 0.10 and 0.20 are taken.
        java.util.ArrayList<com.nc.rac.pojo.OpportionModel> small = new java.util.ArrayList<>();
        small.add(share("dept1", "财务部", "0.1"));
        small.add(share("dept2", "市场部", "0.2"));
        // Opens the split editor on its own with a small total to check its remaining-amount line.
        com.nc.rac.activity.OpportionActivity split = Backend.open(new Intent(editor).putExtra("money", 0.3).putExtra("opportion", small));
        ListView splitRows = (ListView) split.findViewById(R.id.opportion_lv);
        TextView second = (TextView) splitRows.getAdapter().getView(1, null, splitRows).findViewById(R.id.opportion_money_edit);
        second.setText("");
        // 0.30 - 0.10 - 0 leaves 0.20 to split.
        assertEquals("待分摊:0.20", ((TextView) split.findViewById(R.id.opportion_tv_money)).getText().toString());
        second.setText("0.2");
        split.findViewById(R.id.top_text_menu).performClick();
        // With 0.1 + 0.2 matching 0.30 again, 完成 returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(split).getResultCode());
        java.util.ArrayList<com.nc.rac.pojo.OpportionModel> shares = new java.util.ArrayList<>();
        shares.add(share("dept1", "财务部", "90"));
        shares.add(share("dept2", "市场部", "60"));
        // The bill receives shares of 90 and 60 on its 150 total.
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("result", shares));
        // Unticking 单位1 drops the 50 note, so the bill falls to 100.
        editDetails(screen, "单位1");
        submit(screen);
        Backend.waitFor(() -> server.bill(pk).get("status").getAsInt() == 3);
        com.google.gson.JsonArray saved = server.bill(pk).getAsJsonArray("shares");
        assertEquals(2, saved.size());
        // The stored shares keep their 90:60 proportion on the new total: 90/150 × 100 = 60 and
        // 60/150 × 100 = 40.
        assertEquals(60, saved.get(0).getAsJsonObject().get("assume_amount").getAsDouble(), 0.001);
        assertEquals(40, saved.get(1).getAsJsonObject().get("assume_amount").getAsDouble(), 0.001);
    }

    @Test
    public void picksATravelRequisitionForATravelBill() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        String a = RecordsTest.meal(1, 80, null);
        String pk = bill("bt1", "差旅报账", true, a);
        CheckDetailActivity screen = open(home, pk);
        // The travel bill type shows the requisition row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.apply_sum_lin).getVisibility());
        screen.findViewById(R.id.apply_sum_lin).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        com.nc.rac.activity.CheckApplyActivity apply = Backend.open(pick);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) apply.findViewById(R.id.check_applay_recycler_view);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates item views only during layout, so it is measured and laid out at
        // a fixed size before its first child is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View item = list.getChildAt(0);
        assertEquals("20261102-20261105", ((TextView) item.findViewById(R.id.check_applay_tv_time)).getText().toString());
        item.performClick();
        apply.findViewById(R.id.top_text_menu).performClick();
        // Forwards the picker's own result code and intent to the bill screen, as the system
        // would.
        shadowOf(screen).receiveResult(pick, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
        assertEquals("上海出差申请", ((TextView) screen.findViewById(R.id.apply_sum_tv_titile)).getText().toString());
        submit(screen);
        Backend.waitFor(() -> server.bill(pk).get("status").getAsInt() == 3);
        // The chosen requisition is stored on the bill as requisitionKey.
        assertEquals("req1", server.bill(pk).get("requisitionKey").getAsString());
    }

    @Test
    public void saveAndReimburseOpensTheBillScreenWithTheNewNote() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        Backend.waitFor(() -> com.nc.rac.utils.BillTypeUtils.getBilltypeLists() != null);
        // Home grid position 2 opens the meal note screen.
        com.nc.rac.activity.EatingActivity eating = NotesTest.openFromHome(home, 2, com.nc.rac.activity.EatingActivity.class);
        NotesTest.type(eating, R.id.eating_money, "77");
        NotesTest.type(eating, R.id.catering_edit, "客户R");
        NotesTest.type(eating, R.id.person_edit, "2");
        // Saves the note and starts a bill with it; the waits check that the backend holds the new
        // note and that the bill-type popup is showing.
        eating.findViewById(R.id.note_button_reimburse).performClick();
        Backend.waitFor(() -> NotesTest.lastNode(server, "eating") != null
                && "客户R".equals(NotesTest.lastNode(server, "eating").get("company").getAsString()));
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pickBillType("差旅报账");
        CheckDetailActivity bill = Backend.open(Backend.next(eating));
        assertEquals("明细1条", ((TextView) bill.findViewById(R.id.detail_count)).getText().toString());
        // A travel bill carries the allowance: half a day for a single day, at the standard 60.00.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.detail_subsidy_area).getVisibility());
        // 77 for the note plus half a day at 60.00, i.e. 30, gives 107.00.
        assertEquals("107.00", ((TextView) bill.findViewById(R.id.check_money)).getText().toString());
    }

    @Test
    public void projectPickerFindsAProjectOnTheBackendAndHandsItBack() throws Exception {
        HomeActivity home = Backend.login();
        // Any editable bill will do; only the project picker is exercised.
        CheckDetailActivity screen = open(home, bill(true, RecordsTest.meal(1, 20, null)));
        screen.findViewById(R.id.check_supplier).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Opens the search screen from a copy of the picker intent.
        com.nc.rac.activity.OpportionSearchActivity search = Backend.open(new Intent(pick));
        ((TextView) search.findViewById(R.id.opportion_search_ed)).setText("客户");
        search.findViewById(R.id.opportion_search_btn).performClick();
        ListView found = (ListView) search.findViewById(R.id.opportion_search_lv);
        // Searching 客户 finds exactly one project on the backend.
        Backend.waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // Tapping it sets the result intent with the chosen TeamModel under result.
        TeamModel project = (TeamModel) shadowOf(search).getResultIntent().getSerializableExtra("result");
        assertEquals("proj2", project.getPk_ref());
        shadowOf(screen).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("客户拓展", ((TextView) screen.findViewById(R.id.check_supplier)).getText().toString());
    }

    /**
     * Builds one share under the fixed organisation org1 (总公司), for the given department and a
     * money string as typed in the editor.
     */
    static com.nc.rac.pojo.OpportionModel share(String dept, String name, String money) {
        com.nc.rac.pojo.OpportionModel model = new com.nc.rac.pojo.OpportionModel();
        TeamModel org = new TeamModel();
        org.setPk_ref("org1");
        org.setRefname("总公司");
        TeamModel section = new TeamModel();
        section.setPk_ref(dept);
        section.setRefname(name);
        model.setOrganizationTeam(org);
        model.setSectionTeam(section);
        model.setOpportionMoney(money);
        return model;
    }

    @Test
    public void reimbursesTwoNotesIntoANewBillAndSubmitsIt() throws Exception {
        BackendServer server = Backend.get();
        String phone = RecordsTest.newUser("13500000001");
        // A fresh user, so billsOf sees only this test's bill.
        HomeActivity home = Backend.login(phone, Backend.PASSWORD);
        String first = RecordsTest.meal(4, 100, null);
        String second = RecordsTest.meal(2, 50, null);
        CheckDetailActivity bill = reimburseTwo(home, "差旅报账");
        // The allowance's fields show what it is made of: two whole days plus a half, at 60.00.
        assertEquals("2.5", ((TextView) bill.findViewById(R.id.detail_subsidy)).getText().toString());
        assertEquals("60.00", ((TextView) bill.findViewById(R.id.detail_subsidy_money)).getText().toString());
        // The notes sum to 100 + 50 = 150 and the allowance to 2.5 × 60.00 = 150, so the bill
        // shows 300.00.
        assertEquals("300.00", ((TextView) bill.findViewById(R.id.check_money)).getText().toString());
        ((TextView) bill.findViewById(R.id.check_info)).setText("客户招待");
        chooseProject(bill);
        // Taps next directly rather than through submit, then waits for the bill to appear on the
        // backend.
        bill.findViewById(R.id.check_next_button).performClick();
        Backend.waitFor(() -> server.billsOf(phone).size() == 1);
        JsonObject saved = server.billsOf(phone).get(0);
        assertEquals(2, saved.getAsJsonArray("nodes").size());
        assertEquals(3, saved.get("status").getAsInt());
        assertEquals("客户招待", saved.get("descript").getAsString());
        assertEquals(300, saved.get("money").getAsDouble(), 0.001);
        assertTrue(server.node(first).has("billPk"));
        // Reopening the stored bill shows the same total.
        CheckDetailActivity reopened = open(home, saved.get("pk").getAsString());
        assertEquals("300.00", ((TextView) reopened.findViewById(R.id.check_money)).getText().toString());
    }
}
