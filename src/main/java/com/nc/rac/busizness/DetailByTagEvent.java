/*
 * Loads expense notes grouped by tag and deletes notes on the server. getDetailTagData posts to
 * /node/getNodesByTag. parserJson turns the "content" object, which maps each tag to an array of
 * notes, into one NodeTag per tag with a date range, a money total and the joined places. The
 * result goes out in a new DetailByTagEvent over EventBus. deleteNodeByTag and deleteSingleNode
 * build requests from the key and action NodesUtils gives for each node type. Only on success code
 * do they call the caller's listener and remove "siit" images through the photo SDK. Requests need
 * the CoreActivity constructor; instances made with no arguments only carry results.
 */
package com.nc.rac.busizness;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nc.rac.activity.CoreActivity;
import com.nc.rac.pojo.BaseNode;
import com.nc.rac.pojo.NodeBuy;
import com.nc.rac.pojo.NodeCommunicate;
import com.nc.rac.pojo.NodeEating;
import com.nc.rac.pojo.NodeGather;
import com.nc.rac.pojo.NodeHotel;
import com.nc.rac.pojo.NodeOther;
import com.nc.rac.pojo.NodePay;
import com.nc.rac.pojo.NodeSale;
import com.nc.rac.pojo.NodeTag;
import com.nc.rac.pojo.NodeTravel;
import com.nc.rac.pojo.NodeType;
import com.nc.rac.utils.NodesUtils;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;
import com.photograph.PhotoSDkApi;
import com.photograph.ui.DeleteOptCallBack;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据标签显示报销详情
 */

public class DetailByTagEvent extends Event {

    private String TAG = this.getClass().getSimpleName();

    /**
     * Null on result-only instances, which must not send requests.
     */
    private CoreActivity mContext;

    public DetailByTagEvent(){

    }

    public DetailByTagEvent(CoreActivity context){

        mContext = context;
    }

    public void getDetailTagData(){
        // The request body is an empty JSON object.
        JSONObject data = new JSONObject();
        VolleyUtil.getInstance().post(mContext, "/node/getNodesByTag", data, new ResponseJsonListener() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e(TAG, response.toString());

                // The response code is not checked. If "content" is missing, parserJson returns an
                // empty list, and subscribers still get an event with that empty list.
                List<NodeTag> listTag = parserJson(response);

                // The result is posted in a fresh instance with no context, so subscribers read it
                // only through getObject.
                Event event = new DetailByTagEvent();
                event.setObject(listTag);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast, and no event is posted.
                T.showShort(mContext, "加载失败");

            }
        });
    }

    /**
     * Builds one NodeTag per key of "content". Each note is parsed into its typed node class, and
     * its date, amount and places feed the tag's range, total and location text.
     */
    private List<NodeTag> parserJson(JSONObject jsonObject){

        List<NodeTag> listTag = new ArrayList<>();

        try {
            // Formats only the day part, so the times of notes on the same day are dropped from
            // the range text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // getJSONObject throws when "content" is missing or is not an object. The catch below
            // then returns the empty list.
            JSONObject contentJson = jsonObject.getJSONObject("content");

            Iterator<String> its = contentJson.keys();

            if (null == its){
                return listTag;
            }

            /**
             * 定义序列化规则,序列化时Date类型直接转换成Long类型
             */
            JsonSerializer<Date> ser = new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                    return src == null ? null : new JsonPrimitive(src.getTime());
                }
            };

            /**
             * 定义反序列化规则如果发现类型为Date的字段，则直接返回一个Date实例
             **/
            JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    return json == null ? null : new Date(json.getAsLong());
                }
            };


            // Gson accepts a serializer and a deserializer for the same type as separate
            // registrations, and both take effect.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, ser)
                    .registerTypeAdapter(Date.class, deser).create();



            // One pass per tag key, in the order JSONObject.keys returns them.
            while (its.hasNext()){

                NodeTag nodeTag = new NodeTag();
                String tag = its.next();
                // A set, so a city shared by several notes appears once.
                Set<String> locationSet = new HashSet<>();
                // The range runs from the earliest to the latest of the tag's notes (a hotel's
                // check-out counts); a tag without notes shows today.
                Date startDate = null;
                Date endDate = null;
                // Each recognised type overwrites this with its own date before the comparison.
                // Its starting value only lasts until the first note.
                Date tempStartDate = new Date();//获取bean中有的不同的date
                // Only a hotel sets this check-out date. It is not reset, so it keeps its value
                // for the tag's later notes.
                Date temEndDate = null;
                // The amounts of all the tag's notes, summed as a double.
                double money = 0;
                List<BaseNode> listBaseNode = new ArrayList<>();
                JSONArray jsonArray = contentJson.optJSONArray(tag);
                for (int i = 0; i < jsonArray.length(); i++){

                    // Replaced in each case of the switch by the typed node parsed from the same
                    // JSON.
                    BaseNode baseNode = new BaseNode();
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);

                    // NodeType.getType reads an unknown type as travel, which has no travel date
                    // to read here, so such a node is left out.
                    String typeText = jsonObject1.optString("type");
                    NodeType type = NodeType.getType(typeText);
                    if (type == NodeType.TRAVEL && !NodeType.NODE_TRAVEL.equals(typeText)) {
                        continue;
                    }
                    switch (type){

                        case TRAVEL:
                            baseNode = gson.fromJson(jsonObject1.toString(), NodeTravel.class);
                            // baseDate stores the note's own date as milliseconds on the common
                            // base type, whatever the concrete class.
                            baseNode.setBaseDate(((NodeTravel)baseNode).getTravelDate().getTime());
                            tempStartDate = ((NodeTravel)baseNode).getTravelDate();
                            money += ((NodeTravel)baseNode).getMoney();
                            // Both ends of a trip count as places for the tag.
                            locationSet.add(((NodeTravel) baseNode).getFromCity());
                            locationSet.add(((NodeTravel) baseNode).getToCity());
                            break;
                        case BUY:
                            baseNode = gson.fromJson(jsonObject1.toString(), NodeBuy.class);
                            baseNode.setBaseDate(((NodeBuy)baseNode).getBuyDate().getTime());
                            money += ((NodeBuy)baseNode).getMoney();
                            tempStartDate = ((NodeBuy)baseNode).getBuyDate();
                            break;
                        case EATING:
                            baseNode = gson.fromJson(jsonObject1.toString(), NodeEating.class);
                            baseNode.setBaseDate(((NodeEating)baseNode).getEatingDate().getTime());
                            money += ((NodeEating)baseNode).getMoney();
                            tempStartDate = ((NodeEating)baseNode).getEatingDate();
                            break;
                        case HOTEL:
                            Date startDate_hotel = new Date();
                            baseNode = gson.fromJson(jsonObject1.toString(), NodeHotel.class);
                            baseNode.setBaseDate(((NodeHotel)baseNode).getStartDate().getTime());
                            money += ((NodeHotel)baseNode).getMoney();
                            tempStartDate = ((NodeHotel)baseNode).getStartDate();
                            // Check-out can lie after every note date, so the range can end on it.
                            temEndDate = ((NodeHotel) baseNode).getEndDate();
                            locationSet.add(((NodeHotel) baseNode).getCity());
                            break;
                        case GATHER:
                            baseNode = gson.fromJson(jsonObject1.toString(), NodeGather.class);
                            baseNode.setBaseDate(((NodeGather)baseNode).getGatherDate().getTime());
                            money += ((NodeGather)baseNode).getMoney().doubleValue();
                            tempStartDate =((NodeGather) baseNode).getGatherDate();
                            break;
                        case OTHER:
                            baseNode = gson.fromJson(jsonObject1.toString(), NodeOther.class);
                            baseNode.setBaseDate(((NodeOther)baseNode).getOtherDate().getTime());
                            money += ((NodeOther)baseNode).getMoney();
                            tempStartDate = ((NodeOther)baseNode).getOtherDate();
                            break;
                        case PAY:
                            baseNode = gson.fromJson(jsonObject1.toString(), NodePay.class);
                            baseNode.setBaseDate(((NodePay)baseNode).getPayDate().getTime());
                            money += ((NodePay)baseNode).getMoney();
                            tempStartDate = ((NodePay)baseNode).getPayDate();
                            break;
                        case SALE:
                            baseNode = gson.fromJson(jsonObject1.toString(), NodeSale.class);
                            baseNode.setBaseDate(((NodeSale)baseNode).getSaleDate().getTime());
                            money += ((NodeSale)baseNode).getMoney().doubleValue();
                            tempStartDate = ((NodeSale)baseNode).getSaleDate();
                            break;
                        case COMMUNICATE:
                            baseNode = gson.fromJson(jsonObject1.toString(), NodeCommunicate.class);
                            baseNode.setBaseDate(((NodeCommunicate)baseNode).getCommunicateDate().getTime());
                            money += ((NodeCommunicate)baseNode).getMoney().doubleValue();
                            tempStartDate = ((NodeCommunicate)baseNode).getCommunicateDate();
                            break;
                        default:
                    }
                    listBaseNode.add(baseNode);

                    //比较找出最开始或者最晚时间
                    if (startDate == null || !startDate.before(tempStartDate)){
                        startDate = tempStartDate;
                    }

                    if (endDate == null || !endDate.after(tempStartDate)){
                        endDate = tempStartDate;
                    }
                    // Compared after the note dates, so a later check-out wins over every plain
                    // date.
                    if (null != temEndDate && !endDate.after(temEndDate)){
                        endDate = temEndDate;
                    }
                }
                if (startDate == null) {
                    startDate = endDate = new Date();
                }


                nodeTag.setTag(tag);
                // Both ends are written as text in yyyy-MM-dd form.
                nodeTag.setStartDate(sdf.format(startDate));
                nodeTag.setEndDate(sdf.format(endDate));
                // The total is the double's string form, e.g. 120.5 + 30 gives "150.5" and 100
                // gives "100.0".
                nodeTag.setMoney(String.valueOf(money));
                nodeTag.setListBaseNode(listBaseNode);
                // HashSet order is not defined, so the order of places in the joined text may
                // vary.
                String[] strArray = locationSet.toArray(new String[locationSet.size()]);
                StringBuilder strLocation = new StringBuilder();
                // Puts "、" only between names, e.g. {A, B} becomes "A、B". One place gives just the
                // name, and none gives an empty string.
                for (int i = 0; i < strArray.length; i++) {
                    strLocation.append(strArray[i]);
                    if (i != strArray.length -1) {
                        strLocation.append("、");
                    }
                }
                nodeTag.setLocation(strLocation.toString());
                listTag.add(nodeTag);

            }
        } catch (JSONException e) {
            // Only JSON errors are caught. Tags finished before the error stay in the returned
            // list.
            e.printStackTrace();
        }

        return listTag;
    }

    /**
     * Removes image files held by the photo SDK only for nodes marked with image system "siit"
     * (any case) that have a file path.
     */
    public void deleteSiitBarcode(List<BaseNode> pk){
        // A node with an empty file path is skipped even when its image system is "siit".
        for (BaseNode baseNode: pk) {
            if (!TextUtils.isEmpty(baseNode.getFilepath())&&"siit".equalsIgnoreCase(baseNode.getImageSystemType())){
                deleteSiitBarcode(baseNode.getFilepath());
            }
        }
    }

    /**
     * Asks the photo SDK to delete one temporary file, sending optype "1" and the path as barcode.
     * The result is only logged, and any exception is swallowed, so callers are never told of a
     * failure.
     */
    public void deleteSiitBarcode(final String barcode){

        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("optype","1");
            jsonObject.put("barcode",barcode);
            PhotoSDkApi.init(mContext).deleteTepFile(jsonObject,new DeleteOptCallBack() {
                @Override
                public void deleteCallBack(String result) {
                    Log.e("删除国信影像",barcode+":"+result);
                }
            });
        }catch (Exception e){
        }

    }

    /**
     * Deletes many notes in one request. Their keys are grouped under the delete parameter that
     * NodesUtils gives for each node type. Example: two nodes whose type maps to key K and one
     * whose type maps to key L give {K:[pk1, pk2], L:[pk3]}.
     */
    public void deleteNodeByTag(final List<BaseNode> listPk, final ResponseJsonListener listener){

        try {
            JSONObject jsonObject = new JSONObject();

            for (BaseNode baseNode : listPk){

                String str = NodesUtils.getDeleteParamKeyByType(baseNode.getType());
                JSONArray listString = null;
                // isNull is true for an absent key, so the first node of each parameter starts a
                // new array, and later nodes append to it.
                if (!jsonObject.isNull(str)){

                    // The keys go out as a JSON array for each delete parameter.
                    listString = jsonObject.getJSONArray(str);
                }else{
                    listString = new JSONArray();
                }

                listString.put(baseNode.getPk());

                // Putting the same array back is harmless once the key exists, and it is needed
                // for the first node.
                jsonObject.put(str, listString);

            }

            // All grouped keys go in a single call to /node/deleteNodes, not one request per node
            // type.
            VolleyUtil.getInstance().post(mContext, "/node/deleteNodes", jsonObject, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only code "0" notifies the caller and deletes the images; another code is a
                    // failure.
                    if (!"0".equals(response.optString("code"))) {
                        // Routed to this listener's own onErrorResponse, so the caller gets the
                        // server's "information" text as the error and the failure toast appears.
                        onErrorResponse(new VolleyError(response.optString("information")));
                        return;
                    }
                    listener.onResponse(response);
                    T.showShort(mContext, "删除成功");

                    // Images are removed only after the server confirms the delete, so a failed
                    // delete keeps them.
                    deleteSiitBarcode(listPk);

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                    T.showShort(mContext, "删除失败");

                }
            });

        } catch (Exception e) {
            // An exception while building the request is only printed, and neither listener
            // callback runs.
            e.printStackTrace();
        }
    }

    /**
     * Deletes one note. Its key is sent as a single value under its type's delete parameter, to
     * the action URL that NodesUtils gives for that type.
     */
    public void deleteSingleNode(final BaseNode baseNode, final ResponseJsonListener listener){

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put(NodesUtils.getDeleteParamKeyByType(baseNode.getType()), baseNode.getPk());

            VolleyUtil.getInstance().post(mContext, NodesUtils.getDeleteActionByType(baseNode.getType()), jsonObject, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Only code "0" notifies the caller and deletes the image; another code is
                        // a failure.
                        if (response.getString("code").equals("0")){
                            listener.onResponse(response);
                            T.showShort(mContext, "删除成功");

                            // Only the image system is checked here. The file path is passed on as
                            // it is, even if empty.
                            if ("siit".equalsIgnoreCase(baseNode.getImageSystemType())){
                                deleteSiitBarcode(baseNode.getFilepath());
                            }
                        } else {
                            onErrorResponse(new VolleyError(response.optString("information")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        T.showShort(mContext, "删除失败");
                    } catch (Exception e){
                        e.printStackTrace();
                        T.showShort(mContext, "删除失败");

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                    T.showShort(mContext, "删除失败");

                }
            });
        } catch (JSONException e) {
            // put throws only on values JSON cannot hold. In that case no request is sent and the
            // listener is never called.
            e.printStackTrace();
        }
    }
}
