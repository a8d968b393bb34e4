/*
 * A full-screen picker made of a search box, a divider line and a list of names, each tied to a
 * key in a parallel list. Only the four-argument constructor builds these views, and its context
 * must be an Activity, which is used to inflate the search box and to return the result. Each edit
 * of the search box runs checkDatas to refill the matches, and setDatas then updates the footer
 * and refreshes the adapter. Tapping a row returns its name and key as "name" and "pk" extras with
 * RESULT_OK and finishes the Activity.
 */
package com.nc.rac.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nc.rac.R;
import com.galnovex.ybz_bd.utils.CalculateUtils;

import java.util.ArrayList;
import java.util.List;

public class ReferenceLayout extends LinearLayout {

    Context context;
    // 搜索
    LinearLayout searchArea;
    EditText searchInput;
    TextView cancelBtn;
    // 列表
    ListView refList;
    // 加载
    TextView footer;
    TextView line;

    BaseAdapter refAdapter;

    /**
     * Full name list and its keys, matched by index; datasPk must be at least as long as datas.
     */
    List<String> datas;
    List<String> datasPk;

    /**
     * Current matches, refilled in place by checkDatas; the default RefAdapter reads these same
     * list objects.
     */
    List<String> showDatas;
    List<String> showPks;

    public ReferenceLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ReferenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ReferenceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    public ReferenceLayout(Context context, BaseAdapter refAdapter, List<String> datas, List<String> datasPk) {
        super(context);
        this.context = context;
        this.datas = datas;
        this.datasPk = datasPk;

        showDatas = new ArrayList<String>();
        showPks = new ArrayList<String>();

        this.refAdapter = refAdapter == null ? new RefAdapter(showDatas, showPks) : refAdapter;

        footer = new TextView(this.context);
        footer.setText("如没有匹配项目，请到侧导航点击同步");
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footer.setGravity(Gravity.CENTER_HORIZONTAL);
        footer.setPadding(0, CalculateUtils.dp2px(context, 5), 0, CalculateUtils.getDeviceHeight(context));
        footer.setTextColor(Color.GRAY);
        footer.setVisibility(GONE);
        // The "refresh" tag lets the click listener tell the footer apart from data rows, whose
        // tag is the key.
        footer.setTag("refresh");


        line = new TextView(this.context);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CalculateUtils.dp2px(context, 1)));
        line.setBackgroundColor(Color.GRAY);

        initView();

    }

    private void initView() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOrientation(VERTICAL);
        setLayoutParams(layoutParams);

        // The cast requires an Activity context.
        searchArea = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.refer_search_layout, null);

        addView(searchArea);
        addView(line);

        searchInput = (EditText) searchArea.findViewById(R.id.refer_search);
        searchInput.addTextChangedListener(new RefInputWatcher());
        cancelBtn = (TextView) searchArea.findViewById(R.id.cancel_btn);

        refList = new ListView(context);
        refList.addFooterView(footer);
        refList.setLayoutParams(layoutParams);

        addView(refList);
        refList.setAdapter(refAdapter);
        refList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are cast to TextView and read through their tag, as RefAdapter's
                // single-TextView rows allow; a footer tap is only logged.
                TextView tv = (TextView) view;
                if (tv.getTag().toString().equals("refresh")) {
                    Log.e("footer", tv.getText().toString());
                } else {
                    Log.e(tv.getText().toString(), tv.getTag().toString());
                    Intent intent = new Intent();
                    intent.putExtra("name", tv.getText().toString());
                    intent.putExtra("pk", tv.getTag().toString());
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    // close refActivity
                    ((Activity) context).finish();
                }
            }

        });


    }


    public void setDatas(List[] res) {
        try {
            // res holds the lists checkDatas filled, so the adapter keeps reading them. The footer
            // shows when there are matches or when a filter matched nothing, and hides only with
            // no matches and an empty filter. Any exception is swallowed.
            showDatas = res[0];
            showPks = res[1];
            // 更新数据并通知ListView更新
            if (showDatas.size() > 0) {
                // 匹配到数据显示
                footer.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(searchInput.getText())) {
                    // 没有filter情况下不显示
                    footer.setVisibility(View.GONE);
                } else {
                    // 没有匹配到数据显示
                    footer.setVisibility(View.VISIBLE);
                }
            }
            refAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }


    public EditText getSearchInput() {
        return searchInput;
    }

    public TextView getCancelBtn() {
        return cancelBtn;
    }

    private List<String>[] checkDatas(String fileter) {
        // The array wraps showDatas and showPks themselves. An empty filter leaves them as they
        // were, so the last matches stay listed. Otherwise each name containing the filter,
        // case-sensitively, is kept with the key at the same index, so "ab" keeps "cab" but not
        // "AB".
        List<String>[] res = new ArrayList[]{(ArrayList<String>) showDatas, (ArrayList<String>) showPks};

        if (!TextUtils.isEmpty(fileter)) {
            // 非空情况
            showDatas.clear();
            showPks.clear();
            for (int i = 0; i < datas.size(); i++) {
                String ref = datas.get(i);
                String pk = datasPk.get(i);
                if (!TextUtils.isEmpty(ref) && ref.contains(fileter)) {
                    showDatas.add(ref);
                    showPks.add(pk);
                }
            }
        }
        return res;
    }

    class RefAdapter extends BaseAdapter {

        List<String> datas;
        List<String> pks;

        public RefAdapter(List<String> datas, List<String> pks) {
            this.datas = datas;
            this.pks = pks;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; its text1 TextView shows the name and carries
            // the key as its tag for the click listener.
            View item = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
            TextView content = (TextView) item.findViewById(android.R.id.text1);
            String node = datas.get(position);
            String pk = pks.get(position);
            content.setText(node);
            content.setTag(pk);
            return item;

        }

    }


    class RefInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, deletions included, so clearing the box also goes through
            // checkDatas.
            List<String>[] res = checkDatas(s.toString());
            setDatas(res);
        }

    }


}
