/*
 * Coordinates the user's session between a remote user service (UserRest) and local storage
 * (UserDao). It keeps the current User in memory and the default user id in shared preferences.
 * Phone flows store the number when an SMS code is requested; bind, password retrieval and mobile
 * registration then reuse that number, so the SMS request must come first. Profile updates call
 * checkToken, send the change to the server, then copy it onto the in-memory user and the
 * database, so the current user must already be loaded through login, getUser or setUser.
 */
package com.belrevex.bloodpressure.mediator;

import android.content.Context;
import android.os.Build;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.encrypt.MD5;
import com.belrevex.bloodpressure.core.exception.MCNetworkException;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.model.user.UserDao;
import com.belrevex.bloodpressure.model.user.UserRest;
import com.belrevex.bloodpressure.util.TelePhoneInfoUtil;
import com.belrevex.bloodpressure.util.VerifyUtil;
import com.belrevex.bloodpressure.util.Version;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMediator {
	private static final String TAG = UserMediator.class.getSimpleName();
	private UserDao userDao;
	private UserRest userNet;
	private User user;
	/**
	 * Set to true by login and never reset within this class.
	 */
	private boolean isFirstLogin = false;
	/**
	 * Number from the last SMS-code request; later steps read this field instead of taking the
	 * number as an argument.
	 */
	private String telephone;
	/**
	 * Code returned for registration only, compared locally by checkSMSCode.
	 */
	private String smsCode;

	public UserMediator(UserDao userDao, UserRest userNet) {
		this.userDao = userDao;
		this.userNet = userNet;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	/**
	 * Revalidates with the server only when the stored token is empty; a non-empty token makes
	 * this a no-op, and revalidation uses the in-memory user.
	 */
	public void checkToken() throws MCException {
		String token = MCSharePreference.getString("token", "");
		if (VerifyUtil.isEmptyStr(token)) {
			loginValidate(user);
		}
	}

	/**
	 * Writing -1 makes getUser treat the preference as unset, so the user is not reloaded from the
	 * database afterwards.
	 */
	public void logout() {
		user = null;
		MCSharePreference.put("userId", -1);
	}

	/**
	 * The user from the server is saved with the MD5 of the plain password, so callers pass plain
	 * text; the registration methods send the hash to the server but the plain password here.
	 */
	public void login(String account, String password) throws MCException {
		user = userNet.login(account, password);
		user.setPassword(MD5.getMD5(password));

		if (user != null) {
			userDao.saveOrUpdate(user);
		}

		isFirstLogin = true;
	}

	public void loginValidate(User user) throws MCException {
		if (VerifyUtil.isEmptyStr(user.getAccount())
				|| !VerifyUtil.checkEmail(user.getAccount())) {
			// 手机登录
			userNet.loginValidate(user.getTelephone(), user.getPassword());
		} else {
			// email登录
			userNet.loginValidate(user.getAccount(), user.getPassword());
		}
	}

	/**
	 * Loads lazily from the stored id, treating -1 (unset or logged out) and 0 as no user, in
	 * which case null is returned; on load it also publishes the id to MainApplication.
	 */
	public User getUser() {
		if (user == null) {
			int userId = MCSharePreference.getInt("userId", -1);
			if (userId != -1 && userId != 0) {
				MainApplication.Instance().userId = userId;
				user = userDao.getUser(userId);
			}
		}

		return user;
	}

	/**
	 * A null or empty code is reported as a network failure; the telephone field is already set
	 * even when this throws.
	 */
	public void sendSMSCodeForRegist(String telephone) throws MCException {
		this.telephone = telephone;
		smsCode = userNet.sendSMSCodeForRegist(telephone);
		if (smsCode == null || "".equals(smsCode)) {
			throw new MCNetworkException();
		}
	}

	public String getTelephone() {
		return telephone;
	}

	/**
	 * Compares only against the code from sendSMSCodeForRegist, since sendSMSCodeForRetrieve
	 * returns its code instead of storing it.
	 */
	public boolean checkSMSCode(String smsCode) {
		if (smsCode.equals(this.smsCode)) {
			return true;
		}

		return false;
	}

	/**
	 * Uses the number from the last SMS request and the application-wide user id rather than the
	 * in-memory user.
	 */
	public void bindTelephone() throws MCException {
		checkToken();
		userNet.bindTelephone(telephone);
		userDao.updateTelephone(telephone, MainApplication.Instance().userId);
	}

	public void retrievePassword(String password) throws MCException {
		// 将密码进行MD5
		String passwordMD5 = MD5.getMD5(password);
		userNet.retrievePassword(telephone, passwordMD5);
	}

	/**
	 * After registering, logs in with the telephone as the account and the plain password.
	 */
	public void registByMobile(String password) throws MCException {
		String deviceInfo = getDeviceInfo();
		String appChannel = TelePhoneInfoUtil.getDownloadSource();
		// 将密码进行MD5
		String passwordMD5 = MD5.getMD5(password);
		userNet.registByMobile(appChannel, deviceInfo, telephone, passwordMD5);
		login(telephone, password);
	}

	public void registerByAccount(String account, String password)
			throws MCException {
		String deviceInfo = getDeviceInfo();
		String appChannel = TelePhoneInfoUtil.getDownloadSource();
		String ip = TelePhoneInfoUtil.getUserIp();

		// 将密码进行MD5
		String passwordMD5 = MD5.getMD5(password);

		userNet.registByEmail(account, appChannel, deviceInfo, ip,
				passwordMD5);
		// 直接登录，直接用明文password
		login(account, password);
	}

	/**
	 * Builds a JSON string describing the device and app; on JSONException it prints the trace and
	 * returns whatever keys were added before the failure.
	 */
	private String getDeviceInfo() {
		Context context = MainApplication.Instance().getApplicationContext();

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("udid", TelePhoneInfoUtil.getUdid(context));
			jObj.put("clientVersion", Version.getVersionName(context));

			jObj.put("device", android.os.Build.DEVICE);
			jObj.put("model", android.os.Build.MODEL);
			jObj.put("product", android.os.Build.PRODUCT);
			jObj.put("phoneVersion", TelePhoneInfoUtil.getPhoneVersion());

			jObj.put("ratio", TelePhoneInfoUtil.getRatio(context));
			jObj.put("network", TelePhoneInfoUtil.getNetwork(context));

			jObj.put("op", TelePhoneInfoUtil.getCarrier(context));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}

	public String checkTelephoneAvailable(String telephone)
			throws MCException {
		return userNet.checkTelephoneAvailable(telephone);
	}

	public String checkEmailAvailable(String email) throws MCException {
		return userNet.checkEmailAvailable(email);
	}

	public String sendSMSCodeForRetrieve(String telephone) throws MCException {
		this.telephone = telephone;
		// This local variable shadows the field, so the retrieve code is returned to the caller
		// and never stored.
		String smsCode = userNet.sendSMSCodeForRetrieve(telephone);
		if (smsCode == null || "".equals(smsCode)) {
			throw new MCNetworkException();
		}
		return smsCode;

	}

	public List<User> getAllUser() {
		return userDao.getAllUser();
	}

	/**
	 * The goal is not a parameter: the current user's goal is sent unchanged to both the server
	 * and the database. Local state changes only after the server call returns without throwing.
	 */
	public void updateMeasureData(int sex, long birth, int weight, int height,
			String signature) throws MCException {
		checkToken();
		userNet.updateMeasureData(sex, birth, weight, height, user.getGoal(),
				signature);
		user.setSex(sex);
		user.setHeight(height);
		user.setWeight(weight);
		user.setBirthday(birth);
		user.setSignature(signature);
		userDao.updateMeasureData(user.getUserId(), sex, birth, weight, height,
				user.getGoal(), signature);
	}

	public void updateNicknameAvatar(String nickname, String avatarPath)
			throws MCException {
		checkToken();
		Map<String, Object> map = userNet.updateNicknameAvatar(nickname,
				avatarPath);
		// The server's headImageUrl is stored, not the local avatarPath that was uploaded.
		String remoteAvatarPath = (String) map.get("headImageUrl");

		user.setNickname(nickname);
		user.setAvatar(remoteAvatarPath);
		userDao.updateNicknameAvatar(user.getUserId(), nickname,
				remoteAvatarPath);
	}

	public void updateNickname(String nickname) throws MCException {
		checkToken();
		userNet.updateNickname(nickname);
		user.setNickname(nickname);
		userDao.updateNickname(user.getUserId(), nickname);
	}

	/**
	 * 判断是否需要设置昵称
	 */
	public boolean isShouldSetNickAvatar() {
		if (VerifyUtil.isEmptyStr(user.getNickname())) {
			return true;
		}
		return false;
	}

	public int getDefaultUserId() {
		// Returns -1 when no default user has been stored.
		return MCSharePreference.getInt("userId", -1);
	}

	/**
	 * Keeps the preference and the application-wide id in step; getUser still returns a cached
	 * user until that cache is cleared.
	 */
	public void setDefaultUserId(int defaultUserId) {
		MCSharePreference.put("userId", defaultUserId);
		MainApplication.Instance().setUserId(defaultUserId);
	}

	public User getUser(int userId) {
		return userDao.getUser(userId);
	}

	/**
	 * Replaces the in-memory user only; preferences and database are untouched.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public boolean deleteUser(int userId) {
		return userDao.deleteUser(userId);
	}

}
