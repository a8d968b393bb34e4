/*
 * Exercises the records tab of the home screen against the BackendServer. Tests log in, mostly
 * with an account from newUser, create meal notes straight through the backend with meal, open the
 * tab with detailTab, and then wait on the list adapter using records. The tests cover day paging
 * with load-more and reload, the calendar jump, swipe-delete, the per-tag view with its totals and
 * deletions, and the tag manager. find and its wrappers return the first view of a class below a
 * root; card and day read tag cards and build expected day texts.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovex.ybz_bd.view.list.swipemenulist.SwipeMenuListView;
import com.google.gson.JsonObject;
import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.TagManagerActivity;
import com.nc.rac.application.MobileApplication;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * A shared formatter for the yyyy-MM-dd texts that notes are sent with and that the lists
     * show.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /** A meal note of the logged-in user, made through the backend, daysAgo days back. */
    static String meal(int daysAgo, double money, String tag) throws Exception {
        MobileApplication app = MobileApplication.getIntansce();
        Calendar c = Calendar.getInstance();
        // The note date is today minus daysAgo days on the local calendar, and the company name
        // ends with that number.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        JsonObject body = new JsonObject();
        // money is sent as String.valueOf of the double, so 12.5 becomes "12.5" and 10 becomes
        // "10.0".
        body.addProperty("money", String.valueOf(money));
        body.addProperty("company", "单位" + daysAgo);
        body.addProperty("personNum", "2");
        body.addProperty("eatingDate", DAY.format(c.getTime()));
        body.addProperty("note", "");
        // With a tag, the tag is first created for the user through createTags and then attached
        // to the note with tagops "1".
        if (tag != null) {
            Backend.post("/node/createTags?token=" + app.vars.get("accessToken"), "{\"name\":\"" + tag + "\"}");
            body.add("tags", com.google.gson.JsonParser.parseString("[{\"tag\":\"" + tag + "\",\"tagops\":\"1\"}]"));
        }
        JsonObject reply = Backend.post("/nodeEating/saveEatingNode?token=" + app.vars.get("accessToken"), body.toString());
        // Returns the stored note's pk, which the tests use to query the server directly.
        return reply.get("pk").getAsString();
    }

    /** The record and header rows the by-date list shows, as "header"/"money" texts. */
    static int records(ListAdapter adapter) {
        // Only positions whose view type is 0 are counted; rows of every other type are ignored.
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                count++;
            }
        }
        return count;
    }

    static HomeActivity detailTab(HomeActivity home) throws Exception {
        home.findViewById(R.id.tab_detail).performClick();
        // Waits until the tab's list exists, then settles so tests start from its first load.
        Backend.waitFor(() -> home.findViewById(R.id.detail_list) != null);
        Backend.settle();
        return home;
    }

    @Test
    public void listsRecordsByDayNewestFirstAndLoadsOlderDays() throws Exception {
        HomeActivity home = Backend.login(newUser("13600000001"), Backend.PASSWORD);
        for (int day = 0; day < 10; day++) {
            // Ten meals, one per day from today back to nine days ago, with amounts 10 to 19.
            meal(day, 10 + day, null);
        }
        detailTab(home);
        SwipeMenuListView list = (SwipeMenuListView) home.findViewById(R.id.detail_list);
        // The first page shows 7 of the 10 days.
        Backend.waitFor(() -> records(list.getAdapter()) == 7);
        // The list is newest first, so the first section header starts with today.
        String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_detaillist_section_text)).getText().toString();
        assertTrue(first.startsWith(DAY.format(new Date())));
        // Building the last row and reporting a scroll whose visible window ends at the last
        // position simulates reaching the end, which loads the 3 older days: 7 + 3 = 10.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        list.setSelection(list.getAdapter().getCount() - 1);
        list.onScroll(list, list.getAdapter().getCount() - 2, 2, list.getAdapter().getCount());
        Backend.waitFor(() -> records(list.getAdapter()) == 10);

        // A bill change reloads the first page; a load-more asked for meanwhile adds no rows twice.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.nc.rac.busizness.ChangeBillEvent());
        list.onScroll(list, list.getAdapter().getCount() - 2, 2, list.getAdapter().getCount());
        Backend.waitFor(() -> records(list.getAdapter()) == 7);
        // The wait alone could pass before a stray load-more finished, so a pause and a settle
        // come before the final check.
        Thread.sleep(500);
        Backend.settle();
        assertEquals(7, records(list.getAdapter()));

        // A screen opened from the list and left with Back returns code 0 and no data.
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.nc.rac.fragment.DetailFragment) {
                // Request code 10 with RESULT_CANCELED and null data must leave the list at its 7
                // rows.
                tab.onActivityResult(10, android.app.Activity.RESULT_CANCELED, null);
            }
        }
        assertEquals(7, records(list.getAdapter()));
    }

    @Test
    public void calendarJumpLoadsTheDaysBetween() throws Exception {
        HomeActivity home = Backend.login(newUser("13600000002"), Backend.PASSWORD);
        // Seven consecutive days fill the first page; the notes 20 and 30 days back lie beyond it.
        for (int day : new int[]{0, 1, 2, 3, 4, 5, 6, 20, 30}) {
            meal(day, 5, null);
        }
        detailTab(home);
        SwipeMenuListView list = (SwipeMenuListView) home.findViewById(R.id.detail_list);
        Backend.waitFor(() -> records(list.getAdapter()) == 7);
        home.findViewById(R.id.left_menu).performClick();
        PopupWindow calendar = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CalendarPickerView picker = (CalendarPickerView) calendar.getContentView().findViewById(R.id.datepicker);
        Calendar c = Calendar.getInstance();
        // Jumping to 25 days back adds the note from 20 days back but not the one from 30: 7 + 1 =
        // 8.
        c.add(Calendar.DAY_OF_MONTH, -25);
        NotesTest.tapDay(picker, c.getTime());
        calendar.getContentView().findViewById(R.id.date_accept).performClick();
        Backend.waitFor(() -> records(list.getAdapter()) == 8);
    }

    @Test
    public void swipeDeleteRemovesTheRecordOnTheBackend() throws Exception {
        BackendServer server = Backend.get();
        // A user of the "siit" image system, whose note keeps its picture's barcode as filepath.
        HomeActivity home = Backend.login("13800000002", Backend.PASSWORD);
        // keep is dated one day back and has no filepath; gone is dated today and carries barcode
        // BC-0007 as its filepath.
        String keep = meal(1, 5, null);
        String gone = Backend.post("/nodeEating/saveEatingNode?token=" + MobileApplication.getIntansce().vars.get("accessToken"),
                "{\"money\":\"7\",\"company\":\"单位0\",\"personNum\":\"2\",\"eatingDate\":\"" + DAY.format(new Date())
                        + "\",\"note\":\"\",\"filepath\":\"BC-0007\"}").get("pk").getAsString();
        detailTab(home);
        SwipeMenuListView list = (SwipeMenuListView) home.findViewById(R.id.detail_list);
        Backend.waitFor(() -> records(list.getAdapter()) == 2);
        // Opens the swipe menu of position 1.
        list.smoothOpenOrCloseMenu(1);
        // Child 1 of the row view holds the menu, and its first child is the delete action, which
        // asks for confirmation in an AlertDialog.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the note with the barcode is removed; the other stays on the server.
        Backend.waitFor(() -> server.node(gone) == null);
        assertNotNull(server.node(keep));
        Backend.waitFor(() -> records(list.getAdapter()) == 1);
        Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the note also hands its filepath barcode to the photo SDK's deleted list.
        Backend.waitFor(() -> com.photograph.PhotoSDkApi.init(home).getDeleted().contains("BC-0007"));
        // After deletion, no row has its menu (child 1) left visible.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View shown = list.getAdapter().getView(i, null, list);
            if (shown instanceof ViewGroup && ((ViewGroup) shown).getChildCount() > 1) {
                assertEquals(View.GONE, ((ViewGroup) shown).getChildAt(1).getVisibility());
            }
        }
    }

    @Test
    public void byTagShowsEachTagsTotalAndDeletesByTag() throws Exception {
        BackendServer server = Backend.get();
        HomeActivity home = Backend.login(newUser("13600000004"), Backend.PASSWORD);
        // Two notes share a tag (12.5 and 30, one and two days back), one note has another tag,
        // and one has a zero amount: three tag cards in all.
        String first = meal(1, 12.5, "上海出差");
        meal(2, 30, "上海出差");
        String other = meal(3, 8, "广州出差");
        String none = meal(4, 0, "零元");
        detailTab(home);
        home.findViewById(R.id.top_text_menu).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.detail_tag_parent_lv) != null
                && ((ListView) home.findViewById(R.id.detail_tag_parent_lv)).getAdapter() != null
                && ((ListView) home.findViewById(R.id.detail_tag_parent_lv)).getAdapter().getCount() == 3);
        ListView tags = (ListView) home.findViewById(R.id.detail_tag_parent_lv);
        View shanghai = card(tags, "上海");
        // The card total is 12.5 + 30 = 42.50, read with either width of yen sign removed. Start
        // and end are the earliest and latest note days, two and one days back.
        assertEquals("42.50", ((TextView) shanghai.findViewById(R.id.detailtag_tv_money)).getText().toString().replace("¥", "").replace("￥", "").trim());
        assertEquals(day(2), ((TextView) shanghai.findViewById(R.id.detailtag_tv_startdate)).getText().toString());
        assertEquals(day(1), ((TextView) shanghai.findViewById(R.id.detailtag_tv_enddate)).getText().toString());

        ListView notes = (ListView) shanghai.findViewById(R.id.detailtag_lv_detail_list);
        // A note of no amount shows none, also in a row that showed another note before.
        ListView zero = (ListView) card(tags, "零元").findViewById(R.id.detailtag_lv_detail_list);
        // The zero-amount row is built over a convertView that showed a Shanghai note, so its
        // money text must be cleared rather than kept from the reused view.
        View reused = zero.getAdapter().getView(0, notes.getAdapter().getView(0, null, notes), zero);
        assertEquals("", ((TextView) reused.findViewById(R.id.detailcontenttag_tv_money)).getText().toString());
        notes.performItemClick(notes.getAdapter().getView(0, null, notes), 0, 0);
        shanghai.findViewById(R.id.detailtag_bt_more).performClick();
        PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        Backend.waitFor(() -> server.nodesOf("13600000004").size() == 3);
        // The first menu entry removes one Shanghai note. Which note goes is not fixed, so the
        // expected total and start day follow the note that remains on the server.
        String left = server.node(first) != null ? "12.50" : "30.00";
        String leftDay = server.node(first) != null ? day(1) : day(2);
        // card builds a fresh row on each poll, so the check reads the adapter's current data.
        Backend.waitFor(() -> left.equals(((TextView) card(tags, "上海").findViewById(R.id.detailtag_tv_money)).getText().toString()
                .replace("¥", "").replace("￥", "").trim()));
        assertEquals(leftDay, ((TextView) card(tags, "上海").findViewById(R.id.detailtag_tv_startdate)).getText().toString());

        // Repeating the first menu entry leaves two notes, both of other tags.
        card(tags, "上海").findViewById(R.id.detailtag_bt_more).performClick();
        menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        Backend.waitFor(() -> server.nodesOf("13600000004").size() == 2);
        assertNotNull(server.node(other));
        assertNotNull(server.node(none));
    }

    /**
     * Builds each row fresh, with a null convertView, and returns the first whose title contains
     * the text. It returns null if none does, and callers then throw on findViewById.
     */
    private static View card(ListView tags, String title) {
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            View card = tags.getAdapter().getView(i, null, tags);
            if (((TextView) card.findViewById(R.id.detailtag_tv_title)).getText().toString().contains(title)) {
                return card;
            }
        }
        return null;
    }

    /**
     * Uses the same day arithmetic and formatter as meal, so the expected texts match the days the
     * notes were sent with.
     */
    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return DAY.format(c.getTime());
    }

    @Test
    public void tagManagementAddsRefusesATagInUseDeletesAFreeOneAndMarksCommon() throws Exception {
        BackendServer server = Backend.get();
        Backend.login(newUser("13600000005"), Backend.PASSWORD);
        // One tag is in use by a note; the second, added on the screen, is free.
        meal(1, 9, "在用标签");
        TagManagerActivity manager = Robolectric.buildActivity(TagManagerActivity.class).setup().get();
        // The list, input and button are each the first view of their class below content_area.
        ListView list = findList(manager.findViewById(R.id.content_area));
        Backend.waitFor(() -> list.getAdapter().getCount() == 1);
        android.widget.EditText name = findEdit(manager.findViewById(R.id.content_area));
        name.setText("空闲标签");
        findButton(manager.findViewById(R.id.content_area)).performClick();
        Backend.waitFor(() -> list.getAdapter().getCount() == 2);

        // Position 0 holds the tag in use, and confirming its deletion is refused with a toast.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "删除标签失败，该标签正在使用中".equals(ShadowToast.getTextOfLatestToast()));

        // A plain click marks the tag as common, which shows in its item's text.
        list.performItemClick(null, 0, 0);
        Backend.waitFor(() -> String.valueOf(list.getAdapter().getItem(0)).contains("常用"));

        // Position 1, the free tag, is deleted on confirmation, leaving one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    static ListView findList(View v) {
        return find(v, ListView.class);
    }

    static android.widget.EditText findEdit(View v) {
        return find(v, android.widget.EditText.class);
    }

    static android.widget.Button findButton(View v) {
        return find(v, android.widget.Button.class);
    }

    /**
     * Pre-order depth-first search that returns the root itself if it matches, otherwise the first
     * match among the children in order, or null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A fresh account, so that only this test's notes are listed. */
    static String newUser(String phone) throws Exception {
        BackendServer server = Backend.get();
        // Registers only when the server has no user with the phone, so a second call with the
        // same number reuses that account and its notes. The password is RSA-encrypted by the
        // app's encryptor and Base64-encoded before posting. The phone is returned so it can be
        // passed straight to login.
        if (server.user(phone) == null) {
            Backend.post("/user/register", "{\"phone\":\"" + phone + "\",\"password\":\""
                    + com.nc.rac.utils.RSAEncryptor.getSharedInstance(RuntimeEnvironment.getApplication()).encryptWithBase64(Backend.PASSWORD) + "\"}");
        }
        return phone;
    }
}
