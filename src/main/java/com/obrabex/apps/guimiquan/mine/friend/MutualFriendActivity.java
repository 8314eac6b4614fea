/*
 * Shows the friends the current account shares with another user, whose id must arrive as the
 * other_user_id intent extra or the screen closes at once. onCreate checks the extra, sets up the
 * title, list, letter index and tips view, then getData sends the request on a worker thread.
 * GetData parses the grouped JSON reply and passes the result through its Handler to a
 * ReqauestCallBack. On success, refreshData copies the friends into _ABDataList and hands them,
 * with the group letters, to the inherited address-book code; beforeRefreshAdapter keeps a count
 * footer and itemClick opens a profile. Whether _ABDataList is empty decides if the loading
 * dialog, error view or empty view may cover the list.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.addressBook.AddressBookActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutualFriendActivity extends AddressBookActivity implements View.OnClickListener{

    private final String TAG = MutualFriendActivity.class.getSimpleName();
    
    /**
     * Holds the friends on screen. refreshData refills it in place, the same instance goes to
     * initData, and itemClick reads it by list position.
     */
    private List<AddressBookData> _ABDataList = new ArrayList<AddressBookData>();
    
    /**
     * Set once by initIntent and sent as otherUserId with every request.
     */
    private String _otherUserId; //另外一个人的id
    
    private PageDataTipsViewBusiness _dataTipsBusiness;
    
    private ListView _listView;
    
    /**
     * Inflated together with _footText on the first beforeRefreshAdapter call and reused
     * afterwards, so later calls only rewrite the text.
     */
    private View _footView = null;
    
    private TextView _footText = null;
    
    private ImageButton _back = null;
    
    private TextView _titleTxt = null;
    
    /*
     * 头像缓存
     */
    private WebCache _webCache = null;
    
    /**
     * Order matters: views and the tips view must exist before setData starts loading, because the
     * load callbacks show and hide _listView and the tips. A missing id shows a toast and finishes
     * before any view is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mutual_friend);    
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_bg));
        if(!initIntent()){
            Tip.show(MutualFriendActivity.this, "无效的用户id");
            finish();
            return;
        }
        initView();
        setData();
    }
    
    /**
     * A missing extra (null) and a zero-length string both return false.
     */
    private boolean initIntent(){
        _otherUserId = getIntent().getStringExtra("other_user_id");
        return (_otherUserId != null && _otherUserId.length() > 0);
    }
    
    private void initView(){
        _titleTxt = (TextView)findViewById(R.id.cp_title_tv);
        _titleTxt.setText(R.string.mutual_friend);
        
        _listView = (ListView)findViewById(R.id.lv_annotation);
        // The letter-index container and the item layout ids go to the parent through initResId
        // here, before any data arrives and refreshData calls initData.
        LinearLayout index = (LinearLayout)findViewById(R.id.ll_au_indicator_group);
        
        _back = (ImageButton)findViewById(R.id.cp_back_btn);
        _back.setOnClickListener(this);
        
        // If the tips view cannot be built, _dataTipsBusiness stays null and the show methods
        // below skip the tips.
        initGetDataTipsShow();
       
        initResId(R.layout.au_item_au, R.id.au_local_head, R.id.au_local_name, R.layout.au_item_au_indicator, R.id.au_indicator_name, 
                R.drawable.mutual_friend_default_head, _listView, index, R.id.au_indicator_item);
        setColor(getResources().getColor(R.color.address_book_index_letter_color), getResources().getColor(R.color.c_3));
    }
    
    private void setData(){
        // The avatar cache is fetched once here and later passed to initData on every refresh.
        _webCache = WebCacheCfg.getInstance().getWebCache(MutualFriendActivity.this, "type_cache_user_head_img");
        getData();
    }
    
    private void initGetDataTipsShow(){
        View view = findViewById(R.id.au_get_data_tips_layout);
        // A failing constructor leaves _dataTipsBusiness null and skips all the text and icon
        // setup below.
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips(getString(R.string.no_mutual_friend_hint));
        _dataTipsBusiness.setNullIcon(R.drawable.common_icon_error);
        _dataTipsBusiness.setErrorTips(getString(R.string.mutual_friend_load_fail));
        _dataTipsBusiness.setErrorIcon(R.drawable.common_icon_error);
        _dataTipsBusiness.setErrorActionTips("点击重试");
        // Retry from the error view runs a full new request; the loading dialog opens only while
        // no friends are listed.
        _dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            
            @Override
            public void onAction() {
                getData();
            }
        });
        
    }
    
    /**
     * Link between GetData and the activity. onSuccess gets the group letters and the flattened
     * friend list. onFail gets a label that its only caller sets to 0 and the activity does not
     * read.
     */
    public interface ReqauestCallBack{
        
        public void onSuccess(String[] letters, List<AddressBookData> friends);
        
        public void onFail(int whichLabel);
    }
    
    /**
     * Friends already on screen stay visible after a failed retry; the error view replaces the
     * list only when nothing is listed yet.
     */
    private void showError(){
        if((_ABDataList != null) && (_ABDataList.size() > 0)){
            return;
        }
        if(_dataTipsBusiness == null){
            return;
        }
        _dataTipsBusiness.showError();
        _listView.setVisibility(View.GONE);
    }
    
    /**
     * Without a tips view the list keeps its current visibility.
     */
    private void showNullView(){
        if(_dataTipsBusiness == null){
            return;
        }
        _dataTipsBusiness.showNull();
        _listView.setVisibility(View.GONE);
    }
    
    private void showListView(){
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.hide();
        }
        _listView.setVisibility(View.VISIBLE);
    }
    /**
     * Runs after refreshData, so a reply with zero friends shows the empty hint and any other
     * count shows the list.
     */
    private void showData(){
        if(_ABDataList.size() <= 0){
            showNullView();
        }else{
            showListView();
        }
    }
    
    /**
     * Skipped when friends are already listed, so a retry over existing data shows no overlay.
     */
    private void showLoadiDialog(){
        if((_ABDataList != null) && (_ABDataList.size() > 0)){
            return;
        }
        GmqLoadingDialog.create(this);
    }
    
    private void hideLoadingDialog(){
        GmqLoadingDialog.cancel();
    }
    
    /**
     * Each call builds a fresh GetData, so its letters and addBookList start empty for that
     * request only.
     */
    private void getData(){
        SwitchLogger.d(TAG, "before get net data"+System.currentTimeMillis());
        if(_ABDataList.size() <= 0){
            showLoadiDialog();
        }
        new GetData(new ReqauestCallBack() {
            
            @Override
            public void onSuccess(String[] letters, List<AddressBookData> friends) {
                SwitchLogger.d(TAG, "get net data success"+System.currentTimeMillis());
                hideLoadingDialog();
                refreshData(letters, friends);
                SwitchLogger.d(TAG, "refreshData success"+System.currentTimeMillis());
                showData();
            }
            
            @Override
            public void onFail(int whichLabel) {
                SwitchLogger.d(TAG, "onFail");
                hideLoadingDialog();
                showError();
                // The toast appears even when older data stays on screen, because showError
                // returns early in that case.
                Tip.show(MutualFriendActivity.this, R.string.common_neterror_tip);
            }
        }).getData();
    }
    
    /**
     * Runs one request: the worker thread fills letters and addBookList, then sends message 0 for
     * success or 1 for failure, and mHandler calls callBack.
     */
    private class GetData{
        
        String[] letters;
        List<AddressBookData> addBookList = null;
        /**
         * The no-argument Handler is bound to the looper of the thread that builds GetData, so the
         * callbacks run there rather than on the worker thread.
         */
        Handler mHandler = new Handler(){
            
            @Override
            public void handleMessage(Message msg) {
                
                switch(msg.what){
                    case 0:
                        // letters is not null here, because the worker thread assigns it before it
                        // can send message 0.
                        SwitchLogger.d(TAG, "handler letters length:"+letters.length);
                        callBack.onSuccess(letters, addBookList);
                        break;
                    case 1:
                        callBack.onFail(0);
                        break;
                    default:
                        break;
                
                }
            }
        };
        ReqauestCallBack callBack;
        
        public GetData(ReqauestCallBack callBack){
            this.callBack = callBack;
            addBookList = new ArrayList<AddressBookData>();
        }
        
        public void getData(){
            new Thread(){

                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    LoginBusiness loginBusiness = LoginBusiness.getInstance();
                    params.put("auth", loginBusiness.getAccount().getAuth());
                    params.put("pauth", loginBusiness.getAccount().getPauth());
                    params.put("otherUserId", _otherUserId);
                    // The post blocks this worker thread; a null result counts as a failed
                    // request.
                    String result = GmqHttpUtil.post(MutualFriendActivity.this, "/mobi/v6/friend/mutual_friend_list_get.json", params);
                    SwitchLogger.d(TAG, "get data from net , response :"+result);
                    List<AddressBookData> list = null;
                    if(result != null){
                        list = analyticData(result);
                        // Ensures letters is not null whenever a reply arrived, wherever parsing
                        // stopped.
                        if(letters == null){
                            letters = new String[1];
                        }
                        SwitchLogger.d(TAG, "letters length:"+letters.length);
                    }
                    // list is null when there was no reply or parsing failed. An empty data array
                    // gives an empty list, which counts as success and leads to the empty hint.
                    if(list!=null){
                        addBookList.addAll(list);
                        mHandler.sendEmptyMessage(0);
                    }else{
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
        
        /**
         * Expects a data array of groups, each with groupName and groupMembers, where each member
         * has usericon, userid, username and about. The groups are flattened into one list in
         * reply order, and each friend gets its group name as its letter. Any missing key or wrong
         * type throws, and null is returned even for groups already read. Example: group A with
         * two members and group B with one give letters [A, B] and three entries lettered A, A, B.
         */
        private List<AddressBookData> analyticData(String reponse){
            List<AddressBookData> result = null;
            try {
                JSONObject json = new JSONObject(reponse);
                JSONArray array = json.getJSONArray("data");
                // Sized to the group count, so letters[i] matches group i even when that group has
                // no members.
                letters = new String[array.length()];
                MineFriendIndicator indicator;
                JSONObject indicatorJson;
                JSONArray friendArray;
                JSONObject friendJson;
                AddressBookData addressBookData;
                
                result = new ArrayList<AddressBookData>();
                String userIcon;
                String uid;
                String name;
                String letter;
                String about;
                for(int i=0; i<array.length(); i++){
                    indicator = new MineFriendIndicator();
                    indicatorJson = array.getJSONObject(i);
                    letters[i]= indicatorJson.getString("groupName");
                    indicator.setIndicator(letters[i]);
                    friendArray =indicatorJson.getJSONArray("groupMembers");
                    for(int j=0; j<friendArray.length(); j++){
                        friendJson = friendArray.getJSONObject(j);
                        addressBookData = new AddressBookData();
                        userIcon = friendJson.getString("usericon");
                        uid = friendJson.getString("userid");
                        name = friendJson.getString("username");
                        letter = letters[i];
                        about = friendJson.getString("about");
                        addressBookData.setIconURL(userIcon);
                        addressBookData.setUid(uid);
                        addressBookData.setName(name);
                        addressBookData.setLetter(letter);
                        addressBookData.setAbout(about);
                        result.add(addressBookData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return result;
        }
    }
    
    /*
     * 刷新通讯录数据
     */
    private void refreshData(String[] letters ,List<AddressBookData> data){
        // The count shows only for a non-empty list; for example, three friends give the base
        // title followed by (3).
        if(data.size() > 0){
            _titleTxt.setText(getString(R.string.mutual_friend)+"("+data.size()+")");
        }else{
            _titleTxt.setText(getString(R.string.mutual_friend));
        }
        // The list is refilled rather than replaced, so the instance already passed to initData
        // and read by itemClick stays the same.
        _ABDataList.clear();
        _ABDataList.addAll(data);
        this.initData(letters, _ABDataList, this, _webCache);
    }
    
    /**
     * 覆盖父类中的方法，将已有的好友数加上
     */
    public void beforeRefreshAdapter(List<AddressBookData> listData, ListView listView, boolean refresh){
        // Parent work runs first; the footer is handled only when listData is not null.
        super.beforeRefreshAdapter(listData, listView, refresh);
        
        if(listData == null){
            return;
        }
        
        // The footer is inflated once. addFooterView runs only when refresh is true, so a call
        // with refresh false just rewrites the text; for example, 5 friends gives the count
        // message with 5.
        if((_footView == null) && (_footText == null)){
            _footView = this.getLayoutInflater().inflate(R.layout.au_item_foot, null);
            _footText = (TextView)_footView.findViewById(R.id.au_foot_text);
        }
        String text = "";
        if(listData.size() == 0){
            text = "你们没有共同蜜友哦~";
        }else {
            text = "你们有"+listData.size()+"位共同蜜友";
        }
        _footText.setText(text);
        if(refresh){
            listView.addFooterView(_footView);
        }
    }
    
    /**
     * position indexes _ABDataList directly, so it must be a data row and not the footer; get
     * throws for any index at or past the list size.
     */
    public void itemClick(int position){
        SwitchLogger.d(TAG, "click the item");
        AddressBookData data = _ABDataList.get(position);
        if(data == null){
            SwitchLogger.d(TAG, "click the item,position data null");
            return;
        }
        
        // The assistant account opens the assistant screen instead of a user profile.
        if (data.getUid().equals(GmqConst.GMQ_ASSISTANT_ID)) {
            Intent intent = new Intent(MutualFriendActivity.this, AssistantIndexActivity.class);
            intent.putExtra("assistant_source_key", 1);
            startActivity(intent);
            return;
        }
        
        ZoneActivity.startActivityToZoneMain(this, data.getUid(), 7, data.getUserStatus());
    }
    
    /**
     * Pause and resume are both reported to the two analytics services, so each session is opened
     * and closed in pairs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.cp_back_btn:
                this.finish();
                break;
            default:
                break;
        }
    }
}
