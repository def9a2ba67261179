/*
 * Builds an editable profile table from the JSON field list passed in the intent extra
 * "eneditFields" and sends changed values back to the server. Each field becomes one row:
 * FieldType "1" gives an image that can be replaced by a gallery pick plus crop, and any other
 * type gives an EditText, with pickers for dates, gender, level and permit number. fmList pairs
 * each field's JSON with its view; the submit button walks it, collects changed values into
 * textMsgJson and sends them via CommonHandlerThread "updateUserMsg", whose reply mHandler
 * handles. A new photo takes the path showMyDialog, onActivityResult request 1, startPhotoZoom,
 * request 2, getImageToView, then submitHeadPic, whose uploads reply to fileHandler. Each reply
 * lowers imageStrNum, and at zero a pending text update is sent. travelHandler fills travelNo from
 * a request started in onCreate, and the permit picker needs that list.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.pelraro.app.tgc.common.LoadWebImage;
import com.pelraro.app.tgc.util.BuildJsonMessage;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.FileUtil;
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.util.SharePreferenceUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageEditActivity extends Activity{	
	/** 上下文 **/
	private Context mContext;

	// 返回布局
	private RelativeLayout backLayout;
	/**
	 * Container for the generated table; onCreate empties it before showTable adds the single
	 * TableLayout.
	 */
	private LinearLayout rootLL; 
	/** layoutParams(用于设置已有layout的layout参数) **/
	private LinearLayout.LayoutParams layoutParams;
	
	/** 文本上传 json 对象 **/
	private JSONObject textMsgJson;
	/** 服务端返回的旅行社许可证号 **/
	private String travelNo;
	
	/**
	 * Replies from the permit number request; msg.what 1 carries the JSON reply in obj, and any
	 * other value is reported as a network failure.
	 */
	private Handler travelHandler;
	/**
	 * Receives the "updateUserMsg" reply, from the submit button or from fileHandler after the
	 * last upload.
	 */
	private Handler mHandler;
	/**
	 * Receives one reply per "uploadFile" thread started in submitHeadPic.
	 */
	private Handler fileHandler;
	
    private int currentUserRole = 16;
    /** 请求的角色, 根据请求的角色走不同的流程,默认是普通用户信息显示 **/
    private String requestRole = "5";
    /**
     * Empty when nobody is logged in; onCreate replaces it with the "objectUserId" extra when that
     * extra is present.
     */
    private String userId;
    
    /** 待提交的画面布局与 json 字段 **/
    private JSONArray eneditFieldArr;
    
	private LayoutInflater mInflater;
	/** 提交按钮 **/
	private Button submitButton;
	private SharePreferenceUtil sharePreferenceUtil;
	/** 记录 json 字段与 view 字段关系的 List**/
	private ArrayList<FieldMessage> fmList = new ArrayList<FieldMessage>();
	/** 请求次数统计标识符 **/
	private int clickCount = 0;
	
    private String picStr = "";
	/** 请求进度Dialog **/
	private Dialog mDialog;
	private Dialog tempDialog;
	/** 图片上传模块,用来标识点了哪个头像 **/
	private ImageView globalImageView;
	/** 图片上传模块,临时存储写入SD卡的头像path **/
	private File tempFile;
	/** 图片上传模块, 更新图片的集合 **/
	private ArrayList<String> imageStrList;
	/**
	 * Uploads still waiting for a reply; submitHeadPic sets it to the number of changed images and
	 * each fileHandler reply lowers it by one.
	 */
	private int imageStrNum = 0;
	/** 图片上传模块,图片更新 **/
	private boolean isSubmit = true;
	/** 文本信息更新标志位 **/
	private boolean textMsgUpdate = false;
	/** 电话号码校验结果标志位 **/
	private static boolean Flag = true;
	
	/**
	 * Dialog ids 1, 2 and 3 select onDateSetListener, onDateSetListener2 and onDateSetListener3 in
	 * onCreateDialog.
	 */
	private static final int DATA_PICKER_ID = 1;  
	/**
	 * Each listener is assigned in getView only when the row with the matching label is built, and
	 * it writes into that row's EditText.
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener ;
	private DatePickerDialog.OnDateSetListener onDateSetListener2 ;
	private DatePickerDialog.OnDateSetListener onDateSetListener3 ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = MessageEditActivity.this;
		sharePreferenceUtil = MyApplication.getSharePreferenceUtil();
		// Keeps the soft keyboard hidden when the screen opens, even though the table is full of
		// EditTexts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mInflater = LayoutInflater.from(this);
		mDialog = DialogFactory.createRequestDialog(mContext, null);
						
		/** 当前登录信息 **/	
		final CurrentUser user = CurrentUser.getCurrentUser();
		// Without a login, the request uses an empty user id and role "5".
		if(user == null) {
			// 当前用户没有登录-->权限等级:普通用户
			userId = "";
			requestRole = "5";
		} else {
			userId = user.getUserKey();
			/** 当前用户登录 -->可以查看当前用户 **/
			currentUserRole = user.getUserRole();
		}
		
		setContentView(R.layout.message_update);
		loadTravelHandler();
		// All three handlers must exist before any CommonHandlerThread is started, because each
		// thread posts its result to one of them.
		loadHandler();
		/** 上传头像 handler的初始化 **/
		loadFileHandler();
		rootLL = (LinearLayout) findViewById(R.id.rootLL);
		rootLL.removeAllViews();
		Intent intent = this.getIntent();
		
		
		try {
			// The extra overrides the default role; when the extra is missing, getStringExtra
			// returns null and that null is sent with the update.
			requestRole = intent.getStringExtra("requestRole");
			if(CommonUtil.objectIsNotNull(intent.getStringExtra("objectUserId"))) {
				userId = intent.getStringExtra("objectUserId");
			}
						
			// Malformed JSON throws before showTable, so no rows are built and submit does
			// nothing.
			eneditFieldArr = new JSONArray(intent.getStringExtra("eneditFields"));					
			showTable(rootLL, eneditFieldArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/** 获取 旅行社许可证号 **/
		new CommonHandlerThread(travelHandler, "getAllTravelAgencyNo").start();
		
		submitButton = (Button) findViewById(R.id.buttonOk);		
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!isSubmit){
					Toast.makeText(mContext, "请稍等", Toast.LENGTH_SHORT).show();
				}else {
					// Only the field list and clickCount guard the click; clickCount is compared
					// here and no other line changes it.
					if(eneditFieldArr == null || eneditFieldArr.length() == 0 || clickCount > 0) {
						return;
					}
					
					try {
						// Start each submit with an empty change set, so values from an earlier
						// attempt are not sent again.
						textMsgJson = new JSONObject();
						imageStrList = new ArrayList<String>();
						textMsgUpdate = false;
						for(FieldMessage fm : fmList) {
							
							View tempView = fm.fieldView;	
							JSONObject tempObj = fm.fieldJson;	
										
							
							if(tempView instanceof ImageView) {
								
								// The content description holds the picture currently shown: the
								// original FieldValue1, or the crop file path after
								// getImageToView. A difference means a new photo, and the server
								// field is set to the account name plus ".jpg", so account "abc"
								// sends "abc.jpg".
								if (isSubmit ) {				
									//如果用户没有改变图片则不更新图片
									if (!tempView.getContentDescription().toString().equals(tempObj.getString("FieldValue1"))){
										//图片path的集合
										imageStrList.add(tempView.getContentDescription().toString());
										
										textMsgJson.put(tempObj.getString("FieldName"), CurrentUser.getCurrentUser().getUserAccount()+".jpg"); 
										
										System.out.println("list="+tempView.getContentDescription().toString());
									}
								}
									
							} else if(tempView instanceof EditText) {
								
								// Only edited rows are sent. Picker labels are turned back into
								// codes first: 男 to M, 女 to F, and the three guide levels to 1, 2
								// and 3, so choosing 中级导游 sends "2".
								if(!((EditText) tempView).getText().toString().equals(tempObj.getString("FieldValue1"))) {
									String changeValue = ((EditText) tempView).getText().toString();
									if(changeValue.equals("男")) {
										changeValue = "M";
									} else if(changeValue.equals("女")) {
										changeValue = "F";
									} else if(changeValue.equals("初级导游")) {
										changeValue = "1";
									} else if(changeValue.equals("中级导游")) {
										changeValue = "2";
									} else if(changeValue.equals("高级导游")) {
										changeValue = "3";
									} 
									textMsgJson.put(tempObj.getString("FieldName"), changeValue);
									textMsgUpdate = true;
								}
								
							}
						}
						
						System.out.println("--t"+String.valueOf(textMsgJson));
						// Nothing changed in any text row and no new image: show a toast and send
						// nothing.
						if(!textMsgJson.keys().hasNext() && (imageStrList == null || imageStrList.size()<=0)) {
							Toast.makeText(mContext, "没有信息需要更新", Toast.LENGTH_SHORT).show();
							return;
						}
						for (int i =0; i< imageStrList.size ();i++){
							
							
							System.out.println("--1 "+imageStrList.get(i).toString());
							
							System.out.println("--2 "+textMsgJson.toString());
						}
					
						// The three checks run independently, so more than one toast can appear,
						// and any single failure blocks the request.
						Flag=true;
						if(textMsgJson.has("userTel")) {
							if(!(CommonUtil.checkTelPhoneNumber(textMsgJson.getString("userTel")))){
								Toast.makeText(mContext, "请输入正确的联系电话", Toast.LENGTH_SHORT).show();
								Flag=false;
							}
						}
						if(textMsgJson.has("userMobile")) {
							if(!(CommonUtil.checkPhoneNumber(textMsgJson.getString("userMobile")))){
								Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
								Flag=false;
							}
						}
						if(textMsgJson.has("tel")) {
							if(!(CommonUtil.checkTelPhoneNumber(textMsgJson.getString("tel")))){
								Toast.makeText(mContext, "请输入正确的联系电话", Toast.LENGTH_SHORT).show();
								Flag=false;
							}
						}
						// Image paths gathered above are not uploaded here; uploads start from
						// submitHeadPic when a crop result arrives.
						if (Flag==true){
							//进行服务器提交
							new CommonHandlerThread(mHandler, "updateUserMsg", userId, requestRole, textMsgJson.toString()).start();				
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}
		});
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				MessageEditActivity.this.finish();
			}
		});	
	}

	/**
	 * Every date dialog opens on today's date. Activity caches dialogs created here, so each id
	 * keeps the listener it had when first created.
	 */
	protected Dialog onCreateDialog(int id) {   
		final Calendar c = Calendar.getInstance();   
		int year  = c.get(Calendar.YEAR);       
		int month = c.get(Calendar.MONTH);      
		int day   = c.get(Calendar.DAY_OF_MONTH);  
		
		switch (id) {   
		case DATA_PICKER_ID:   
			return new MyDatePickerDialog(MessageEditActivity.this, onDateSetListener, year, month, day);
		case 2:   
			return new MyDatePickerDialog(MessageEditActivity.this, onDateSetListener2, year, month, day);
		case 3:   
			return new MyDatePickerDialog(MessageEditActivity.this, onDateSetListener3, year, month, day);
		} 
		return super.onCreateDialog(id);   
	  }   

	
	/** 操作图片提交数量的辅助函数 **/
	private synchronized void opareteImageStrNum() {
		
		//图片提交数量一直减 
		if(imageStrNum > 0) {
			// Never drops below zero, so an extra reply after the count reached 0 leaves it at 0.
			imageStrNum --;
		}
	}
	
	/** 处理 旅行社许可证号 接口请求返回的数据 **/
	private void loadTravelHandler() {
		travelHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						travelNo = jsonObj.getString("content");
						// The content arrives as a JSON array text such as ["a","b"]; dropping the
						// first and last characters and every quote leaves "a,b" for split(",").
						travelNo = travelNo.substring(1, travelNo.length()-1);
						travelNo = travelNo.replace("\"", "");
						break;
					default:
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};	
	}
	/** 前台提交图片 handler的初始化 **/
	private void loadFileHandler() {
		fileHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {	
				// Decrements before testing, so the reply to the last outstanding upload is the
				// one that sees zero.
				opareteImageStrNum();
				boolean isFinish = false;
				
				if(imageStrNum == 0) {
					// Text changed too: send it now, and mHandler closes the progress dialog and
					// the screen on success.
					if(textMsgUpdate) {
						//如果text有更新文本更新
					new CommonHandlerThread(mHandler, "updateUserMsg", userId, requestRole, textMsgJson.toString()).start();	
					} else {
						//如果text没有更新, 关闭进度
						if (mDialog.isShowing()) {							
							mDialog.dismiss(); 
							// isFinish becomes true only when the progress dialog was still
							// showing, and only then does a successful reply close the screen.
							isFinish = true;
						}						
					}
				}
				
				// The button was greyed out when the crop result arrived; any reply re-enables it,
				// so a failed upload can be submitted again.
				submitButton.setEnabled(true);
				submitButton.setBackgroundColor(0xFFFA7800);
				try {
					switch (msg.what) {
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj
								.getString("result"))) {
							// A success reply also closes the screen when nothing else is pending;
							// otherwise it only shows the content text.
							if (isFinish) {
								Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
								MessageEditActivity.this.finish();
							}
							// After a successful reply the touch listener swaps the pressed and
							// normal colours.
							submitButton.setOnTouchListener(new View.OnTouchListener() {
        						
        						public boolean onTouch(View v, MotionEvent event) {
        							
        	        				if (event.getAction() == MotionEvent.ACTION_UP) {
        	        					submitButton.setBackgroundColor(0xFFFA7800);
        	        				}
        	        				
        	        				if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	        					submitButton.setBackgroundColor(0xffffd700);
        	        				}

        							return false;
        						}
        					});
						} else {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println("--content fail = "+jsonObj.getString("content"));
						}
						break;
					default:
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};	
	}
	private void loadHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				// The progress dialog is dismissed before parsing, so it closes on success, on a
				// server failure and on a network error alike.
				if(mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					switch (msg.what) {
					case 1:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj
								.getString("result"))) {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							// Success closes the editor; a failure keeps it open so the user can
							// change values and submit again.
							MessageEditActivity.this.finish();
						} else {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					default:
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}
	/** 展现当前用户个人基本信息的表格 **/
	public void showTable(LinearLayout view, JSONArray itemArr) {
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, 10 above and below the table.
		layoutParams.bottomMargin = 10;
		layoutParams.topMargin = 10;
		view.addView(getTable(itemArr));
	}
	
	public TableLayout getTable(JSONArray itemArr) {
		TableLayout tableLayout = new TableLayout(mContext);
		tableLayout.setLayoutParams(layoutParams);
		tableLayout.setStretchAllColumns(true);
		tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
		tableLayout.setPadding(1, 1, 1, 1);
		try {
			int len = itemArr.length();
			// Passes the row index and total count so getView can choose rounded corners; a
			// JSONException stops the loop and keeps the rows built so far.
			for (int i = 0; i < len; i++) {
				TableRow tableRow = new TableRow(mContext);
				View view = getView(itemArr.getJSONObject(i), i, len);
				tableRow.addView(view);
				tableLayout.addView(tableRow);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tableLayout;
	}
	public View getView(final JSONObject msg, int current_Id, int totle_Num) {
		LinearLayout linearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext,20)-2, 1);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		View line = new View(mContext);
		layoutParams1.gravity = 1;
		line.setLayoutParams(layoutParams1);
		line.setBackgroundColor(getResources().getColor(R.color.color_frame));
		View view = null;
		
		try {
			/** "1" 代表 图 **/
			if ("1".equals(msg.getString("FieldType"))) {
				view = mInflater.inflate(R.layout.person_base_item1, null);
				TextView itemText = (TextView) view
						.findViewById(R.id.itemText); 
				final ImageView itemImage = (ImageView) view.findViewById(R.id.itemImage);
				
				picStr = msg.getString("FieldValue1").toString();
				itemText.setText(msg.getString("FieldLable") + ": ");
				itemImage.setContentDescription(msg.getString("FieldValue1"));
				/** 加载网络图片 **/
				new LoadWebImage(itemImage, msg.getString("FieldValue1"), -1,GestureUtils.dip2px(mContext,60), GestureUtils.dip2px(mContext,80)).startLoad();
				itemImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						showMyDialog(itemImage);
					}
				});
				/** 保存本条 信息json  view 的对信息 **/
				fmList.add(new FieldMessage(msg, itemImage));
			} else {
				view = mInflater.inflate(R.layout.person_base_item2, null);
				
				TextView itemText = (TextView) view
						.findViewById(R.id.itemText); 
				final EditText itemEdit = (EditText) view.findViewById(R.id.itemEdit); 
				
				System.out.println("new msg="+msg);
				itemText.setText(msg.getString("FieldLable")+": ");
				itemEdit.setText(msg.getString("FieldValue1"));
				
				// These two labels are shown read-only, but they are still added to fmList, so the
				// comparison at submit finds them unchanged.
				if(msg.getString("FieldLable").equals("导游证所在单位")) {
					itemEdit.setEnabled(false);
				}
				if(msg.getString("FieldLable").equals("出生日期")) {
					itemEdit.setEnabled(false);
				} 
				// The three date rows open their own dialog on touch; the listener writes
				// yyyy-MM-dd with zero padding, so month index 2 and day 5 become "-03-05".
				if(msg.getString("FieldLable").equals("刷卡到期日")) {
					itemEdit.setOnTouchListener(new View.OnTouchListener() {						
						public boolean onTouch(View v, MotionEvent event) {
							showDialog(DATA_PICKER_ID);
							return false;
						}
					});
					onDateSetListener = new DatePickerDialog.OnDateSetListener() {   
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months start at 0, so one is added before padding.
							int monthOfYearNews=monthOfYear+1;
							if (monthOfYearNews>=1&&monthOfYearNews<=9&&dayOfMonth>=1&&dayOfMonth<=9){
								itemEdit.setText(year + "-0" + monthOfYearNews +"-0"+dayOfMonth);
							}else if(monthOfYearNews>=1&&monthOfYearNews<=9){
								itemEdit.setText(year + "-0" + monthOfYearNews +"-"+dayOfMonth);
							}else if(dayOfMonth>=1&&dayOfMonth<=9){
								itemEdit.setText(year + "-" + monthOfYearNews +"-0"+dayOfMonth);
							}else
							itemEdit.setText(year + "-" + monthOfYearNews +"-"+dayOfMonth);

						}   
			      };  
				}  
				else if (msg.getString("FieldLable").equals("发卡日期")) {
					
					itemEdit.setOnTouchListener(new View.OnTouchListener() {						
						public boolean onTouch(View v, MotionEvent event) {
							showDialog(2);
							return false;
						}
					});
					onDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							int monthOfYearNews=monthOfYear+1;
							if (monthOfYearNews>=1&&monthOfYearNews<=9&&dayOfMonth>=1&&dayOfMonth<=9){
								itemEdit.setText(year + "-0" + monthOfYearNews +"-0"+dayOfMonth);
							}else if(monthOfYearNews>=1&&monthOfYearNews<=9){
								itemEdit.setText(year + "-0" + monthOfYearNews +"-"+dayOfMonth);
							}else if(dayOfMonth>=1&&dayOfMonth<=9){
								itemEdit.setText(year + "-" + monthOfYearNews +"-0"+dayOfMonth);
							}else
								itemEdit.setText(year + "-" + monthOfYearNews +"-"+dayOfMonth);
						}
					};
				}
				else if(msg.getString("FieldLable").equals("从业时间")) {
					itemEdit.setOnTouchListener(new View.OnTouchListener() {						
						public boolean onTouch(View v, MotionEvent event) {
							showDialog(3);
							return false;
						}
					});
					onDateSetListener3 = new DatePickerDialog.OnDateSetListener() {   
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							int monthOfYearNews=monthOfYear+1;
							if (monthOfYearNews>=1&&monthOfYearNews<=9&&dayOfMonth>=1&&dayOfMonth<=9){
								itemEdit.setText(year + "-0" + monthOfYearNews +"-0"+dayOfMonth);
							}else if(monthOfYearNews>=1&&monthOfYearNews<=9){
								itemEdit.setText(year + "-0" + monthOfYearNews +"-"+dayOfMonth);
							}else if(dayOfMonth>=1&&dayOfMonth<=9){
								itemEdit.setText(year + "-" + monthOfYearNews +"-0"+dayOfMonth);
							}else
							itemEdit.setText(year + "-" + monthOfYearNews +"-"+dayOfMonth);

						}   
			      };
				} 
				else if(msg.getString("FieldLable").equals("性别")) {
					itemEdit.setOnTouchListener(new View.OnTouchListener() {						
						public boolean onTouch(View arg0, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								
								AlertDialog.Builder builder = new AlertDialog.Builder(MessageEditActivity.this);
								builder.setIcon(R.drawable.ic_launcher);
								builder.setTitle("请选择性别");
									//指定下拉列表的显示数据
								final String[] sex = {"男","女"};
								int index = 0;
									try {
										if ("女".equals(msg.getString("FieldValue1"))){
											index = 1;
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
										//设置一个下拉的列表选择项
										builder.setSingleChoiceItems(sex, index, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
							                    itemEdit.setText(sex[which]);             			                    
							                    }
							                });
											builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													return;
							                    }
							                });
											builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													return;
							                    }
							                });
											builder.show();
								break;
							}
							return false;
						}
					});
				} 
	
				else if(msg.getString("FieldLable").equals("等级")) {
					itemEdit.setOnTouchListener(new View.OnTouchListener() {						
						public boolean onTouch(View arg0, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								
								AlertDialog.Builder builder = new AlertDialog.Builder(MessageEditActivity.this);
								builder.setIcon(R.drawable.ic_launcher);
								builder.setTitle("请选择等级");
									//指定下拉列表的显示数据
								final String[] rank = {"初级导游","中级导游","高级导游"};
								int index = 0;
								try {
									if ("初级导游".equals(msg.getString("FieldValue1")))
											index = 0;
										else if("中级导游".equals(msg.getString("FieldValue1")))
											index = 1;
										else if("高级导游".equals(msg.getString("FieldValue1")))
											index = 2;
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
										
										//设置一个下拉的列表选择项
										builder.setSingleChoiceItems(rank, index, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
							                    itemEdit.setText(rank[which]);             			                    
							                    }
							                });
											builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													return;
							                    }
							                });
											builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													return;
							                    }
							                });
											builder.show();
								break;
							}
							return false;
						}
					});
				} else if(msg.getString("FieldLable").equals("旅行社许可证号")) {
					itemEdit.setOnTouchListener(new View.OnTouchListener() {						
						public boolean onTouch(View arg0, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								try {
									AlertDialog.Builder builder = new AlertDialog.Builder(MessageEditActivity.this);
									builder.setIcon(R.drawable.ic_launcher);
									builder.setTitle("请选择许可证号");
										//指定下拉列表的显示数据
									final String[] rank =travelNo.split(",");
									int index = 0;
									// Preselects the entry equal to the original value; when
									// several match, the last one wins, and with no match the
									// first entry is selected.
									for (int i= 0;i<rank.length; i++) {
										if (rank[i].equals(msg.getString("FieldValue1").toString()))
												index=i;
									}
											
											//设置一个下拉的列表选择项
											builder.setSingleChoiceItems(rank, index, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
								                    itemEdit.setText(rank[which]);             			                    
								                    }
								                });
												builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														return;
								                    }
								                });
												builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														return;
								                    }
								                });
												builder.show();
								} catch (Exception e) {
										e.printStackTrace();
										// travelNo is null until the permit list has loaded
										Toast.makeText(mContext, "获取许可证号失败", Toast.LENGTH_SHORT).show();
									}
								break;
							}
							return false;
						}
					});
				} 
				/** 保存本条 信息json  view 的对信息 **/
				fmList.add(new FieldMessage(msg, itemEdit));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams
		(GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext,20)-2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tempLayoutParams.gravity = 1;
		view.setLayoutParams(tempLayoutParams);
		view.setFocusable(true);
		view.setClickable(true);
		// Rounded backgrounds follow the row position: with 3 rows, row 0 gets the top corners
		// with no divider, row 1 the middle style with a divider, and row 2 the bottom corners
		// with a divider. A single row gets all corners.
		if(totle_Num == 1) {
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_all);
		} else {
			if(current_Id == 0) {
				line.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.corners_top);
			} else if(current_Id == totle_Num -1) {
				view.setBackgroundResource(R.drawable.corners_bottom);
			} else {
				view.setBackgroundResource(R.drawable.corners_middle);	
			}			
		}

		linearLayout.addView(line);
		linearLayout.addView(view);
		return linearLayout;
	}
	// 弹出头像更换对话框
	private void showMyDialog(final ImageView imageView) {
		// Cleared first, so a dialog dismissed without a choice leaves no image view as the
		// target.
		globalImageView = null;
		tempDialog = new AlertDialog.Builder(mContext).setTitle("上传相片")
				.setItems(new String[] {"手机相册"},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								tempDialog.dismiss();
								switch (which) {									
								/** 从相册中取 **/
								case 0:
									System.out.println("手机相册");
									Intent intent = new Intent();
									/* 开启Pictures画面Type设定为image */
									intent.setType("image/*");
									/* 使用Intent.ACTION_GET_CONTENT这个Action */
									intent.setAction(Intent.ACTION_GET_CONTENT);
									
									globalImageView=imageView;
									/* 取得相片后返回本画面 */
									startActivityForResult(intent, 1);
									
									break;
								default:
									break;
								}
							}
						}).create();

		tempDialog.show();
		return;
	}
	// 在相册中选择图片切图
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the gallery pick started in showMyDialog.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			System.out.println(uri);
			try {
				String[] pojo = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null) {
					ContentResolver cr = mContext.getContentResolver();
					cursor.moveToFirst();
					InputStream in = cr.openInputStream(uri);
					Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
						if (globalImageView != null) {
							File file = new File(FileUtil.getFilePathByContentResolver(mContext, uri));
							if(file.exists()) {
								startPhotoZoom(uri);
							} else {
								Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
							} 
						}
				} else {
					// A null cursor from the query is treated as no image chosen.
					Dialog dialog = new AlertDialog.Builder(mContext).setTitle(
							"提示").setMessage("您没有选择图片").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
					return;
				}
			} 
			/* 抓异常Exception */
			catch (Exception e) {
				Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// 处理结果
		if (requestCode == 2 && data != null) {
			submitButton.setEnabled(false);
			submitButton.setBackgroundColor(0xFF777777);
			getImageToView(data);
			return;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes the screen before the default back handling also runs.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Intent action the "crop" action. <p>Constant Value: "com.android.camera.action.CROP"
	 */
	public void startPhotoZoom(Uri uri) {
		/** 裁剪图片的Activity */
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		/** 开启裁剪：打开的Intent所显示的View可裁剪 */
		intent.putExtra("crop", "true");
		/** 裁剪区的比例与输出大小 */
		// The crop screen reads whole numbers: 2 to 3 is the 1 to 1.5 ratio.
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 320);

		// Asks the crop screen to return the cropped bitmap in the "data" extra, which
		// getImageToView reads.
		intent.putExtra("return-data", true);
		// Each crop gets a file named by the current time in milliseconds; the "dyzx" folder is
		// created if missing.
		tempFile = new File(android.os.Environment.getExternalStorageDirectory() + "/dyzx/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
		File temp = new File(android.os.Environment.getExternalStorageDirectory() + "/dyzx/");
		if(!temp.exists()) {
			temp.mkdir();
		}
		// The crop screen is asked to write its output to tempFile, and submitHeadPic later
		// uploads that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", "JPEG");// 返回格式 
        
		Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
		// Request code 2 routes the result to the crop branch of onActivityResult.
		startActivityForResult(wrapperIntent, 2);
	}
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {

			// Only the returned bitmap is shown; the content description is set to tempFile's path
			// so the change detection in submit and submitHeadPic sees a new image.
			Bitmap photo = extras.getParcelable("data");
			
			Drawable drawable = new BitmapDrawable(photo);
			
			globalImageView.setImageDrawable(drawable);
			globalImageView.setContentDescription(tempFile.getAbsolutePath());
			System.out.println("list2"+tempFile.getAbsolutePath());
			//提交头像
			submitHeadPic();
		}
	}
	/** 前台提交图片 **/
	private void submitHeadPic() {
		try {
			
			// Rebuilds the list from every image row whose description differs from its original
			// value, so with one image field at most one path is queued.
			imageStrList = new ArrayList<String>();
			for(FieldMessage fm : fmList) {				
				View tempView = fm.fieldView;	
				JSONObject tempObj = fm.fieldJson;	
				if(tempView instanceof ImageView && !tempView.getContentDescription().toString().equals(tempObj.getString("FieldValue1")))
					 {
					//图片path的集合
					imageStrList.add(tempView.getContentDescription().toString());
					System.out.println("list="+tempView.getContentDescription().toString());
				}
			}
			
			/** 图片提交 **/
			if(imageStrList != null && imageStrList.size() > 0) {
				/** 清空 计数器 **/
				imageStrNum = 0;
				if(imageStrList != null) {
					imageStrNum = imageStrList.size();
				}
				
				if(imageStrNum == 0) return;
	
				// Each file is sent as a string from BuildJsonMessage.fileToString with the text
				// after the last dot as its type, so "/x/123.jpg" gives "jpg" and a name without a
				// dot gives an empty type.
				for(String str : imageStrList) {
					File file = new File(str);
					String fileStr = BuildJsonMessage.fileToString(file);
					String fileType = file.getName();
					
					if(fileType.indexOf(".") != -1) {
						fileType = fileType.substring(fileType.lastIndexOf(".") + 1);
					} else {
						fileType = "";
					}
					
					System.out.println("userId="+userId+" fileStr="+fileStr); 
					System.out.println("--fileType="+fileType);
					/** 提交完毕后会提交文字信息 **/
					new CommonHandlerThread(fileHandler, "uploadFile", userId, fileStr, fileType).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("头像上传出错");
		}
		
		
	}
	
	
	
	/** 记录 json msg 对应的 view json 的辅助类 **/
	class FieldMessage {	
		/** json 字段 **/
		private JSONObject fieldJson;
		/** View **/
		private View fieldView;
		/**
		 * Keeps a row's original JSON next to its view; the JSON is never modified, so it always
		 * holds the value the screen opened with.
		 */
		public FieldMessage(JSONObject fieldJson, View fieldView) {
			this.fieldJson = fieldJson;
			this.fieldView = fieldView;
		}
		
	} 
	
	/**
	 * Used for all three date dialogs created in onCreateDialog.
	 */
	class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

        /**
         * The empty body replaces the base class's stop handling, and super.onStop is not called.
         */
        @Override 
        protected void onStop() { 
                
                // 注释回调动作
        }    

}

}
