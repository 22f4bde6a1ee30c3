/*
 * Keeps the current account in memory and persists saved accounts in a local database through
 * PersonService. It also keeps a login token in a "loginToken" shared-preferences file.
 * storeUserInfo sets the static current user and replaces any stored row with the same name.
 * updateUserName renames that row and needs the current user to be set first. getStoredUSerInfo
 * turns the first stored row into a Bundle, and getLoginToken stops returning values 48 hours
 * after saveLoginToken. The single instance is created eagerly, and the current user is static, so
 * every caller shares it.
 */
package com.soldevan.sdk.union.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldevan.sdk.union.common.Constants;
import com.soldevan.sdk.union.common.Log;
import com.soldevan.sdk.union.database.PersonService;

import java.util.List;
import java.util.Map;

public class UserManager
{
	
	/**
	 * Current user for the whole process: set by storeUserInfo, or created empty on demand by
	 * getUserInfo.
	 */
	private static UserInfo userInfo;
	private static UserAction userAction = UserAction.getInstance();
	private static UserManager instance = new UserManager();
	public static boolean isMove = false;
	private UserManager()
	{
		
	}

	public static UserManager getInstance()
	{
		return instance;
	}

	/**
	 * 存储用户信息
	 * 
	 * @param context
	 * @param user
	 * @param oldName
	 *            为空时保存空字符串
	 */
	public void storeUserInfo(Context context, UserInfo user,
			String oldName)
	{
		userInfo = user;
		PersonService ps = new PersonService(context);
		// Any existing row with this name is deleted before saving, so each name ends with one row
		// whose timestamp is the save time in milliseconds.
		List<Map<String, Object>> lists = ps.checkUserInfo("user",
				"name", user.getUserName());
		if (lists.size() > 0)
		{
			ps.delete(user.getUserName());
		}
		if (TextUtils.isEmpty(oldName))
		{
			oldName = "";
		}
	        ps.save(user.getUserName(), user.getPassword(), user.getStatus(),
	                System.currentTimeMillis(), oldName);
	}
	
	/**
	 * 更新当前用户的用户名
	 * 
	 * @param context
	 * @param userName
	 *            新用户名
	 */
	public void updateUserName(Context context, String userName)
	{
		PersonService ps = new PersonService(context);
		// Needs userInfo to be non-null. The row is renamed only if one with the current name
		// exists, and the in-memory userInfo keeps its old name.
		List<Map<String, Object>> lists = ps.checkUserInfo("user",
				"name", userInfo.getUserName());
		if (lists.size() > 0)
		{
			ps.update("name", userName, "name", userInfo.getUserName());
		}
	}
	
	/**
	 * Returns null when no account is stored. Otherwise it reads only the first row of the
	 * unfiltered query, so which account comes back depends on PersonService's row order.
	 */
	public Bundle getStoredUSerInfo(Context context)
	{
		Bundle result = null;
		Log.d("获取保存在本地的账号密码");
		PersonService ps = new PersonService(context);
		List<Map<String, Object>> lists = ps.checkUserInfo("user",
				null, null);
		if (lists.size() <= 0)
		{
			Log.d("第一次登录，没有用户信息");
		}
		else
		{
			String id = lists.get(0).get("id").toString();
			String name = lists.get(0).get("name").toString();
			String pass = lists.get(0).get("pass").toString();
			String normalPass = lists.get(0).get("normalPass").toString();
			int status = Integer.valueOf(lists.get(0).get("status").toString());
			lists.get(0).get("time").toString();
			Log.d("--id:" + id + "--name:" + name + "--status:" + status);
			// 掩盖第一次登录时的无密码情况
			if (TextUtils.isEmpty(pass))
			{
				pass = null;
			}
			// A stored status of 0 is reported as STATUS_LOGOUT (17), so a row saved without a
			// real status reads as logged out. An empty password is returned as null.
			if (status == 0)
			{
				status = Constants.User.STATUS_LOGOUT;
			}
			result = new Bundle();
			result.putString(Constants.User.USER_NAME, name);
			result.putString(Constants.User.PASSWORD, pass);
			result.putString("normalPass", normalPass);
			result.putInt(Constants.User.STATUS, status);
			Log.d("获取本地用户信息成功:" + name);
		}
		return result;
	}
	
	/**
	 * Pass-through query that returns every row whose name equals username, or an empty list.
	 */
	public List<Map<String, Object>> checkUserInfo(Context context, String username) {
        PersonService ps = new PersonService(context);
        return ps.checkUserInfo("user",
                        "name", username);
    }
	
	/**
	 * 清除保存的用户密码
	 * 
	 * @param mActivity
	 */
	public void clearPassword(Activity mActivity)
	{
	}
	
	/**
     * 删除用户信息
     * 
     * @param mActivity
     */
    public void deleteUserInfo(Activity mActivity, String name) {
        PersonService ps = new PersonService(mActivity);
        ps.delete(name);
    }
    
    
    /**
	 * 保存登录凭证
	 */
	public void saveLoginToken(Activity mActivity, String name, String token)
	{
		// 以当前存储类型获取ＳP操作符　
		SharedPreferences sp = mActivity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
		// 获取编辑入口
		SharedPreferences.Editor editor = sp.edit();
		// 使用edit类写入信息
		editor.putString("name", name);
		editor.putString("token", token);
		// Stored in seconds, not milliseconds as in storeUserInfo, because getLoginToken compares
		// against seconds.
		editor.putLong("time", System.currentTimeMillis() / 1000);
		// 优化使用SharedPreferences.Editor写入文件中
		editor.commit();
		Log.d("保存token:name" + name);
	}

	/**
	 * 获取登录凭证
	 */
	public String getLoginToken(Activity mActivity, String key)
	{
		// 以当前存储类型获取ＳP操作符　
		SharedPreferences sp = mActivity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing was saved, so the expiry check below fails at once and "" is
		// returned.
		long time = sp.getLong("time", 0);
		long c_time = System.currentTimeMillis() / 1000;
		// 24*2*60*60 = 172800 seconds, which is 48 hours. For example, a token saved at time 1000
		// is returned up to 173799 and gives "" from 173800 on. A key that was never written also
		// gives "".
		if (c_time >= time + 24 * 2 * 60 * 60)
		{
			return "";
		}
		else
		{
			return sp.getString(key, "");
		}
	}
	
	public UserInfo getUserInfo()
	{
		// Never returns null: if no user was stored, an empty UserInfo becomes the shared current
		// user.
		if (userInfo == null)
		{
			userInfo = new UserInfo();
		}
		return userInfo;
	}
}
