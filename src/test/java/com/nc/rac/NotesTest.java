/*
 * Drives the note-entry screens end to end. A test logs in, opens a screen from the home grid with
 * openFromHome, fills fields with type, submits with save, and then reads the stored note back
 * from the BackendServer with lastNode. Because save returns only once the success toast appears,
 * lastNode is read after the note has reached the server. Other tests build a screen directly and
 * check its own arithmetic, the calendar pick through tapDay and findCell, and the money field's
 * input filtering. The helpers are static with package access, so NotesTwoTest and RecordsTest
 * reuse them.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nc.rac.activity.BuyActivity;
import com.nc.rac.activity.EatingActivity;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.HotelActivity;
import com.nc.rac.activity.PayActivity;
import com.nc.rac.activity.TravelActivity;
import com.nc.rac.view.MoneyEditText;
import com.nc.rac.view.UltraAnimationEditText;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Scans the notes stored for the Backend.PHONE user backwards from the end of the list and
     * returns the first whose "type" equals the given one. With notes listed in storage order,
     * that is the latest of the type. It returns null when there is none, which makes the callers'
     * get(...) throw.
     */
    static JsonObject lastNode(BackendServer server, String type) {
        List<JsonObject> nodes = server.nodesOf(Backend.PHONE);
        for (int i = nodes.size() - 1; i >= 0; i--) {
            if (nodes.get(i).get("type").getAsString().equals(type)) {
                return nodes.get(i);
            }
        }
        return null;
    }

    /** Types into a field as the user would (the widget's own EditText). */
    static void type(Activity activity, int id, String text) {
        // An UltraAnimationEditText keeps its text in an inner EditText, so the text is set there.
        // Any other id must name a TextView, or the cast throws ClassCastException.
        View field = activity.findViewById(id);
        if (field instanceof UltraAnimationEditText) {
            ((UltraAnimationEditText) field).getEditText().setText(text);
        } else {
            ((TextView) field).setText(text);
        }
    }

    /** Opens the note screen at this position of the home grid. */
    static <T extends Activity> T openFromHome(HomeActivity home, int position, Class<T> screen) throws Exception {
        // Grid positions map to screens as the tests use them: 0 travel, 1 hotel, 2 eating, 3
        // purchase, 4 pay, 5 buy, 6 phone bill, 7 sale, 8 other.
        HomeTest.click((GridView) home.findViewById(R.id.contentListView), position);
        Intent next = Backend.next(home);
        // The click may queue other intents ahead of the wanted one, so intents are drained with
        // Backend.next until one targets the requested class. Only that intent is opened.
        while (!next.getComponent().getClassName().equals(screen.getName())) {
            next = Backend.next(home);
        }
        return Backend.open(next);
    }

    static void save(Activity screen) throws Exception {
        // Clearing earlier toasts stops the success text of a previous save from satisfying the
        // wait below.
        ShadowToast.reset();
        screen.findViewById(R.id.note_button_submit).performClick();
        try {
            Backend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // The rethrown error carries whatever message the screen showed instead of the success
            // text, so a failed save reports why.
            throw new AssertionError("not saved: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void savesANoteOfEachFirstTypeFromItsScreen() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();

        TravelActivity travel = openFromHome(home, 0, TravelActivity.class);
        // Typing waits until the screen has filled travel_from2 by itself. The address asserted as
        // fromCity below comes from that automatic fill, not from the test.
        Backend.waitFor(() -> ((EditText) travel.findViewById(R.id.travel_from2)).length() > 0);
        type(travel, R.id.travel_money, "23");
        type(travel, R.id.travel_to2, "首都机场");
        save(travel);
        JsonObject trip = lastNode(server, "travel");
        assertEquals("北京市海淀区中关村大街1号", trip.get("fromCity").getAsString());
        // No travel way is picked, so this value is the screen's default.
        assertEquals("出租车", trip.get("travelWay").getAsString());

        EatingActivity eating = openFromHome(home, 2, EatingActivity.class);
        type(eating, R.id.eating_money, "88.5");
        type(eating, R.id.catering_edit, "客户A");
        type(eating, R.id.person_edit, "3");
        save(eating);
        assertEquals("客户A", lastNode(server, "eating").get("company").getAsString());

        PayActivity pay = openFromHome(home, 4, PayActivity.class);
        type(pay, R.id.pay_money, "300");
        type(pay, R.id.payee_edit, "供应商B");
        type(pay, R.id.item_edit, "办公用品");
        // Tapping transfer_ll picks the way asserted below; cash_ll on the buy screen works the
        // same way.
        pay.findViewById(R.id.transfer_ll).performClick();
        save(pay);
        assertEquals("转账", lastNode(server, "pay").get("payWay").getAsString());

        BuyActivity buy = openFromHome(home, 5, BuyActivity.class);
        type(buy, R.id.buy_money, "1200");
        type(buy, R.id.buyee_edit, "客户C");
        type(buy, R.id.item_edit, "货款");
        buy.findViewById(R.id.cash_ll).performClick();
        save(buy);
        assertEquals("现金支付", lastNode(server, "buy").get("buyWay").getAsString());

        HotelActivity hotel = openFromHome(home, 1, HotelActivity.class);
        type(hotel, R.id.hotel_money, "450");
        type(hotel, R.id.hotel_name, "如家");
        save(hotel);
        JsonObject stay = lastNode(server, "hotel");
        assertEquals("如家", stay.get("hotel").getAsString());
        // Neither date is touched, so the stored span is the default single night: 24 × 3600 ×
        // 1000 = 86,400,000 ms.
        assertEquals(24 * 3600 * 1000L, stay.get("endDate").getAsLong() - stay.get("startDate").getAsLong());
    }

    @Test
    public void editsASavedPaymentKeepingItsPayWay() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        PayActivity pay = openFromHome(home, 4, PayActivity.class);
        type(pay, R.id.pay_money, "300");
        type(pay, R.id.payee_edit, "供应商B");
        type(pay, R.id.item_edit, "办公用品");
        // draft_ll picks the way later asserted as "汇票".
        pay.findViewById(R.id.draft_ll).performClick();
        save(pay);
        JsonObject saved = lastNode(server, "pay");
        // Pending work settles before the second payment is typed into the same, still open
        // screen.
        Backend.settle();
        type(pay, R.id.pay_money, "20");
        type(pay, R.id.payee_edit, "供应商C");
        type(pay, R.id.item_edit, "纸张");
        save(pay);
        // The second payment picked no way, yet it stores the draft way, so the screen keeps the
        // last chosen way across saves.
        assertEquals("汇票", lastNode(server, "pay").get("payWay").getAsString());
        // saved still refers to the first payment, because lastNode returned that object before
        // the second save.
        saved.remove("owner");

        // The note's JSON, without its owner field, goes in the "modify" extra, which opens the
        // screen in edit mode for that pk.
        Intent edit = new Intent(home, PayActivity.class).putExtra("modify", saved.toString());
        PayActivity editor = Backend.open(edit);
        type(editor, R.id.pay_money, "350");
        save(editor);
        // After saving an edit the screen finishes, unlike after saving a new note.
        assertTrue(editor.isFinishing());
        JsonObject updated = server.node(saved.get("pk").getAsString());
        assertEquals(350, updated.get("money").getAsDouble(), 0.001);
        // Only the amount was changed; the payWay carried in the JSON survives the save.
        assertEquals("汇票", updated.get("payWay").getAsString());
    }

    @Test
    public void addsATagFromANoteAndTheNoteCarriesIt() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login();
        EatingActivity eating = openFromHome(home, 2, EatingActivity.class);
        ViewGroup tags = (ViewGroup) eating.findViewById(R.id.tags_area);
        // The last child of tags_area is the input for a new tag, and the done action submits it.
        EditText add = (EditText) tags.getChildAt(tags.getChildCount() - 1);
        add.setText("北京出差");
        add.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The new tag has to appear as the first child, ahead of the input, before the note is
        // filled in.
        Backend.waitFor(() -> ((ViewGroup) eating.findViewById(R.id.tags_area)).getChildCount() > 1
                && ((TextView) ((ViewGroup) eating.findViewById(R.id.tags_area)).getChildAt(0)).getText().toString().equals("北京出差"));
        type(eating, R.id.eating_money, "66");
        type(eating, R.id.catering_edit, "客户D");
        type(eating, R.id.person_edit, "2");
        save(eating);
        JsonObject node = lastNode(server, "eating");
        // The tag was never picked by hand, yet the note carries it as tagContent.
        assertEquals("北京出差", node.get("tagContent").getAsString());
    }

    /** Taps the calendar's cell of that day. */
    static void tapDay(CalendarPickerView picker, java.util.Date date) {
        String wanted = new SimpleDateFormat("yyyy-MM-dd").format(date);
        View cell = null;
        // CalendarPickerView creates views only for rows that are laid out. Each pass therefore
        // moves the selection 8 rows further, forces a measure and layout at 1080 by 12000 pixels,
        // and searches the created rows with findCell. The loop ends at the first match or past
        // the adapter's last row.
        for (int first = 0; cell == null && first < picker.getAdapter().getCount(); first += 8) {
            picker.setSelection(first);
            picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
            picker.layout(0, 0, 1080, 12000);
            cell = findCell(picker, wanted);
        }
        // When no pass found the day, the assertion message names it.
        if (cell == null) {
            throw new AssertionError("no calendar cell for " + wanted);
        }
        cell.performClick();
    }

    /**
     * Depth-first search for the first view whose tag is a MonthCellDescriptor (matched by simple
     * class name) for the wanted yyyy-MM-dd day. The descriptor's getDate and isCurrentMonth are
     * called by reflection after being made accessible.
     */
    private static View findCell(View view, String day) {
        Object cell = view.getTag();
        if (cell != null && cell.getClass().getSimpleName().equals("MonthCellDescriptor")) {
            try {
                java.lang.reflect.Method getDate = cell.getClass().getDeclaredMethod("getDate");
                java.lang.reflect.Method current = cell.getClass().getDeclaredMethod("isCurrentMonth");
                getDate.setAccessible(true);
                current.setAccessible(true);
                // isCurrentMonth skips cells the grid fills in from an adjacent month, which would
                // otherwise give a second match for the same date.
                if ((Boolean) current.invoke(cell)
                        && new SimpleDateFormat("yyyy-MM-dd").format(getDate.invoke(cell)).equals(day)) {
                    return view;
                }
            } catch (ReflectiveOperationException e) {
                // A reflection failure ends the test as an assertion failure rather than a checked
                // exception.
                throw new AssertionError(e);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hotelCountsNightsAndSplitsVat() throws Exception {
        Backend.get();
        // The screen is built directly, without login, because only its own calculations are
        // checked and nothing is saved.
        HotelActivity hotel = Robolectric.buildActivity(HotelActivity.class).setup().get();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        hotel.findViewById(R.id.hotel_date_start).performClick();
        PopupWindow calendar = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CalendarPickerView picker = (CalendarPickerView) calendar.getContentView().findViewById(R.id.datepicker);
        java.util.Calendar c = java.util.Calendar.getInstance();
        String first = day.format(c.getTime());
        // The first tap is today and the second three days later, which gives the "3晚" text; the
        // start field shows the first tapped day.
        tapDay(picker, c.getTime());
        c.add(java.util.Calendar.DAY_OF_MONTH, 3);
        tapDay(picker, c.getTime());
        calendar.getContentView().findViewById(R.id.date_accept).performClick();
        assertEquals(first, ((TextView) hotel.findViewById(R.id.hotel_date_start)).getText().toString());
        assertEquals("3晚", ((TextView) hotel.findViewById(R.id.hotel_nights)).getText().toString());

        GridView invoice = (GridView) hotel.findViewById(R.id.invoice_type_area);
        // Invoice type 1 makes the VAT fields visible.
        HomeTest.click(invoice, 1);
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.vat_area).getVisibility());
        type(hotel, R.id.hotel_money, "106");
        // A lone "." is typed before the rate "6"; the figures below must come from the final rate
        // alone.
        type(hotel, R.id.taxrate, ".");
        type(hotel, R.id.taxrate, "6");
        // The expected figures treat the amount as tax-inclusive: tax = 106 − 106 / 1.06 = 6.00
        // and untaxed = 106 / 1.06 = 100.00.
        assertEquals("6.00", ((TextView) hotel.findViewById(R.id.includtax)).getText().toString());
        assertEquals("100.00", ((TextView) hotel.findViewById(R.id.nottax)).getText().toString());

        // clearData returns the form to its defaults: the VAT area is hidden and the stay is one
        // night.
        hotel.clearData();
        assertEquals(View.GONE, hotel.findViewById(R.id.vat_area).getVisibility());
        assertEquals("1晚", ((TextView) hotel.findViewById(R.id.hotel_nights)).getText().toString());
    }

    @Test
    public void moneyFieldDropsALeadingZero() throws Exception {
        Backend.get();
        EatingActivity eating = Robolectric.buildActivity(EatingActivity.class).setup().get();
        MoneyEditText money = (MoneyEditText) eating.findViewById(R.id.eating_money);
        // The field is focused first, as typing would do; the leading zero of "05" is then
        // dropped, leaving "5".
        money.requestFocus();
        money.setText("05");
        assertEquals("5", money.getText().toString());
    }
}
