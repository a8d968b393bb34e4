/*
 * Robolectric tests for the monthly analysis screen and the electronic-invoice list, run against
 * the local backend. The helpers prepare that backend and the app: note saves a dated note of one
 * type under the logged-in user's token, serverUrl swaps the request server field so calls fail
 * and then restores it, and total adds up the pie's slices. The first test seeds notes in this
 * month and the month before, then checks the pie, the rows, month paging and a failed step. The
 * second test checks paging of the invoice list, a failed load-more and removal after downloading
 * two selected invoices.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuListView;
import com.nc.rac.activity.AnalyzeActivity;
import com.nc.rac.activity.ElectronicInvoiceActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.pojo.ElectronicInvModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import backend.BackendServer;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * The endpoint is built from the type with its first letter upper-cased, so "eating" posts to
     * /nodeEating/saveEatingNode. The token comes from the application's vars, so a login must run
     * first. money is appended as a double, so 60 is sent as "60.0". The pk of the saved note is
     * returned.
     */
    static String note(String type, int daysAgo, double money, String fields) throws Exception {
        Calendar c = Calendar.getInstance();
        // daysAgo counts back from today. On the 17th, daysAgo 16 gives the 1st.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        String date = RecordsTest.DAY.format(c.getTime());
        String token = (String) MobileApplication.getIntansce().vars.get("accessToken");
        String cap = Character.toUpperCase(type.charAt(0)) + type.substring(1);
        // Every type except hotel names its date field type + "Date".
        String dateKey = "hotel".equals(type) ? "startDate" : type + "Date";
        // fields is pasted right after the empty note, so it must be empty or begin with a comma.
        return Backend.post("/node" + cap + "/save" + cap + "Node?token=" + token, "{\"money\":\"" + money + "\",\""
                + dateKey + "\":\"" + date + "\",\"note\":\"\"" + fields + "}").get("pk").getAsString();
    }

    /** Points the app's requests at another server, as a lost network would; returns the old one. */
    static Object serverUrl(android.content.Context context, Object url) throws Exception {
        // setAccessible lets the test read and write the field whatever access it is declared
        // with.
        java.lang.reflect.Field field = com.nc.rac.utils.VolleyRequest.class.getDeclaredField("serverUrl");
        field.setAccessible(true);
        com.nc.rac.utils.VolleyRequest volley = com.nc.rac.utils.VolleyRequest.getInstance(context);
        // The old value is returned so the caller can put it back; both tests restore it after
        // their failing step.
        Object old = field.get(volley);
        field.set(volley, url);
        return old;
    }

    static float total(PieChartView pie) {
        float sum = 0;
        // An empty pie gives 0.
        for (SliceValue slice : pie.getPieChartData().getValues()) {
            sum += slice.getValue();
        }
        return sum;
    }

    @Test
    public void monthShowsEachTypesShareAndTotalAndTheOtherMonthItsOwn() throws Exception {
        HomeActivity home = Backend.login(RecordsTest.newUser("13300000001"), Backend.PASSWORD);
        // Day-of-month minus 1 used as daysAgo dates a note on the 1st of this month. On the 17th
        // it is 16, and 17 - 16 = 1. Adding 5 lands before the 1st, in the previous month.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        note("eating", today, 60, ",\"company\":\"单位A\",\"personNum\":\"2\"");
        note("pay", today, 40, ",\"payee\":\"供应商\",\"payWay\":\"转账\",\"item\":\"办公\"");
        note("sale", today, 100, ",\"costomer\":\"客户S\",\"materiel\":\"钢材\",\"taxrate\":\"0.17\"");
        note("eating", today + 5, 25, ",\"company\":\"单位B\",\"personNum\":\"1\"");
        // A note kept without an amount counts 0 and shows none.
        Backend.post("/nodeOther/saveOtherNode?token=" + MobileApplication.getIntansce().vars.get("accessToken"),
                "{\"otherDate\":\"" + RecordsTest.DAY.format(new java.util.Date()) + "\",\"note\":\"\"}");
        home.findViewById(R.id.tab_my).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.grid_view) != null);
        HomeTest.click((GridView) home.findViewById(R.id.grid_view), 1);
        // Started intents are taken in turn until the one for AnalyzeActivity turns up.
        android.content.Intent next = Backend.next(home);
        while (!next.getComponent().getClassName().equals(AnalyzeActivity.class.getName())) {
            next = Backend.next(home);
        }
        AnalyzeActivity analyze = Backend.open(next);
        PieChartView pie = (PieChartView) analyze.findViewById(R.id.piechart);
        ListView list = (ListView) analyze.findViewById(R.id.analyze_list);
        // Four rows are expected: eating, pay, sale and the amountless note. The 25 eating note
        // belongs to last month.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // 60 + 40 + 100 = 200. The note without an amount adds nothing.
        assertEquals(200f, total(pie), 0.01f);
        boolean saleShown = false;
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("其他".equals(((TextView) row.findViewById(R.id.detailcontenttag_tv_title)).getText().toString())) {
                assertEquals("", ((TextView) row.findViewById(R.id.detailcontenttag_tv_money)).getText().toString());
            }
            if ("销售".equals(((TextView) row.findViewById(R.id.detailcontenttag_tv_title)).getText().toString())) {
                // The sale row shows the costomer value saved with it.
                saleShown = "客户S".equals(((TextView) row.findViewById(R.id.detailcontenttag_tv_content)).getText().toString());
            }
        }
        assertTrue(saleShown);

        analyze.findViewById(R.id.analyze_prev_month).performClick();
        // Last month holds only the 25 eating note.
        Backend.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(25f, total(pie), 0.01f);

        // With the server unreachable the month shown stays, and the next step starts from it.
        TextView month = (TextView) analyze.findViewById(R.id.analyze_month);
        String shown = month.getText().toString();
        Object server = serverUrl(analyze, "http://127.0.0.1:1");
        // Clearing earlier toasts makes the wait below react only to the failure toast.
        org.robolectric.shadows.ShadowToast.reset();
        analyze.findViewById(R.id.analyze_prev_month).performClick();
        Backend.waitFor(() -> "加载失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        serverUrl(analyze, server);
        assertEquals(shown, month.getText().toString());
        analyze.findViewById(R.id.analyze_prev_month).performClick();
        // The step starts from the still-shown previous month and moves one more month back.
        Backend.waitFor(() -> !shown.equals(month.getText().toString()));
        Calendar before = Calendar.getInstance();
        // The calendar is pinned to the 1st before going back two months. In March 2024 the
        // expected title is "2024年01月".
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.MONTH, -2);
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月").format(before.getTime()), month.getText().toString());
    }

    @Test
    public void invoicesPageByTwentyAndDownloadingTwoRemovesJustThose() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        home.findViewById(R.id.tab_my).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.apply_server_grid_view) != null);
        HomeTest.click((GridView) home.findViewById(R.id.apply_server_grid_view), 2);
        ElectronicInvoiceActivity invoices = Backend.open(Backend.next(home));
        SwipeMenuListView list = (SwipeMenuListView) invoices.findViewById(R.id.electronic_listView);
        // The first page holds 20 rows.
        Backend.waitFor(() -> list.getAdapter() != null && BillListsTest.rows(list) == 20);
        // A load-more that fails on the network asks for the same page on the next try.
        Object live = serverUrl(invoices, "http://127.0.0.1:1");
        // With the first visible item at 18 and 3 items visible, 18 + 3 = 21. That equals the
        // adapter count of 20 rows plus the footer, so the list end is reached and a load-more
        // starts.
        list.onScroll(list, 18, 3, list.getAdapter().getCount());
        // The last adapter item is the footer whose text shows the loading state.
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        Backend.waitFor(() -> "加载更多".equals(footer.getText().toString()));
        serverUrl(invoices, live);
        list.onScroll(list, 18, 3, list.getAdapter().getCount());
        // 25 rows means 20 plus the 5 rows of the retried page.
        Backend.waitFor(() -> BillListsTest.rows(list) == 25);
        String first = ((ElectronicInvModel) list.getAdapter().getItem(0)).getInvoiceNumber();
        String third = ((ElectronicInvModel) list.getAdapter().getItem(2)).getInvoiceNumber();
        String sameCode = ((ElectronicInvModel) list.getAdapter().getItem(4)).getInvoiceNumber();
        // Clicking rows 0 and 2 selects them; row 4 stays unselected and must remain after the
        // download.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        invoices.findViewById(R.id.electronic_bottom_lin).performClick();
        // 25 - 2 = 23.
        Backend.waitFor(() -> BillListsTest.rows(list) == 23);
        // The backend's log records how many invoices were downloaded.
        assertTrue(server.lastLog("e-invoices").contains("2 e-invoices"));
        java.util.List<String> left = new java.util.ArrayList<>();
        for (int i = 0; i < BillListsTest.rows(list); i++) {
            left.add(((ElectronicInvModel) list.getAdapter().getItem(i)).getInvoiceNumber());
        }
        assertTrue(!left.contains(first) && !left.contains(third) && left.contains(sameCode));
    }
}
