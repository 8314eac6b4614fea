/*
 * Lists the phone's contacts sorted by name and opens an SMS app with an invitation text for the
 * tapped contact. On first use the user must confirm a prompt inflated from a ViewStub; that
 * choice is saved in shared preferences, so later visits load at once. Loading reads the contacts
 * provider on a worker thread and then posts message 4097 to mHandler, which dismisses the loading
 * dialog and builds either the list or the empty view on the main thread.
 */
package com.obrabex.apps.guimiquan.find;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactListActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton backBtn;
    private ListView contactListView;
    private ViewStub permimssionViewStub;
    /**
     * getContacts fills and sorts this list on the worker thread before message 4097 is sent; the
     * adapter and item clicks read it only on the main thread after that.
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so setViews can touch views here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case 4097:
                GmqLoadingDialog.cancel();
                setViews();
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        initView();
    }
    
    private void initView(){
        backBtn = (ImageButton)findViewById(R.id.contact_list_back_btn);        
        backBtn.setOnClickListener(this);
        // Once the prompt has been confirmed, the saved flag skips it and loads at once.
        if(SharedPerferencesUtils.initPerferencesUtils(this).getContactListPermissionFlag()){
            loadContacts();
        }else{
            initPermissionViewStub();
            
        }
    }
    
    private void initPermissionViewStub(){
        permimssionViewStub = (ViewStub)findViewById(R.id.contact_permission_viewstub);
        permimssionViewStub.inflate();
        Button sureBtn = (Button)findViewById(R.id.contact_permission_suer_btn);
        sureBtn.setOnClickListener(this);
    }
    

    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.contact_list_back_btn:
            finish();
            break;
        // Confirming hides the prompt, stores the flag for future visits and starts loading.
        case R.id.contact_permission_suer_btn:
            permimssionViewStub.setVisibility(View.GONE);
            SharedPerferencesUtils.initPerferencesUtils(this).saveContactListPermissionFlag(true);
            loadContacts();
            break;
        default:
            break;
        }
    }
    private void loadContacts(){
        GmqLoadingDialog.create(ContactListActivity.this, "正在加载通讯录好友...");
        new Thread(new Runnable() {            
            @Override
            public void run() {
                getContacts();
                // The pause keeps the loading dialog up for at least half a second, even when the
                // contacts are read almost instantly.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(4097);
            }
        }).start();
    }
    
    private void getContacts(){
        String[] projection = new String[] {
                Phone.NUMBER, Phone.DISPLAY_NAME
        };
        ContentResolver resolver = getContentResolver();
        // Phone.CONTENT_URI returns one row per phone number, so a contact with two numbers
        // appears twice; rows with an empty number are skipped.
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, projection, null, null, null);
        if(phoneCursor != null){
            while(phoneCursor.moveToNext()){
                String number = phoneCursor.getString(0);
                if(TextUtils.isEmpty(number)){
                    continue;
                }
                String name = phoneCursor.getString(1);
                Contact contact = new Contact(name, number);
                contacts.add(contact);
            }
            try{
                phoneCursor.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            // Sorting runs only when a cursor was returned; a null cursor leaves the list empty,
            // and setViews then shows the empty layout.
            Collections.sort(contacts,new ContactComparator() );
        }
    }
    
    /**
     * Orders contacts by display name with a Collator for the Chinese locale, so names follow that
     * locale's collation rules instead of raw char values.
     */
    public  class ContactComparator implements Comparator<Contact> {
      
        Collator collator = Collator.getInstance(Locale.CHINA);
        
        @Override
        public int compare(Contact object1, Contact object2) {
            // A null display name is collated as an empty string. Names come straight from the
            // cursor unchecked.
            CollationKey key1 = collator.getCollationKey(object1.name == null ? "" : object1.name); 
            CollationKey key2 = collator.getCollationKey(object2.name == null ? "" : object2.name); 
            return key1.compareTo(key2);
        }
        
    }
    
    
    private void setViews(){
        contactListView = (ListView)findViewById(R.id.contact_list_view);
        // When the list is empty, the ListView is hidden, the empty layout is shown and no click
        // listener is set.
        if(contacts.size() < 1){
            contactListView.setVisibility(View.GONE);
            findViewById(R.id.contact_list_empty_layout).setVisibility(View.VISIBLE);
        }else{
            contactListView.setAdapter(new ContactAdapter());
            contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MtaNewCfg.count(ContactListActivity.this, "v181_addressFriends");
                    // No header view is added to this list, so the click position indexes contacts
                    // directly.
                    sendSMS(contacts.get(position).phoneNumber);
                }
            });
        }
    }
    
    /**
     * Opens an SMS app addressed to phoneNumber with the text prefilled through the sms_body
     * extra; ACTION_SENDTO leaves the actual sending to the user.
     */
    private void sendSMS(String phoneNumber){
        
        String msg = "";
        String gmId = MineInfoModel.instance().getGmId();
        // When the user's gmId is known it is added to the end of the text; otherwise the text
        // ends at the download link.
        if(!TextUtils.isEmpty(gmId)){
            msg = "我最近安装一个很暖心的app叫闺蜜圈，在这里可以尽情诉说心里话，找闺蜜！快点击链接下载和我一起玩呗 app.example/download?channel=1004003 ，安装完记得加我闺蜜号哦："+gmId;
        }else{
            msg = "我最近安装一个很暖心的app叫闺蜜圈，在这里可以尽情诉说心里话，找闺蜜！快点击链接下载和我一起玩呗 app.example/download?channel=1004003";
        }
        
        Uri smsUri = Uri.parse("smsto:" + phoneNumber);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);    
        sendIntent.putExtra("sms_body", msg);    
        startActivity(sendIntent); 
    }
    
    private class Contact{
        String name ;
        String phoneNumber;
        public Contact(String name,String number){
           this.name = name;
           this.phoneNumber = number;
        }
    }
    private class ContactAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Contact getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            // The row's TextView is stored as the view tag, so recycled rows skip findViewById.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.contact_list_item,parent, false);
                tv = (TextView)convertView.findViewById(R.id.contact_list_item_text);
                convertView.setTag(tv);
            }else{
                tv = (TextView)convertView.getTag();
            }
            tv.setText(getItem(position).name);
            return convertView;
        }
        
    }
    
}
