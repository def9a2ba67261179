package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.util.CommonUtil;

import java.util.HashMap;

/**
 * 扫描结果页面
 */
public class ScanResultActivity extends Activity {

	private TextView resultTextView;

	private String scanResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resultTextView = new TextView(this);

		Intent intent = this.getIntent();
		if (intent != null) {
			scanResult = intent.getStringExtra("result");
			resultTextView.setText(scanResult);
		}

		scanResult = CommonUtil.objectToString(scanResult);
		if (scanResult.startsWith("http://")) { // http链接的二维码,跳转到导游详情页面
			// 从url中提取参数

			if (scanResult.indexOf("?") != -1) {
				String queryStr = scanResult.substring(scanResult.indexOf("?") + 1);
				// Each pair is split on "=" and kept only if it has exactly two parts, so
				// "guideId=7&x&y=a=b" yields just guideId.
				String[] paramsArr = queryStr.split("&");
				HashMap<String, String> paramMap = new HashMap<String, String>(
						paramsArr.length);

				for (String paramStr : paramsArr) {
					String[] keyValue = paramStr.split("=");
					if(keyValue.length == 2) // 防止传入的参数有问题
						paramMap.put(keyValue[0], keyValue[1]);
				}
				
				// 启动导游信息页面
				
				if(CommonUtil.objectIsNotNull(paramMap.get("guideId"))){
					Intent tempIntent = new Intent(this, GuideMsgActivity.class);
					tempIntent.putExtra("guideId", paramMap.get("guideId"));
					tempIntent.putExtra("guideRole", "1");
					tempIntent.putExtra("reloadHead", true);
					if(CurrentUser.getCurrentUser()!=null&&!"".equals(CurrentUser.getCurrentUser())){
						tempIntent.putExtra("travelAgencyNo", CurrentUser.getCurrentUser().getUniqueValue());
					}
					startActivity(tempIntent);
					this.finish();
				} else{
					Toast.makeText(this, "获取不到指定的参数", Toast.LENGTH_LONG).show();
				}
				
				
				
			} else {
				Toast.makeText(this, "没有参数", Toast.LENGTH_LONG).show();
			}
		} else{
			Toast.makeText(this, "不是http链接地址", Toast.LENGTH_LONG).show();
		}
		
		
		this.setContentView(resultTextView);
	}

}
