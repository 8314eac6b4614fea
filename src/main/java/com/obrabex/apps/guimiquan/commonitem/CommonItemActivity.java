/*
 * Hosts one list fragment under a title bar with back, title and optional menu buttons, and
 * subclasses supply the fragment, the title text and whether the menu shows. onCreate sets the
 * layout, wires the title bar and then puts the fragment into the list container, so the fragment
 * that titleClick scrolls exists only after onCreate has run. Tapping the title text, or
 * double-tapping the bar, scrolls the fragment to its top. Back finishes the activity. The menu
 * opens the publish editor, or the login dialog when no one is logged in.
 */
package com.obrabex.apps.guimiquan.commonitem;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishExtrasEntity;
import com.obrabex.apps.guimiquan.publish.PublishTopicSearchTopicEntity;

public abstract class CommonItemActivity extends BaseActivity implements View.OnClickListener {

	private View titleLayout;
	private CommonItemFragment fragment;
	protected ImageButton menuButton;
	protected TextView titleTxt;
	private long beforeClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starting from 0 means the first tap on the title layout always counts as a first tap,
		// because the current time minus 0 is far above 350.
		beforeClickTime = 0;

		super.onCreate(savedInstanceState);

		// A subclass overriding initLayout must still provide the title views, the title layout
		// and the list container ids, because initTitleBar and initFragment look them up right
		// after this call.
		initLayout(R.layout.activity_common_item);

		initTitleBar();

		initFragment();
	}

	private void initFragment() {
		// getFragment is called once, and the result is kept because titleClick calls moveToTop on
		// this same instance later.
		fragment = getFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_common_item_list_view, fragment)
				.commit();

	}

	protected void initTitleBar() {
		titleTxt = (TextView) findViewById(R.id.title_txt);
		menuButton = (ImageButton) findViewById(R.id.menu_button);

		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);

		titleTxt.setText(getTitleStr());
		// The menu button stays in the layout but is GONE unless the subclass returns true, so
		// menuClick can only be reached when it is visible.
		menuButton.setVisibility(isMenuVisiable() ? View.VISIBLE : View.GONE);

		if (null != titleTxt) {
			titleTxt.setOnClickListener(this);
		}

		if (null != backButton) {
			backButton.setOnClickListener(this);
		}

		if (null != menuButton) {
			menuButton.setOnClickListener(this);
		}

		// The bar and the title text have separate listeners: a tap on the text scrolls at once,
		// while a tap elsewhere on the bar must pass the double-tap check in onClick.
		titleLayout = findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(this);
	}

	protected void initLayout(int layoutId) {
		setContentView(layoutId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			backClick();
			break;
		case R.id.title_layout:
			// For example, with a tap at 10000 ms and beforeClickTime 0, the gap is over 350, so
			// 10000 is stored and nothing scrolls; a tap at 10200 has a gap of 200 and scrolls.
			// beforeClickTime is not updated on a scroll, so a further tap at 10300 also scrolls.
			long currentClickTime = System.currentTimeMillis();

			// only a second tap within 350 ms on the title bar scrolls to top
			if (currentClickTime - beforeClickTime > 350) {
				beforeClickTime = currentClickTime;
				break;
			}
			titleClick();
			break;
		case R.id.menu_button:
			menuClick();
			break;
		case R.id.title_txt:
			titleClick();
			break;
		default:
			break;
		}
	}

	protected void titleClick() {
		fragment.moveToTop();
	}

	protected void backClick() {
		finish();
	}

	protected void menuClick() {
		// An anonymous user gets only the login dialog, and the publish editor is not opened.
		if (!LoginBusiness.getInstance().isLogon()) {
			GmqLoginDialog.show(this, null);
			return;
		}
		PublishTopicSearchTopicEntity searchTopicEntity = PublishTopicSearchTopicEntity
				.createDefaultPublishTopicSearchTopicEntity();
		
		// The editor is opened with the default search-topic entity wrapped in the extras, so the
		// post is not tied to the list being shown.
		PublishExtrasEntity extrasEntity = new PublishExtrasEntity(searchTopicEntity, null, 1, null);
		
		PublishEditActivity.start(this, extrasEntity);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public abstract CommonItemFragment getFragment();

	public abstract String getTitleStr();

	public abstract boolean isMenuVisiable();
}
