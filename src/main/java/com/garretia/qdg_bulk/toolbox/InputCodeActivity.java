/*
 * Lets the user build a vehicle plate number from on-screen province and character keys and
 * returns it to the caller as the CODE extra with RESULT_OK. Intent extras choose the input mode,
 * whether a trailer (挂) plate is required or forbidden, and the background style. The code text's
 * first character is treated as the province. Tapping the province label swaps the character
 * keyboard for the province one, and choosing a province swaps it back.
 */
package com.garretia.qdg_bulk.toolbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.BaseActivity;
import com.garretia.qdg_bulk.utils.StringUtils;

/**
 * 输入车牌号码界面
 * 
 * 
 */
public class InputCodeActivity extends BaseActivity {
	// TypeValue（指定车号输入样式）
	public static final String TYPE = "type";
	/**
	 * In this mode, a character typed into an empty code is prefixed with the selected province;
	 * that is the default when TYPE is absent.
	 */
	public static final int TYPE_STRICT = 2;
	public static final int TYPE_RELAX = 1;
	public static final String CODE = "code";
	public static final String IS_CAR_HOPPER = "isCarHopper";
	public static final String IS_HEAD_CAR = "isHeadCar";
	public static final String SELECT_COLOR = "selectColor";
	//车牌号码显示
	private TextView codeTextView;
	// 删除按钮
	private ImageButton deleteButton;
	private ImageButton backButton;
	private LinearLayout charLinearLayout;
	private LinearLayout provinceLinearLayout;
	private LinearLayout hopperLinearLayout;
	private TextView provinceTextView;
	private Button okButton;
	
	private int type;
	private boolean isCarHopper;
	private boolean isHeadCar;
	private boolean selectColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_code);
		setActionBar("车牌号选择");

		  //车牌号码显示
		codeTextView = (TextView) findViewById(R.id.codeTextView);
		deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		charLinearLayout = (LinearLayout) findViewById(R.id.charLinearLayout);
		provinceLinearLayout = (LinearLayout) findViewById(R.id.provinceLinearLayout);
		hopperLinearLayout = (LinearLayout) findViewById(R.id.ll_hopper);
		provinceTextView = (TextView)findViewById(R.id.provinceTextView);
		okButton = (Button)findViewById(R.id.okButton);
		//获取入参
		type = getIntent().getIntExtra(TYPE, TYPE_STRICT);
		selectColor = getIntent().getBooleanExtra(SELECT_COLOR,true);
		isCarHopper = getIntent().getBooleanExtra(IS_CAR_HOPPER, false);
		isHeadCar = getIntent().getBooleanExtra(IS_HEAD_CAR, false);
		if(isCarHopper){
			hopperLinearLayout.setVisibility(View.VISIBLE);
		}
		String provinceCode = getIntent().getStringExtra(CODE);
		if (!StringUtils.isEmpty(provinceCode)) {
			codeTextView.setText(provinceCode);
		}else{
			// With no starting code passed in, the code starts as the currently shown province.
			codeTextView.setText(provinceTextView.getText().toString());
		}

		// 单击删除一个字符
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String codeString = codeTextView.getText().toString();
				// A one-character code is just the province, so it is left in place.
				if (codeString.length() == 1) {
					return;
				}
				codeString = codeString.substring(0, codeString.length() - 1);
				codeTextView.setText(codeString);
			}
		});

		// 长按删除按钮，只保留第一个字符
		deleteButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String codeString = codeTextView.getText().toString();
				// Keeps only the province character and drops everything typed after it.
				codeString = codeString.substring(0, 1);
				codeTextView.setText(codeString);
				return true;
			}
		});
		
		provinceTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				charLinearLayout.setVisibility(View.GONE);
				provinceLinearLayout.setVisibility(View.VISIBLE);
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				charLinearLayout.setVisibility(View.VISIBLE);
				provinceLinearLayout.setVisibility(View.GONE);
			}
		});
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String car_no = codeTextView.getText().toString();
				// Plates shorter than 7 characters are rejected. The two checks after this require
				// a trailer plate to contain 挂 and forbid 挂 on a head-vehicle plate.
				if(car_no.length()<7){
					UIHelp.showMessage(InputCodeActivity.this, "请输入正确的车牌号码");
					return;
				}
				if(isCarHopper && !car_no.contains("挂")){
					UIHelp.showMessage(InputCodeActivity.this, "请输入正确的挂车牌号码");
					return;
				}
				if(isHeadCar && car_no.contains("挂")){
					UIHelp.showMessage(InputCodeActivity.this, "请输入正确的头车牌号码");
					return;
				}
				Intent i = new Intent();
				i.putExtra(CODE, car_no);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});
		init();
	}

	private void init() {
		// When colour selection is off, the code field uses the plain edit background.
		if (!selectColor) {
			codeTextView.setBackgroundResource(R.drawable.background_edit);
		}
	}

	/**
	 * Handles a tap on a character key by appending that key's text, capped at 9 characters.
	 */
	public void onCharTextViewClick(View view) {
		String car_no = codeTextView.getText().toString();
		int index = car_no.length();
		if (index == 9) {
			return;
		}
		TextView textView = (TextView) view;
		String code = textView.getText().toString();
		if(type == TYPE_STRICT){
			if (index == 0){
				// Strict mode seeds an empty code with the province, so "A" becomes e.g. "京A".
				car_no = provinceTextView.getText().toString();
			}
		}
		// 已含"挂"字时，新字符插入到"挂"之前
		if(car_no.contains("挂")){
			if("挂".equals(code)){
				return;
			}
			car_no = car_no.substring(0,car_no.length() - 1);
			car_no = car_no.concat(code).concat("挂");
		}else{
			car_no = car_no.concat(textView.getText().toString());
		}
		codeTextView.setText(car_no);
	}

	/**
	 * Replaces the first character with the chosen province, e.g. "京A123" with "沪" gives "沪A123",
	 * then shows the character keys again.
	 */
	public void onProvinceTextViewClick(View view) {
		String car_no = codeTextView.getText().toString();
		TextView textView = (TextView) view;
		String province = textView.getText().toString();
		if (car_no.length() > 0) {
			car_no = car_no.substring(1);
			car_no = province.concat(car_no);
		} else {
			car_no = province;
		}
		codeTextView.setText(car_no);
		
		provinceLinearLayout.setVisibility(View.GONE);
		charLinearLayout.setVisibility(View.VISIBLE);
		// Remembers the choice so later strict-mode input and the province label use it.
		provinceTextView.setText(province);
	}
}
