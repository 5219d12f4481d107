/*
 * Binds the stored users to the rows of the user-management list, each with an avatar, nickname,
 * account text, a delete button and a switch that selects the current user. getView reuses rows
 * through ViewHolder and tags the buttons with the row position, so listeners attached once per
 * row find the user at tap time. Deleting or selecting a user updates UserMediator and the alarms.
 * login then validates the chosen user in the background and finishes the host activity, with
 * RESULT_OK on success or after opening the login screen on failure. Avatars load through
 * AsyncImageLoader, which is given this adapter as its ImageCallback.
 */
package com.belrevex.bloodpressure.module.usermanage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.MCProgress;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.component.CircleImageView;
import com.belrevex.bloodpressure.module.component.SwitchButton;
import com.belrevex.bloodpressure.module.home.LoginActivity;
import com.belrevex.bloodpressure.util.AsyncImageLoader;
import com.belrevex.bloodpressure.util.VerifyUtil;

import java.util.List;

public class UserManageAdapter extends BaseAdapter implements AsyncImageLoader.ImageCallback {
	private static final String TAG = "userManageAdapter";
	/**
	 * Shared across calls and overwritten by each getView; the listeners never read it and use
	 * view tags instead.
	 */
	private ViewHolder viewHolder = null;
	private List<User> userList;
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private UserMediator userMediator;
	private SettingMediator settingMediator;
	private boolean isEditing;
	private int layoutID;
	/**
	 * When set, getView plays the mode and switch animations; the delete paths clear both so rows
	 * redrawn after a delete do not animate again.
	 */
	private boolean isAnimator = false;
	private boolean isSwitchAnimator = false;
	/**
	 * Pixel positions, computed again in every getView from the screen density.
	 */
	private float x, avatarMaxX, textMaxX;
	private OnClickDeleteListener onClickDeleteListener = null;
	/**
	 * The parent from the latest getView call, which imageLoaded searches for the avatar tagged
	 * with a loaded image.
	 */
	private ViewGroup listView;

	public UserManageAdapter(Context context, List<User> list, int layoutID,
			boolean isEditing, boolean isAnimator, boolean isSwitchAnimator,OnClickDeleteListener onClickDeleteListener) {
		userMediator = (UserMediator) MediatorManager.getInstance(mContext)
				.get("UserMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance(
				mContext).get("SettingMediator");
		this.mContext = context;
		mActivity = (Activity) mContext;
		this.isEditing = isEditing;
		this.layoutID = layoutID;
		this.userList = list;
		this.isAnimator = isAnimator;
		this.isSwitchAnimator = isSwitchAnimator;
		this.onClickDeleteListener = onClickDeleteListener;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Implemented by the host activity so it can resize the list when a delete changes the row
	 * count.
	 */
	public interface OnClickDeleteListener {
		void refreshList();
	}

	/**
	 * Posted by login on success: the host activity returns RESULT_OK and closes, so a switch or
	 * delete ends on the previous screen.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		};
	};

	@Override
	public int getCount() {
		return userList.size();
	}

	/**
	 * Rows are reached by position into userList; these two methods return fixed values.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		listView = parent;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutID, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (CircleImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.nickName = (TextView) convertView
					.findViewById(R.id.nickname);
			viewHolder.account = (TextView) convertView
					.findViewById(R.id.account);
			viewHolder.deleteUser = (ImageView) convertView
					.findViewById(R.id.user_delete);
			viewHolder.deleteUser.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The position this row is bound to now; getView tags it on every bind.
					int position = (Integer) v.getTag();
					// Deleting the default user needs a replacement: if no other user is left, the
					// account is logged out and the login screen opens; otherwise the first
					// remaining user is logged in and made the default.
					if (userList.get(position).getUserId() == userMediator
							.getDefaultUserId()) {
						// 关闭全部闹钟
						settingMediator.closeAllAlarm();

						userMediator.deleteUser(userList.get(position)
								.getUserId());
						// userList.size() is read before remove, so 1 means the deleted user was
						// the only one.
						if (userList.size() == 1) {
							userMediator.logout();
							mContext.startActivity(new Intent(mContext,
									LoginActivity.class));
						} else {
							// The row is removed first so that index 0 is a remaining user;
							// deleting position 0 of [A, B] makes B the new default.
							userList.remove(position);
							// login only starts the background check; setUser and setDefaultUserId
							// below run before it ends, and its onPostExecute then closes the
							// activity.
							login(userList.get(0));
							userMediator.setUser(userMediator.getUser(userList
									.get(0).getUserId()));// 更新上下文中的UserMediator的user
							userMediator.setDefaultUserId(userList.get(0)
									.getUserId());// 更换默认user
							settingMediator.openAllAlarm();// 开启全部闹钟
							sendRefreshHistory();
							isSwitchAnimator = false;
							isAnimator = false;
							UserManageAdapter.this.notifyDataSetChanged();
							if (onClickDeleteListener != null) {
								onClickDeleteListener.refreshList();
							}
						}

					} else {
						// Deleting any other user only shrinks the list, and the current user and
						// alarms stay as they are.
						userMediator.deleteUser(userList.get(position)
								.getUserId());
						userList.remove(position);
						isSwitchAnimator = false;
						isAnimator = false;
						UserManageAdapter.this.notifyDataSetChanged();
						if (onClickDeleteListener != null) {
							onClickDeleteListener.refreshList();
						}
					}
				}
			});
			viewHolder.selectUser = (SwitchButton) convertView
					.findViewById(R.id.select_user);
			// Set when the row is created, from the mode this adapter was built with; each bind
			// below sets it again for its user.
			viewHolder.selectUser.setClickable(!isEditing);
			viewHolder.selectUser.setSlidable(false);
			viewHolder.selectUser
					.setOnChangeListener(new SwitchButton.OnChangeListener() {
						public void onChange(SwitchButton sb, boolean isChecked) {
							// Alarms are closed while the old user is still current and reopened
							// after the tapped user is set and made the default, while login runs
							// in the background.
							int position = (Integer) sb.getTag();
							// 关闭全部闹钟
							settingMediator.closeAllAlarm();

							login(userList.get(position));
							userMediator.setUser(userList.get(position));
							userMediator.setDefaultUserId(userList.get(position)
									.getUserId());
							// 开启全部闹钟
							settingMediator.openAllAlarm();

							sendRefreshHistory();
						}
					});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.deleteUser.setTag(position);
		viewHolder.selectUser.setTag(position);
		// The avatar view is tagged with the image it is to show, for imageLoaded.
		viewHolder.avatar.setTag(userList.get(position).getAvatar());
		// 头像图片
		if (userList.get(position).getAvatar() != null) {

			AsyncImageLoader imageLoader = new AsyncImageLoader(this);
			Drawable drawable = imageLoader.loadDrawable(userList
					.get(position).getAvatar());
			// A null drawable leaves the default avatar; imageLoaded sets the image on the tagged
			// view if the loader reports one.
			if (drawable != null) {
				viewHolder.avatar.setImageDrawable(drawable);// 设置头像
			} else {
				viewHolder.avatar
						.setImageResource(R.drawable.avatar_default_blue);// 设置默认头像
			}

		} else {
			viewHolder.avatar.setImageResource(R.drawable.avatar_default_blue);// 设置默认头像
		}
		// The account text falls back to the telephone number and then to a prompt to bind a
		// phone; a value equal to the text "null" is skipped just like one that
		// VerifyUtil.isEmptyStr rejects.
		if (!VerifyUtil.isEmptyStr(userList.get(position).getAccount())
				&& !userList.get(position).getAccount().equals("null")) {
			viewHolder.account.setText(userList.get(position).getAccount());
		} else if (!VerifyUtil.isEmptyStr(userList.get(position)
				.getTelephone())
				&& !userList.get(position).getTelephone().equals("null")) {
			viewHolder.account.setText(userList.get(position).getTelephone());
		} else {
			viewHolder.account.setText(R.string.please_bind_telephone);
		}
		viewHolder.nickName.setText(userList.get(position).getNickname());
		x = viewHolder.avatar.getX();
		// Slide targets for edit mode are 50 dp for the avatar and 60 dp for the texts, plus 0.5;
		// at density 3.0 they are 150.5 and 180.5 px.
		avatarMaxX = 0.5f + 50 * mContext.getResources().getDisplayMetrics().density;
		textMaxX = 0.5f + 60 * mContext.getResources().getDisplayMetrics().density;
		MCLog.i(TAG, "x=" + x
				+ "density:"
				+ mContext.getResources().getDisplayMetrics().density);
		// Animations run only when this adapter was built with isAnimator true, that is, right
		// after an Edit toggle; later binds skip them.
		if (isEditing) {
			viewHolder.deleteUser.setVisibility(View.VISIBLE);
			if (isAnimator) {
				ObjectAnimator.ofFloat(viewHolder.avatar, "x", x, avatarMaxX)
						.setDuration(300).start();
				ObjectAnimator.ofFloat(viewHolder.nickName, "x", x, textMaxX)
						.setDuration(300).start();
				ObjectAnimator.ofFloat(viewHolder.account, "x", x, textMaxX)
						.setDuration(300).start();
				
				ObjectAnimator.ofFloat(viewHolder.deleteUser, "alpha", 0.0f,1.0f)
				.setDuration(500).start();
			}
		} else {
			viewHolder.deleteUser.setVisibility(View.VISIBLE);
			// Faded out, the delete button takes no taps, as outside edit mode it must not.
			viewHolder.deleteUser.setClickable(false);
			if (isAnimator) {
				
				ObjectAnimator.ofFloat(viewHolder.deleteUser, "alpha", 1.0f,0.0f)
				.setDuration(200).start();
				
				// Leaving edit mode fades the delete button over 200 ms and slides the views from
				// the edit offsets back to x = 0.
				ObjectAnimator.ofFloat(viewHolder.avatar, "x", avatarMaxX, 0f)
						.setDuration(300).start();
				ObjectAnimator.ofFloat(viewHolder.nickName, "x", textMaxX, 0f)
						.setDuration(300).start();
				ObjectAnimator.ofFloat(viewHolder.account, "x", textMaxX, 0f)
						.setDuration(300).start();
			}
		}
		// The current user's switch is checked and cannot be tapped, so selection moves only by
		// tapping another user's switch; with isSwitchAnimator set, the checked states start
		// inverted and runnning is called on the switch.
		if (userList.get(position).getUserId() == userMediator.getUser()
				.getUserId()) {
			viewHolder.selectUser.setClickable(false);

			if (isSwitchAnimator) {
				viewHolder.selectUser.setChecked(false);
				viewHolder.selectUser.runnning();
			} else {
				viewHolder.selectUser.setChecked(true);
			}
		} else {
			// A recycled row may have been the current user's, whose switch takes no taps.
			viewHolder.selectUser.setClickable(!isEditing);
			if (isSwitchAnimator) {
				viewHolder.selectUser.setChecked(true);
				viewHolder.selectUser.runnning();
			} else {
				viewHolder.selectUser.setChecked(false);
			}
		}

		return convertView;
	}

	private void sendRefreshHistory() {
		Intent intent = new Intent("com.belrevex.bloodpressure.ACTION_REFRESH_HISTORY");
		MainApplication.Instance().sendBroadcast(intent);
	}

	/**
	 * Validates the chosen user off the main thread; the host activity finishes either way, and on
	 * failure only after a toast and a jump to the login screen.
	 */
	public void login(final User user) {
		new AsyncTask<Object, String, Boolean>() {
			protected void onPreExecute() {
				MCProgress.show(R.string.user_manage_changeing, mContext);
			}

			@Override
			protected Boolean doInBackground(Object... params) {

				try {
					userMediator.loginValidate(user);
					return true;
				} catch (MCException e) {
					// 负数错误码时清空令牌并视为成功
					if (e.getCode() < 0) {
						MCSharePreference.put("token", "");
						return true;
					}
					e.printStackTrace();
					return false;
				}

			}

			@Override
			protected void onPostExecute(Boolean result) {
				MCProgress.dismiss();
				// False means loginValidate threw an MCException with a code of zero or more.
				if (!result) {
					MCToast.show(
							mContext.getString(R.string.exception_password_changed),
							mContext);
					// 跳转登陆界面
					mActivity.startActivity(new Intent(mContext,
							LoginActivity.class));
					mActivity.finish();
				} else {
					mHandle.obtainMessage().sendToTarget();
				}
			}
		}.execute();
	}

	class ViewHolder {
		CircleImageView avatar;
		TextView nickName, account;
		ImageView deleteUser;
		SwitchButton selectUser;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		// The row whose avatar view is tagged with this image shows it: the one bound to its user now.
		View avatar = listView.findViewWithTag(imageUrl);
		// Either may be null: the loader gave no image, or no row is tagged with this image any
		// more because it now shows another user.
		if (imageDrawable != null && avatar != null) {
			((ImageView) avatar).setImageDrawable(imageDrawable);// 设置头像
		}

	}
}
