/*
 * Covers the remaining note screens with NotesTest's helpers. The sale, purchase, phone bill and
 * other-expense screens are each opened from the home grid, typed into, saved, and checked against
 * the stored note. Three tests then pass the stored JSON, without owner, through the "modify"
 * extra to check that the edit screen refills or resaves the same values. The phone-bill test
 * drives the billing-period dialog using collect, which gathers its DatePickers, and buttons,
 * which finds its confirm button.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nc.rac.activity.CommunicateActivity2;
import com.nc.rac.activity.GatherActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.OtherActivity;
import com.nc.rac.activity.SaleActivity;
import com.nc.rac.view.UltraAnimationEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotesTwoTest {
    @Test
    public void savesASaleWithAmountAndTaxFromPriceQuantityAndRate() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        SaleActivity sale = NotesTest.openFromHome(home, 7, SaleActivity.class);
        NotesTest.type(sale, R.id.tax_rate, "17");
        NotesTest.type(sale, R.id.cargo, "钢材");
        NotesTest.type(sale, R.id.price, "58.5");
        NotesTest.type(sale, R.id.number, "2");
        // The amount is price × quantity: 58.5 × 2 = 117.00. At rate 17 the tax of 17.00 equals
        // 117 − 117 / 1.17, so the amount counts as tax-inclusive.
        assertEquals("117.00", ((TextView) sale.findViewById(R.id.jin)).getText().toString());
        assertEquals("17.00", ((TextView) sale.findViewById(R.id.shui)).getText().toString());
        NotesTest.type(sale, R.id.bill_num, "INV-1");
        NotesTest.type(sale, R.id.customer, "客户E");
        NotesTest.save(sale);
        JsonObject node = NotesTest.lastNode(server, "sale");
        assertEquals(117, node.get("money").getAsDouble(), 0.001);
        // The rate is entered as a percentage and stored as a fraction, so 17 becomes 0.17.
        assertEquals(0.17, node.get("taxrate").getAsDouble(), 0.0001);
        // The customer field is stored under the key "costomer".
        assertEquals("客户E", node.get("costomer").getAsString());

        node.remove("owner");
        SaleActivity editor = Backend.open(new android.content.Intent(home, SaleActivity.class).putExtra("modify", node.toString()));
        // Resaving unchanged must keep 0.17; dividing the loaded rate by 100 a second time would
        // store 0.0017.
        NotesTest.save(editor);
        assertEquals(0.17, server.node(node.get("pk").getAsString()).get("taxrate").getAsDouble(), 0.0001);
    }

    @Test
    public void savesAPurchase() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        GatherActivity gather = NotesTest.openFromHome(home, 3, GatherActivity.class);
        NotesTest.type(gather, R.id.cargo, "纸张");
        NotesTest.type(gather, R.id.price, "10");
        NotesTest.type(gather, R.id.number, "5");
        NotesTest.type(gather, R.id.tax_rate, "13");
        NotesTest.type(gather, R.id.bill_num, "INV-2");
        NotesTest.type(gather, R.id.customer, "供应商F");
        NotesTest.save(gather);
        JsonObject node = NotesTest.lastNode(server, "gather");
        // Money is 10 × 5 = 50, and the cargo text is stored under "materiel".
        assertEquals(50, node.get("money").getAsDouble(), 0.001);
        assertEquals("纸张", node.get("materiel").getAsString());
    }

    @Test
    public void savesAPhoneBillWithItsBillingPeriod() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        CommunicateActivity2 phone = NotesTest.openFromHome(home, 6, CommunicateActivity2.class);
        EditText other = (EditText) phone.findViewById(R.id.communicate_money_other);
        other.requestFocus();
        other.setText("66");
        // Grid entry 0 is the type stored and asserted below.
        HomeTest.click((GridView) phone.findViewById(R.id.communicate_type_area), 0);
        phone.findViewById(R.id.conmmunicate_time_lin).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        List<DatePicker> pickers = new ArrayList<>();
        collect(wheel.getWindow().getDecorView(), pickers);
        // DatePicker months count from zero, so months 9 and 10 appear as 10 and 11 in the
        // yyyy-MM-dd texts below. The first picker in tree order sets the period start and the
        // second its end.
        pickers.get(0).updateDate(2026, 9, 15);
        pickers.get(1).updateDate(2026, 10, 14);
        // buttons skips DatePicker internals, so only dialog buttons are scanned, and the one
        // labelled "确定" is clicked.
        for (View button : buttons(wheel.getWindow().getDecorView())) {
            if ("确定".equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        assertEquals("2026-10-15", ((TextView) phone.findViewById(R.id.conmmunicate_start_time)).getText().toString());
        NotesTest.type(phone, R.id.communicate_number, "13912345678");
        NotesTest.save(phone);
        JsonObject node = NotesTest.lastNode(server, "communicate");
        assertEquals(66, node.get("money").getAsDouble(), 0.001);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Start and end are stored as epoch milliseconds and format back to the picked days.
        assertEquals("2026-10-15", day.format(new java.util.Date(node.get("communicateStart").getAsLong())));
        assertEquals("2026-11-14", day.format(new java.util.Date(node.get("communicateEnd").getAsLong())));
        assertEquals("移动电话", node.get("communicateType").getAsString());
        // The cleared form asks for a type again.
        other.requestFocus();
        other.setText("30");
        org.robolectric.shadows.ShadowToast.reset();
        phone.findViewById(R.id.note_button_submit).performClick();
        assertEquals("您还没有选择通讯类型", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        node.remove("owner");
        CommunicateActivity2 edit = Backend.open(new Intent(home, CommunicateActivity2.class).putExtra("modify", node.toString()));
        // For UltraAnimationEditText, getText() is compared directly with a String here.
        assertEquals("13912345678", ((UltraAnimationEditText) edit.findViewById(R.id.communicate_number)).getText());
        assertEquals("2026-10-15", ((TextView) edit.findViewById(R.id.conmmunicate_start_time)).getText().toString());
        assertEquals("2026-11-14", ((TextView) edit.findViewById(R.id.conmmunicate_end_time)).getText().toString());
    }

    @Test
    public void savesAnOtherExpenseWithAVatInvoice() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        OtherActivity other = NotesTest.openFromHome(home, 8, OtherActivity.class);
        NotesTest.type(other, R.id.other_money, "107");
        HomeTest.click((GridView) other.findViewById(R.id.invoice_type_area), 1);
        // A lone "-" is typed before the rate "7"; only the final rate may count.
        NotesTest.type(other, R.id.taxrate, "-");
        NotesTest.type(other, R.id.taxrate, "7");
        // 107 at 7 % gives tax 107 − 107 / 1.07 = 7.00.
        assertEquals("7.00", ((TextView) other.findViewById(R.id.includtax)).getText().toString());
        NotesTest.type(other, R.id.invoicenum, "VAT-9");
        NotesTest.save(other);
        JsonObject node = NotesTest.lastNode(server, "other");
        assertEquals(0.07, node.get("taxrate").getAsDouble(), 0.0001);
        // includtax is stored as the displayed text "7.00", while taxrate is stored as the
        // fraction.
        assertEquals("7.00", node.get("includtax").getAsString());
        assertTrue(node.has("otherDate"));

        node.remove("owner");
        OtherActivity edit = Backend.open(new Intent(home, OtherActivity.class).putExtra("modify", node.toString()));
        // The edit screen shows the rate back as the percentage 7, not as 0.07.
        assertEquals("7", ((UltraAnimationEditText) edit.findViewById(R.id.taxrate)).getText());
    }

    /**
     * Collects DatePickers depth-first in layout order. A DatePicker is added without descending
     * into it, so its own child views are never visited.
     */
    private static void collect(View view, List<DatePicker> out) {
        if (view instanceof DatePicker) {
            out.add((DatePicker) view);
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns every Button below the view in layout order. DatePicker subtrees are not searched,
     * so their internal buttons never appear.
     */
    private static List<View> buttons(View view) {
        List<View> out = new ArrayList<>();
        if (view instanceof android.widget.Button) {
            out.add(view);
        } else if (view instanceof ViewGroup && !(view instanceof DatePicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
