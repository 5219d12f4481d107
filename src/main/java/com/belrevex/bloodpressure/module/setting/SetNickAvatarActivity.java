/*
 * An Android screen where the user edits their profile: nickname, signature, sex, birthday,
 * height, weight and avatar. onCreate gets the UserMediator, builds the height and weight value
 * arrays, fills the views from the stored user while keeping an "Old" copy of each value, and sets
 * up the wheel pickers. Each wheel panel's confirm handler writes the choice both to a TextView
 * and to the matching user* field. An avatar goes from the camera or gallery, through
 * CropImageActivity, to a background upload that sets imgName. Saving validates with checkinput,
 * then runs submitInfo on a background thread. Going back in modify mode compares against the Old
 * copies and asks whether to save.
 */
package com.belrevex.bloodpressure.module.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.http.HTTPInterface;
import com.belrevex.bloodpressure.core.MCProgress;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.core.mcdialog.Effectstype;
import com.belrevex.bloodpressure.core.mcdialog.MCDialog;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.component.CircleImageView;
import com.belrevex.bloodpressure.module.component.ModifyAvatarDialog;
import com.belrevex.bloodpressure.module.component.cropview.CropImageActivity;
import com.belrevex.bloodpressure.module.component.wheel.OnWheelChangedListener;
import com.belrevex.bloodpressure.module.component.wheel.WheelView;
import com.belrevex.bloodpressure.module.component.wheel.adapters.ArrayWheelAdapter;
import com.belrevex.bloodpressure.module.component.wheel.adapters.NumericWheelAdapter;
import com.belrevex.bloodpressure.module.home.MainActivity;
import com.belrevex.bloodpressure.util.AsyncImageLoader;
import com.belrevex.bloodpressure.util.Constant;
import com.belrevex.bloodpressure.util.ImageTransferUtil;
import com.belrevex.bloodpressure.util.TimeUtil;
import com.belrevex.bloodpressure.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * { 设置头像名字页面}
 */
public class SetNickAvatarActivity extends Activity
		implements
			AsyncImageLoader.ImageCallback, View.OnClickListener {

	/**
	 * Used as the log tag and as the page name passed to MobclickAgent in onResume and onPause.
	 */
	private static final String TAG = "SetNickAvatarActivity";

	/**
	 * Compared with from: in register mode the back control is hidden, the avatar is reset, back
	 * does nothing, and a successful save opens MainActivity.
	 */
	public static final int FROM_REGISTER = 1; // 从注册页进入
	public static final int FROM_MODIFY = 2; // 从个人信息修改页进入

	/**
	 * Request codes that onActivityResult switches on; both the camera and gallery paths end in a
	 * crop request with code 7.
	 */
	private static final int REQ_CODE_TAKE_PHOTO = 6;
	private static final int REQ_CODE_CHOOSE_PHOTO = 5;
	private static final int REQ_CODE_MODIFY_COMPLETED = 7;
	/**
	 * Read in initData from the launching intent's flags, not from an extra; a value other than 1
	 * or 2 matches no case in performBack or the save handler.
	 */
	private int from; // 从哪个页面传入(1：注册 ； 2：修改)

	private static final int FEMALE = 0; // 性别：女
	private static final long DEFAULT_BIRTHDAY = 567964800000L; // 默认生日
	/**
	 * The year wheel index is year - MIN_YEAR, so 1990 is item 90; the wheel covers 115 years,
	 * 1900 to 2014.
	 */
	private static final int MAX_YEAR = 2014;
	private static final int MIN_YEAR = 1900;
	private TextView saveView;
	private EditText nicknameView;
	private TextView birthdayView;
	private TextView heightView;
	private TextView weightView;
	private EditText signatureView;
	private CircleImageView avatarView;
	private ImageView womanView;
	private ImageView manView;
	private LinearLayout mainLeftIv;
	private RelativeLayout setBirthday;
	private RelativeLayout setWeight;
	private RelativeLayout setHeight;

	private WheelView yearView;
	private WheelView monthView;
	private WheelView dayView;
	private WheelView ZWeightView;
	private WheelView KGView;
	private WheelView ZHeightView;
	private WheelView CMView;

	/**
	 * Values being edited. A birthday, height or weight of 0 means "not set", and checkinput
	 * rejects it.
	 */
	private String userNickname=null;
	private String userAvatar=null;
	private String userSignature=null;
	private long userBirthday = 0;
	private int userSex = 0;
	private int userHeight = 0;
	private int userWeight = 0;

	/**
	 * Snapshot taken in initView. performBack compares the current values against it. The avatar
	 * has no snapshot; isAvatarChange stands in for it.
	 */
	private String userNicknameOld=null;
	private String userSignatureOld=null;
	private long userBirthdayOld = 0;
	private int userSexOld = 0;
	private int userHeightOld = 0;
	private int userWeightOld = 0;

	private Activity context = this;
	private UserMediator userMediator;
	/**
	 * One-entry arrays for the unit wheels shown next to the number wheels.
	 */
	private final String[] Kg = {"KG"};
	private final String[] Cm = {"CM"};
	/**
	 * Filled in initData: height[i] holds i+100 and weight[i] holds i+30, as strings.
	 */
	private String[] height;
	private String[] weight;
	/**
	 * Server-side name returned by a successful upload; while it is empty, submitInfo updates only
	 * the nickname and not the avatar.
	 */
	private String imgName="";
	
	/**
	 * Set to true only in the upload task's success branch.
	 */
	private boolean isAvatarChange;

	/**
	 * The order matters: userMediator must exist before initView calls getUser; initData must set
	 * from before initView reads it; and the height and weight arrays must be filled before
	 * initHeight and initWeight wrap them in adapters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_nick_avatar);

		userMediator = (UserMediator) MediatorManager.getInstance(context)
				.get("UserMediator");
		
		initData();
		initView();
		initBirthday();
		initHeight();
		initWeight();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		isAvatarChange=false;
		from = getIntent().getFlags(); // 获取当前页面标记（注册 or 修改信息）
		
		// Sizes match the ranges: 141 entries for 100–240 cm and 221 for 30–250 kg, so weight[0]
		// is "30" and weight[220] is "250".
		height = new String[141];
		weight = new String[221];
		int i;
		for (i = 30; i <= 250; i++) {
			weight[i - 30] = String.valueOf(i);
		}
		for (i = 100; i <= 240; i++) {
			height[i - 100] = String.valueOf(i);
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		mainLeftIv = (LinearLayout) findViewById(R.id.back);
		// Registration hides the back control, so the user can only leave by saving.
		if (from == FROM_REGISTER) {
			mainLeftIv.setVisibility(View.GONE);
		} else {
			mainLeftIv.setVisibility(View.VISIBLE);
		}

		saveView = (TextView) findViewById(R.id.next);
		saveView.setText(R.string.common_save);
		saveView.setVisibility(View.VISIBLE);
		saveView.setOnClickListener(this);

		nicknameView = (EditText) findViewById(R.id.nickname);
		birthdayView = (TextView) findViewById(R.id.birthday);
		weightView = (TextView) findViewById(R.id.weight);
		heightView = (TextView) findViewById(R.id.height);
		signatureView = (EditText) findViewById(R.id.signature);
		avatarView = (CircleImageView) findViewById(R.id.avatar);
		womanView = (ImageView) findViewById(R.id.sex_woman);
		manView = (ImageView) findViewById(R.id.sex_man);
		setBirthday = (RelativeLayout) findViewById(R.id.setBirthday);
		setWeight = (RelativeLayout) findViewById(R.id.setWeight);
		setHeight = (RelativeLayout) findViewById(R.id.setHeight);

		yearView = (WheelView) findViewById(R.id.year);
		monthView = (WheelView) findViewById(R.id.month);
		dayView = (WheelView) findViewById(R.id.day);
		ZWeightView = (WheelView) findViewById(R.id.ZWeight);
		KGView = (WheelView) findViewById(R.id.KG);
		ZHeightView = (WheelView) findViewById(R.id.ZHeight);
		CMView = (WheelView) findViewById(R.id.CM);
		
		((TextView)findViewById(R.id.title)).setText(R.string.title_profile);

		// With no stored user, the fields stay empty and the user* values keep their defaults
		// (null or 0).
		User user = userMediator.getUser();
		if (user != null) {
			// The chained assignment fills both the working value and its Old snapshot.
			userNickname = userNicknameOld=user.getNickname();
			userBirthday = userBirthdayOld=user.getBirthday();
			userWeight = userWeightOld=user.getWeight();
			userHeight = userHeightOld=user.getHeight();
			userAvatar = user.getAvatar();
			userSignature = userSignatureOld=user.getSignature();
			userSex = userSexOld=user.getSex();
			// The literal text "null" is suppressed only in register mode; in modify mode any
			// non-null nickname is shown as is.
			if (userNickname != null && (!userNickname.equals("null") || from != FROM_REGISTER)) {
				nicknameView.setText(userNickname);
			}
			// Formats the birthday as yyyy-MM-dd, the exact layout that initBirthdayValue later
			// parses by fixed character positions.
			if (userBirthday != 0) { // 如果当前帐号生日不为空，则设置生日
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date dt = new Date(userBirthday);
				String sDateTime = sdf.format(dt);
				birthdayView.setText(sDateTime);
			}
			// With -1 both icons stay as the layout defines them; any value other than FEMALE
			// shows as male.
			if (userSex != -1) {
				if (userSex == FEMALE) {
					womanView.setImageResource(R.drawable.woman_blue);
					manView.setImageResource(R.drawable.man_white);
				} else {
					womanView.setImageResource(R.drawable.woman_white);
					manView.setImageResource(R.drawable.man_blue);
				}
			}
			// The unit suffix added here is stripped again by initWeightValue and initHeightValue.
			if (userWeight != 0) {
				weightView.setText(String.valueOf(userWeight) + "KG");
			}
			if (userHeight != 0) {
				heightView.setText(String.valueOf(userHeight) + "CM");
			}
			if (userAvatar != null) {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
				Drawable imageDrawable = asyncImageLoader
						.loadDrawable(userAvatar);
				// Only a non-null drawable returned right away replaces the image here;
				// imageLoaded covers a drawable delivered through the callback.
				if (null != imageDrawable) {
					avatarView.setImageDrawable(imageDrawable);
				}
			}
			if (userSignature != null && (!userSignature.equals("null") || from != FROM_REGISTER)) {
				signatureView.setText(userSignature);
			}
		}
		
		// In register mode the avatar is always reset to the default image and userAvatar is
		// cleared, whatever the stored record holds.
		if(from == FROM_REGISTER){
			userAvatar = null;
			avatarView.setImageResource(R.drawable.avatar_default_blue);
		}
	}
	
	public void onClickAvatar(View v){

		// Anonymous dialog subclass. Each option dismisses the dialog first, then starts an
		// activity whose result comes back to onActivityResult.
		ModifyAvatarDialog dialog = new ModifyAvatarDialog(context, R.style.MCDialog){
			@Override
			public void doTakePhoto() {
				dismiss();
	
				// 调用前判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						// 判断文件夹是否存在,如果不存在则创建文件夹
						File f = new File(Constant.PATH_IMAGE_DIR);
						if (!f.exists()) {
							f.mkdirs();
						}
		
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to a fixed file name; onActivityResult rebuilds this
						// same path for REQ_CODE_TAKE_PHOTO, so both names must stay in step.
						File file = new File(f, "avatar.png");
						Uri uri = Uri.fromFile(file);
						// 默认竖着拍照
						intent.putExtra("orientation", 0);
						// 指定路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						SetNickAvatarActivity.this.startActivityForResult(intent, REQ_CODE_TAKE_PHOTO);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		
			@Override
			public void doChoosePhoto() {
				dismiss();

				Intent intent = new Intent();
				// Asks any picker for an image; the returned Uri is handled under
				// REQ_CODE_CHOOSE_PHOTO.
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				SetNickAvatarActivity.this.startActivityForResult(intent, REQ_CODE_CHOOSE_PHOTO);
			}
			
			@Override
			protected void doCancel() {
				super.doCancel();
				super.dismiss();
			}
		};
		dialog.show();
		
		
	}

	public void onClickBirthday(View v) {
		// Syncs the wheels to the date currently shown before the panel appears.
		initBirthdayValue();
		setBirthday.setVisibility(View.VISIBLE); // 显示滚轮
	}
	
	/**
	 * 初始化生日滚轮
	 */
	private void initBirthday() {
		// 年
		yearView.setViewAdapter(new NumericWheelAdapter(this, MIN_YEAR, MAX_YEAR));
		// Only matters when February (item 1) is selected. It applies the Gregorian leap rule:
		// 2000 gives 29 days, 1900 gives 28 and 2012 gives 29.
		yearView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int currentYear = yearView.getCurrentItem() + MIN_YEAR;
				MCLog.i(TAG,"currentYear=" +currentYear);
				if(monthView.getCurrentItem()==1){
					
					if(currentYear%400==0||(currentYear%100!=0 && currentYear%4==0))
					{					
						dayView.setViewAdapter(new NumericWheelAdapter(SetNickAvatarActivity.this,1,29));
					}
					else{
						dayView.setViewAdapter(new NumericWheelAdapter(SetNickAvatarActivity.this,1,28));
					}
				}
			}
		});
		// 月
		monthView.setViewAdapter(new NumericWheelAdapter(this,1, 12));
		monthView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Month items are zero-based: 0,2,4,6,7,9,11 (Jan, Mar, May, Jul, Aug, Oct, Dec)
				// get 31 days, 3,5,8,10 (Apr, Jun, Sep, Nov) get 30, and item 1 (February) falls
				// through to the leap-year check.
				if (monthView.getCurrentItem() == 0 || monthView.getCurrentItem() == 2 || 
					monthView.getCurrentItem() == 4 || monthView.getCurrentItem() == 6 || 
					monthView.getCurrentItem() == 7 || monthView.getCurrentItem() == 9 || 
					monthView.getCurrentItem() == 11) {
					MCLog.i(TAG,"wa hah...." + monthView.getCurrentItem());
					dayView.setViewAdapter(new NumericWheelAdapter(SetNickAvatarActivity.this,1, 31));
				} else if (monthView.getCurrentItem() == 3 || monthView.getCurrentItem() == 5
						|| monthView.getCurrentItem() == 8|| monthView.getCurrentItem() == 10) {
					dayView.setViewAdapter(new NumericWheelAdapter(SetNickAvatarActivity.this,1, 30));
				} else {
					
					int currentYear = yearView.getCurrentItem() + MIN_YEAR;
					MCLog.i(TAG,"currentYear=" +currentYear);
					if(currentYear%400==0||(currentYear%100!=0 && currentYear%4==0))
					{					
						dayView.setViewAdapter(new NumericWheelAdapter(SetNickAvatarActivity.this,1,29));
					}
					else{
						dayView.setViewAdapter(new NumericWheelAdapter(SetNickAvatarActivity.this,1,28));
					}
				}
			}
		});
		// 日
		dayView.setViewAdapter(new NumericWheelAdapter(this,1, 31));
	}

	/**
	 * 初始化生日滚轮的值
	 */
	private void initBirthdayValue() {
		// Expects exactly "yyyy-MM-dd". For example, "1990-01-01" gives year item 90, month item 0
		// and day item 0.
		String birthdayDefault = birthdayView.getText().toString();
		if ("".equals(birthdayDefault)) {
			birthdayDefault = "1990-01-01";
		}
		int mYear = Integer.valueOf(birthdayDefault.substring(0,4));
		int mMonth = Integer.valueOf(birthdayDefault.substring(5,7));
		int mDay = Integer.valueOf(birthdayDefault.substring(8,10));
		
		yearView.setCurrentItem(mYear - MIN_YEAR,false);
		monthView.setCurrentItem(mMonth - 1,false);
		dayView.setCurrentItem(mDay - 1,false);
		
	}

	/**
	 * 点击确定按钮的响应
	 * 
	 * @param v
	 */
	public void onClickSetBirthday(View v) {
		// Both the confirm and cancel buttons route here; only R.id.submit saves, and every click
		// hides the panel.
		if (v.getId() == R.id.submit) {
			int year = yearView.getCurrentItem() + MIN_YEAR;
			int month = monthView.getCurrentItem() + 1;
			int day = dayView.getCurrentItem() + 1;
			
			String strMonth = String.valueOf(month);
			String strDay = String.valueOf(day);
			// Zero-pads to match the display format; month 3, day 7 in 1990 gives "1990-03-07".
			if(month<10)
			{
				strMonth = "0" + strMonth;
			}
			if(day<10)
			{
				strDay = "0" + strDay;
			}
			String birthdayText = year + "-" + strMonth+ "-" + strDay;
			birthdayView.setText(birthdayText);
			// Only the stored millisecond value carries the offset; the text shown stays the plain
			// date string.
			userBirthday = TimeUtil.convert2long(birthdayText,"yyyy-MM-dd") + 28800000L;  // 加上8小时时差
		}

		setBirthday.setVisibility(View.INVISIBLE); // 隐藏滚轮
	}

	public void onClickHeight(View v) {
		initHeightValue();
		setHeight.setVisibility(View.VISIBLE); // 显示滚轮
	}

	/**
	 * 初始身高滚轮
	 */
	private void initHeight() {
		// Number wheel items index into height; the unit wheel has the single entry "CM".
		ZHeightView.setViewAdapter(new ArrayWheelAdapter<String>(context,height));
		CMView.setViewAdapter(new ArrayWheelAdapter<String>(context,Cm));
	}

	/**
	 * 初始身高滚轮的值
	 */
	public void initHeightValue() {
		String h = heightView.getText().toString();
		if ("".equals(h)) {
			h = "165CM";
		}
		// Takes the first three characters, which works because every height from 100 to 240 has
		// three digits: "165CM" gives 165, which is item 65.
		int Int_h = Integer.valueOf(h.substring(0, 3));
		ZHeightView.setCurrentItem(Int_h - 100);
		ZHeightView.setCyclic(true);
		CMView.setCurrentItem(0);
	}

	/**
	 * 点击确定按钮的响应
	 * 
	 * @param v
	 */
	public void onClickSetHeight(View v) {
		if (v.getId() == R.id.submit_height) {
			// Reads the chosen string back out of the array by the wheel's current item, both for
			// display and for the stored int.
			heightView.setText(height[ZHeightView.getCurrentItem()] + "CM");
			userHeight = Integer.valueOf(height[ZHeightView.getCurrentItem()]);
		}
		setHeight.setVisibility(View.INVISIBLE); // 隐藏滚轮
	}

	public void onClickWeight(View v) {
		initWeightValue();
		setWeight.setVisibility(View.VISIBLE); // 显示滚轮
	}

	/**
	 * 初始化体重滚轮
	 */
	private void initWeight() {
		ZWeightView
				.setViewAdapter(new ArrayWheelAdapter<String>(context, weight));
		// Cyclic mode for weight is set once here, while height sets it each time its panel opens.
		ZWeightView.setCyclic(true);
		KGView.setViewAdapter(new ArrayWheelAdapter<String>(context, Kg));
	}

	/**
	 * 初始体重滚轮的值
	 */
	public void initWeightValue() {
		String w = weightView.getText().toString();
		if ("".equals(w)) {
			w = "50KG";
		}
		// 去掉末尾的 "KG"，体重可能是两位或三位数
		int Int_w = Integer.valueOf(w.substring(0, w.length() - 2));
		// For example, "50KG" gives 50, which is item 20, and "120KG" gives item 90.
		ZWeightView.setCurrentItem(Int_w - 30);
		KGView.setCurrentItem(0);
	}

	/**
	 * 点击确定按钮的响应
	 * 
	 * @param v
	 */
	public void onClickSetWeight(View v) {
		if (v.getId() == R.id.submit_weight) {
			weightView.setText(weight[ZWeightView.getCurrentItem()] + "KG");
			userWeight = Integer.valueOf(weight[ZWeightView.getCurrentItem()]);
		}
		setWeight.setVisibility(View.INVISIBLE); // 隐藏滚轮
	}

	/**
	 * 设置用户性别： 0为女，1为男
	 * 
	 * @param 女-0|男-1
	 */
	public void onClickSetSex(View v) {
		// Any view other than sex_woman counts as male and stores 1.
		if (v.getId() == R.id.sex_woman) { // 女
			womanView.setImageResource(R.drawable.woman_blue);
			manView.setImageResource(R.drawable.man_white);
			userSex = FEMALE;
		} else { // 男
			womanView.setImageResource(R.drawable.woman_white);
			manView.setImageResource(R.drawable.man_blue);
			userSex = 1;
		}
	}

	/**
	 * 检测输入 esc:
	 * 
	 * @return true 检测通过，false 检测未通过
	 */
	private boolean checkinput() {
		// The do-while(false) lets each failed check break out after one toast, so only the first
		// failing check in this order is reported.
		boolean result = false;
		// Also refreshes nickname and signature from the edit fields; submitInfo sends these
		// values.
		userNickname = nicknameView.getText().toString();
		userSignature = signatureView.getText().toString();

		do {
			if (VerifyUtil.isEmptyStr(userNickname)) { // 昵称为空
				MCToast.show(R.string.profile_tip_nick_is_null, context);
				break;
			}
			if (!VerifyUtil.checkNick(userNickname)) { //昵称长度超限制
				MCToast.show(R.string.profile_tip_nick_length_is_wrong,	context);
				break;
			}
			if (!VerifyUtil.checkSignature(userSignature)) { // 签名长度超限制
				MCToast.show(R.string.profile_tip_signature_length_is_wrong, context);
				break;
			}
			// A birthday of 0 comes from a user with no stored birthday who has not confirmed the
			// wheel.
			if (0L == userBirthday) { // 生日为空
				MCToast.show(R.string.set_birthday, context);
				break;
			}
			if (userHeight == 0) { // 身高为空
				MCToast.show(R.string.set_height, context);
				break;
			}
			if (userWeight == 0) { // 体重为空
				MCToast.show(R.string.set_weight, context);
				break;
			}

			result = true;
		} while (false);

		return result;
	}

	/**
	 * 提交信息
	 * 
	 * @throws MCException
	 */
	private void submitInfo() throws MCException {
		// Runs inside doInBackground, so it uses only the fields already prepared on the UI thread
		// by checkinput and the upload task.
		MCLog.i(TAG,"签名是：" + userSignature);
		// The avatar name is sent only after a successful upload; otherwise only the nickname is
		// updated.
		if (imgName != null && !"".equals(imgName)) { // 保存 昵称以及头像
			userMediator.updateNicknameAvatar(userNickname, imgName);
		} else { // 保存 昵称
			userMediator.updateNickname(userNickname);
		}
		// If an MCException comes from any earlier call, this step and the broadcast are skipped,
		// and the caller toasts the message.
		userMediator.updateMeasureData(userSex, userBirthday, userWeight,
				userHeight, userSignature);

		Intent intent = new Intent("com.belrevex.bloodpressure.ACTION_DEFAULTUSER_CHANGED");
		sendBroadcast(intent);
	}
	
	private void performBack(){
		// In register mode back does nothing at all; only modify mode reaches the comparison.
		switch(from){
		case FROM_REGISTER:
			break;
		case FROM_MODIFY:
			
			userNickname = nicknameView.getText().toString();
			userSignature=signatureView.getText().toString();
			
			
			// Null old strings are compared as "" because getText().toString() never returns null;
			// any difference, or an uploaded avatar, triggers the save prompt.
			if (userWeight == userWeightOld && userBirthday == userBirthdayOld && 
				userHeight == userHeightOld && userSex == userSexOld && 
				isAvatarChange==false && userNickname.equals(userNicknameOld == null ? "" : userNicknameOld) && 
				userSignature.equals(userSignatureOld == null ? "" : userSignatureOld)) {

				finish();
			} else {
				
				MCDialog.Builder builder = new MCDialog.Builder(context);
				builder.setEffectstype(Effectstype.Shake);
				builder.setTitle("警告");
				builder.setMessage("您对数据进行了修改，是否保存？");
				builder.setLeftButton("否", new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setRightButton("是", new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If validation fails, only its toast appears and the screen stays open.
						if (checkinput()) {
							// Same save flow as onClick, but only the FROM_MODIFY result is
							// handled, since performBack reaches here only in that mode.
							new AsyncTask<Object, String, Boolean>() {
								@Override
								protected void onPreExecute() {
									MCProgress.show(R.string.common_submitting, context);
								}
								
								@Override
								protected Boolean doInBackground(Object... params) {
									boolean result = true;
									try {
										submitInfo(); // 提交信息
									} catch (MCException e) {
										e.printStackTrace();
										result = false;
										// publishProgress sends the message to onProgressUpdate,
										// which shows it as a toast on the UI thread.
										publishProgress(e.getMessage());
									}
									return result;
								}
								@Override
								protected void onProgressUpdate(String[] values) {
									MCToast.show(values[0], context);
								}
								@Override
								protected void onPostExecute(Boolean result) {
									MCProgress.dismiss();
									if (result) {
										switch (from) {
										case FROM_MODIFY:
											setResult(RESULT_OK);
											finish();
											break;
										}
									}
								}
							}.execute();
						}
					}
				});
				builder.show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_TAKE_PHOTO: // 拍照
			if (resultCode == RESULT_OK) {
				// Same fixed path as doTakePhoto. The photo was written there through
				// EXTRA_OUTPUT, so the returned Intent is not read.
				File f = new File(Constant.PATH_IMAGE_DIR, "avatar.png");
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", f.getAbsolutePath());
				MCLog.i(TAG,"照相机path=" + f.getAbsolutePath());
				startActivityForResult(intent, REQ_CODE_MODIFY_COMPLETED);
			}
			break;
		case REQ_CODE_CHOOSE_PHOTO: // 相册
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					// A Uri with an authority is queried for its DATA column to get a file path;
					// one without an authority is used directly as a file path.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						// 查询选择图片
						Cursor cursor = getContentResolver().query(uri,
								new String[]{MediaStore.Images.Media.DATA}, null, null, null);
						// 返回 没找到选择图片
						if (null == cursor) {
							MCToast.show(getString(R.string.profile_photo_notfound), context);
							// Returning here ends handling without starting the crop screen.
							return;
						}
						// 光标移动至开头 获取图片路径
						// An empty cursor, or one without the path column, gives no path: no picture found.
						int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						String path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
						cursor.close();
						if (null == path) {
							MCToast.show(getString(R.string.profile_photo_notfound), context);
							return;
						}
						MCLog.i(TAG,"path1=" + path);
						Intent intent = new Intent(this,CropImageActivity.class);
						intent.putExtra("path", path);
						startActivityForResult(intent, REQ_CODE_MODIFY_COMPLETED);
					} else {
						MCLog.i(TAG,"path2=" + uri.getPath());
						Intent intent = new Intent(this, CropImageActivity.class);
						intent.putExtra("path", uri.getPath());
						startActivityForResult(intent, REQ_CODE_MODIFY_COMPLETED);
					}
				}
			}
			break;
		case REQ_CODE_MODIFY_COMPLETED:
			// The crop screen returns the cropped file's path in the "path" extra.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					final String path = data.getStringExtra("path");
					MCLog.i(TAG,"截取到的图片路径是 = " + path);
					
					// 先上传图片，提交信息时再保存图片名
					AsyncTask<Object, String, String> uploadAvatarTask = new AsyncTask<Object, String, String>() {

						@Override
						protected void onPreExecute() {
							MCProgress.show(context, null, getString(R.string.common_submitting), true, false);
						}

						@Override
						protected String doInBackground(Object... params) {
							// This runs on a background thread. A null result means the upload
							// failed, and then the preview, isAvatarChange and imgName stay unchanged.
							String name = ImageTransferUtil.uploadImage(HTTPInterface.HEADIMG_URL, path);
							MCLog.i(TAG,"imgName = " + name);
							return name;
						}

						@Override
						protected void onPostExecute(String result) {
							MCProgress.dismiss();
							if (result != null) {
								imgName = result;
								// The preview is decoded from the local cropped file, not
								// downloaded from the server.
								Bitmap bitmap = BitmapFactory.decodeFile(path);
								avatarView.setImageBitmap(bitmap);
								isAvatarChange=true;
							} else {
								MCToast.show(R.string.profile_upload_failed, context);
							}
						}
					};
					uploadAvatarTask.execute();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so page time is tracked for each visit.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Both the system back key and the on-screen back control go through performBack, so in
		// register mode the back key is ignored.
		performBack();
	}

	public void onClickBack(View view) {
		performBack();
	}


	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		if (imageDrawable != null) {
			avatarView.setImageDrawable(imageDrawable);
		}
	}

	@Override
	public void onClick(View v) {
		// In initView only the save view (R.id.next) is registered with this listener.
		switch(v.getId()){
		case R.id.next:
			// Validation runs on the UI thread before the task starts; if it fails, no task is
			// created.
			if(checkinput()){
			new AsyncTask<Object, String, Boolean>() {
				@Override
				protected void onPreExecute() {
					MCProgress.show(R.string.common_submitting, context);
				}
				@Override
				protected Boolean doInBackground(Object... params) {
					boolean result = true;
					try {
						submitInfo(); // 提交信息
					} catch (MCException e) {
						e.printStackTrace();
						result = false;
						publishProgress(e.getMessage());
					}
					return result;
				}
				@Override
				protected void onProgressUpdate(String[] values) {
					MCToast.show(values[0], context);
				}
				@Override
				protected void onPostExecute(Boolean result) {
					MCProgress.dismiss();
					if (result) {
						// In register mode MainActivity is started, but this activity is not
						// finished and no result is set; in modify mode RESULT_OK is returned and
						// the screen closes.
						switch (from) {
						case FROM_REGISTER:
							startActivity(new Intent(SetNickAvatarActivity.this, MainActivity.class));
							break;
						case FROM_MODIFY:
							setResult(RESULT_OK);
							finish();
							break;
						}
					}
				}
			}.execute();
			}
			
			break;
			
		}
	}

}
