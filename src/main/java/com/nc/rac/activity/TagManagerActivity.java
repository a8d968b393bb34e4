/*
 * Builds its UI in code inside content_area: a name field, an add button and a list of tags. After
 * registering on EventBus, it asks TagManagerEvent for the tags. The results come back as events:
 * GET_TAGS refills the list, CREATE_TAG clears the field and reloads, and DELETE_TAG reloads. A
 * tap toggles a tag's common status and reloads on the response. A long press asks before
 * deleting. tags and the adapter rows share positions.
 */
package com.nc.rac.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.nc.rac.R;
import com.nc.rac.busizness.Event;
import com.nc.rac.busizness.TagManagerEvent;
import com.nc.rac.dao.model.UserTag;
import com.nc.rac.utils.volley.ResponseJsonListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tag management: the user's tags, a field to add one, a tap to mark or unmark a tag as common,
 * and a long press to delete one (a tag still on a note is refused by the server).
 */
public class TagManagerActivity extends CoreActivity {
    TagManagerEvent tagManagerEvent;
    EditText newTag;
    ArrayAdapter<String> adapter;
    /**
     * Index i here is adapter row i, which the click handlers rely on. Both are rebuilt together
     * under GET_TAGS.
     */
    final List<UserTag> tags = new ArrayList<UserTag>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initTitleBar();
        top_title.setText("标签管理");
        tagManagerEvent = new TagManagerEvent(this);
        LinearLayout content = (LinearLayout) findViewById(R.id.content_area);
        newTag = new EditText(this);
        newTag.setHint("新标签名称");
        content.addView(newTag);
        Button add = new Button(this);
        add.setText("添加标签");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = newTag.getText().toString().trim();
                // Blank or whitespace-only names are ignored. A successful create shows up as a
                // CREATE_TAG event.
                if (name.length() > 0) {
                    tagManagerEvent.createTags(name);
                }
            }
        });
        content.addView(add);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reloads after the response. An error is ignored and leaves the list as
                // it was.
                tagManagerEvent.updateTagStatus(tags.get(position), new ResponseJsonListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        tagManagerEvent.getValidUserTag(false);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final UserTag tag = tags.get(position);
                new AlertDialog.Builder(TagManagerActivity.this).setMessage("是否删除标签“" + tag.getTag() + "”？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The second argument is whether the tag is stored as common
                                // ("1").
                                tagManagerEvent.deleteTags(tag, "1".equals(tag.getIsCommonTag()));
                            }
                        }).setNegativeButton("取消", null).show();
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        content.addView(list);
        // Registering before the request means the GET_TAGS reply has a subscriber.
        EventBus.getDefault().register(this);
        tagManagerEvent.getValidUserTag(true);
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        // Event types other than TagManagerEvent are ignored.
        if (!(event instanceof TagManagerEvent)) {
            return;
        }
        switch (event.getId()) {
            case TagManagerEvent.GET_TAGS:
                @SuppressWarnings("unchecked")
                Map<String, UserTag> all = (LinkedHashMap<String, UserTag>) event.getObject();
                tags.clear();
                tags.addAll(all.values());
                adapter.clear();
                for (UserTag tag : tags) {
                    // A common tag's row gets a suffix. tags keeps the model object while the
                    // adapter holds only the label.
                    adapter.add(tag.getTag() + ("1".equals(tag.getIsCommonTag()) ? "（常用）" : ""));
                }
                break;
            case TagManagerEvent.CREATE_TAG:
                newTag.setText("");
                tagManagerEvent.getValidUserTag(false);
                break;
            case TagManagerEvent.DELETE_TAG:
                tagManagerEvent.getValidUserTag(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
