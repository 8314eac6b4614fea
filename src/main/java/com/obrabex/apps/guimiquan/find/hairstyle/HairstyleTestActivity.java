/*
 * Runs a three-step picker with one screen per step, where each step is a new instance of this
 * same activity started for a result. The to_step extra chooses which choice set fills the five
 * image slots, and each image's tag string is the value passed on when it is tapped. Picks build
 * up in the hair_length and face_shape extras until step three opens HairstyleTestResultActivity
 * with all three. When the result screen returns result code 1, each step finishes in turn, so the
 * whole stack of test screens closes.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;

public class HairstyleTestActivity extends BaseActivity {
	
	private TextView stepTxt;
	private TextView tipsTxt;
	private ImageView type1Img;
	private TextView type1Txt;
	private ImageView type2Img;
	private TextView type2Txt;
	private ImageView type3Img;
	private TextView type3Txt;
	private ImageView type4Img;
	private TextView type4Txt;
	private ImageView type5Img;
	private TextView type5Txt;
	private RelativeLayout type4Layout;
	private RelativeLayout type5Layout;
	
	/**
	 * The step this instance shows, normally 1 to 3, read from the to_step extra in initData. It
	 * decides both the choice set shown and what a tap launches. A value outside 1 to 3 leaves the
	 * layout's own contents in place and makes taps do nothing.
	 */
	private int currentStep = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_hairstyle_test_view);
		// initData must run before initView, because showView reads currentStep to pick the step.
		initData();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every launch in jumpToNextStep uses request code 1. Result code 1 comes from the result
		// screen's finishTest, or from a later step passing it back. Steps 2 and 3 forward it with
		// setResult(1) so their caller also finishes, while step 1 just closes. A plain back press
		// finishes without setting a result, so the previous step stays open.
		if (requestCode == 1 && resultCode == 1) {
			if (currentStep != 1) {
				setResult(1);
			}
			finish();
		}
	}
	
	private void initData() {
		Intent intent = getIntent();
		currentStep = intent.getIntExtra("to_step", 1);
	}
	
	private void initView() {
		this.findViewById(R.id.title_bar_back_btn).setOnClickListener(clickListener);
		((TextView)(this.findViewById(R.id.title_tips_txt))).setText(getResources().getString(R.string.hairstyle_test_title_tips));
		this.stepTxt = (TextView)(this.findViewById(R.id.hairstyle_test_step_txt));
		this.tipsTxt = (TextView)(this.findViewById(R.id.hairstyle_test_tips_txt));
		this.type4Layout = (RelativeLayout)(this.findViewById(R.id.hairstyle_test_type4_layout));
		this.type5Layout = (RelativeLayout)(this.findViewById(R.id.hairstyle_test_type5_layout));
		this.type1Img = (ImageView)(this.findViewById(R.id.hairstyle_test_type1_img));
		this.type2Img = (ImageView)(this.findViewById(R.id.hairstyle_test_type2_img));
		this.type3Img = (ImageView)(this.findViewById(R.id.hairstyle_test_type3_img));
		this.type4Img = (ImageView)(this.findViewById(R.id.hairstyle_test_type4_img));
		this.type5Img = (ImageView)(this.findViewById(R.id.hairstyle_test_type5_img));
		this.type1Txt = (TextView)(this.findViewById(R.id.hairstyle_test_type1_txt));
		this.type2Txt = (TextView)(this.findViewById(R.id.hairstyle_test_type2_txt));
		this.type3Txt = (TextView)(this.findViewById(R.id.hairstyle_test_type3_txt));
		this.type4Txt = (TextView)(this.findViewById(R.id.hairstyle_test_type4_txt));
		this.type5Txt = (TextView)(this.findViewById(R.id.hairstyle_test_type5_txt));
		this.showView();
	}
	
	private void showView() {
		switch (currentStep) {
			case 1:
				showStepOne();
				break;
			case 2:
				showStepTwo();
				break;
			case 3:
				showStepThree();
				break;
			default:
				break;
		}
		// This runs after the step method has set the text, so the span covers the new step
		// number.
		setColorForStepTxt();
		// Listeners go on all five images even in step one, where the last two layouts are hidden.
		type1Img.setOnClickListener(clickListener);
		type2Img.setOnClickListener(clickListener);
		type3Img.setOnClickListener(clickListener);
		type4Img.setOnClickListener(clickListener);
		type5Img.setOnClickListener(clickListener);
	}
	
	private void setColorForStepTxt() {
		// Colors only the first character, the step digit (for example the 1 in 1/3), coral; the
		// rest keeps the view's own color.
		SpannableStringBuilder builder = new SpannableStringBuilder(stepTxt.getText().toString());
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coral)),
				0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		stepTxt.setText(builder);
	}
	
	// 发型长度
	private void showStepOne() {
		this.stepTxt.setText("1" + "/3");
		this.tipsTxt.setText(getResources().getString(R.string.hairstyle_test_step_one_tips));
		this.type1Img.setImageResource(R.drawable.find_hairstyle_test_step_one_type1_icon);
		// The tag is the string handed to jumpToNextStep when this image is tapped; on this step
		// it becomes the hair_length extra.
		this.type1Img.setTag("1008");
		this.type1Txt.setText(getResources().getString(R.string.hairstyle_test_step_one_type1_txt));
		this.type2Img.setImageResource(R.drawable.find_hairstyle_test_step_one_type2_icon);
		this.type2Img.setTag("1009");
		this.type2Txt.setText(getResources().getString(R.string.hairstyle_test_step_one_type2_txt));
		this.type3Img.setImageResource(R.drawable.find_hairstyle_test_step_one_type3_icon);
		this.type3Img.setTag("1010");
		this.type3Txt.setText(getResources().getString(R.string.hairstyle_test_step_one_type3_txt));
		// Step one offers three choices, so slots four and five are hidden. Steps two and three
		// never reset visibility; they rely on each step being a fresh instance inflated from the
		// layout.
		type4Layout.setVisibility(View.GONE);
		type5Layout.setVisibility(View.GONE);
	}

	// 脸型
	private void showStepTwo() {
		this.stepTxt.setText("2" + "/3");
		this.tipsTxt.setText(getResources().getString(R.string.hairstyle_test_step_two_tips));
		this.type1Img.setImageResource(R.drawable.find_hairstyle_test_step_two_type1_icon);
		// Tags set on this step become the face_shape extra sent to step three.
		this.type1Img.setTag("1011");
		this.type1Txt.setText(getResources().getString(R.string.hairstyle_test_step_two_type1_txt));
		this.type2Img.setImageResource(R.drawable.find_hairstyle_test_step_two_type2_icon);
		this.type2Img.setTag("1012");
		this.type2Txt.setText(getResources().getString(R.string.hairstyle_test_step_two_type2_txt));
		this.type3Img.setImageResource(R.drawable.find_hairstyle_test_step_two_type3_icon);
		this.type3Img.setTag("1013");
		this.type3Txt.setText(getResources().getString(R.string.hairstyle_test_step_two_type3_txt));
		this.type4Img.setImageResource(R.drawable.find_hairstyle_test_step_two_type4_icon);
		this.type4Img.setTag("1014");
		this.type4Txt.setText(getResources().getString(R.string.hairstyle_test_step_two_type4_txt));
		this.type5Img.setImageResource(R.drawable.find_hairstyle_test_step_two_type5_icon);
		this.type5Img.setTag("1005");
		this.type5Txt.setText(getResources().getString(R.string.hairstyle_test_step_two_type5_txt));
	}
	
	// 风格
	private void showStepThree() {
		this.stepTxt.setText("3" + "/3");
		this.tipsTxt.setText(getResources().getString(R.string.hairstyle_test_step_three_tips));
		this.type1Img.setImageResource(R.drawable.find_hairstyle_test_step_three_type1_icon);
		// Tags from this step go to the result screen as the style extra.
		this.type1Img.setTag("1000");
		this.type1Txt.setText(getResources().getString(R.string.hairstyle_test_step_three_type1_txt));
		this.type2Img.setImageResource(R.drawable.find_hairstyle_test_step_three_type2_icon);
		this.type2Img.setTag("1001");
		this.type2Txt.setText(getResources().getString(R.string.hairstyle_test_step_three_type2_txt));
		this.type3Img.setImageResource(R.drawable.find_hairstyle_test_step_three_type3_icon);
		this.type3Img.setTag("1002");
		this.type3Txt.setText(getResources().getString(R.string.hairstyle_test_step_three_type3_txt));
		this.type4Img.setImageResource(R.drawable.find_hairstyle_test_step_three_type4_icon);
		this.type4Img.setTag("1003");
		this.type4Txt.setText(getResources().getString(R.string.hairstyle_test_step_three_type4_txt));
		this.type5Img.setImageResource(R.drawable.find_hairstyle_test_step_three_type5_icon);
		this.type5Img.setTag("1006");
		this.type5Txt.setText(getResources().getString(R.string.hairstyle_test_step_three_type5_txt));
	}

	/**
	 * Builds the next screen's intent from this screen's own extras plus the tapped tag, so
	 * earlier answers travel forward. For example, tapping the first image on each step gives step
	 * two hair_length 1008, step three 1008 and face_shape 1011, and the result screen 1008, 1011
	 * and style 1000.
	 */
	private void jumpToNextStep(String tag) {
		if (currentStep == 1) {
			Intent intent = new Intent(HairstyleTestActivity.this, HairstyleTestActivity.class);
			intent.putExtra("to_step", 2);
			intent.putExtra("hair_length", tag);
			startActivityForResult(intent, 1);
			return;
		}
		if (currentStep == 2) {
			Intent intent = new Intent(HairstyleTestActivity.this, HairstyleTestActivity.class);
			intent.putExtra("to_step", 3);
			// Copied from this instance's intent, since each step only knows what earlier steps
			// passed in.
			intent.putExtra("hair_length", getIntent().getStringExtra("hair_length"));
			intent.putExtra("face_shape", tag);
			startActivityForResult(intent, 1);
			return;
		}
		if (currentStep == 3) {
			Intent intent = new Intent(HairstyleTestActivity.this, HairstyleTestResultActivity.class);
			intent.putExtra("hair_length", getIntent().getStringExtra("hair_length"));
			intent.putExtra("face_shape", getIntent().getStringExtra("face_shape"));
			intent.putExtra("style", tag);
			// Started for a result rather than plainly, so that the result screen's code 1 can
			// close this chain through onActivityResult.
			startActivityForResult(intent, 1);
			return;
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.title_bar_back_btn:
				finish();
				break;
			case R.id.hairstyle_test_type1_img:
			case R.id.hairstyle_test_type2_img:
			case R.id.hairstyle_test_type3_img:
			case R.id.hairstyle_test_type4_img:
			case R.id.hairstyle_test_type5_img:
				// The tag was set by the current step's show method, and the cast relies on it
				// being a String.
				jumpToNextStep((String)v.getTag());
				break;
			default:
					break;
			}
		}
	};
}
