/*
 * Shows the current user's nickname, account and avatar, a voice-prompt switch, and rows that open
 * alarm settings, about, account editing, user management and an update check. onAttach keeps the
 * activity as context. onCreate uses it to fetch the user, setting and version mediators and reads
 * the user once. onCreateView inflates the layout and has initView fill it from that cached user.
 * The update check runs on an AsyncTask and answers with a toast, a dialog or an update screen,
 * while resume and pause bracket analytics page timing.
 */
package com.belrevex.bloodpressure.module.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivio.mpcare.common.util.SDKTool;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.MCProgress;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.core.mcdialog.Effectstype;
import com.belrevex.bloodpressure.core.mcdialog.MCDialog;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.mediator.VersionMediator;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.home.MainActivity;
import com.belrevex.bloodpressure.module.component.CircleImageView;
import com.belrevex.bloodpressure.module.component.SwitchButton;
import com.belrevex.bloodpressure.module.setting.SetNickAvatarActivity;
import com.belrevex.bloodpressure.module.usermanage.UserManageActivity;
import com.belrevex.bloodpressure.util.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

public class MoreFragment extends Fragment implements AsyncImageLoader.ImageCallback,
		View.OnClickListener{

	private static final String TAG = "MoreFragment";
	
	private View rootView;
		
	/**
	 * Set in onAttach, which runs before onCreate; onCreate needs it to reach MediatorManager, and
	 * it is not cleared afterwards.
	 */
	private Activity context;
	private RelativeLayout userLayout;
	private RelativeLayout timeCallLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout accountInfoLayout;
	private RelativeLayout checkUpdateLayout;
	private TextView nickName;
	private TextView accountView;
	/**
	 * Null means there is no current user, and initView then shows the visitor name and the
	 * default avatar.
	 */
	private User user = null;
	private CircleImageView avatarView;
	private String userAvatar = null;
	private String userRemarkName = null;
	private SettingMediator settingMediator;
	private UserMediator userMediator;
	private SwitchButton switchVoiceView;
	private VersionMediator versionMediator;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userMediator = (UserMediator) MediatorManager.getInstance(context).get(
				"UserMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance(context)
				.get("SettingMediator");
		versionMediator = (VersionMediator)MediatorManager.getInstance(context)
				.get("VersionMediator");
		// The user is read here rather than in initView, so a recreated view shows this same
		// snapshot until the fragment itself is recreated.
		user = userMediator.getUser();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more, container, false);
		initView();
		return rootView;
	}
	
	private void initView() {
		userLayout = (RelativeLayout)rootView.findViewById(R.id.user_layout);
		timeCallLayout = (RelativeLayout)rootView.findViewById(R.id.time_call_layout);
		aboutUsLayout = (RelativeLayout)rootView.findViewById(R.id.about_us);
		accountInfoLayout = (RelativeLayout)rootView.findViewById(R.id.account_info_layout);
		checkUpdateLayout = (RelativeLayout)rootView.findViewById(R.id.check_update);
		userLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		timeCallLayout.setOnClickListener(this);
		accountInfoLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		avatarView = (CircleImageView)rootView.findViewById(R.id.avatar);
		avatarView.setOnClickListener(this);
		nickName = (TextView)rootView.findViewById(R.id.nickname);
		accountView = (TextView)rootView.findViewById(R.id.account);
		if (user != null) {
			userAvatar = user.getAvatar();
			userRemarkName = user.getNickname();
			// The nickname falls back to the visitor label when it is null or empty.
			if (userRemarkName != null && !userRemarkName.equals("")) {
				nickName.setText(userRemarkName);
			} else {
				nickName.setText(getString(R.string.drawer_visitor));
			}

			MCLog.i("FUCK","fucvk");
			// The telephone is preferred over the account. Each is skipped when it is empty or the
			// literal string "null", and if both are skipped the bind-telephone prompt is shown.
			if (!TextUtils.isEmpty(user.getTelephone()) && !"null".equals(user.getTelephone()) ) {
				accountView.setText(user.getTelephone());
			} else if (!TextUtils.isEmpty(user.getAccount()) && !"null".equals(user.getAccount())) {
				accountView.setText(user.getAccount());
			} else {
				accountView.setText(R.string.please_bind_telephone);
			}

			// With no avatar address, the view keeps what the layout gives it. Otherwise a
			// drawable returned at once is shown. If none comes back, the default avatar goes up,
			// and this fragment, passed as the ImageCallback, may replace it in imageLoaded.
			if (userAvatar != null) {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
				Drawable imageDrawable = asyncImageLoader
						.loadDrawable(userAvatar);
				if (imageDrawable != null) {
					avatarView.setImageDrawable(imageDrawable);
				} else {
					avatarView.setImageResource(R.drawable.avatar_default_blue);
				}
			}
		} else {
			avatarView.setImageResource(R.drawable.avatar_default_blue);
			nickName.setText(getString(R.string.drawer_visitor));
		}
		
		switchVoiceView = (SwitchButton) rootView.findViewById(R.id.switch_voice);
		// The switch starts from the stored setting, and each change writes both the setting
		// mediator and SDKTool so the two agree.
		switchVoiceView.setChecked(settingMediator.isVoiceTipOpen());
		switchVoiceView.setOnChangeListener(new SwitchButton.OnChangeListener() {
			
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					settingMediator.openVoiceTip();
					SDKTool.setVoicePromptState(getActivity(), true);
				} else {
					settingMediator.closeVoiceTip();
					SDKTool.setVoicePromptState(getActivity(), false);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, TAG+"-----onDestroy");
	}
	
	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		if (imageDrawable != null) {
			avatarView.setImageDrawable(imageDrawable);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
			case R.id.time_call_layout:
				intent = new Intent(context,TimeCallActivity.class);
				startActivity(intent);
				break;
			case R.id.about_us:
				intent = new Intent(context,AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.account_info_layout:
				intent = new Intent(context, SetNickAvatarActivity.class);
				intent.setFlags(SetNickAvatarActivity.FROM_MODIFY);
				// Started from the host activity, so the result arrives in the activity's
				// onActivityResult under MainActivity's request code, not in this fragment.
				getActivity().startActivityForResult(intent,MainActivity.USERINFO_ACTIVITY);
				break;
			case R.id.user_layout:
				intent = new Intent(context, UserManageActivity.class);
				getActivity().startActivityForResult(intent,MainActivity.USERMANAGE_ACTIVITY);
				break;
			case R.id.check_update:
				checkUpdate();
				break;
		}		
	}
	private void checkUpdate(){
		AsyncTask<Object, String, Boolean> task = new AsyncTask<Object, String, Boolean>(){

			@Override
			protected void onPreExecute() {
				MCProgress.show(R.string.common_checking_update,context);
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				boolean result = false;
				try {
					result = versionMediator.checkNewVersion(context);
				} catch (MCException e) {
					e.printStackTrace();
					// An MCException leaves the result false. Its message goes through
					// onProgressUpdate, so the toast shows on the main thread, and onPostExecute
					// then also shows the no-update dialog.
					this.publishProgress(e.getMessage());
				}
				return result;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				MCToast.show(values[0], context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Progress is dismissed in both branches. For example, if checkNewVersion returns
				// true, UpdateTipDialogActivity opens with the app version as the appVersion
				// extra; false gives a warm-tip dialog with one left button.
				MCProgress.dismiss();
				if (!result) {
					MCDialog.Builder builder = new MCDialog.Builder(context);
					builder.setEffectstype(Effectstype.Slidetop);
					builder.setTitle(R.string.common_warm_tip);
					builder.setMessage(R.string.common_no_update);
					builder.setLeftButton(R.string.common_got_it, null);
					builder.show();
				} else {
					Intent intent = new Intent(context,
							UpdateTipDialogActivity.class);
					intent.putExtra("appVersion",
							versionMediator.getAppVersion());
					startActivity(intent);
				}
			}
			
		};
		task.execute();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume, so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageEnd("MoreFragment"); 
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MoreFragment"); 
	}
	
}
