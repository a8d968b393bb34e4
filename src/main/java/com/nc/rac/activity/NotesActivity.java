/*
 * Base activity for note-entry screens. onCreate(Bundle) sets the layout from layoutResID(),
 * formats today and tomorrow, and gets the tag DAO before it calls the subclass's no-argument
 * onCreate(), so those fields are ready there. The helpers share state: focusedViews for setFocus;
 * calendarPop, calendarView and dateAccept built by initCalendar and used by initCalendarEvent, so
 * initCalendar must run first; attachments and webAttachments for the camera icon and submit.
 * submit posts through Volley and, on code "0", flags data as changed, posts ChangeBillEvent, then
 * offers bill types, clears the form or finishes. An empty modifyPk marks a new note.
 */
package com.nc.rac.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.busizness.ChangeBillEvent;
import com.nc.rac.busizness.TagManagerEvent;
import com.nc.rac.dao.imp.TagDao;
import com.nc.rac.dao.manager.DaoFactory;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.utils.BillTypeUtils;
import com.nc.rac.utils.ImageUpload;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;
import com.nc.rac.view.MoneyEditText;
import com.nc.rac.view.UltraAnimationEditText;
import com.squareup.timessquare.CalendarPickerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the note screens: the subclass gives its layout and fills it in onCreate(); this class
 * holds what they share: focus and keyboard, the calendar popup, the user's tags, the city picker,
 * photo attachments, and saving the note (then going on with a cleared form, finishing an edit, or
 * going on to the bill types when the note is to be reimbursed).
 */
public abstract class NotesActivity extends CoreActivity {
    /**
     * Results with these request codes are handed to imageUpload in onActivityResult, after the
     * superclass has seen them.
     */
    private static final int CHOOSE_PICTURE = 100;
    private static final int TAKE_PICTURE = 101;

    Context context;
    Context mContext;
    String jsonData;
    String today;
    String tomorrow;
    /**
     * Keys chosen by the subclass, each mapped to the view setFocus should focus. An
     * UltraAnimationEditText entry is resolved to its inner EditText.
     */
    Map<String, View> focusedViews = new HashMap<String, View>();
    /**
     * The pk of the note being edited. Null or empty means a new note, and submit and reimburse
     * use this to choose between clearing the form and closing.
     */
    String modifyPk;
    int userTagSize;
    int tempTagSize;
    TextView note_button_reimburse;
    ImageButton note_button_camera;
    TextView note_button_submit;
    TagDao mTagDao;
    /**
     * Pictures uploaded through ImageUpload that are not yet saved with the note. submit sends
     * them as "attachment", and clearData empties the list.
     */
    List<JSONObject> attachments = new ArrayList<JSONObject>();
    /**
     * Paths already saved with an edited note. Here they only decide the camera icon.
     */
    List<String> webAttachments = new ArrayList<String>();
    PopupWindow calendarPop;
    View dateAccept;
    /**
     * The picked range as "first~last", or null until a date is tapped after
     * initCalendarEvent(start, end, scroll).
     */
    String multiDate;
    /**
     * Two fixed decimals, so 12.5 becomes "12.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    boolean onFocusChange;
    private CalendarPickerView calendarView;
    private ImageUpload imageUpload;

    /**
     * Lets the user pick a city and writes it into the TextView tapped.
     */
    View.OnClickListener cityClicker = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The array is read on each click and captured, so the item index maps into the same
            // list the dialog shows.
            final String[] cities = getResources().getStringArray(R.array.cities);
            new AlertDialog.Builder(NotesActivity.this).setTitle("选择城市")
                    .setItems(cities, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((TextView) v).setText(cities[which]);
                        }
                    }).show();
        }
    };

    public abstract int layoutResID();

    public abstract void onCreate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        setContentView(layoutResID());
        Date now = new Date();
        today = dateFormat.format(now);
        // Adds 24*60*60*1000 = 86,400,000 ms to the current time and formats the result with the
        // inherited dateFormat.
        tomorrow = dateFormat.format(new Date(now.getTime() + 24 * 60 * 60 * 1000L));
        mTagDao = (TagDao) DaoFactory.getDao(DaoFactory.DaoType.TAG_DAO);
        // The subclass hook runs last, when the layout, dates and DAO already exist.
        onCreate();
    }

    /**
     * Calls the listener when the soft keyboard opens or closes over the root view.
     */
    void listenerSoftInput(int rootId, final SoftKeyBoardListener listener) {
        final View root = findViewById(rootId);
        if (root == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // hidden is the root view's height minus the bottom of the visible frame. With a
                // height of 1920 and visible.bottom at 1100, hidden is 820, which is more than
                // 1920/4 = 480, so the keyboard counts as shown.
                int hidden = root.getRootView().getHeight() - visible.bottom;
                boolean nowShown = hidden > root.getRootView().getHeight() / 4;
                // Global layout fires often, so the listener is called only on a change. shown
                // starts false, so a keyboard that is hidden at first produces no callback.
                if (nowShown != shown) {
                    shown = nowShown;
                    if (shown) {
                        listener.onKeyBoardShow();
                    } else {
                        listener.onKeyBoardHide();
                    }
                }
            }
        });
    }

    void setSoftInputState(boolean show) {
        getWindow().setSoftInputMode(show ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Puts the focus on the field registered under the key in focusedViews.
     */
    void setFocus(String key) {
        // The wrapper is unwrapped before the null check. An unknown key gives null, and nothing
        // happens.
        View view = focusedViews.get(key);
        if (view instanceof UltraAnimationEditText) {
            view = ((UltraAnimationEditText) view).getEditText();
        }
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Moves the caret to the end of the existing text. A MoneyEditText keeps its own
        // selection.
        if (view instanceof EditText && !(view instanceof MoneyEditText)) {
            ((EditText) view).setSelection(((EditText) view).length());
        }
    }

    /**
     * Builds the calendar popup; its confirm view is dateAccept.
     */
    void initCalendar(TextView dateView, ScrollView scroll) {
        View content = getLayoutInflater().inflate(R.layout.popupwindow_calendar, null);
        calendarView = (CalendarPickerView) content.findViewById(R.id.datepicker);
        dateAccept = content.findViewById(R.id.date_accept);
        // The last argument makes the popup focusable. Outside touches and the optional
        // calendar_outside view dismiss it.
        calendarPop = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        calendarPop.setOutsideTouchable(true);
        View outside = content.findViewById(R.id.calendar_outside);
        if (outside != null) {
            outside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarPop.dismiss();
                }
            });
        }
    }

    /** A stored tax rate (0.07) as the percentage the rate field shows ("7"). */
    String percent(double rate) {
        // 0.07 * 100 is 7.000000000000001, which "0.##" prints as "7". 0.125 prints as "12.5".
        return new DecimalFormat("0.##").format(rate * 100);
    }

    private Date parse(CharSequence text) {
        try {
            // Text that is empty or does not parse falls back to now, so the picker opens on
            // today.
            return dateFormat.parse(text.toString());
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * The picker spans ten years back to one year ahead of now. A date before the start, or at or
     * after the end, is replaced with today so it stays inside that span.
     */
    private void initPicker(Date selected, CalendarPickerView.SelectionMode mode) {
        Calendar min = Calendar.getInstance();
        min.add(Calendar.YEAR, -10);
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, 1);
        if (selected.before(min.getTime()) || !selected.before(max.getTime())) {
            selected = new Date();
        }
        CalendarPickerView.FluentInitializer picker = calendarView.init(min.getTime(), max.getTime()).inMode(mode);
        if (mode == CalendarPickerView.SelectionMode.RANGE) {
            // Nothing is selected beforehand, or the first tap would end a range begun there.
            calendarView.scrollToDate(selected);
        } else {
            picker.withSelectedDate(selected);
        }
    }

    /**
     * One date: tapping the date view opens the calendar; confirming writes the day into it.
     */
    void initCalendarEvent(final TextView dateView, final ScrollView scroll) {
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap re-initialises the picker from the field's current text, so it opens on
                // the date already shown.
                initPicker(parse(dateView.getText()), CalendarPickerView.SelectionMode.SINGLE);
                calendarPop.showAtLocation(scroll, Gravity.CENTER, 0, 100);
            }
        });
        // setOnClickListener replaces the previous listener, so when several date views use this
        // method, the confirm button writes into the one set up last.
        dateAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the field keeps its text and the popup still closes.
                Date selected = calendarView.getSelectedDate();
                if (selected != null) {
                    dateView.setText(dateFormat.format(selected));
                }
                calendarPop.dismiss();
            }
        });
    }

    /**
     * A range of days: the calendar keeps the picked range in multiDate as "first~last".
     */
    void initCalendarEvent(TextView start, TextView end, ScrollView scroll) {
        // Reuses the same calendarView. Here only the start text seeds where the calendar scrolls,
        // and nothing here shows the popup.
        initPicker(parse(start.getText()), CalendarPickerView.SelectionMode.RANGE);
        // Reset so that a range from an earlier use is not read before a new tap.
        multiDate = null;
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                List<Date> dates = calendarView.getSelectedDates();
                // The first and last selected dates become the range ends. After one tap, both are
                // that same day.
                multiDate = dateFormat.format(dates.get(0)) + "~" + dateFormat.format(dates.get(dates.size() - 1));
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
    }

    /**
     * Fresh, unchecked copies of the user's tags: the common ones, then those used on this device.
     */
    Map<String, UserTag> getValidUserTag() {
        // The LinkedHashMap keeps common tags first, in their order. Keys are tag names, so a
        // device tag named like a common tag is skipped.
        LinkedHashMap<String, UserTag> tags = new LinkedHashMap<String, UserTag>();
        Object common = appContext.vars.get("commonTags");
        if (common instanceof Map) {
            for (Object value : ((Map<?, ?>) common).values()) {
                // The cast assumes every value stored under "commonTags" is a UserTag.
                UserTag tag = (UserTag) value;
                tags.put(tag.getTag(), copy(tag));
            }
        }
        for (UserTag tag : mTagDao.getAllList().values()) {
            if (!tags.containsKey(tag.getTag())) {
                tags.put(tag.getTag(), copy(tag));
            }
        }
        return tags;
    }

    /**
     * Copies the pk, the name and the common flag, and sets checked to false, so a screen's
     * checkbox state never reaches the cached or stored tag objects.
     */
    private static UserTag copy(UserTag tag) {
        UserTag copy = new UserTag();
        copy.setPk(tag.getPk());
        copy.setTag(tag.getTag());
        copy.setIsCommonTag(tag.getIsCommonTag());
        copy.setChecked(false);
        return copy;
    }

    /**
     * Creates the tag on the server; the listener hears of it when that succeeded.
     */
    void addUserTag(UserTag tag, AddTagSuccessListener listener) {
        new TagManagerEvent(this).createTags(tag.getTag(), listener);
    }

    /**
     * Attaches pictures from the album or the camera; they go with the note when it is saved.
     */
    void upload() {
        // Each call makes a new ImageUpload, and onActivityResult routes to that latest one. Every
        // batch it reports is appended to attachments.
        imageUpload = new ImageUpload(this, new ImageUpload.IImageUploadAction() {
            @Override
            public void doUpload(JSONArray attachment, JSONObject params) {
                for (int i = 0; i < attachment.length(); i++) {
                    attachments.add(attachment.optJSONObject(i));
                }
                markAttachments();
            }
        });
        imageUpload.uploadImage();
    }

    private void markAttachments() {
        if (note_button_camera != null) {
            // The attached icon shows when either list has entries.
            boolean has = !attachments.isEmpty() || !webAttachments.isEmpty();
            note_button_camera.setImageResource(has ? R.drawable.xiangji_attached : R.drawable.xiangji);
        }
    }

    /**
     * An edited note's saved attachments.
     */
    void actionData(String filePath, String nodeType) {
        webAttachments.clear();
        // Empty text and the literal text "null" both mean no saved attachment.
        if (!TextUtils.isEmpty(filePath) && !"null".equals(filePath)) {
            webAttachments.add(filePath);
        }
        markAttachments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picture results are forwarded only once upload() has created imageUpload.
        if ((requestCode == CHOOSE_PICTURE || requestCode == TAKE_PICTURE) && imageUpload != null) {
            imageUpload.activityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Saves the note (with its new pictures). A new note leaves a cleared form for the next one,
     * an edited one closes; with isReimburse the bill types are offered for it.
     */
    void submit(String url, JSONObject request, final boolean isReimburse, final String nodeType, final Date noteDate) {
        try {
            // The key is added only when pictures exist. A JSONException is only logged, and the
            // post still goes out.
            if (!attachments.isEmpty()) {
                request.put("attachment", new JSONArray(attachments));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Decided when the request is sent, so the branch taken after the response does not follow
        // later changes to modifyPk.
        final boolean isNew = TextUtils.isEmpty(modifyPk);
        VolleyUtil.getInstance().post(this, url, request, new ResponseJsonListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Any code other than "0", including a missing one, counts as failure. The
                // server's information text is shown, with a default when it is absent.
                if (!"0".equals(response.optString("code"))) {
                    T.showShort(NotesActivity.this, response.optString("information", "保存失败"));
                    return;
                }
                T.showShort(NotesActivity.this, "保存成功");
                // Sets the by-date and by-tag flags and posts ChangeBillEvent so subscribers can
                // reload.
                appContext.vars.put(MobileApplication.DATABYDATE, true);
                appContext.vars.put(MobileApplication.DATABYTAG, true);
                EventBus.getDefault().post(new ChangeBillEvent());
                JSONObject node = response.optJSONObject(nodeType);
                // Bill types are offered only when the response holds the saved note under
                // nodeType. Otherwise a new note clears the form and an edited one finishes.
                if (isReimburse && node != null) {
                    reimburse(node, nodeType, noteDate);
                } else if (isNew) {
                    clearData();
                } else {
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                T.showShort(NotesActivity.this, "保存失败");
            }
        });
    }

    /**
     * Wraps the saved note as a single item for BillTypeUtils. A new note is then cleared, while
     * an edited one stays open behind the layer.
     */
    private void reimburse(JSONObject node, String nodeType, Date noteDate) {
        JSONObject item;
        try {
            // The whole note, as the records list hands it on, with what the bill screen shows.
            item = new JSONObject(node.toString());
            // An edited note keeps its own pk. For a new note, a missing "pk" throws here, and no
            // layer is shown.
            item.put("pk", TextUtils.isEmpty(modifyPk) ? node.getString("pk") : modifyPk);
            item.put("money", node.optString("money"));
            item.put("datatype", nodeType);
            item.put("name", getTop_title() == null ? nodeType : getTop_title().getText().toString());
            // The note's date goes in as epoch milliseconds.
            item.put("date", noteDate.getTime());
            String note = node.optString("note");
            item.put("info", TextUtils.isEmpty(note) ? "无描述内容" : note);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HashMap<Integer, Integer> checked = new HashMap<Integer, Integer>();
        // Entry 0 → 1 goes with the single item at index 0 of datas.
        checked.put(0, 1);
        List<JSONObject> datas = new ArrayList<JSONObject>();
        datas.add(item);
        BillTypeUtils.showBillTypeLayer(this, checked, datas, new ArrayList<String>(), null, 1, 0, 0);
        if (TextUtils.isEmpty(modifyPk)) {
            clearData();
        }
    }

    /**
     * Resets what the base holds for the next note; subclasses clear their fields and call this.
     */
    public void clearData() {
        // After this, modifyPk is null, so the next submit is treated as a new note.
        modifyPk = null;
        attachments.clear();
        webAttachments.clear();
        markAttachments();
    }

    /**
     * Called only when the keyboard's state changes, as detected in listenerSoftInput.
     */
    public interface SoftKeyBoardListener {
        void onKeyBoardShow();

        void onKeyBoardHide();
    }

    /**
     * Handed to TagManagerEvent.createTags through addUserTag.
     */
    public interface AddTagSuccessListener {
        void addTagSuccess(UserTag userTag);
    }
}
