package com.belrevex.bloodpressure.model.user;

import java.util.List;

/**
 * Every lookup and update here is keyed by the int userId.
 */
public interface UserDao {

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 * @return
	 */
	public boolean saveOrUpdate(User user);
	
	/**
	 * 删除用户对象
	 * 
	 * @return
	 */
	public boolean deleteUser(int userId);

	/**
	 * 取得list，当前用户信息对象的初始化
	 * 
	 * @return
	 */
	public List<User> getAllUser();

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @return
	 */
	public User getUser(int userId);
	
	/**
	 * 修改绑定的手机号
	 * @param telephone
	 */
	public void updateTelephone(String telephone, int userId);
	
	/**
	 * 修改用户昵称
	 * @param nickname
	 */
	public boolean updateNickname(int userId,String nickname);
	
	/**
	 * 修改个性签名
	 * @param signature
	 */
	public boolean updateSignature(int userId,String signature);
	
	/**
	 * 修改 昵称 和 头像
	 * 
	 * @param nickname
	 * @param avatar
	 */	
	public boolean updateNicknameAvatar(int userId,String nickname,String avatar);

	/**
	 * birthday sits between sex and weight. Both are ints, so swapping them at a call
	 * site still compiles.
	 */
	public boolean updateMeasureData(int userId, int sex, long birthday,
			int weight, int height, int goal,String signature);
	
}
