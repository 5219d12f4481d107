package com.belrevex.bloodpressure.model.user;

import com.belrevex.bloodpressure.core.MCException;

import java.util.Map;

/**
 * 访问远程服务器的用户信息接口
 * 
 */
public interface UserRest {

	/**
	 * 登录接口
	 * 
	 * @param account
	 *            email or telephone
	 * @param password
	 * @return
	 */
	public User login(String account, String password) throws MCException;

	/**
	 * 邮箱注册
	 * 
	 * @param account
	 * @param creative
	 * @param deviceInfo
	 * @param ip
	 * @param password
	 */
	public void registByEmail(String account, String creative, String deviceInfo, String ip, String password) throws MCException;
	
	/**
	 * 手机号码用户注册
	 * 
	 * @param creative
	 * @param deviceInfo
	 * @param telephone
	 * @param password
	 */
	public Map<String, Object>  registByMobile(String creative, String deviceInfo, String telephone, String password) throws MCException;
	
	/**
	 * 检查并获取邮箱的图形验证码
	 * @param email
	 * @return
	 */
	public String checkEmailAvailable(String email) throws MCException;
	
	/**
	 * 检查并获取手机的短信验证码
	 * @param telephone
	 * @return
	 */
	public String checkTelephoneAvailable(String telephone) throws MCException;
	
	/**
	 * 手机注册用户获取短信验证码
	 * @param telephone
	 * @return
	 */
	public String sendSMSCodeForRegist(String telephone) throws MCException;
	

	
	/**
	 * 发送验证码，验证账户
	 * @param account
	 * @param password
	 */
	public void loginValidate(String account, String password) throws MCException;
	
	/**
	 * 手机号绑定
	 * @param telephone 
	 */
	public void bindTelephone(String telephone)throws MCException;
	
	/**
	 * 手机找回密码获取短信验证码
	 * 
	 * @param telephone
	 * @return
	 */
	public String sendSMSCodeForRetrieve(String telephone) throws MCException;
	
	/**
	 * 手机找回密码
	 * @param phone
	 * @param password
	 */
	public void retrievePassword(String phone, String password) throws MCException;
	
	/**
	 * 修改昵称
	 * @param nickname 新昵称
	 */
	public void updateNickname(String nickname) throws MCException;
	
	/**
	 * 同步测量信息
	 * @param sex
	 * @param birthday
	 * @param weight
	 * @param height
	 * @param goal
	 * @param signature
	 * @throws MCException
	 */
	public void updateMeasureData(int sex, long birthday,int weight, 
			int height, int goal, String signature) throws MCException; 
	
	/**
	 * 修改个性签名
	 * @param signature
	 * @throws MCException
     */
	public void updateSignature(String signature) throws MCException;
	
	/**
	 * 对用户的昵称和头像进行上传
	 * @param nickname
	 * @param avatar
	 * @throws MCException
	 */
	public Map<String,Object> updateNicknameAvatar(final String nickname, final String avatar) throws MCException;

}
