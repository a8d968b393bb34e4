/*
 * Shows teams of the kind named by the "reftype" extra so the user can pick one and hand it back
 * as the "result" extra. The list first comes from the local TeamDao and is replaced when a search
 * via OpportionEvent posts a non-empty result back over EventBus. A picked team is stored through
 * the DAO, except for the reftype matching strReftypeArray[1], and returned on the launching
 * intent. Registration with EventBus in initData is undone in onDestroy.
 */
package com.nc.rac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.nc.rac.R;
import com.nc.rac.adapter.OpportionSearchAdapter;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.OpportionEvent;
import com.nc.rac.dao.imp.TeamDao;
import com.nc.rac.dao.manager.DaoFactory;
import com.nc.rac.dao.model.TeamModel;
import com.nc.rac.utils.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OpportionSearchActivity extends CoreActivity {
    private OpportionSearchActivity mContext = this;
    private ListView mListView;

    private OpportionSearchAdapter mAdapter;
    /**
     * One list backs both the adapter and the click handler, so a clicked position always indexes
     * the row that is shown.
     */
    private List<TeamModel> mListMatch = new ArrayList<TeamModel>();
    private EditText mEditSearch;
    private ImageView mBtnSearch;

    /**
     * Kept so the result is sent back on the launching intent, carrying the caller's own extras
     * such as a row position along with the choice.
     */
    private Intent mIntent;
    private TeamDao mTeamDao;
    private String reftype;
    private TeamModel mIntentModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportion_search);
        initView();
        initData();
    }

    private void initView() {
        mIntent = getIntent();
        // reftype sets the title, the search hint, the local query, the search call and the type
        // stored on a picked team.
        reftype = mIntent.getStringExtra("reftype");
        // Optional parent team; when present its pk_ref narrows the search, otherwise an empty
        // string is passed.
        mIntentModel = (TeamModel) mIntent.getSerializableExtra("reftModel");
        initTitlles();
        mListView = (ListView) findViewById(R.id.opportion_search_lv);
        mBtnSearch = (ImageView) findViewById(R.id.opportion_search_btn);
        initSearchEditText();
    }

    private void initData() {
        mTeamDao = (TeamDao) DaoFactory.getDao(DaoFactory.DaoType.TEAM_DAO);
        mListMatch.addAll(mTeamDao.getListByType(reftype));
        // Registered here and unregistered in onDestroy so search results can reach
        // onEventMainThread while the screen exists.
        EventBus.getDefault().register(this);

        mAdapter = new OpportionSearchAdapter(OpportionSearchActivity.this);
        mAdapter.setDataList(mListMatch);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeamModel teamModel = mListMatch.get(position);
                teamModel.setReftype(reftype);
                // Saving through updateAndAddModel is skipped only for the reftype equal to
                // strReftypeArray[1].
                if (!reftype.equals(OpportionEvent.strReftypeArray[1])) {
                    mTeamDao.updateAndAddModel(teamModel);
                }
                mIntent.putExtra("result", (Serializable) mListMatch.get(position));
                mContext.setResult(RESULT_OK, mIntent);
                mContext.finish();
            }
        });
    }

    private void initTitlles() {
        initTitleBar();
        top_title.setText(reftype);
        top_menu.setVisibility(View.GONE);
        left_menu.setBackgroundResource(R.drawable.title_back);
    }

    private void initSearchEditText() {
        mEditSearch = (EditText) findViewById(R.id.opportion_search_ed);
        mEditSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Both enter and the search key start a search on key down; returning false lets
                // the EditText still handle the key.
                if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    startSearch();
                }
                return false;
            }
        });
        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        // The reftype matching the first array entry gets a fixed hint; any other is named in the
        // hint directly.
        if (reftype.equals(OpportionEvent.strReftypeArray[0])) {
            mEditSearch.setHint("搜索组织");
        } else {
            mEditSearch.setHint("搜索" + reftype);
        }
    }

    /**
     * 点击搜索按钮
     */
    protected void startSearch() {
        // Blank or whitespace-only input shows a tip and sends no search.
        String searchStr = mEditSearch.getText().toString();
        searchStr = searchStr.trim();
        if (TextUtils.isEmpty(searchStr)) {
            T.showShort(mContext, getString(R.string.opporation_tips));
        } else {
            OpportionEvent opportionEvent = new OpportionEvent(mContext);

            if (mIntentModel != null) {
                opportionEvent.getReft(reftype, searchStr, mIntentModel.getPk_ref());
            } else {
                opportionEvent.getReft(reftype, searchStr, "");
            }
        }
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        if (event instanceof OpportionEvent) {
            List<TeamModel> list = (List<TeamModel>) event.getObject();
            // A null or empty result keeps the list already shown and only shows a message.
            if (list == null || list.size() == 0) {
                T.showShort(mContext, "没有匹配项目");
            } else {

                // The list is refilled in place, so the adapter and the click handler keep
                // pointing at the same rows.
                mListMatch.clear();
                mListMatch.addAll(list);

                mAdapter.setDataList(mListMatch);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
