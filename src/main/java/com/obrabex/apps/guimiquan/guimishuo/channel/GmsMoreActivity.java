/*
 * Shows the channel list built from backend configuration, marks the channels the user has chosen,
 * and sends each tap to the screen that fits it. onCreate runs init, which wires the click
 * listeners and creates the logic helper, then getChannelConfig. When that config request
 * succeeds, initChannelDataView builds faverPojos and the adapter, and only then does
 * getChoosedConfig fetch the chosen ids, which readConfig flags on those entities. faverPojos and
 * the adapter stay null until the config succeeds, so readConfig and onActivityResult rely on that
 * success having happened. Channel "2" is gated by the user's level and by an agreement dialog
 * that must be accepted once.
 */
package com.obrabex.apps.guimiquan.guimishuo.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.CityTrendsActivity;
import com.obrabex.apps.guimiquan.guimishuo.GmsHotActivity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.search.GmsSearchPostIndexActivity;
import com.obrabex.apps.guimiquan.topic.TopicDigestActivity;
import com.obrabex.apps.guimiquan.topic.TopicListActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类目界面
 * 
 */
public class GmsMoreActivity extends BaseActivity implements View.OnClickListener {
	private final String LOG_TAG = GmsMoreActivity.class.getSimpleName();
	private GmsMoreLogic logic;
	/**
	 * Same list object the adapter holds, so setting isChoosed here and calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private List<PostTypeChooseEntity> faverPojos;
	private GmsMorePostTypeAdapter adapter;
	private MineInfoModel mineInfo = null;
	/**
	 * Becomes true once a network sync has failed, or has confirmed the level is still too low, so
	 * later taps show the tip without syncing again.
	 */
	private boolean showSexTips = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gms_more);

		init();
		getChannelConfig();
	}

	private void init() {
		logic = new GmsMoreLogic(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.gms_more_title_btn_back);
		backBtn.setOnClickListener(this);

		ImageButton postBtn = (ImageButton) findViewById(R.id.gms_more_title_btn_post);
		postBtn.setOnClickListener(this);

		ImageView focus = (ImageView) findViewById(R.id.gms_more_choose);
		focus.setOnClickListener(this);

		// Field declared near the end of the class; it must be assigned here because
		// initChannelDataView scrolls it once the config arrives.
		scrollView = (ScrollView) findViewById(R.id.gms_more_scroll_layout);

		findViewById(R.id.gms_channel_digest_post_txt).setOnClickListener(this);

		findViewById(R.id.gms_channel_topic_txt).setOnClickListener(this);

		findViewById(R.id.gms_channel_city_trends_layout).setOnClickListener(
				this);

		findViewById(R.id.gms_channel_digest_topic_txt).setOnClickListener(
				this);

		findViewById(R.id.gms_more_search_txt).setOnClickListener(
				this);

		focus.requestFocus();
	}

	private void getChannelConfig() {
		BackendCfgCenter bcf = BackendCfgCenter
				.getInstance(getApplicationContext());
		// getChoosedConfig is started only from this success path, because readConfig loops over
		// faverPojos, which is built by initChannelDataView just before.
		bcf.get(1, new BackendCfgCenter.Callback() {
			public void onSucc(int subType, IBackendCfg backendCfg) {
				initChannelDataView(backendCfg);
				getChoosedConfig();
			}

			@Override
			public void onFail(int subType) {
				GmsDataMaker.showConnectedErrorTip(GmsMoreActivity.this);
			}
		});

		RelativeLayout moreTitleLayout = (RelativeLayout) findViewById(R.id.gms_more_title);
		moreTitleLayout.setOnClickListener(this);
	}

	private void initChannelDataView(IBackendCfg backendCfg) {
		BackendCfgMix bcm = (BackendCfgMix) backendCfg;
		List<BackendCfgMix.Category> list = bcm.getCategory();

		faverPojos = new ArrayList<PostTypeChooseEntity>();

		for (BackendCfgMix.Category category : list) {
			PostTypeChooseEntity postTypeChooseEntity = new PostTypeChooseEntity(
					category.id, category.name);
			postTypeChooseEntity.setDesc(category.desc);
			postTypeChooseEntity.setEnterLevel(category.level);
			faverPojos.add(postTypeChooseEntity);
		}

		adapter = new GmsMorePostTypeAdapter(this, faverPojos);
		ListView listView = (ListView) findViewById(R.id.gms_more_type_item);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ids "-1", "-2", "-3" and "2" get special handling ("-1" does nothing); every
				// other id opens the generic post-type screen. Only "2" and the generic ids are
				// counted in statistics.
				String chanelId = faverPojos.get(position).id;

				if (chanelId.equals("-1")) {

				} else if (chanelId.equals("-2")) {
					logic.gotoTopicListActivity();
				} else if (chanelId.equals("-3")) {
					logic.gotoHotActivity();
				} else if (chanelId.equals("2")) {
					sexItemClick(position);
					MtaNewCfg.count(GmsMoreActivity.this, "v180_class",
							"id_" + chanelId);
				} else {
					logic.gotoPostTypeActivity(GmsMoreActivity.this.faverPojos,
							position);
					MtaNewCfg.count(GmsMoreActivity.this, "v180_class",
							"id_" + chanelId);
				}

			}
		});
		// Scrolls back to the top after the list has been filled, since the new rows can change
		// the scroll position.
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Not logged in leads to the login dialog. If the cached level already meets the channel's
	 * enterLevel, the channel opens. Otherwise the tip is shown, or the first time the profile is
	 * synced and checked again. Example: enterLevel 3 with cached level 2 starts a sync; if the
	 * synced level is 3 the channel opens, and if it is still 2 the tip is shown and later taps
	 * skip the sync.
	 */
	private void sexItemClick(final int position) {
		final LoginBusiness loginBusiness = new LoginBusiness(this);
		if (!loginBusiness.isLogon()) {
			loginBusiness.showLoginDialog(null);
		} else {
			mineInfo = MineInfoModel.instance();
			PostTypeChooseEntity chooseEntity = faverPojos.get(position);
			final int enterLever = chooseEntity.enterLevel;
			SwitchLogger.d(LOG_TAG, " enterLever :" + enterLever);
			if (mineInfo.getLevel() >= enterLever) {
				showSexTips = false;
				initDialogGmsMore(position);
			} else {
				if (showSexTips) {
					Tip.show(this,
							getResources().getString(
									R.string.gms_channel_sex_tips));
				} else {
					// The loading dialog is cancelled in both onError and onComplete, so it never
					// stays up after the sync ends.
					GmqLoadingDialog.create(this);
					mineInfo.syncInfoFromNetwork(new MineInfoModel.Callback() {

						@Override
						public void onError() {
							showSexTips = true;
							GmqLoadingDialog.cancel();
							Tip.show(
									GmsMoreActivity.this,
									getResources().getString(
											R.string.gms_channel_sex_tips));
						}

						@Override
						public void onComplete() {
							GmqLoadingDialog.cancel();
							if (mineInfo.getLevel() >= enterLever) {
								showSexTips = false;
								initDialogGmsMore(position);
							} else {
								showSexTips = true;
								Tip.show(
										GmsMoreActivity.this,
										getResources()
												.getString(
														R.string.gms_channel_sex_tips));
							}
						}
					});
				}
			}
		}
	}

	private void initDialogGmsMore(final int position) {
		// The stored flag means the agreement dialog appears only until the user agrees once;
		// onAgree saves it. OnCancel saves nothing, so the dialog comes back on the next tap.
		boolean isEnteredSexChannel = SharedPerferencesUtils
				.initPerferencesUtils(GmsMoreActivity.this).getEnterSexChannel();
		if (isEnteredSexChannel) {
			logic.gotoPostTypeActivity(GmsMoreActivity.this.faverPojos,
					position);
		} else {
			DialogGmsMore gmsMore = new DialogGmsMore(
					GmsMoreActivity.this, new DialogGmsMore.Callback() {

						@Override
						public void onAgree() {
							logic.gotoPostTypeActivity(
									GmsMoreActivity.this.faverPojos, position);
							SharedPerferencesUtils
									.initPerferencesUtils(GmsMoreActivity.this)
									.saveEnterSexChannel();
						}

						@Override
						public void OnCancel() {

						}
					});
			gmsMore.show();
		}

	}

	private void getChoosedConfig() {
		HttpListener listener = new HttpListener() {
			public void onReceive(int ret, JSONObject response) {
				try {
					readConfig(response);
				} catch (JSONException e) {
					SwitchLogger.e(e);
				}
			}

			@Override
			public void onError() {
				GmsDataMaker.showConnectedErrorTip(GmsMoreActivity.this);
			}
		};

		GmsDataMaker gmsDataMaker = new GmsDataMaker();
		gmsDataMaker.getConfig(this, listener);
	}

	/**
	 * Expects "data" to be an array of channel id strings and sets isChoosed on each entity whose
	 * id matches. Flags already set are never cleared. Example: ["3","5"] marks the entities with
	 * ids 3 and 5. A missing "data" key throws, and the listener catches and logs the exception.
	 */
	private void readConfig(JSONObject response) throws JSONException {
		String id;
		JSONArray data = response.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			for (PostTypeChooseEntity chooseEntity : faverPojos) {
				id = data.getString(i);
				if (chooseEntity.id.equals(id)) {
					chooseEntity.isChoosed = true;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A fresh Intent is made per click. The post button needs a login and then passes through
	 * goPostGms, which decides whether the Runnable that opens PostIndexActivity runs.
	 */
	public void onClick(View v) {
		LoginBusiness loginBusiness = new LoginBusiness(this);
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.gms_more_title:
			GmqUtil.scrollViewScrollToTop(scrollView);
			break;
		case R.id.gms_more_title_btn_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.gms_more_title_btn_post:
			if (loginBusiness.isLogon()) {
				MtaNewCfg.count(this, "v180_post_button", "button_pindao");
				final Intent goIntent = intent;
				FunctionControlBusiness.getInstance().goPostGms(this, new Runnable() {
					@Override
					public void run() {
						goIntent.setClass(GmsMoreActivity.this,
								PostIndexActivity.class);
						// If PostIndexActivity is already in the task, the activities above it are
						// closed instead of a second copy being stacked.
						goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(goIntent);
					}
				});
			} else {
				loginBusiness.showLoginDialog(null);
			}

			break;
		case R.id.gms_more_search_txt:
			MtaNewCfg.count(this, "v200_search_channelpage");
			intent.setClass(this, GmsSearchPostIndexActivity.class);
			startActivity(intent);
			
			break;
		case R.id.gms_more_choose:
			logic.setMyFavorType();
			break;
		case R.id.gms_channel_city_trends_layout:
			MtaNewCfg.count(this, "v180_class", "id_city_dongtai");
			intent.setClass(this, CityTrendsActivity.class);
			startActivity(intent);
			break;
		case R.id.gms_channel_digest_post_txt:
			MtaNewCfg.count(this, "v180_class", "id_hotPost");
			intent.setClass(this, GmsHotActivity.class);
			startActivity(intent);
			break;
		case R.id.gms_channel_topic_txt:
			MtaNewCfg.count(this, "v180_class", "id_newHuati");
			intent.setClass(this, TopicListActivity.class);
			startActivity(intent);
			break;
		case R.id.gms_channel_digest_topic_txt:
			MtaNewCfg.count(this, "v180_class", "id_hotHuati");
			intent.setClass(this, TopicDigestActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Back finishes with the same slide animation as the title back button; every other key goes
	 * to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private ScrollView scrollView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选中类别
		if (requestCode == 10
				&& resultCode == Activity.RESULT_OK && data != null) {
			String classes = data.getStringExtra("classes");
			if (classes == null || classes.equals("")) {
				return;
			}
			String[] ids = classes.split(",");
			if (faverPojos == null) {
				return;
			}
			for (int j = 0; j < faverPojos.size(); j++) {
				PostTypeChooseEntity chooseEntity = faverPojos.get(j);
				boolean hasChoosed = false;
				for (int i = 0; i < ids.length; i++) {
					if (ids[i].equals(faverPojos.get(j).id)) {
						hasChoosed = true;
						break;
					}
				}
				chooseEntity.isChoosed = hasChoosed;
			}

			adapter.notifyDataSetChanged();
		}
	}
}
