/*
 * Maps expense-document type names to numeric codes and turns JSON expense records into typed
 * model objects using one shared Gson instance. Both conversion methods read each record's "type"
 * string and pick the matching Node class to deserialize into. The Gson instance reads and writes
 * Date fields as epoch-millisecond numbers, so the JSON must carry dates in that form.
 * generateModels walks a keyed map of record arrays and also writes derived fields back into the
 * caller's JSON. generateModel handles one record and returns null when no class matches.
 */
package com.nc.rac.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nc.rac.pojo.NodeBuy;
import com.nc.rac.pojo.NodeCommunicate;
import com.nc.rac.pojo.NodeEating;
import com.nc.rac.pojo.NodeGather;
import com.nc.rac.pojo.NodeHotel;
import com.nc.rac.pojo.NodeOther;
import com.nc.rac.pojo.NodePay;
import com.nc.rac.pojo.NodeSale;
import com.nc.rac.pojo.NodeTravel;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataTypeConvertTools {

    /**
     * Writes a Date as a JSON number of milliseconds since the epoch; for example, a Date whose
     * getTime() is 86400000 becomes 86400000.
     */
    static JsonSerializer<Date> ser = new JsonSerializer<Date>() {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return src == null ? null : new JsonPrimitive(src.getTime());
        }
    };
    static JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Reads the number back with getAsLong, so a date held as non-numeric text makes this
            // throw instead of parsing.
            return json == null ? null : new Date(json.getAsLong());
        }
    };
    /**
     * Both adapters are registered on Date, so every Date field in the Node classes uses the
     * millisecond form in both directions; the instance is static and shared by all calls.
     */
    static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, ser)
            .registerTypeAdapter(Date.class, deser).create();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DataTypeConvertTools() {

    }

    /**
     * 获取报销单据的类型名称
     *
     * @param type 类型编号 0-8，其他值返回空串
     */
    public static String getStrDataType(int type) {
        // Codes 0 to 8 are the inverse of getIntDataType; any other code returns the empty string.
        switch (type) {
            case 0:
                return "travel";
            case 1:
                return "hotel";
            case 2:
                return "eating";
            case 3:
                return "buy";
            case 4:
                return "pay";
            case 5:
                return "gather";
            case 6:
                return "communicate";
            case 7:
                return "other";
            case 8:
                return "sale";
            default:
                return "";
        }
    }

    /**
     * Inverse of getStrDataType: returns 0 to 8 for the nine known names and -1 for any other
     * string, including case variants such as "Travel". type must not be null, because a switch on
     * a null String throws NullPointerException.
     */
    public static int getIntDataType(String type) {
        switch (type) {
            case "travel":
                return 0;
            case "hotel":
                return 1;
            case "eating":
                return 2;
            case "buy":
                return 3;
            case "pay":
                return 4;
            case "gather":
                return 5;
            case "communicate":
                return 6;
            case "other":
                return 7;
            case "sale":
                return 8;
            default:
                return -1;
        }
    }


    /**
     * @return 费用对象集合
     */
    public static List<Object> generateModels(JSONObject json) throws Exception {

        // The result mixes two kinds of entries: each key string is added first, followed by the
        // entries built from that key's array. For {"k":[{"type":"hotel",...}]} the list is ["k",
        // NodeHotel], so callers split groups by checking for String entries.
        List<Object> result = new ArrayList<>();
        Iterator<String> keys = json.keys();
        if (keys != null) {

            // Nothing here is caught: a parse error or a failing date getter in any item
            // propagates and discards the list built so far.
            while (keys.hasNext()) {

                String key = keys.next();
                result.add(key);

                // optJSONArray returns null for a key whose value is not an array, so that key
                // still appears in the result but has no entries after it.
                JSONArray contentArray = json.optJSONArray(key);
                if (contentArray != null) {
                    int length = contentArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = contentArray.optJSONObject(i);
                        String type = item.optString("type");
                        // Items with a missing or empty type are dropped without adding anything.
                        if (TextUtils.isEmpty(type) == false) {

                            switch (type) {

                                case "travel":
                                    // 差旅处理
                                    NodeTravel travelModel = gson.fromJson(item.toString(), NodeTravel.class);
                                    // The model is parsed before these puts, so datatype and date
                                    // go only into the caller's JSON item, not into the model;
                                    // date is the travel date in epoch milliseconds.
                                    item.put("datatype", "travel");
                                    item.put("date", travelModel.getTravelDate().getTime());
                                    result.add(travelModel);
                                    break;
                                case "hotel":
                                    // 住宿处理
                                    NodeHotel hotelModel = gson.fromJson(item.toString(), NodeHotel.class);
                                    item.put("datatype", "hotel");
                                    // For hotel records the date written back is the start date.
                                    item.put("date", hotelModel.getStartDate().getTime());
                                    result.add(hotelModel);

                                    break;
                                case "eating":
                                    // 招待处理
                                    NodeEating eatingModel = gson.fromJson(item.toString(), NodeEating.class);
                                    item.put("datatype", "eating");
                                    item.put("date", eatingModel.getEatingDate().getTime());
                                    result.add(eatingModel);

                                    break;
                                case "buy":
                                    // 采购处理
                                    NodeBuy buyModel = gson.fromJson(item.toString(), NodeBuy.class);
                                    item.put("datatype", "buy");
                                    item.put("date", buyModel.getBuyDate().getTime());
                                    result.add(buyModel);

                                    break;
                                case "pay":
                                    // 付款处理
                                    NodePay payModel = gson.fromJson(item.toString(), NodePay.class);
                                    item.put("datatype", "pay");
                                    item.put("date", payModel.getPayDate().getTime());
                                    result.add(payModel);

                                    break;
                                case "gather":
                                    // 招待付款处理
                                    NodeGather gatherModel = gson.fromJson(item.toString(), NodeGather.class);
                                    item.put("datatype", "gather");
                                    item.put("date", gatherModel.getGatherDate().getTime());
                                    result.add(gatherModel);

                                    break;
                                case "other":
                                    // 其他费用处理
                                    NodeOther otherModel = gson.fromJson(item.toString(), NodeOther.class);
                                    item.put("datatype", "other");
                                    item.put("date", otherModel.getOtherDate().getTime());
                                    result.add(otherModel);

                                    break;
                                case "sale":
                                    // 销售费用处理
                                    NodeSale saleModel = gson.fromJson(item.toString(), NodeSale.class);
                                    item.put("datatype", "sale");
                                    item.put("date", saleModel.getSaleDate().getTime());
                                    result.add(saleModel);

                                    break;
                                // Any other type, including communicate since it has no case here,
                                // is added as the raw JSONObject with no datatype or date written.
                                default:
                                    result.add(item);
                                    break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * @return 费用对象
     */
    public static Object generateModel(JSONObject json) throws Exception {

        // Stays null when type is empty or matches none of the nine cases, so callers must check
        // for null.
        Object result = null;

        String type = json.optString("type");
        if (TextUtils.isEmpty(type) == false) {

            // Unlike generateModels, this switch also covers communicate and leaves the JSON
            // untouched.
            switch (type) {

                case "travel":
                    // 差旅处理
                    NodeTravel travelModel = gson.fromJson(json.toString(), NodeTravel.class);
                    result = travelModel;
                    break;
                case "hotel":
                    // 住宿处理
                    NodeHotel hotelModel = gson.fromJson(json.toString(), NodeHotel.class);
                    result = hotelModel;

                    break;
                case "eating":
                    // 招待处理
                    NodeEating eatingModel = gson.fromJson(json.toString(), NodeEating.class);
                    result = eatingModel;

                    break;
                case "buy":
                    // 采购处理
                    NodeBuy buyModel = gson.fromJson(json.toString(), NodeBuy.class);
                    result = buyModel;

                    break;
                case "pay":
                    // 付款处理
                    NodePay payModel = gson.fromJson(json.toString(), NodePay.class);
                    result = payModel;

                    break;
                case "gather":
                    // 招待付款处理
                    NodeGather gatherModel = gson.fromJson(json.toString(), NodeGather.class);
                    result = gatherModel;

                    break;
                case "communicate":
                    // 业务招待处理
                    NodeCommunicate communicateModel = gson.fromJson(json.toString(), NodeCommunicate.class);
                    result = communicateModel;

                    break;
                case "other":
                    // 其他费用处理
                    NodeOther otherModel = gson.fromJson(json.toString(), NodeOther.class);
                    result = otherModel;

                    break;
                case "sale":
                    // 销售费用处理
                    NodeSale saleModel = gson.fromJson(json.toString(), NodeSale.class);
                    result = saleModel;

                    break;
            }

        }

        return result;
    }
}
