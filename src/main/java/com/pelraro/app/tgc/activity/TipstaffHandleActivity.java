/*
 * Shows the details of one deduction application, picked by the "applyId" intent extra, and lets
 * the user send a note in reply. onCreate wires the views, builds both handlers through
 * loadHandler, then starts a "getDetailDeductApply" request whose reply mHandler turns into
 * FieldMessage rows. showTable, getTable and getView lay those rows out as a table with rounded
 * corners. The evidence row loads pictures that open ImageActivity and downloads audio clips that
 * play through the one shared mMediaPlayer, which onDestroy releases. The OK button sends
 * "approvalUserDeduct" with the note, and okHandler closes the screen when the reply is "success".
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.common.DownloadWebFile;
import com.pelraro.app.tgc.common.LoadWebImage;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.GestureUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipstaffHandleActivity extends Activity{

	private RelativeLayout backLayout;
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private LinearLayout.LayoutParams layoutParams;
	private Dialog mDialog;
	private Handler mHandler,okHandler;
	private String userId,applyId;
	private Button buttonOk;
	private LinearLayout rootLL;
	private EditText tipContent;
	/**
	 * Every voice view plays through this single player, so starting one clip stops the one
	 * already playing.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipstaff_handle);
		mContext = this;
		backLayout = (RelativeLayout)findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mInflater = LayoutInflater.from(this);
		// This dialog is shown just before the detail request starts, and mHandler dismisses it
		// when the reply arrives.
		mDialog = DialogFactory.createRequestDialog(mContext,"正在加载");
		CurrentUser tempUser = CurrentUser.getCurrentUser();
		// With no logged-in user, userId falls back to an empty string instead of staying null.
		if(tempUser==null){
			userId ="";
		}else{
			userId = tempUser.getUserKey();
		}
		applyId = getIntent().getStringExtra("applyId");
		rootLL = (LinearLayout)findViewById(R.id.rootLL);
		tipContent = (EditText)findViewById(R.id.tipContent);
		buttonOk = (Button)findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String tmpStr =CommonUtil.objectToString(tipContent.getText().toString());
				// A new dialog that cannot be cancelled replaces mDialog, so okHandler dismisses
				// this one and the user cannot back out while the request runs.
				mDialog = DialogFactory.createRequestDialog(mContext,null);
				mDialog.setCancelable(false);
				mDialog.show();
				new CommonHandlerThread(okHandler,"approvalUserDeduct",applyId,"1",tmpStr).start();
			}
		});
		rootLL.requestFocus();
		mActivity = this;
		// The handlers must exist before the request thread is created, because mHandler is passed
		// to it on the next lines; calling this later would hand the thread a null handler.
		loadHandler();
		mDialog.show();
		new CommonHandlerThread(mHandler,"getDetailDeductApply",applyId).start();
	}
	
	private void loadHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The loading dialog closes first, whatever the outcome of the reply.
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				try{
					// A what of 1 means msg.obj holds the reply text; any other code is reported
					// as a network failure.
					switch (msg.what) {  
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						// On "success", "content" is an object holding the detail fields;
						// otherwise "content" is a message shown in a toast.
						if("success".equals(jsonObj.getString("result"))){
							JSONObject baseObj = jsonObj.getJSONObject("content");
							System.out.println("baseObj="+baseObj);
							ArrayList<FieldMessage> tempArr = new ArrayList<TipstaffHandleActivity.FieldMessage>();
							// Rows of type 0 are shown as plain label-plus-value text.
							tempArr.add(new FieldMessage("被扣分人：", baseObj.getString("UserName"),0));
							tempArr.add(new FieldMessage("扣分值：", baseObj.getString("DeductScores")+"分",0));
							tempArr.add(new FieldMessage("执法时间：",  baseObj.getString("DeductTime"),0));
							tempArr.add(new FieldMessage("联系人：",  baseObj.getString("ExecutantName"),0));
							
							// evidence row carries pictures and audio clips as one JSON value
							JSONObject zjJsonObj = new JSONObject();
							zjJsonObj.put("pics", baseObj.getJSONArray("pics"));
							zjJsonObj.put("mics", baseObj.getJSONArray("mics"));
							// The value looks like {"pics":[...],"mics":[...]}, and type -1 sends
							// it to the evidence branch of getView.
							tempArr.add(new FieldMessage("执法证据：",  zjJsonObj.toString(),-1));
							
							tempArr.add(new FieldMessage("扣分原因：",  baseObj.getString("DeductDetailMsg"),0));
							
							// Old rows are cleared first so that a repeated reply does not stack a
							// second table.
							rootLL.removeAllViews();
							showTable(tempArr);
						}else{
							Toast.makeText(mContext,jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					default:
						Toast.makeText(mContext,"请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(mContext,"请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
		
		okHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (mDialog!=null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				try{
					switch (msg.what) { 
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if("success".equals(jsonObj.getString("result"))){
							Toast.makeText(mContext,jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							// On success the toast is shown and the screen closes; on failure it
							// stays open so the note can be sent again.
							finish();
						}else{
							Toast.makeText(mContext,jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					default:
						Toast.makeText(mContext,"请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(mContext,"请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}
	
	/**
	 * The shared layoutParams field, with 10-pixel top and bottom margins, is set here because
	 * getTable reads it, so it must be set before getTable is called.
	 */
	public void showTable(ArrayList<FieldMessage> itemArr){
		layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin =10;
		layoutParams.topMargin =10;
		rootLL.addView(getTable(itemArr));
	}
	public TableLayout getTable(ArrayList<FieldMessage> itemArr){
		TableLayout tableLayout = new TableLayout(mContext);
		tableLayout.setLayoutParams(layoutParams);
		tableLayout.setStretchAllColumns(true);
		tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
		tableLayout.setPadding(1, 1, 1, 1);
		// Each FieldMessage becomes one TableRow, and its index and the total count are passed on
		// so that getView can pick the corner background.
		int len = itemArr.size();
        for (int i = 0; i < len; i++) {
            TableRow tableRow = new TableRow(mContext);
            View view = getView(itemArr.get(i), i, len);
            tableRow.addView(view);
            tableLayout.addView(tableRow);
        }
		return tableLayout;
	}
	/**
	 * Wraps each row in a vertical LinearLayout with a 1-pixel divider above it. The width is the
	 * screen width less dip2px(20) less 2; for example, if dip2px(mContext, 20) gives 60 on a
	 * screen 1080 pixels wide, the width is 1018.
	 */
	public View getView(final FieldMessage msg,int current_Id,int totle_Num){
		LinearLayout tempLinearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(
				GestureUtils.getScreenPix(mContext).widthPixels-GestureUtils.dip2px(mContext, 20)-2, 1);
		tempLinearLayout.setOrientation(LinearLayout.VERTICAL);
		View line = new View(mContext);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(layoutParams);
		line.setBackgroundColor(getResources().getColor(R.color.color_frame));
		
		View view = null;
		// A type of -1 marks the evidence row, whose value is the pics/mics JSON built in
		// mHandler.
		if(msg.type==-1){
			try {
				view=mInflater.inflate(R.layout.scroll_tipstaff_item,null);
				final LinearLayout picLL = (LinearLayout)view.findViewById(R.id.picLL);
				final TextView picLabel = (TextView)view.findViewById(R.id.picLabel);
				final ImageView operationImg1 = (ImageView)view.findViewById(R.id.operationImg1);
				picLabel.setText(msg.label);
				
				JSONObject zjObj = new JSONObject(msg.value);
				JSONArray pics = zjObj.getJSONArray("pics");
				JSONArray mics = zjObj.getJSONArray("mics");
				// The pictures share the LayoutParams object of operationImg1, so its width
				// becomes WRAP_CONTENT too.
				LinearLayout.LayoutParams zfLayoutParams = (LinearLayout.LayoutParams) operationImg1.getLayoutParams();
				zfLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				// Every child is inserted at index 1, right after picLL's first child, so picLL
				// must already hold one child. Later items land in front of earlier ones: pictures
				// A and B, then clip M, give the order [first, M, B, A].
				if(pics.length()>0){
					for(int i=0,len=pics.length();i<len;i++){
						ImageView tempImage = new ImageView(mContext);
						new LoadWebImage(tempImage,pics.getString(i),-1, GestureUtils.dip2px(mContext, 30), GestureUtils.dip2px(mContext, 30)).startLoad();
						picLL.addView(tempImage,1,zfLayoutParams);
						
						// The URL is kept in a final local on each pass, so each picture opens its
						// own image; ImageActivity gets a one-item list under "image".
						final String urlPic = pics.getString(i);
						tempImage.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,ImageActivity.class);
								ArrayList<String> imgsUrl = new ArrayList<String>();
								imgsUrl.add(urlPic);
								intent.putStringArrayListExtra("image", imgsUrl);
								startActivity(intent);
							}
						});
					}
				}
				
				if(mics.length()>0){
					for(int i=0,len=mics.length();i<len;i++){
						final View tempView = mInflater.inflate(R.layout.tipstaff_voice, null);
						TextView voiceTimeText= (TextView)tempView.findViewById(R.id.voiceTimeText);
						voiceTimeText.setText("");
						// shown only once the audio file has been downloaded
						tempView.setVisibility(View.GONE);
						final String tempFileUrl = mics.getString(i);
						// The download reports what 1 with the local File in obj, or what -1 when
						// the resource is missing.
						new DownloadWebFile(tempFileUrl,new Handler(){
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								if(msg.what==1){
									final File tempMic = (File)msg.obj;
									tempView.setVisibility(View.VISIBLE);
									tempView.setOnClickListener(new View.OnClickListener() {
										public void onClick(View arg0) {
											try
		                                    {
		                                        if (mMediaPlayer.isPlaying()) {
		                                        	mMediaPlayer.stop();
		                                        }
		                                        // MediaPlayer must be reset before a new data source
		                                        // can be set; then prepare must come before start.
		                                        // Without the reset, a second tap would hit an
		                                        // illegal state and land in the catch branch.
		                                        mMediaPlayer.reset();
		                                        mMediaPlayer.setDataSource(tempMic.getAbsolutePath());
		                                        mMediaPlayer.prepare();
		                                        mMediaPlayer.start();
		                                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                                            public void onCompletion(MediaPlayer mp) {
		                                            }
		                                        });
		                                    }catch(Exception exception)
		                                    {
		                                        exception.printStackTrace();
		                                        Toast.makeText(mContext,"播放失败",Toast.LENGTH_SHORT).show();
		                                    }
										}
									});
								}else if(msg.what==-1){
									Toast.makeText(mContext,"资源不存在或已被删除",Toast.LENGTH_SHORT).show();
								}
							}
						}).startDownload();
						picLL.addView(tempView,1,zfLayoutParams);
					}
				}
				// operationImg1 is hidden, but its LayoutParams object is still used by every
				// child added above.
				operationImg1.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			view=mInflater.inflate(R.layout.person_base_item,null);
			TextView itemText= (TextView)view.findViewById(R.id.itemText);
			itemText.setTextColor(Color.BLACK);
			itemText.setText(msg.label+msg.value);
			// A tap opens TextActivity with the full label and value under "text".
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,TextActivity.class);
					intent.putExtra("text",msg.label+msg.value);
					startActivity(intent);
				}
			});
		}
		LinearLayout.LayoutParams tempLayoutParams  = new LinearLayout.LayoutParams(
				GestureUtils.getScreenPix(mContext).widthPixels-GestureUtils.dip2px(mContext, 20)-2, LinearLayout.LayoutParams.WRAP_CONTENT);
		tempLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(tempLayoutParams);
		view.setFocusable(true);
		view.setClickable(true);
		// A single row gets corners_all. The first row gets corners_top and hides its divider, the
		// last gets corners_bottom, and the rest get corners_middle. With six rows, index 0 is the
		// top, 1 to 4 are middle and 5 is the bottom.
		if(totle_Num==1){
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_all);
		}else if(current_Id==0){
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_top);
		}else if(current_Id==totle_Num-1){
			view.setBackgroundResource(R.drawable.corners_bottom);
		}else{
			view.setBackgroundResource(R.drawable.corners_middle);
		}
		
		tempLinearLayout.addView(line);
		tempLinearLayout.addView(view);
		return tempLinearLayout;
	}
	
	/**
	 * label is shown before value; type 0 means plain text and -1 means the evidence JSON.
	 */
	class FieldMessage {
		private String label;
		private String value;
		private int type=0;
		public FieldMessage(String label,String value,int type){
			this.label = label;
			this.value = value;
			this.type = type;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return super.onKeyDown(keyCode, event); 
    }

	@Override
	protected void onDestroy() {
		// Releasing the shared player frees its resources when the screen is destroyed.
		mMediaPlayer.release();
		super.onDestroy();
	}
}
