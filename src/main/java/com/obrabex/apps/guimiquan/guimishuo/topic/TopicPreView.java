/*
 * Builds a two-part preview panel for hot and newest topics, sizes its children in proportion to
 * the screen width, and opens a topic list activity when either half is tapped. The constructor
 * only inflates and sizes the layout. refresh() starts an asynchronous request whose parsed
 * PreviewEntity is stored in _preViewEntity and then drawn into up to three icons per half. Until
 * a request succeeds with a non-null result, the images keep whatever the layout supplies.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.topic.TopicListActivity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicPreView {

    private static final String URL_GET_TOPIC_PREVIEW = "/mobi/v6/stream/hotchannel_preview.json";
    
    /**
     * Reference screen width. The other size constants are pixel sizes at that width and are
     * multiplied by screenWidth / LENGTH_RULE.
     */
    private static final int LENGTH_RULE = 720; 
    private static final int WIDTH_1 = 135;
    private static final int WIDTH_2 = 207;
    private static final int HEIGHT_ALL = 200;
    private static final int HEIGHT_1 = 50;
    private static final int HEIGHT_2 = 83;
    private static final int HEIGHT_3 = 101;
    

    private LoginBusiness _loginBusiness;
    private ClickListener _clickListener = new ClickListener();
    private Activity _activity;
    private View _view;
    /**
     * Last successfully parsed preview. It stays null until the first successful refresh and is
     * replaced whole on each later success.
     */
    private PreviewEntity _preViewEntity;


    private ImageView _heatFirstImg;
    private ImageView _heatSecondImg;
    private ImageView _heatThirdImg;
    private TextView _heatNumTxt;
    private ImageView _heatTipsImg;

    private ImageView _newFirstImg;
    private ImageView _newSecondImg;
    private ImageView _newThirdImg;
    private ImageView _newTipsImg;
    private ImageView _newNumImg;

    /**
     * No network work happens here, so a caller must invoke refresh() for the icons and the heat
     * count to appear.
     */
    public TopicPreView(Activity activity, ViewGroup parent) {
        
        _activity = activity;
        _loginBusiness = new LoginBusiness(_activity);
        initView(parent);
        
    }
    
    public View getView() {
        
        return _view;
        
    }

    /**
     * Sends a GET request with an auth parameter only for a logged-in user. Parsing runs in
     * doParse, and rendering happens in onSuccess.
     */
    public void refresh() {
        
        NHttpRequestHelper<PreviewEntity> requestHelper = new NHttpRequestHelper<PreviewEntity>(_activity, new NHttpRequestHelper.Callback<PreviewEntity>() {

            @Override
            public void onSuccess(PreviewEntity response) {
                
                // A null response is ignored, so the previously rendered preview stays on screen.
                if(response != null) {
                    
                    _preViewEntity = response;
                    renderView();
                    
                }
                
            }

            // Errors are dropped silently. The panel keeps showing its last data.
            @Override
            public void onError(int ret, JSONObject jsonObject) {
                
            }

            @Override
            public PreviewEntity doParse(JSONObject jsonObject) throws JSONException {

                // Both "heat" and "newest" are required, and every entry must have its fields. A
                // missing key or wrong type throws JSONException and the whole preview is
                // rejected. Array order is kept, so entry i later fills icon slot i.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                
                JSONArray heatArray = dataObject.getJSONArray("heat");
                JSONArray newArray = dataObject.getJSONArray("newest");
                
                HeatTopicEntity[] heatList = new HeatTopicEntity[heatArray.length()];
                // The counter is declared outside the loop so the second loop can reset and reuse
                // it.
                int i = 0;
                for(; i < heatList.length; i++) {
                    
                    JSONObject json = heatArray.getJSONObject(i);
                    HeatTopicEntity heatEntity = new HeatTopicEntity(json.getInt("heats"), json.getString("icon"));
                    heatList[i] = heatEntity;
                    
                }
                
                String[] newList = new String[newArray.length()];
                for(i = 0; i < newList.length; i++) {
                    
                    JSONObject json = newArray.getJSONObject(i);
                    newList[i] = json.getString("icon");
                    
                }
                
                return new PreviewEntity(heatList, newList);
            }
            
        });
        
        Map<String, String> params = new HashMap<String, String>();
        if(_loginBusiness.isLogon()) {
            
            params.put("auth", _loginBusiness.getAccount().getAuth());
        }
        
        requestHelper.startGetting(URL_GET_TOPIC_PREVIEW, params);
        
    }
    
    private void initView(ViewGroup parent) {
        
        // The view is inflated against the parent without attaching it, so it still gets
        // LayoutParams of the parent's type. setWidthAndHeight needs these, because it reads
        // getLayoutParams() and writes into them.
        _view = LayoutInflater.from(_activity).inflate(R.layout.layout_topic_preview, parent, false);
        
        _view.findViewById(R.id.topic_preview_layout_heat).setOnClickListener(_clickListener);
        _view.findViewById(R.id.topic_preview_layout_new).setOnClickListener(_clickListener);
        
        // This must come after inflation, because it looks up the children of _view.
        initViewLength();
        
    }
    
    private void initViewLength() {
        
        _heatFirstImg = (ImageView)_view.findViewById(R.id.topic_preview_img_heat_first);
        _heatSecondImg = (ImageView)_view.findViewById(R.id.topic_preview_img_heat_second);
        _heatThirdImg = (ImageView)_view.findViewById(R.id.topic_preview_img_heat_third);
        _heatNumTxt = (TextView) _view.findViewById(R.id.topic_preview_txt_heat_num);
        _heatTipsImg = (ImageView) _view.findViewById(R.id.topic_preview_img_heat);
    
        _newFirstImg = (ImageView)_view.findViewById(R.id.topic_preview_img_new_first);
        _newSecondImg = (ImageView)_view.findViewById(R.id.topic_preview_img_new_second);
        _newThirdImg = (ImageView)_view.findViewById(R.id.topic_preview_img_new_third);
        _newNumImg = (ImageView) _view.findViewById(R.id.topic_preview_img_new_num);
        _newTipsImg = (ImageView) _view.findViewById(R.id.topic_preview_img_new);
        
        int screenWidth = DeviceInfo.getScreenWidth(_activity);
        
        // sizes are designed for a 720px wide screen and scaled to the actual width
        double proportion = (double)screenWidth/LENGTH_RULE;
        
        // The int casts truncate. For example, with a 1080 px screen the proportion is 1.5, giving
        // width1 202, width2 310, height1 75, height2 124 and height3 151.
        int width1 = (int) (proportion * WIDTH_1);
        int width2 = (int) (proportion * WIDTH_2);
        int height1 = (int) (proportion * HEIGHT_1);
        int height2 = (int) (proportion * HEIGHT_2);
        int height3 = (int) (proportion * HEIGHT_3);
        
        // Each half uses the same pattern: a large square first icon (width1), two smaller squares
        // (height3), a width1 by height1 count area, and a width2 by height2 tips image.
        setWidthAndHeight(_heatFirstImg, width1, width1);
        setWidthAndHeight(_heatSecondImg, height3, height3);
        setWidthAndHeight(_heatThirdImg, height3, height3);
        setWidthAndHeight(_heatNumTxt, width1, height1);
        setWidthAndHeight(_heatTipsImg, width2, height2);
        
        setWidthAndHeight(_newFirstImg, width1, width1);
        setWidthAndHeight(_newSecondImg, height3, height3);
        setWidthAndHeight(_newThirdImg, height3, height3);
        setWidthAndHeight(_newNumImg, width1, height1);
        setWidthAndHeight(_newTipsImg, width2, height2);
        
        // The panel spans the full screen width. Its height is the scaled 200 plus vertical
        // padding, so a 1080 px screen gives 300 plus padding.
        setWidthAndHeight(_view, screenWidth, (int)(HEIGHT_ALL * proportion + _view.getPaddingTop() + _view.getPaddingBottom()));
        
    }
    
    /**
     * The existing LayoutParams are changed in place and set back on the view so the new size
     * takes effect.
     */
    private void setWidthAndHeight(View view, int width, int height) {
        
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
    
    private void renderView() {
        
        if(_preViewEntity != null) {
            
            renderHeartView();
            renderNewView();
        }
    }
    
    private void renderHeartView() {
        
        // Only the first heat entry's value is shown as the count. An empty heat array leaves both
        // the text and the images unchanged.
        if(_preViewEntity._heatList.length > 0) {
            
            _heatNumTxt.setText("热度" + GmqUtil.convertNumberToThousand(_preViewEntity._heatList[0]._heat));
    
            ImageView[] heatImgs = new ImageView[]{_heatFirstImg, _heatSecondImg, _heatThirdImg};
            
            // At most three entries are drawn, and extra entries are skipped. If fewer than three
            // arrive, the remaining slots keep their earlier content.
            for(int i = 0; i < _preViewEntity._heatList.length; i++) {
                
                if(i < heatImgs.length) {
                    
                    setImgView(heatImgs[i], _preViewEntity._heatList[i]._icon);
                }
            }
        }
       
    }
    
    /**
     * Unlike the heat half, this half sets no count text. It fills the icons with the same
     * three-slot cap.
     */
    private void renderNewView() {
        
        ImageView[] newImgs = new ImageView[]{_newFirstImg, _newSecondImg, _newThirdImg};
        
        for(int i = 0; i < _preViewEntity._newList.length; i++) {
            
            if(i < newImgs.length) {
                setImgView(newImgs[i], _preViewEntity._newList[i]);
            }
        }
    }
    
    /**
     * A null or empty URL shows the empty drawable. Otherwise the size-variant URL is loaded
     * asynchronously into the view using the "type_round_8" style.
     */
    private void setImgView(ImageView imgView, String url) {
        
        if(TextUtils.isEmpty(url) == false) {
            
            NBitmapLoader.execute(GmqUrlUtil.getSizeUrl(url, 1), imgView, "type_round_8");
        } else {
            
            imgView.setImageResource(R.drawable.empty);
        }
    }
    
    private void goTopicHeat() {
        
        Intent intent = new Intent(_activity, TopicDailyHeatActivity.class);
        _activity.startActivity(intent);
    }
    
    private void goTopicNew() {
        
        Intent intent = new Intent(_activity, TopicListActivity.class);
        _activity.startActivity(intent);
    }
    
    /**
     * One listener serves both halves and tells them apart by view id. A count event is logged
     * before the matching activity is started.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            
            if(v.getId() == R.id.topic_preview_layout_heat) {
                
                MtaNewCfg.count(_activity, "v320_reyi_reduclick");
                goTopicHeat();
                
            } else if(v.getId() == R.id.topic_preview_layout_new) {
                
                MtaNewCfg.count(_activity, "v320_reyi_zuixinclick");
                goTopicNew();
            }
            
        }
        
    }
    
    /**
     * Holder for one parsed response. When built by doParse, both arrays are non-null but may be
     * empty.
     */
    private static class PreviewEntity {
        
        private HeatTopicEntity[] _heatList;
        private String[] _newList;
        
        private PreviewEntity(HeatTopicEntity[] heatList, String[] newList) {
            
            this._heatList = heatList;
            this._newList = newList;
        }
        
    }
    
    private static class HeatTopicEntity {
        
        private int _heat;
        private String _icon;
        
        private HeatTopicEntity(int heat, String icon) {
            
            this._heat = heat;
            this._icon = icon;
        }
        
    }
}
