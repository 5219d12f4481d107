/*
 * Maps User objects to rows of the SQLite table t_user and back, keyed by the userId column.
 * saveOrUpdate writes every field of a user, first checking by userId whether to insert or update.
 * getUser and getAllUser read full rows and turn each into a User through cursor2user. The
 * narrower update methods and deleteUser change only the columns they name and report success only
 * when exactly one row matched.
 */
package com.belrevex.bloodpressure.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.model.user.UserDao;

import java.util.ArrayList;
import java.util.List;

public class UserDaoImp extends DaoBase implements UserDao {
	
	/**
	 * Column names of t_user, used both as ContentValues keys and for cursor lookups by name, so
	 * each must match a real column.
	 */
	public static final String ID ="id";
	public static final String USER_ID ="userId";
	public static final String ACCOUNT ="account";
	public static final String PASSWORD ="password";
	public static final String NICKNAME ="nickname";
	public static final String TELEPHONE ="telephone";
	public static final String AVATAR ="avatar";
	public static final String PLATFORM_TYPE ="platformType";
	public static final String PLATFORM_ID ="platformId";
	public static final String SEX ="sex";
	public static final String HEIGHT ="height";
	public static final String WEIGHT ="weight";
	public static final String BIRTHDAY ="birthday";
	/**
	 * Private, unlike the other names, so only this class refers to the goal column by name.
	 */
	private static final String GOAL ="goal";
	public static final String CREATE_TIME ="createTime";
	public static final String LAST_LOGIN_TIME ="lastLoginTime";
	public static final String SIGNATURE ="signature";

	public UserDaoImp(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * With no row for this userId, the user is inserted and any result except -1 counts as
	 * success. With a row present, all columns are updated, and the result is true only when
	 * exactly one row changed, so two rows sharing the userId give false.
	 */
	@Override
	public boolean saveOrUpdate(User user)
	{
		// Every column is put, so an update replaces all stored fields with this user's values,
		// not only the ones that changed.
		ContentValues cv=new ContentValues();
		cv.put(USER_ID, user.getUserId());
		cv.put(ACCOUNT, user.getAccount());
		cv.put(PASSWORD, user.getPassword());
		cv.put(NICKNAME, user.getNickname());
		cv.put(TELEPHONE, user.getTelephone());
		cv.put(AVATAR, user.getAvatar());
		cv.put(PLATFORM_TYPE, user.getPlatformType());
		cv.put(PLATFORM_ID, user.getPlatformId());
		cv.put(SEX, user.getSex());
		cv.put(HEIGHT, user.getHeight());
		cv.put(WEIGHT, user.getWeight());
		cv.put(BIRTHDAY, user.getBirthday());
		cv.put(GOAL, user.getGoal());
		cv.put(CREATE_TIME, user.getCreateTime());
		cv.put(LAST_LOGIN_TIME, user.getLastLoginTime());
		cv.put(SIGNATURE, user.getSignature());
		Cursor cursor = null;
		try
		{
			// Only userId is selected because just the row count decides between insert and
			// update.
			cursor=db.query("t_user", new String[]{USER_ID}, USER_ID+" = ?",
					new String[]{String.valueOf(user.getUserId())}, null, null, null);
			if(cursor.getCount()==0)
			{
				return db.insert("t_user", null, cv)!=-1;
			}else
				return db.update("t_user", cv, USER_ID+" = ?",
						new String[]{String.valueOf(user.getUserId())})==1;
		} finally
		{
			// Closing in finally releases the cursor on both return paths and when the query or
			// write throws.
			if(cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns null when no row matches; if several rows match, only the first is mapped.
	 */
	@Override
	public User getUser(int userId) {
		User user = null;
		Cursor cursor = db.query("t_user", null, USER_ID+" = ?", new String[]{userId+""}, null, null, null);
		try
		{
			if(cursor.moveToFirst())
			{
				user = cursor2user(cursor);
			}
			return user;
		} finally
		{
			if(cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * Reads the row the cursor is on, so the caller must position it first. Lookups are by column
	 * name, so the query must have selected every column, as the null projections in getUser and
	 * getAllUser do.
	 */
	private User cursor2user(Cursor cursor)
	{
		User user = new User();
		user.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
		user.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
		user.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
		user.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
		user.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
		user.setTelephone(cursor.getString(cursor.getColumnIndex(TELEPHONE)));
		user.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
		user.setPlatformType(cursor.getString(cursor.getColumnIndex(PLATFORM_TYPE)));
		user.setPlatformId(cursor.getString(cursor.getColumnIndex(PLATFORM_ID)));
		user.setSex(cursor.getInt(cursor.getColumnIndex(SEX)));
		user.setHeight(cursor.getInt(cursor.getColumnIndex(HEIGHT)));
		user.setWeight(cursor.getInt(cursor.getColumnIndex(WEIGHT)));
		user.setBirthday(cursor.getLong(cursor.getColumnIndex(BIRTHDAY)));
		user.setGoal(cursor.getInt(cursor.getColumnIndex(GOAL)));
		user.setCreateTime(cursor.getLong(cursor.getColumnIndex(CREATE_TIME)));
		user.setLastLoginTime(cursor.getLong(cursor.getColumnIndex(LAST_LOGIN_TIME)));
		return user;
	}

	/**
	 * The affected row count is ignored here, so an unknown userId changes nothing and gives no
	 * signal.
	 */
	@Override
	public void updateTelephone(String telephone,int userId)
	{
		ContentValues cv=new ContentValues();
		cv.put(TELEPHONE, telephone);
		db.update("t_user", cv, USER_ID+" = ?", new String[] { String.valueOf(userId) });
	}
	
	/**
	 * Returns an empty list, never null, for an empty table; moveToNext starts before the first
	 * row and visits each row once.
	 */
	public List<User> getAllUser()
	{
		ArrayList<User> list=new ArrayList<User>();
		Cursor cursor = null;
		try
		{
			cursor = db.query("t_user", null, null,
					null, null, null, null);
			while (cursor.moveToNext())
			{
				User user=cursor2user(cursor);
				list.add(user);
			}
			return list;
		} finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}			
		}
	}
	/**
	 * Writes only the six profile columns, leaving account, login and time columns as they are;
	 * true only if exactly one row matched.
	 */
	@Override
	public boolean updateMeasureData(int userId, int sex, long birthday,
			int weight, int height,int goal,String signature)
	{
		ContentValues cv=new ContentValues();
		cv.put(SEX, sex);
		cv.put(BIRTHDAY,birthday);
		cv.put(WEIGHT,weight);
		cv.put(HEIGHT,height);
		cv.put(GOAL,goal);
		cv.put(SIGNATURE, signature);
		return db.update("t_user", cv, USER_ID+" = ?", new String[] { String.valueOf(userId) }) == 1;
	}
	
	/**
	 * True only when exactly one row had this userId.
	 */
	public boolean updateSignature(int userId,String sign)
	{
		ContentValues cv=new ContentValues();
		cv.put(SIGNATURE, sign);
		int affectedRowCount = db.update("t_user", cv, UserDaoImp.USER_ID+" = ?", new String[] { String.valueOf(userId) });
		return affectedRowCount == 1;
	}
	
	/**
	 * Both columns change in one update; true only when exactly one row matched.
	 */
	public boolean updateNicknameAvatar(int userId,String nickname,String avatar)
	{
		ContentValues cv=new ContentValues();
		cv.put(NICKNAME, nickname);
		cv.put(AVATAR, avatar);
		int affectedRowCount = db.update("t_user", cv, UserDaoImp.USER_ID+" = ?", new String[] { String.valueOf(userId) });
		return affectedRowCount == 1;
	}
	
	/**
	 * True only when exactly one row had this userId.
	 */
	public boolean updateNickname(int userId, String nickname)
	{
		ContentValues cv=new ContentValues();
		cv.put(NICKNAME, nickname);
		int affectedRowCount = db.update("t_user", cv, UserDaoImp.USER_ID+" = ?", new String[] { String.valueOf(userId) });
		return affectedRowCount == 1;
	}
	
	/**
	 * False when no row, or more than one row, had this userId.
	 */
	@Override
	public boolean deleteUser(int userId)
	{
		int affectedRowCount= db.delete("t_user", USER_ID + " = ?", new String[] { String.valueOf(userId) });
		return affectedRowCount == 1;
	}
	
}
