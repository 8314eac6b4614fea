/*
 * Lets the user pick friends from recent conversations to invite, then hands the picked ids to the
 * strategy passed in when the screen was started. onCreate must run its steps in order: the intent
 * supplies the strategy and the already-selected ids, the views and adapter must exist before
 * AddFriendsLogic and the data load use them, and the data load fills friendList in place.
 * Selection state lives in positionMapId, which the activity, the adapter and AddFriendsLogic all
 * share. Rows toggle entries in that map and in the strip of checked icons, and the header opens
 * the full invite screen instead.
 */
package com.obrabex.apps.guimiquan.mine.friend.latestTalk.inviteFriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.group.create.AddFriendsLogic;
import com.obrabex.apps.guimiquan.mine.friend.invite.InviteFriendsActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class InviteLatestFriendActivity extends BaseActivity{
    private ImageButton backBtn;
    private ImageButton submitBtn;

    private HorizontalScrollView checkedScrollView;
    private LinearLayout checkedFriendContainer;

    private ListView listView;
    private View headView;
    /**
     * Set only from the launching intent; getData, submit and the header click all pass it on.
     */
    private InviteFriendsActivity.InviteFriendStrategy addFriendStrategy;
    private AddFriendsLogic addFriendsLogic;


    //key为列表中的位置，value为选中的好友
    private LinkedHashMap<Integer,AddressBookData> positionMapId = new LinkedHashMap<Integer,AddressBookData>();
    //用于记录启动增加好友界面前已经选中的朋友
    private ArrayList<String> hasSelectedFriendsList = new ArrayList<String>();

    private InviteLatestFriendAdapter adapter;


    private List<AddressBookData> friendList = new ArrayList<AddressBookData>();
    private WebCache _webCache = null;

    /**
     * The strategy travels as a Serializable extra under the same key that initIntent reads back.
     */
    public static void start(Activity activity, InviteFriendsActivity.InviteFriendStrategy addFriendStrategy){
        Intent intent = new Intent(activity, InviteLatestFriendActivity.class);
        intent.putExtra("intent_key_commend", addFriendStrategy);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_invite_followed_friend);
        initIntent();
        initViews();
        initLogic();
        getData();
    }

    /**
     * A missing intent or extras bundle returns quietly and leaves the strategy null, while an
     * extra of the wrong type closes the screen.
     */
    private void initIntent(){
        Intent intent = getIntent();
        if (intent == null){
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null){
            return;
        }
        Object obj = intent.getSerializableExtra("intent_key_commend");
        if (obj == null || !(obj instanceof InviteFriendsActivity.InviteFriendStrategy)){
            finish();
            return ;
        }
        addFriendStrategy = (InviteFriendsActivity.InviteFriendStrategy) obj;
        // Only replaces the empty default when the strategy carries a list, so getData can always
        // filter against a non-null list.
        if((ArrayList<String>)addFriendStrategy.getSelectedFriendsList() != null){
            hasSelectedFriendsList = (ArrayList<String>)addFriendStrategy.getSelectedFriendsList();
        }
    }

    private void initViews(){
        final OnViewClickListener onViewClickListener = new OnViewClickListener();

        backBtn = (ImageButton) findViewById(R.id.back_btn);
        submitBtn = (ImageButton) findViewById(R.id.submit_btn);
        checkedScrollView = (HorizontalScrollView) findViewById(R.id.checked_scroll_view);
        checkedFriendContainer = (LinearLayout) findViewById(R.id.checked_info_container_lyt);
        listView = (ListView) findViewById(R.id.invite_lv);

        backBtn.setOnClickListener(onViewClickListener);
        submitBtn.setOnClickListener(onViewClickListener);

        this.initListView(onViewClickListener);
    }
    /**
     * The header is added before setAdapter, so every click position is shifted by the header
     * count.
     */
    private void initListView(OnViewClickListener onViewClickListener){
        addHeadView(onViewClickListener);
        adapter = new InviteLatestFriendAdapter(this,friendList,positionMapId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, a tap at position 3 maps to friendList index 2; a tap on the
                // header gives -1 and is ignored.
                int realPosition = position - listView.getHeaderViewsCount();
                if(realPosition < 0 || realPosition >= friendList.size()){
                    return;
                }
                // Tapping a selected row again deselects it, so the map and the icon strip are
                // always updated together.
                if (positionMapId.containsKey(realPosition)){
                    positionMapId.remove(realPosition);
                    AddFriendsLogic.removeCheckedView(checkedFriendContainer,realPosition);
                } else{
                    positionMapId.put(realPosition, friendList.get(realPosition));
                    addFriendsLogic.addImageViewToHorizontalScrollView(realPosition,friendList.get(realPosition));
                }
                // Redraws the rows so each checkbox follows the map.
                adapter.notifyDataSetChanged();
            }
        });

    }



    private void addHeadView(OnViewClickListener onViewClickListener){
        if (headView == null){
            ViewGroup parent = null;
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            int resId = R.layout.listview_item_add_friend_list_title;
            // Inflated with no parent, so the layout's own root layout params are not applied.
            headView = layoutInflater.inflate(resId, parent);

            TextView title = (TextView)headView.findViewById(R.id.title);
            title.setText("选择其他蜜友");
            // Clicking the header title goes to the full friend-invite screen; OnViewClickListener
            // handles the R.id.title case.
            title.setOnClickListener(onViewClickListener);
        }
        listView.addHeaderView(headView);
    }

    private  void initLogic(){
        _webCache = WebCacheCfg.getInstance().getWebCache(this, "type_cache_user_head_img");
        // Must run after initViews, because it is given the scroll view and container that
        // initViews looked up.
        addFriendsLogic = new AddFriendsLogic(this,_webCache,checkedScrollView,checkedFriendContainer,positionMapId);
        addFriendsLogic.setOnCheckedIconClick(
                new AddFriendsLogic.OnCheckedIconClick() {
                    @Override
                    public void onClick(View v) {
                        // The icon's tag holds the friend's Integer index, so the same value
                        // removes both the map entry and the strip view.
                        positionMapId.remove(v.getTag());
                        AddFriendsLogic.removeCheckedView(checkedFriendContainer,(Integer) (v.getTag()));
                        adapter.notifyDataSetChanged();
                    }
                }

        );
    }

    private void getData(){
        // The lookup fills friendList in place and refreshes this adapter, so it needs the adapter
        // built in initViews and the selected list from initIntent.
        InviteLatestFriendLogic.getLatestFriendList(this, friendList,hasSelectedFriendsList,adapter,addFriendStrategy);
    }

    private void submit(){
        List<String> idsList = addFriendsLogic.getCheckFriendIds();
        // An empty selection only shows a tip, and nothing reaches the strategy.
        if (idsList == null || idsList.size() == 0){
            Tip.show(this,"还没选择好友哦~");
            return;
        }
        if (addFriendStrategy != null){
            addFriendStrategy.submit(this,idsList);
        }
    }



    private class OnViewClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.submit_btn:
                    submit();
                    break;
                case R.id.title:
                    // Carries the current picks over to the full invite screen, then closes this
                    // one so only that screen stays open.
                    InviteLatestFriendLogic.goToAddFriendActivity(InviteLatestFriendActivity.this,addFriendStrategy,
                            addFriendsLogic.getCheckFriendIds());
                    finish();
                    break;
            }
        }
    }


}
