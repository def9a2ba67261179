/*
 * Lets a user sign in with an account and password, either by tapping the login button or
 * automatically 1.5 seconds after the screen opens when the saved auto-login flag is set. Both
 * paths show a progress dialog and start a CommonHandlerThread that is given loginHandler, the
 * account, the hashed password and the phone's IMEI and IMSI. loginHandler then reads the JSON
 * reply, fills CurrentUser, maps the server role to a local role code and opens HomeActivity. The
 * account, hashed password, auto-login choice and the returned key and name are kept in
 * SharePreferenceUtil. A second back press within two seconds ends the process.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.activity.chat.GetMsgService;
import com.pelraro.app.tgc.common.CommonHandlerThread;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.common.DialogFactory;
import com.pelraro.app.tgc.common.MyWebSocketClient;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.PhoneHelper;
import com.pelraro.app.tgc.util.SharePreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入页面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {
    private static final String TAG = "Test";
    private EditText editTextLogo;
    private EditText editTextPass;
    private CheckBox autoLoginCheckBox;
    private Button buttonLogin;
    private Context mContext;
    private PhoneHelper ph;
    /**
     * Progress dialog shared by manual and automatic login; each login replaces it, and
     * loginHandler dismisses whichever one is showing when a reply arrives.
     */
    private Dialog mDialog;
    /**
     * Built by loadHandler during onCreate; it must exist before either login path starts a
     * CommonHandlerThread, because that thread is given this reference when it is constructed.
     */
    private Handler loginHandler;
    private TextView textSee;
    private TextView textGetPass;
    private MyApplication application;
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Runs the two-second reset of isExit; it is cancelled in onDestroy, after which it cannot
     * schedule again.
     */
    private Timer timer = new Timer();
    /**
     * True only during the two seconds after a first back press; a back press while it is true
     * ends the process.
     */
    private boolean isExit = false;
    private Button buttonRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        mContext = this;
        ph = new PhoneHelper(mContext);
        MyWebSocketClient.clearInstance();
        application = (MyApplication) getApplication();
        sharePreferenceUtil = MyApplication.getSharePreferenceUtil();

        editTextLogo = (EditText) findViewById(R.id.editTextLogo);
        editTextPass = (EditText) findViewById(R.id.editTextPass);

        textSee = (TextView) findViewById(R.id.textSee);
        // setFlags replaces the paint's existing flags with just the underline flag.
        textSee.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textSee.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity and finishes this screen, so back from there does not return
                // here; MainActivity's login entry does the same in reverse.
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        textGetPass = (TextView) findViewById(R.id.textGetPass);
        textGetPass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textGetPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ConfirmMsgActivity.class);
                startActivity(intent);
            }
        });

        autoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheckBox);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        buttonRegister = (Button) findViewById(R.id.buttonRegister);

        // The saved flag is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        autoLoginCheckBox.setChecked(sharePreferenceUtil.isAutoLogin());
        System.out.println("-->" + sharePreferenceUtil.isAutoLogin());
        autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharePreferenceUtil.setAutoLogin(isChecked);
            }
        });
        // Prefills the last saved account; the text watcher is not attached yet, so this does not
        // trigger the password clear.
        editTextLogo.setText(sharePreferenceUtil.getUserLogo());

        editTextLogo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the account text, whether typed or set in code, empties the
                // password field, so a password is not left next to a different account.
                editTextPass.getText().clear();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        buttonLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account goes through CommonUtil.objectToString while the password is read
                // as-is; the account is checked first, so with both fields empty only the account
                // prompt appears.
                String userLogo = CommonUtil.objectToString(editTextLogo.getEditableText().toString());
                String userPass = editTextPass.getEditableText().toString();
                if (CommonUtil.objectIsNull(userLogo)) {
                    Toast.makeText(mContext, "请输入帐号", Toast.LENGTH_LONG).show();
                } else if (CommonUtil.objectIsNull(userPass)) {
                    Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
                } else {
                    // password is sent as an upper-case MD5 of its upper-case MD5
                    userPass = CommonUtil.MD5(CommonUtil.MD5(userPass).toUpperCase()).toUpperCase();
                    // Account and hashed password are saved before the request is sent, so they
                    // are kept even if the login then fails; the automatic login later sends
                    // sharePreferenceUtil.getUserPass() without hashing it again.
                    sharePreferenceUtil.setUserLogo(userLogo);
                    sharePreferenceUtil.setUsePass(userPass);

                    mDialog = DialogFactory.createRequestDialog(mContext, "正在验证帐号");
                    mDialog.show();
                    // The reply is handled on the main thread by loginHandler; here IMEI and IMSI
                    // pass through objectToString.
                    new CommonHandlerThread(loginHandler, "login", userLogo, userPass,
                            CommonUtil.objectToString(ph.getNativePhoneIMEI()),
                            CommonUtil.objectToString(ph.getNativePhoneIMSI())).start();
                }
            }
        });

        buttonRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // Must run before the automatic login below is scheduled, so that loginHandler exists when
        // autoHandler fires.
        loadHandler();
        // Setting the account again fires the text watcher, which clears the password field.
        editTextLogo.setText(sharePreferenceUtil.getUserLogo());

        // Fires once, from the delayed message below; it ignores msg.what and sends the saved
        // account and password with the IMEI and IMSI values as returned by PhoneHelper.
        autoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                new CommonHandlerThread(loginHandler, "login",
                        sharePreferenceUtil.getUserLogo(),
                        sharePreferenceUtil.getUserPass(),
                        ph.getNativePhoneIMEI(),
                        ph.getNativePhoneIMSI()).start();
                super.handleMessage(msg);
            }
        };
        if (sharePreferenceUtil.isAutoLogin()) {
            mDialog = DialogFactory.createRequestDialog(mContext, "正在自动登录");
            mDialog.show();

            // The 1500 ms delay keeps the auto-login dialog on screen before the request starts;
            // the message code -1 is never read.
            autoHandler.sendEmptyMessageDelayed(-1, 1500);
        }

    }

    /**
     * Created in onCreate and used only for the delayed automatic login.
     */
    private Handler autoHandler;

    private void forwardActivity() {
        // Starts GetMsgService, opens HomeActivity and finishes this screen so back does not
        // return to login; it is called only after CurrentUser has been filled for a successful
        // login.
        startService(new Intent(mContext, GetMsgService.class));
        Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void loadHandler() {
        loginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is dismissed first, so it closes on success, server refusal, network
                // failure and parse errors alike.
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                try {
                    switch (msg.what) {
                        // A what of 1 carries the reply text in msg.obj; any other code is treated
                        // as a network failure.
                        case 1:
                            JSONObject jsonObj = new JSONObject(msg.obj.toString());
                            if ("success".equals(jsonObj.getString("result"))) {
                                CurrentUser user = CurrentUser.newInstance();
                                //封装信息
                                JSONObject jsonTObj = jsonObj.getJSONObject("content");
                                user.setUserKey(jsonTObj.getString("loginId"));
                                user.setUserName(jsonTObj.getString("userName"));
                                // loginId and userName are stored in preferences before the role
                                // is read, so they stay saved even if a later missing key aborts
                                // this branch.
                                sharePreferenceUtil.setUserKey(jsonTObj.getString("loginId"));
                                sharePreferenceUtil.setUserName(jsonTObj.getString("userName"));
                                user.setUserAccount(jsonTObj.getString("account"));
                                user.setUserLogo(jsonTObj.getString("userId"));
                                // Defaults to 16 when userRole is empty, and a non-numeric value
                                // also falls back to 16; for example userRole "3" gives 3 and
                                // takes the APP branch, while "abc" throws inside valueOf and ends
                                // in the default branch.
                                int currentRole = 16;
                                String roleStr = CommonUtil.objectToString(jsonTObj.getString("userRole"));
                                System.out.println("jsonObj=" + jsonObj);

                                if (CommonUtil.objectIsNotNull(roleStr)) {
                                    try {
                                        currentRole = Integer.valueOf(roleStr);
                                    } catch (Exception e) {
                                        System.out.println("未知角色》》》当作游客处理" + roleStr);
                                        currentRole = 16;
                                    }
                                }

                                System.out.println("x-->" + currentRole);
                                // Maps the server role to a local code: 1 to 17, 2 to 20, 3 to 18,
                                // 4 to 19, and any other value to 16.
                                switch (currentRole) {
                                    case 1://超级管理员
                                        user.setUserRole(17);
                                        user.setUserOrgId(jsonTObj.getString("userOrgId"));
                                        user.setRealUserRole(jsonTObj.getString("realUserRole"));
                                        forwardActivity();
                                        break;
                                    case 2://服务端
                                        user.setUserRole(20);
                                        // license is read through getParamValueFromJsonObject, so
                                        // a missing license leaves the unique value null instead
                                        // of aborting the login as getString would.
                                        user.setUniqueValue(getParamValueFromJsonObject(jsonTObj, "license"));
                                        user.setUserLogo(jsonTObj.getString("userId"));
                                        user.setUserRoleType(jsonTObj.getString("userRoleType"));
                                        user.setUserOrgId(jsonTObj.getString("userOrgId"));
                                        user.setRealUserRole(jsonTObj.getString("realUserRole"));

                                        forwardActivity();
                                        break;
                                    case 3://APP端
                                        user.setUserRole(18);
                                        user.setUserOrgId(jsonTObj.getString("userOrgId"));
                                        user.setRealUserRole(jsonTObj.getString("realUserRole"));

                                        JSONObject bindJson = jsonTObj.getJSONObject("bingMsg");
                                        // Only the string "true" counts as bound; otherwise
                                        // CurrentUser is cleared, the server's message is shown
                                        // and the user stays on this screen.
                                        if ("true".equals(bindJson.getString("isBinding"))) {
                                            forwardActivity();
                                        } else {
                                            CurrentUser.clear();

                                            Toast.makeText(LoginActivity.this, bindJson.getString("message"), Toast.LENGTH_SHORT).show();
                                            System.out.println(bindJson.getString("message"));
                                        }

                                        break;
                                    case 4://商家
                                        user.setUserRole(19);
                                        user.setUserOrgId(jsonTObj.getString("userOrgId"));
                                        user.setRealUserRole(jsonTObj.getString("realUserRole"));
                                        forwardActivity();
                                        break;
                                    default://游客
                                        user.setUserRole(16);
                                        user.setUserOrgId(jsonTObj.getString("userOrgId"));
                                        forwardActivity();
                                        break;
                                }

                            } else {
                                // A result other than success shows the server's content text as
                                // the reason.
                                Toast.makeText(LoginActivity.this, jsonObj.getString("content"), Toast.LENGTH_SHORT).show();
                                System.out.println("login--" + jsonObj.getString("content"));
                            }
                            break;
                        default:
                            Toast.makeText(LoginActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                            System.out.println("调用app接口失败");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    System.out.println("调用app接口失败");
                }
            }
        };
    }

    /**
     * Returns the string for key, or null when getString throws because the key is missing or
     * cannot be converted.
     */
    private String getParamValueFromJsonObject(JSONObject obj, String key) {
        String value = null;
        try {
            value = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // result stays false for the back key, which never reaches super.onKeyDown; other keys get
        // the default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                CurrentUser.clear();
                // A second back press within two seconds clears CurrentUser and ends the whole
                // process rather than just finishing the activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                isExit = true;
                // Resets isExit on the Timer's own thread after 2000 ms, so a later single press
                // only shows the prompt again.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    @Override
    protected void onDestroy() {
        // Stops any pending reset task along with the timer's thread.
        timer.cancel();
        super.onDestroy();
    }
}
