/*
 * Shows the signed-in user's profile screen. onCreate picks a layout and a request role string
 * from the user's numeric role, and onResume starts a CommonHandlerThread that fetches the profile
 * and posts the reply to mHandler. The handler parses the JSON reply, fills the header views
 * through loadUserBaseMsg and rebuilds rootLL with one rounded table per detailInfo group through
 * showTable, getTable and getView. These methods share eneditFieldArr, which collects fields
 * flagged FieldEnable "1" for the edit button to pass to MessageEditActivity; onResume empties it
 * before each fetch. For role 17 the first table gains a QR-code row whose tap can save a
 * full-size code to the gallery.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.FileUtil;
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.util.QRCodeHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息界面Activity
 */
public class MessageMineActivity extends Activity {
	private Context mContext;
	private Handler mHandler;
	/**
	 * Starts at 16 so that with no signed-in user the switch in onCreate falls into case 16 and
	 * uses the message_guest layout.
	 */
	private int currentUserRole = 16;
	private String userId;
	private String currentUserId;
	private Activity mActivity;
	private RelativeLayout backLayout;
	private Button editButton;
	private LinearLayout.LayoutParams layoutParams;
	private LayoutInflater mInflater;
	/**
	 * Role string sent with the profile request and forwarded to MessageEditActivity; each branch
	 * of the role switch in onCreate sets it.
	 */
	private String requestRole = "5";
	/**
	 * Header and detail fields whose FieldEnable is "1", appended while a reply is rendered; an
	 * empty array makes the edit button show a toast instead of opening the editor.
	 */
	private JSONArray eneditFieldArr = new JSONArray();
	/**
	 * Loading dialog shown in onResume and dismissed by the handler when any reply message
	 * arrives.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// currentUserId stays null without a user, while userId becomes an empty string; both are
		// passed to the request thread in onResume.
		if (CurrentUser.getCurrentUser() != null) {
			currentUserId = CurrentUser.getCurrentUser().getUserKey();
		}
		mInflater = LayoutInflater.from(this);
		mDialog = DialogFactory.createRequestDialog(mContext, "正在加载");
		CurrentUser user = CurrentUser.getCurrentUser();
		if (user == null) {
			userId = "";
			requestRole = "5";
		} else {
			userId = user.getUserKey();
			currentUserRole = user.getUserRole();
		}
		// Each role gets its own layout and request role; 16, 17, 18 and 20 also wire the edit
		// button, while 19 and unknown roles get no edit listener.
		switch (currentUserRole) {
		case 16:
			setContentView(R.layout.message_guest);
			requestRole = "5";
			editButton = (Button) findViewById(R.id.button1);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (eneditFieldArr.length() == 0) {
						Toast.makeText(mContext, "当前信息不可编辑", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(mContext, MessageEditActivity.class);
						intent.putExtra("requestRole", requestRole);
						intent.putExtra("eneditFields", eneditFieldArr.toString());
						startActivity(intent);
					}
				}
			});
			break;
		case 17:
			setContentView(R.layout.message_guide);
			requestRole = "1";
			editButton = (Button) findViewById(R.id.button1);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (eneditFieldArr.length() == 0) {
						Toast.makeText(mContext, "当前信息不可编辑", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(mContext, MessageEditActivity.class);
						intent.putExtra("requestRole", requestRole);
						intent.putExtra("eneditFields", eneditFieldArr.toString());
						startActivity(intent);
					}
				}
			});
			break;
		case 18:
			setContentView(R.layout.message_tipstaff);
			requestRole = "3";
			editButton = (Button) findViewById(R.id.button1);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (eneditFieldArr.length() == 0) {
						Toast.makeText(mContext, "当前信息不可编辑", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(mContext, MessageEditActivity.class);
						intent.putExtra("requestRole", requestRole);
						intent.putExtra("eneditFields", eneditFieldArr.toString());
						System.out.println("--eneditFieldArr = " + eneditFieldArr.toString());
						startActivity(intent);
					}
				}
			});
			break;
		case 19:
			setContentView(R.layout.message_guest);
			requestRole = "4";
			break;
		case 20:
			setContentView(R.layout.message_agency);
			requestRole = "2";
			editButton = (Button) findViewById(R.id.button1);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (eneditFieldArr.length() == 0) {
						Toast.makeText(mContext, "当前信息不可编辑", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(mContext, MessageEditActivity.class);
						intent.putExtra("requestRole", requestRole);
						intent.putExtra("eneditFields", eneditFieldArr.toString());
						startActivity(intent);
					}
				}
			});
			break;
		default:
			setContentView(R.layout.message_guest);
			requestRole = "5";
			break;
		}
		mActivity = this;
		// The handler must exist before onResume runs, because onResume hands mHandler to the
		// request thread.
		loadHandler();
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back on the title bar reopens MainTabActivity on tab index 2 and finishes this
				// screen.
				Intent intent = new Intent(MessageMineActivity.this, MainTabActivity.class);
				intent.putExtra("currentSelectedTab", 2);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Builds the main-thread handler that turns the request thread's reply into views.
	 */
	private void loadHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed first so the loading dialog closes on success, on failure and when
				// parsing throws.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					switch (msg.what) {
					// Only what 0x01 carries a reply body, read from msg.obj; the reply must
					// contain a "result" string, and on "success" a "content" object holding
					// "head" and "detailInfo" arrays.
					case 0x01:
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if ("success".equals(jsonObj.getString("result"))) {
							JSONObject baseObj = jsonObj.getJSONObject("content");
							JSONArray tempArr = baseObj.getJSONArray("head");
							// An empty head array skips loadUserBaseMsg, so header views keep
							// their layout defaults.
							if (tempArr.length() > 0) {
								loadUserBaseMsg(tempArr);
							}
							JSONArray baseArr = baseObj.getJSONArray("detailInfo");
							// rootLL is cleared before rebuilding, so a repeat fetch from onResume
							// replaces the old tables rather than adding to them.
							LinearLayout view = (LinearLayout) mActivity.findViewById(R.id.rootLL);
							view.removeAllViews();
							final int len = baseArr.length();
							for (int i = 0; i < len; i++) {
								showTable(view, baseArr.getJSONArray(i), i);
							}
						} else {
							Toast.makeText(mContext, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
							System.out.println(jsonObj.getString("content"));
						}
						break;
					// Any other message code is treated as a network failure.
					default:
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
						System.out.println("调用app接口失败");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
					System.out.println("调用app接口失败");
				}
			}
		};
	}

	/**
	 * Fills the header views from the head array by position and records its editable fields;
	 * which index means which field depends on currentUserRole.
	 */
	@SuppressLint("NewApi")
	private void loadUserBaseMsg(final JSONArray jsonArr) {
		final int len = jsonArr.length();
		// 是否能编辑标志
		for (int i = 0; i < len; i++) {
			// The first entry that fails to parse stops the scan, so entries after it are not
			// checked for FieldEnable.
			try {
				JSONObject tempJson = jsonArr.getJSONObject(i);
				if ("1".equals(tempJson.getString("FieldEnable"))) {
					eneditFieldArr.put(tempJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		switch (currentUserRole) {
		case 16:
			final ImageView guestImage = (ImageView) mActivity.findViewById(R.id.guestImage);
			final TextView guestName = (TextView) mActivity.findViewById(R.id.guestName);
			final TextView guestSex = (TextView) mActivity.findViewById(R.id.guestSex);
			try {
				// Each len check guards one position: with 2 entries for role 16, the image and
				// name are set and the sex view keeps its layout text.
				if (len >= 1) {
					new LoadWebImage(guestImage, jsonArr.getJSONObject(0).getString("FieldValue1"), -1,
							GestureUtils.dip2px(mContext, 60), GestureUtils.dip2px(mContext, 80), mContext, getResources());
					guestImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The full-size viewer opens only when the image view's text direction
							// reads 1; any other value makes the tap do nothing.
							try {
								// 图片下载成功后才可查看大图
								switch (guestImage.getTextDirection()) {
								case 1:
									Intent intent = new Intent(mContext, ImageActivity.class);
									ArrayList<String> imgsUrl = new ArrayList<String>();
									imgsUrl.add(jsonArr.getJSONObject(0).getString("FieldValue1"));
									intent.putStringArrayListExtra("image", imgsUrl);
									startActivity(intent);
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				if (len >= 2) {
					guestName.setText(jsonArr.getJSONObject(1).getString("FieldValue1"));
				}
				if (len >= 3) {
					// "M" or "F" in any case maps to a Chinese label; any other value is shown as
					// received after the prefix.
					String sex = jsonArr.getJSONObject(2).getString("FieldValue1");
					if ("M".equalsIgnoreCase(sex)) {
						sex = "男 ";
					} else if ("F".equalsIgnoreCase(sex)) {
						sex = "女";
					}
					guestSex.setText("性别：" + sex);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 17:
			final ImageView guideImage = (ImageView) mActivity.findViewById(R.id.guideImage);
			final TextView guideName = (TextView) mActivity.findViewById(R.id.guideName);
			final TextView guideHonor = (TextView) mActivity.findViewById(R.id.guideHonor);
			final TextView guideNo = (TextView) mActivity.findViewById(R.id.guideNo);
			final TextView cardEndDate = (TextView) mActivity.findViewById(R.id.cardEndDate);
			final TextView rankValue = (TextView) mActivity.findViewById(R.id.rankValue);
			try {
				if (len >= 1) {
					new LoadWebImage(guideImage, jsonArr.getJSONObject(0).getString("FieldValue1"), -1,
							GestureUtils.dip2px(mContext, 90), GestureUtils.dip2px(mContext, 120), mContext, getResources());
				}
				if (len >= 2) {
					guideName.setText(jsonArr.getJSONObject(1).getString("FieldValue1"));
				}
				if (len >= 3) {
					// A trimmed value of "null" or "无" is cleared, so together with a truly empty
					// value it hides the honor view rather than showing placeholder text.
					String tempHonor = jsonArr.getJSONObject(2).getString("FieldValue1");
					// 去空格非空判断
					if (CommonUtil.objectIsNotNull(tempHonor) && (tempHonor.trim().equalsIgnoreCase("null") || tempHonor.trim().equals("无"))) {
						tempHonor = "";
					}
					if (CommonUtil.objectIsNull(tempHonor)) {
						guideHonor.setVisibility(View.GONE);
					} else {
						guideHonor.setText(tempHonor);
					}
				}
				if (len >= 4) {
					guideNo.setText("导游证号：" + jsonArr.getJSONObject(3).getString("FieldValue1"));
				}
				if (len >= 5) {
					cardEndDate.setText("刷卡到期日：" + jsonArr.getJSONObject(4).getString("FieldValue1"));
				}
				if (len >= 6) {
					rankValue.setText(jsonArr.getJSONObject(5).getString("FieldValue1"));
				}
				guideImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							switch (guideImage.getTextDirection()) {
							case 1:
								Intent intent = new Intent(mContext, ImageActivity.class);
								ArrayList<String> imgsUrl = new ArrayList<String>();
								imgsUrl.add(jsonArr.getJSONObject(0).getString("FieldValue1"));
								intent.putStringArrayListExtra("image", imgsUrl);
								startActivity(intent);
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 18:
			final ImageView tipstaffImage = (ImageView) mActivity.findViewById(R.id.tipstaffImage);
			final TextView tipstaffName = (TextView) mActivity.findViewById(R.id.tipstaffName);
			final TextView tipstaffSex = (TextView) mActivity.findViewById(R.id.tipstaffSex);
			try {
				if (len >= 1) {
					new LoadWebImage(tipstaffImage, jsonArr.getJSONObject(0).getString("FieldValue1"), -1,
							GestureUtils.dip2px(mContext, 60), GestureUtils.dip2px(mContext, 80), mContext, getResources());
					tipstaffImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								switch (tipstaffImage.getTextDirection()) {
								case 1:
									Intent intent = new Intent(mContext, ImageActivity.class);
									ArrayList<String> imgsUrl = new ArrayList<String>();
									imgsUrl.add(jsonArr.getJSONObject(0).getString("FieldValue1"));
									intent.putStringArrayListExtra("image", imgsUrl);
									startActivity(intent);
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				if (len >= 2) {
					tipstaffName.setText(jsonArr.getJSONObject(1).getString("FieldValue1"));
				}
				if (len >= 3) {
					String sex = jsonArr.getJSONObject(2).getString("FieldValue1");
					if ("M".equalsIgnoreCase(sex)) {
						sex = "男 ";
					} else if ("F".equalsIgnoreCase(sex)) {
						sex = "女";
					}
					tipstaffSex.setText("性别：" + sex);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the shared layoutParams that getTable applies to the new table, so getTable relies
	 * on showTable having run first; the margins are 10 pixels.
	 */
	public void showTable(LinearLayout view, JSONArray itemArr, int i) {
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		layoutParams.topMargin = 10;
		view.addView(getTable(itemArr, i));
	}

	/**
	 * Builds one bordered table for a detailInfo group, one row per JSON object, each row built by
	 * getView.
	 */
	public TableLayout getTable(JSONArray itemArr, final int mi) {
		final TableLayout tableLayout = new TableLayout(mContext); // 创建表格
		tableLayout.setLayoutParams(layoutParams);
		tableLayout.setStretchAllColumns(true);
		// 设置表格背景
		tableLayout.setBackgroundResource(R.drawable.corners_all_frame);
		tableLayout.setPadding(1, 1, 1, 1);
		try {
			// For role 17 the first group gets an extra entry appended at its end, holding userId
			// as its value; getView recognises it as the last row of table 0 and draws a QR code.
			// The appended entry changes the reply's own array.
			if (mi == 0) {
				switch (currentUserRole) {
				case 17:
					itemArr.put(new JSONObject("{\"FieldLable\":\"二维码名片\",\"FieldValue1\":\"" + userId + "\"}"));
					break;
				default:
					break;
				}
			}
			// Read after the append so the QR entry is counted and becomes row len - 1.
			final int len = itemArr.length();
			for (int i = 0; i < len; i++) {
				TableRow tableRow = new TableRow(mContext); // 创建表格内容行
				View view = getView(itemArr.getJSONObject(i), i, len, mi);
				tableRow.addView(view);
				tableLayout.addView(tableRow);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tableLayout;
	}

	/**
	 * Returns one row: a 1-pixel divider line above an inflated item view, with the background
	 * chosen from the row's position current_Id among totle_Num rows.
	 */
	public View getView(final JSONObject msg, int current_Id, int totle_Num, int mi) {
		LinearLayout linearLayout = new LinearLayout(mContext);
		// Width is the screen width minus 20dp minus 2 pixels, the 2 matching the table's 1-pixel
		// padding on each side; on a 1080-pixel screen at density 3 that is 1080 - 60 - 2 = 1018.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext, 20) - 2, 1);
		// 设置布局方式垂直
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		View line = new View(mContext);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(layoutParams);
		line.setBackgroundColor(getResources().getColor(R.color.color_frame));
		View view = null;
		// The QR layout is used only for the last row of table 0 under role 17, which is where
		// getTable placed the appended entry.
		try {
			// 导游首个表格的最后一行显示二维码名片
			if (mi == 0 && current_Id == (totle_Num - 1) && currentUserRole == 17) {
				view = mInflater.inflate(R.layout.person_base_item1, null);
				TextView itemText = (TextView) view.findViewById(R.id.itemText);
				final ImageView itemQRCode = (ImageView) view.findViewById(R.id.itemImage);
				itemText.setText(msg.getString("FieldLable") + ": ");
				// The small code is drawn 55dp square from FieldValue1 appended to a fixed
				// address.
				itemQRCode.setImageBitmap(QRCodeHelper.createImage("http://guide-card.example/DYZXWEBAPP/dy?guideId=" + msg.getString("FieldValue1"),
						GestureUtils.dip2px(mContext, 55), GestureUtils.dip2px(mContext, 55)));
				itemQRCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							// On tap the same code is regenerated at screen-width square size,
							// then offered for saving.
							Bitmap tempBM = QRCodeHelper.createImage("http://guide-card.example/DYZXWEBAPP/dy?guideId=" + msg.getString("FieldValue1"),
									GestureUtils.getScreenPix(mContext).widthPixels,
									GestureUtils.getScreenPix(mContext).widthPixels);
							savePic2Media(tempBM);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "生成二维码失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				view = mInflater.inflate(R.layout.person_base_item, null);
				TextView itemText = (TextView) view.findViewById(R.id.itemText);
				itemText.setText(msg.getString("FieldLable") + ": " + msg.getString("FieldValue1"));
				// 是否可以编辑
				if ("1".equals(msg.getString("FieldEnable"))) {
					eneditFieldArr.put(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(
		GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext, 20) - 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tempLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(tempLayoutParams);
		view.setFocusable(true);
		// The background below rounds the table's corners: one row gets all corners; in three
		// rows, row 0 gets the top shape with no divider, row 1 the middle and row 2 the bottom.
		view.setClickable(true);
		// 分隔线
		if (totle_Num == 1) {
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_all);
		} else if (current_Id == 0) {
			line.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.corners_top);
		} else if (current_Id == (totle_Num - 1)) {
			view.setBackgroundResource(R.drawable.corners_bottom);
		} else {
			view.setBackgroundResource(R.drawable.corners_middle);
		}
		linearLayout.addView(line);
		linearLayout.addView(view);
		return linearLayout;
	}

	/**
	 * 保存二维码图片到相册
	 */
	private void savePic2Media(final Bitmap tempBM) {
		// Asks before saving; "是" writes the bitmap to the media store and "否" only closes the
		// dialog.
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否保存到相册?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// insertImage returns a content URI string, which is resolved to a
							// file path so a scan broadcast can name the file; any exception along
							// the way shows the failure toast.
							String picUri = MediaStore.Images.Media.insertImage(getContentResolver(), tempBM, "我的二维码名片", "我的二维码名片");
							String picPath = FileUtil.getFilePathByContentResolver(mContext, Uri.parse(picUri));
							/* 通知媒体库扫描图片 */
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(new File(picPath));
							intent.setData(uri);
							sendBroadcast(intent);
							Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		// Touching outside or pressing back cannot dismiss the dialog, so one of its buttons must
		// be pressed.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		/* 显示对话框 */
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("update exception");
		}
	}

	/**
	 * Runs on first show and on every return, such as after MessageEditActivity closes, so the
	 * profile is fetched again each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Emptied before the new fetch, since rendering appends to it and would otherwise keep
		// fields from the previous reply.
		eneditFieldArr = new JSONArray();
		mDialog.show();
		// The thread posts its reply to mHandler, which dismisses the dialog shown on the line
		// above.
		new CommonHandlerThread(mHandler, "getUserMsg", userId, requestRole, currentUserId).start();
	}

	/**
	 * Back reopens MainTabActivity on tab index 2 and finishes this screen, as the title-bar back
	 * does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.putExtra("currentSelectedTab", 2);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
