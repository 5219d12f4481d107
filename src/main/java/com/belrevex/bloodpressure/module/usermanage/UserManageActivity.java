/*
 * Lists the accounts stored on the device and lets the user toggle an edit mode that shows delete
 * buttons, add another account, or log out. Each onResume rebuilds the list through initView with
 * a fresh UserManageAdapter, so accounts added on the add screen show on return. After a delete,
 * the adapter calls refreshList so the list height is computed again. The Edit button swaps in a
 * new adapter in the toggled mode and fades the add-user row. A static flag and a delayed Handler
 * message block a second toggle until the 500 ms animation ends.
 */
package com.belrevex.bloodpressure.module.usermanage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.mcdialog.Effectstype;
import com.belrevex.bloodpressure.core.mcdialog.MCDialog;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.module.home.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class UserManageActivity extends Activity implements
		UserManageAdapter.OnClickDeleteListener{

	protected static final String TAG = "UserManageActivity";

	private LinearLayout addUserLayout;
	private SettingMediator settingMediator;
	private UserMediator userMediator;
	private TextView editView;
	/**
	 * True while the list shows delete buttons; initView resets it to false on every onResume.
	 */
	private boolean isEditing;
	// 列表
	private ListView userList;
	/**
	 * Static, so all instances share it; set by an Edit tap and cleared 500 ms later by mHandler.
	 */
	private static boolean isMoving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manager);
		userMediator = (UserMediator) MediatorManager.getInstance(this).get(
				"UserMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance(this)
				.get("SettingMediator");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Built here rather than in onCreate so that the user list is read again each time the
		// screen returns to the front.
		initView();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private void initView() {
		isEditing = false;
		isMoving = false;
		addUserLayout = (LinearLayout) findViewById(R.id.addUserLayout);
		editView = (TextView) findViewById(R.id.next);
		editView.setText(R.string.user_manage_edit);
		editView.setVisibility(View.VISIBLE);
		editView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isMoving) {
					isMoving = true;
					isEditing = !isEditing;
					// The new adapter gets isAnimator true so its rows play the slide and fade of
					// the new mode; the first adapter below passes false and draws its rows still.
					userList.setAdapter(new UserManageAdapter(
							UserManageActivity.this,
							userMediator.getAllUser(),
							R.layout.adapter_user_manege, isEditing, true, false,UserManageActivity.this));
					setListViewHeightBasedOnChildren(userList);
					// 500 ms matches the alpha animation, so a repeated tap is ignored until the
					// fade ends.
					mHandler.sendMessageDelayed(new Message(), 500);
					if (isEditing) {
						// In edit mode the add row is faded out and made unclickable, so no
						// account can be added while deleting.
						addUserLayout.setClickable(false);
						ObjectAnimator
								.ofFloat(addUserLayout, "alpha", 1.0f, 0.0f)
								.setDuration(500).start();
					} else {
						addUserLayout.setClickable(true);
						ObjectAnimator
								.ofFloat(addUserLayout, "alpha", 0.0f, 1.0f)
								.setDuration(500).start();
					}
				}
			}
		});

		userList = (ListView) findViewById(R.id.userList);
		userList.setAdapter(new UserManageAdapter(this, userMediator
				.getAllUser(), R.layout.adapter_user_manege, false, false,
				false,this));
		setListViewHeightBasedOnChildren(userList);
	}

	// 动画结束后允许再次切换编辑状态
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isMoving = false;
		}
	};

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		UserManageAdapter listAdapter = (UserManageAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 固定列表高度
		int totalHeight = 0;
		// Each row counts as 80 dp rather than its measured height; with density 2.0 and three
		// users, h is 160 px and totalHeight is 481.
		if ((listAdapter.getCount()) > 0) {
			View listItem = listAdapter.getView(0, null, listView);
			listItem.measure(0, 0);
			float h = getResources().getDisplayMetrics().density * 80;
			totalHeight = (int) (h * listAdapter.getCount()) + 1;
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so there are count minus one of them; with a 2 px
		// divider the three-user example gives 481 + 4 = 485.
		params.height = totalHeight
				+ listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public void onClickBack(View view) {
		finish();
	}

	public void onclickAddUser(View view) {
		startActivity(new Intent(this, UserAddActivity.class));
	}

	public void onClickLogout(View view) {

		MCDialog.Builder builder = new MCDialog.Builder(this);
		builder.setEffectstype(Effectstype.Shake);
		builder.setTitle(getString(R.string.common_logout));
		builder.setMessage(getString(R.string.user_logout));
		builder.setLeftButton(getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setRightButton(getString(R.string.common_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 关闭全部闹钟
						settingMediator.closeAllAlarm();

						// Alarms are closed while the outgoing user is still current, then the
						// login screen replaces this one.
						userMediator.logout();
						startActivity(new Intent(UserManageActivity.this,
								LoginActivity.class));
						finish();
					}
				});
		builder.show();

	}

	@Override
	public void onBackPressed() {
		// The system back key acts like the on-screen back button and just finishes the activity.
		onClickBack(null);
	}

	@Override
	public void refreshList() {
		setListViewHeightBasedOnChildren(userList);
	}
}
