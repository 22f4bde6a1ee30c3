/*
 * Shows the newly registered account and password, which signUpInfo must set beforehand, and
 * leaves the screen when the user taps the button or after a five-second countdown. Both paths
 * finish the activity only once, guarded by isFinish, then set isLogin back to true and open the
 * bulletin.
 */
package com.soldevan.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldevan.sdk.union.ui.res.UIManager;

public class SignUpPromptFragment extends BaseFragment implements View.OnClickListener{
	private Button btn_ok;
	private TextView  tv_name,tv_pass;//用户名,密码
	private static String my_name,my_pass;//静态保存传递过来的用户名,密码
	/**
	 * Set false while this prompt is shown and true again when it closes.
	 */
	public static boolean isLogin=true;//记录当前是否登录页
	private boolean isFinish=false;//判断activity是否关闭
	private int number=5;//关闭倒计时
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(UIManager.getLayout(activity, "soldevan_fragment_sign_up_prompt"), container,false);
		isLogin = false;
		btn_ok = (Button) view.findViewById(UIManager.getID(activity, "soldevan_sign_up_btn_ok"));
		btn_ok.setOnClickListener(this);
		tv_name = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_sign_up_tv_name"));
		tv_pass = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_sign_up_tv_pass"));
		tv_name.setText("账号："+my_name);
		tv_pass.setText("密码："+my_pass);
		btn_ok.setText("进入游戏 ("+number +")");
		update();
		return view;
	}

	@Override
	public void onClick(View view) {
		final int id =view.getId();
		if(id == btn_ok.getId()){
			// isFinish makes the tap and the countdown exclusive, so finish and showBulletin run
			// once.
			if(!isFinish){
				isFinish = true;
				activity.finish();
				isLogin = true;
				BulletinFragment.showBulletin(activity);//进入游戏
			}
		}
	}
	/**
	 * 接收注册信息
	 * @param userName
	 * @param password
	 */
	public static void signUpInfo(String userName,String password){
		my_name=userName;
		my_pass=password;
	}
	/**
	 * 倒计时
	 */
	private void update(){
		// Each tick posts the next one a second later until number reaches 0; starting from 5, the
		// label shows 4, 3, 2, 1, 0 and then the screen closes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 每秒执行一次
				number--;
				btn_ok.setText("进入游戏("+number +")");
				if(number<=0){
					if(!isFinish){
						isFinish = true;
						activity.finish();
						isLogin = true;
						BulletinFragment.showBulletin(activity);//进入游戏
					}
				}else{
					update();
				}
			}
		}, 1000);
	}
}
