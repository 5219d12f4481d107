/*
 * Plain bean for a user account. It holds the login identity (account, password, platform type and
 * id), profile fields such as nickname, avatar, sex, height, weight and goal, and three long time
 * values. toString renders every field except the password.
 */
package com.belrevex.bloodpressure.model.user;

/**
 * No equals or hashCode override, so two instances with the same userId are still distinct in sets
 * and maps.
 */
public class User {

	private int userId;
	private String account;
	/**
	 * Held exactly as given; toString omits it, but getPassword returns it unchanged.
	 */
	private String password;
	private String nickname;
	private String telephone;
	private String avatar;
	private String platformType;
	private String platformId;
	private String signature;
	/**
	 * sex, height, weight and goal are plain ints with no range check anywhere in this class.
	 */
	private int sex;
	private int height;
	private int weight;
	private int goal;
	/**
	 * birthday, createTime and lastLoginTime are stored and returned as raw longs; this class
	 * fixes no unit or time zone for them.
	 */
	private long birthday;
	private long createTime;
	private long lastLoginTime;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPlatformType() {
		return platformType;
	}

	public void setPlatformType(String platformType) {
		this.platformType = platformType;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	@Override
	public String toString() {
		// The password is left out, since this text goes to the log.
		return "User [userId=" + userId + ", account=" + account + ", nickname=" + nickname
				+ ", telephone=" + telephone + ", avatar=" + avatar + ", platformType=" + platformType
				+ ", platformId=" + platformId + ", signature=" + signature + ", sex=" + sex
				+ ", height=" + height + ", weight=" + weight + ", goal=" + goal + ", birthday=" + birthday
				+ ", createTime=" + createTime + ", lastLoginTime=" + lastLoginTime + "]";
	}
}
