/*
 * Manages the user's note tags, and the calendar dates that have notes, through server requests,
 * and reports each result by posting a new TagManagerEvent whose id is one of the five constants.
 * Tag loading rebuilds two entries in MobileApplication's shared vars map: the tag count under
 * userTagsSize and the common-tag map under commonTags. It also deletes local TagDao rows that the
 * server no longer lists. deleteTags updates those same vars entries and expects them to exist as
 * getValidUserTag leaves them. getValidDate stores the days with notes under events, and
 * updateTagStatus toggles a tag's common flag while leaving success handling to the caller.
 */
package com.nc.rac.busizness;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.activity.NotesActivity;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.dao.imp.TagDao;
import com.nc.rac.dao.manager.DaoFactory;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagManagerEvent  extends Event {

    /**
     * Event ids that subscribers use to tell results apart; the carried object depends on the id:
     * a name-keyed tag map, a single UserTag, or the date map.
     */
    public   final static  int GET_TAGS=1;
    public   final static  int CREATE_TAG=2;
    public   final static  int DELETE_TAG=3;
    public   final static  int UPDATE_TAG=4;
    public   final static  int HIGHLIGHT_CALENDAR=5;

    private String TAG = getClass().getSimpleName();
    private CoreActivity mContext;

    public TagManagerEvent(CoreActivity context) {
        mContext=context;
    }

    /**
     * Has no context, so it serves only as a posted event object; requests need the other
     * constructor.
     */
    public TagManagerEvent(){

    }

    /**
     * 获取个人标签(获取所有的标签)
     */
    public void getValidUserTag(boolean isShow) {

        // Sends an empty body. isShow controls VolleyUtil's loading indicator and also whether
        // failures show a toast.
        JSONObject request = new JSONObject();
        String url = "/node/getValidUserTag";

        VolleyUtil.getInstance().post(mContext,
                isShow,
                url,
                request, new ResponseJsonListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Log.e("TAG", "getValidUserTag()" + json.toString());
                        try {

                            List<UserTag> list = new ArrayList<>();
                            Gson gson = new Gson();
                            // A missing tags field throws here and falls to the catch below before
                            // anything in vars is touched, so nothing changes and no event is
                            // posted.
                            list = gson.fromJson(json.getString("tags"), new TypeToken<List<UserTag>>() {}.getType());
                            // The count is the server list size including repeated names, even
                            // though allHashMap below keeps only one tag per name.
                            MobileApplication.getIntansce().vars.put("userTagsSize", list.size()); //保存个人标签的个数

                            // An existing map is cleared in place, so any other holder of the same
                            // instance sees it empty until it is refilled; it is stored back under
                            // commonTags only at the very end.
                            LinkedHashMap<String, UserTag> comomnTags = (LinkedHashMap<String, UserTag>) MobileApplication.getIntansce().vars.get("commonTags");
                            if (comomnTags != null)
                                comomnTags.clear();
                            else
                                comomnTags = new LinkedHashMap<String, UserTag>();

                            //保存所有标签时同时更新常用标签
                            TagDao tagDao = (TagDao) DaoFactory.getDao(DaoFactory.DaoType.TAG_DAO);

                            LinkedHashMap<String, UserTag> lastTags = tagDao.getAllList();  //本地数据库中已保存的标签

                            // Keyed by tag name in server order; when a name repeats, the later
                            // tag wins.
                            LinkedHashMap<String, UserTag> allHashMap = new LinkedHashMap<String, UserTag>();

                            for (UserTag tag : list) {
                                allHashMap.put(tag.getTag(), tag);
                                // Only the exact string 1 marks a tag as common.
                                if (tag.getIsCommonTag().equals("1"))
                                    comomnTags.put(tag.getTag(), tag);
                            }

                            // The GET_TAGS event is posted before stale local rows are deleted and
                            // before commonTags is stored back in vars.
                            TagManagerEvent event = new TagManagerEvent();
                            event.setId(GET_TAGS);
                            event.setObject(allHashMap);
                            EventBus.getDefault().post(event);

                            //比较数据库查询出来的标签(lastTags)与从网络加载的标签(allHashMap)
                            //如果本地有多的标签，即该标签已经被服务器删除，则需要删除本地对应的标签
                            Iterator iter = lastTags.entrySet().iterator();
                            // Local tags are matched against server tag names by map key alone;
                            // for example, local keys a and b against server names a delete only
                            // b's row.
                            while (iter.hasNext()) {
                                Map.Entry<String, UserTag> entry = (Map.Entry<String, UserTag>)iter.next();
                                String key = entry.getKey();
                                if (!allHashMap.containsKey(key)) { //删除该标签
                                    UserTag userTag = entry.getValue();
                                    tagDao.deleteByPk(userTag);
                                }
                            }

                            MobileApplication.getIntansce().vars.put("commonTags", comomnTags);
                        } catch (Exception e) {
                            // isShow is read inside the callback, so failures stay silent for
                            // calls made with false.
                            if (isShow) {
                                T.showShort(mContext, "加载标签失败");
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        if (isShow)
                            T.showShort(mContext, "加载标签失败");
                    }
                });
    }

    /**
     * Creates the tag without a callback, so the new tag is not marked checked.
     */
    public void createTags(String tag) {
        createTags(tag,null);
    }

    /**
     * 创建标签
     */
    public void createTags(final String tag, final NotesActivity.AddTagSuccessListener listener) {
        try {
            String url = "/node/createTags";
            JSONObject request = new JSONObject();
            request.put("name", tag);
            VolleyUtil.getInstance().post(mContext,
                    url,
                    request, new ResponseJsonListener() {
                        @Override
                        public void onResponse(JSONObject json) {
                            Log.e("----------创建", json.toString());
                            try {
                                // On code 0, the server's tagPk and the requested name form a new
                                // non-common tag. The caller's listener, if any, receives it
                                // checked and is called before the CREATE_TAG event is posted;
                                // both see the same UserTag object.
                                if (json.getString("code").equals("0")) { //创建成功
                                    String pk = json.getString("tagPk");
                                    UserTag userTag = new UserTag();
                                    userTag.setPk(pk);
                                    userTag.setTag(tag);
                                    userTag.setIsCommonTag("0");

                                    if (listener != null) {//有回调时，选中新创建的标签并回调
                                        userTag.setChecked(true);
                                        listener.addTagSuccess(userTag);
                                    }

                                    TagManagerEvent event = new TagManagerEvent();
                                    event.setId(CREATE_TAG);
                                    event.setObject(userTag);
                                    EventBus.getDefault().post(event);
                                } else {
                                    // A failure code, a parse error and a network error all show
                                    // the same toast.
                                    T.showShort(mContext, "创建标签失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                T.showShort(mContext, "创建标签失败");
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError e) {
                            T.showShort(mContext, "创建标签失败");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除标签
     */
    public void deleteTags(final UserTag userTag, final boolean isCommon) {
        // The server receives the tags field as list text; one pk p1 is sent as the string [p1],
        // not as a JSON array.
        List<String> listTag = new ArrayList<>();
        listTag.add(userTag.getPk());
        try {
            String url = "/node/deleteTags";
            JSONObject request = new JSONObject();
            if (listTag != null) {
                request.put("tags", listTag.toString());
            }
            VolleyUtil.getInstance().post(mContext,
                    url,
                    request, new ResponseJsonListener() {
                        @Override
                        public void onResponse(JSONObject json) {
                            Log.e("-------------delete", json.toString());
                            try {
                                // If either code or information is missing, the JSONException is
                                // printed and nothing else happens; any code other than 0 is
                                // ignored without a message.
                                String code = json.getString("code");
                                String information = json.getString("information");
                                if (code.equals("0")) {
                                    // On success, information holds the pks the server deleted,
                                    // and each is compared with this tag's pk; for example, [p2]
                                    // returned for tag p1 leaves isDelete false and shows the
                                    // in-use toast.
                                    JSONArray jsonArray = json.getJSONArray("information");
                                    boolean isDelete = false;  //标记服务器是否删除了该标签（正在使用的标签不会被删除）
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String tagPk = (String) jsonArray.get(i);
                                        if (tagPk.equals(userTag.getPk())) {
                                            isDelete = true;
                                            break;
                                        }
                                    }

                                    if (isDelete) {
                                        TagManagerEvent event = new TagManagerEvent();
                                        event.setObject(userTag);
                                        event.setIsMore(isCommon);
                                        event.setId(DELETE_TAG);
                                        EventBus.getDefault().post(event);

                                        // Local cleanup runs after the event is posted. The tag is
                                        // removed by name from the shared common map when its flag
                                        // is 1, its TagDao row is deleted, and the count drops by
                                        // one.
                                        if (userTag.getIsCommonTag().equals("1")) {
                                            LinkedHashMap<String, UserTag> comomnTags = (LinkedHashMap<String, UserTag>) MobileApplication.getIntansce().vars.get("commonTags");
                                            comomnTags.remove(userTag.getTag());
                                        }

                                        TagDao tagDao = (TagDao) DaoFactory.getDao(DaoFactory.DaoType.TAG_DAO);
                                        tagDao.deleteByPk(userTag);

                                        //当删除标签成功后，需要把用户的标签个数相应的减1
                                        int tagSize = (int) MobileApplication.getIntansce().vars.get("userTagsSize");
                                        // For example, 3 becomes 2, while 0 stays 0.
                                        if (tagSize > 0) {
                                            tagSize--;
                                            MobileApplication.getIntansce().vars.put("userTagsSize", tagSize);
                                        }
                                    } else {
                                        T.showShort(mContext, "删除标签失败，该标签正在使用中");
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError e) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取有笔记的日期 Map <String,Date>
     */
    public void getValidDate() {

        JSONObject request = new JSONObject();
        // One formatter serves both the request date and the response keys, and both use the
        // device's default time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // now is today's date in yyyy-MM-dd form.
            request.put("now", dateFormat.format(new Date()));
            // Passes false, so no loading indicator is shown.
            VolleyUtil.getInstance().post(mContext,
                    false,
                    "/node/getValidDate",
                    request, new ResponseJsonListener() {
                        @Override
                        public void onResponse(JSONObject json) {
                            // A missing or malformed dates array is swallowed silently, which
                            // leaves events in vars unchanged and posts nothing; network errors
                            // are ignored as well.
                            try {
                                JSONArray dates = json.getJSONArray("dates");
                                HashMap<String, Date> events = new HashMap<String, Date>();
                                for (int i = 0; i < dates.length(); i++) {

                                    // Each entry is in epoch milliseconds. Timestamps on the same
                                    // calendar day share one yyyy-MM-dd key, so the map keeps one
                                    // Date per day, the last one read.
                                    Date dateValue = new Date(dates.getLong(i));

                                    String dateStr = dateFormat.format(dateValue);
                                    events.put(dateStr,dateValue);
                                    Log.e("events", dateStr);
                                }
                                // The new map replaces the previous events entry in vars before
                                // HIGHLIGHT_CALENDAR is posted with it.
                                MobileApplication.getIntansce().vars.remove("events");
                                MobileApplication.getIntansce().vars.put("events",events);
                                TagManagerEvent event = new TagManagerEvent();
                                event.setId(HIGHLIGHT_CALENDAR);
                                event.setObject(events);
                                EventBus.getDefault().post(event);
                            } catch (JSONException e) {
                            }
                        }
                        @Override
                        public void onErrorResponse(VolleyError e) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to flip the common flag: 0 is sent as 1, and any other value, including 1,
     * is sent as 0. The caller's listener gets onResponse only for code 0, and this method never
     * calls its onErrorResponse; a network error shows 更新失败 instead. This method does not change
     * the local UserTag object.
     */
    public void updateTagStatus(final UserTag userTag,final ResponseJsonListener listener){

        try {
            String url = "/node/updateTagStatus";
            JSONObject request = new JSONObject();
            request.put("pk",userTag.getPk());

            if (userTag.getIsCommonTag().equals("0"))
                request.put("isCommonTag","1");
            else
                request.put("isCommonTag","0");

            VolleyUtil.getInstance().post(mContext,
                    url,
                    request, new ResponseJsonListener() {
                        @Override
                        public void onResponse(JSONObject json) {
                            try {
                                if (json.getString("code").equals("0")) { //更新成功
                                    listener.onResponse(json);
                                }
                                // The server's information text is shown on success and failure
                                // alike, after the listener has run.
                                T.showShort(mContext,json.getString("information"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError e) {
                            T.showShort(mContext,"更新失败");
                        }
                    });
        }catch (JSONException e){e.printStackTrace();}

    }


}
