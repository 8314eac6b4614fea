/*
 * Fetches the users who follow a topic from the focus_users endpoint with a GET request and hands
 * the parsed TopicFocusData to a CallBack. HttpRequestHelper calls doParse, which uses parseData,
 * and then passes that result to onSuccess; a null result is rerouted to onError. Error code 65
 * shows a Tip and skips the callback, while any other code calls onFail.
 */
package com.obrabex.apps.guimiquan.topic.focus;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFocusLogic {
	private static final String TAG = TopicFocusLogic.class.getSimpleName();

	private Context _context;

	public interface CallBack {
		void onSuccess(List<TopicFocusData> topicFocusDataList);

		void onFail();
	}

	public TopicFocusLogic(Context context) {
		_context = context;
	}

	public void getDataByNet(final CallBack callBack, Map<String, String> params) {
		HttpRequestHelper httpRequest = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object result) {
				List<TopicFocusData> topicFocusDataList = (List<TopicFocusData>) result;
				if (topicFocusDataList != null) {
					SwitchLogger.d(TAG, "load data onSuccess size:" + topicFocusDataList.size());
					if (callBack != null) {
						callBack.onSuccess(topicFocusDataList);
					}
				} else {
					// Routes a null result through onError with code 1, so the caller receives
					// onFail.
					onError(1);
				}

			}

			@Override
			public Object doParse(JSONObject jsonObj) throws JSONException {
				return parseData(jsonObj);
			}

			@Override
			public void onError(int ret) {
				SwitchLogger.d(TAG, "load data error, ret:" + ret);
				if(ret == 65){
					Tip.show(_context, "圈子已删除");
				} else {
					if (callBack != null) {
						callBack.onFail();
					}
				}
				
			}
		});

		String servlet = "/mobi/v5/topic/focus_users.json";
		httpRequest.startGetting(servlet, params);
	}

	/**
	 * Never returns null: a JSONException stops the loop and returns the items parsed before it,
	 * so if the third of five entries lacks "about", the caller gets two items. A non-empty remark
	 * replaces the nickname, isBusiness is true only for the string "1", and a missing homeStatus
	 * becomes 0.
	 */
	private List<TopicFocusData> parseData(JSONObject jsonObj) {
		List<TopicFocusData> dataList = new ArrayList<TopicFocusData>();
		try {
			JSONArray dataArray = jsonObj.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); ++i) {
				JSONObject jData = dataArray.getJSONObject(i);
				TopicFocusData data = new TopicFocusData();
				data.setIconUrl(jData.getString("icon"));
				String name = jData.getString("nickname");
				String remark = JsonUtil.getString(jData, "remark");
				if(!TextUtils.isEmpty(remark)) {
					name = remark;
				}
				data.setName(name);
				data.setUid(jData.getString("id"));
				data.setAbout(jData.getString("about"));
				data.setAge(jData.getInt("age"));
				data.setLevel(jData.getInt("level"));
				data.setHometown(jData.getString("hometown"));
				data.setBusiness(jData.getString("isBusiness").equals("1"));
				data.setStatus(jData.optInt("homeStatus", 0));
				dataList.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dataList;
	}
}
