/*
 * Full-screen list of all search results for one search string, opened through start with the
 * string as an intent extra. onCreate reads the extra, wires the title bar and list, then asks
 * MPTSearchModel for results; this order matters because getData and the click listener both use
 * searchContent. Results arrive through a callback that fills the shared searchList the adapter
 * was built on and then notifies the adapter; an empty result swaps the list for a no-result text.
 * Row clicks go to MPTSearchLogic with no message-item callback.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;

import java.util.ArrayList;
import java.util.List;

public class MPTSearchActivity extends BaseActivity {

    /**
     * The adapter is given this same list instance, so results are written into it in place rather
     * than replaced.
     */
    private List<MPTSearchEntity> searchList = new ArrayList<>(6);

    private MPTSearchAdapter searchAdapter;
    private String searchContent;
    private ListView listView;
    private TextView noResultTxt;

    /**
     * The extra key has to match the one initIntent reads.
     */
    public static void start(Context context, String searchContent) {
        Intent intent = new Intent(context, MPTSearchActivity.class);
        intent.putExtra("SEARCH_CONTENT", searchContent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpt_activity_search);
        initIntent();
        initView();
        getData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        searchContent = intent.getStringExtra("SEARCH_CONTENT");
    }

    private void initView() {
        initTitleView();

        listView = (ListView) findViewById(R.id.message_pillow_talk_search_list_view);
        noResultTxt = (TextView)findViewById(R.id.message_pillow_talk_no_search_result_txt);
        searchAdapter = new MPTSearchAdapter(this, searchList);
        listView.setAdapter(searchAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MPTSearchEntity item = (MPTSearchEntity) parent.getItemAtPosition(position);
                // With a null callback, plain chat rows do nothing on click here; bottom rows open
                // this screen again and count rows open the one-user search.
                MPTSearchLogic.searchItemClick(MPTSearchActivity.this, item, searchContent, null);
            }
        });
    }

    private void initTitleView() {
        View backBtn = findViewById(R.id.title_back_img);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText("更多");

        View btnRight = findViewById(R.id.title_btn_right);
        btnRight.setVisibility(View.GONE);
    }

    private void getData() {
        MPTSearchModel.getSearchList(searchContent, new MPTSearchModel.GetSearchResultCallback() {
            @Override
            public void onLoadingStart() {
            }

            @Override
            public void onSucceed(List<MPTSearchEntity> searchEntityList, String searchString) {
                // Drops a result whose search string differs from this screen's, so a response for
                // another query cannot fill this list.
                if (!searchContent.equals(searchString)) {
                    return;
                }

                // On this path only visibility changes; the list contents are not touched.
                if (searchEntityList.isEmpty()){
                    noResultTxt.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                }
                else{
                    listView.setVisibility(View.VISIBLE);
                    noResultTxt.setVisibility(View.INVISIBLE);
                    // Clearing and refilling the same list keeps the adapter's reference valid
                    // before notifyDataSetChanged redraws.
                    searchList.clear();
                    searchList.addAll(searchEntityList);
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
