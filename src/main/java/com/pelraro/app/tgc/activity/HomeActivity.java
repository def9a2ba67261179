/*
 * Serves as the start screen: it restarts the push service and drops the stored push credentials
 * when they belong to a different user key. It also closes any MainTabActivity kept by
 * MyApplication and starts a version check. Each of the four entry tiles opens MainTabActivity on
 * a fixed tab index and finishes this screen, while the search tile sends a non-empty keyword to
 * SearchGuideResultActivity. To exit, back must be pressed twice within two seconds; a Timer
 * clears the isExit flag after the first press.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.util.version.CheckVersion;

import java.util.Timer;
import java.util.TimerTask;

import org.elderen.client.ServiceManager;

//首页
public class HomeActivity extends Activity{
	
	private Context mContext;
	private LinearLayout contentLL;//内容
	private RelativeLayout searchRl,loginRL,moreRL,qrcodeRL,informationRL;//搜索按钮/登录/更多/扫一扫/信息
	private TextView userName;//用户名称
	private EditText searchKey;//搜索关键字
	private RelativeLayout rootRL;
	private MyApplication application;

	/**
	 * Used only to reset isExit, and cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * Stays true for two seconds after the first back press; it is written from the timer's own
	 * thread.
	 */
	private boolean isExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mContext = this;
		
		// 启动推送服务
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.notification);
		
		//查询推送账号密码
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		
		//获取编辑器
		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		// Defaults to an empty string when nothing is stored. It is compared with the current
		// user's key below; on a mismatch, both stored credentials are removed and committed
		// before startService runs.
		String oldUserName = sharedPrefs.getString("XMPP_USERNAME", "");
		sharedPrefs.getString("XMPP_PASSWORD", "");
		
		//停止推送服务
		serviceManager.stopService();
		
		//如果当前的账号与之前的账号不一致
		if (!CurrentUser.getCurrentUser().getUserKey().equals(oldUserName)) {
			//删除旧的推送授权账号密码
			editor.remove("XMPP_USERNAME");
			editor.remove("XMPP_PASSWORD");
			//提交
			editor.commit();
		}
		// The service is restarted after the credential check, whether or not anything was
		// removed.
		serviceManager.startService();
		
		
		application = (MyApplication)getApplication();
		// Finishes a tab screen the application still holds, since each tile below opens a fresh
		// MainTabActivity.
		if(application.getMainTabActivity() != null){
			application.getMainTabActivity().finish();
		}
		//启动更新检查
		CheckVersion.updateAppVersion(HomeActivity.this, false);
		
		//用户名称
		userName = (TextView) findViewById(R.id.userName);
		
		if(CurrentUser.getCurrentUser() != null && !"".equals(CurrentUser.getCurrentUser())){
			userName.setText(CurrentUser.getCurrentUser().getUserName());
		}
		

		contentLL = (LinearLayout) findViewById(R.id.contentLL);
		//内容
		final RelativeLayout.LayoutParams tempLP0 = (RelativeLayout.LayoutParams) contentLL.getLayoutParams();
		// The content box spans the screen width less 20 dp and keeps a 14:9 ratio. For example,
		// on a 1080 px screen where 20 dp is 60 px, the width is 1020 and the height is 1020 × 9 /
		// 14 = 655 after integer division.
		tempLP0.width = GestureUtils.getScreenPix(mContext).widthPixels-GestureUtils.dip2px(mContext, 20);
		tempLP0.height = tempLP0.width * 9 / 14 ;
		contentLL.setLayoutParams(tempLP0);
		
		//搜索按钮
		searchRl = (RelativeLayout)findViewById(R.id.searchRl);
		//搜索关键字
		searchKey = (EditText)findViewById(R.id.searchKey);
		searchRl.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				String keyWord = searchKey.getEditableText().toString();
				//搜索关键字为空
				if(CommonUtil.objectIsNull(keyWord)){
					// An empty keyword shows the field's own hint text as the prompt.
					Toast.makeText(mContext, searchKey.getHint(), Toast.LENGTH_SHORT).show();
				}
				else{
					Intent intent = new Intent(mContext, SearchGuideResultActivity.class);
					intent.putExtra("keyWord", keyWord);
					startActivity(intent);
				}
			}
		});
		
		//登录
		loginRL = (RelativeLayout)findViewById(R.id.loginRL);
		loginRL.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,MainTabActivity.class);
				// The tab indexes used by the tiles are 0 for scan, 1 for information, 2 for login
				// and 3 for more.
				intent.putExtra("currentSelectedTab", 2);
				startActivity(intent);
				
				// Finished so the home screen is not left underneath the tab screen.
				finish();
			}
		});
		
		
		//信息
		informationRL = (RelativeLayout)findViewById(R.id.informationRL);
		informationRL.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 1);
				startActivity(intent);
				
				finish();
			}
		});
		
		//扫一扫
		qrcodeRL = (RelativeLayout) findViewById(R.id.qrcodeRL);
		//跳转到二维码扫描界面
		qrcodeRL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 0);
				startActivity(intent);
				
				finish();
			}
		});
		
		
		//更多
		moreRL = (RelativeLayout)findViewById(R.id.moreRL);
		moreRL.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 3);
				startActivity(intent);
				
				finish();
			}
		});
		
	
	}
	
	//监听返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)  {			
			if(isExit){
				// A second press within two seconds clears the current user and ends the whole
				// process.
				CurrentUser.clear();
				android.os.Process.killProcess(android.os.Process.myPid());
				
			}
			else{
				Toast.makeText(mContext, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				isExit = true;
				// After 2000 ms the flag drops back to false, so a later press starts the
				// two-press count again.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			}
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Back presses return false without calling super, so the default back handling does not
		// run for them.
		return flag;
	
	}
	
	@Override
	protected void onResume() {
		// Does nothing beyond the default resume.
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops any pending flag reset, so the timer thread does not outlive the
		// screen.
		timer.cancel();
		super.onDestroy();
	}
	
}
