/*
 * Fetches paged electronic invoices for the current user's phone and sends batches of them for
 * download. getInvoiceList keeps a page counter on this instance and reports each result by
 * posting a fresh ElectronicEvent on the default EventBus, carrying the more-flag, a success flag
 * and the parsed list. downLoadList reports through the caller's listener and toasts instead. Both
 * need the Context constructor, since requests and toasts use mContext.
 */
package com.nc.rac.busizness;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nc.rac.application.MobileApplication;
import com.nc.rac.pojo.ElectronicInvModel;
import com.nc.rac.utils.T;
import com.nc.rac.utils.volley.ResponseJsonListener;
import com.nc.rac.utils.volley.VolleyUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子发票
 */
public class ElectronicEvent extends Event {
    private String TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * One-based page sent as "offset". A refresh resets it to 1 and each load-more raises it by
     * one, e.g. a refresh followed by two load-mores sends 1, 2, 3.
     */
    private int page = 1;

    public ElectronicEvent() {
    }

    public ElectronicEvent(Context context) {
        this.mContext = context;
    }

    public void getInvoiceList(boolean isLoadMore) {
        try {
            if (isLoadMore) {
                // The counter advances before the request is sent and goes back on a network
                // failure, so the next try asks for the same page.
                page++;

            } else {
                page = 1;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", MobileApplication.getCurrentUser().getPhone());
            jsonObject.put("offset", page);
            // The result goes out on a new instance, so subscribers receive only the flags and
            // data set below, not this requester's page counter.
            final ElectronicEvent event = new ElectronicEvent();
            event.setIsMore(isLoadMore);
            VolleyUtil.getInstance().post(mContext, "/einvoice/findRMIEinvoiceList", jsonObject, new ResponseJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Gson gson = new Gson();
                        // The "data" field holds a JSON array string that is decoded into a typed
                        // list. If it is missing or decodes to null, the event is still posted,
                        // but without the success flag or a list set here.
                        List<ElectronicInvModel> dataList = gson.fromJson(response.optString("data"), new TypeToken<List<ElectronicInvModel>>() {
                        }.getType());
                        if (dataList != null) {
                            event.setIsSuccess(1);
                            event.setObject(dataList);
                        }
                        EventBus.getDefault().post(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed body is posted as a failure, so subscribers end their loading.
                        EventBus.getDefault().post(event);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isLoadMore) {
                        page--;
                    }
                    event.setIsSuccess(0);
                    EventBus.getDefault().post(event);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the invoice code and number of every given model to the download endpoint, together
     * with the user's phone and email and hasDetail "Y". A null or empty list sends nothing and
     * calls nothing.
     */
    public void downLoadList(final List<ElectronicInvModel> elcList, final ResponseJsonListener listener) {
        try {
            if (elcList != null && elcList.size() != 0) {
                JSONArray jsonArray = new JSONArray();
                for (ElectronicInvModel elcyModel : elcList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fpDm", elcyModel.getInvoiceCode());
                    jsonObject.put("fpHm", elcyModel.getInvoiceNumber());
                    jsonArray.put(jsonObject);
                }

                JSONObject jsonPost = new JSONObject();
                jsonPost.put("usermobile", MobileApplication.getCurrentUser().getPhone());

                jsonPost.put("useremail", MobileApplication.getCurrentUser().getEmail());
                jsonPost.put("invoices", jsonArray);
                jsonPost.put("hasDetail", "Y");
                // The user id travels in a separate object, passed to the VolleyUtil overload
                // apart from the body.
                JSONObject jsonGet = new JSONObject();
                jsonGet.put("userId", MobileApplication.getCurrentUser().getUserid());
                VolleyUtil.getInstance().post(mContext, "/einvoice/downloadEinvoiceList", jsonGet, jsonPost, new ResponseJsonListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only code "0000" counts as success. The toast then names how many
                            // invoices were sent (three models give 3), and only then is the
                            // caller's listener called; other codes and network errors never reach
                            // it.
                            if (response.getString("code").equals("0000")) {
                                T.showShort(mContext, "恭喜您成功下载" + elcList.size() + "条电子发票");
                                listener.onResponse(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        T.showShort(mContext, "下载失败");

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
