/*
 * Main screen offering a keyword search, a QR code scanner, an information section and a way to
 * the login screen. onCreate sizes the content panels from the screen width, wires each entry,
 * enables them all and then calls loadYDY. While the YD tip preference is set, loadYDY disables
 * the entries, runs a three-step guide overlay in mainRL1 that button2 advances and button1 skips,
 * and clears the preference so the guide shows once; otherwise the overlay is removed at once.
 * Back handling matches the login screen: a second press within two seconds ends the process.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.GestureUtils;
import com.pelraro.app.tgc.util.SharePreferenceUtil;
import com.pelraro.app.tgc.util.qrcode.zxing.activity.CaptureActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序主界面
 */
public class MainActivity extends Activity {
    private MyApplication application;
    private Context mContext;
    private RelativeLayout searchRl;
    private RelativeLayout qrcodeRL;
    private RelativeLayout informationRL;
    private RelativeLayout loginRL;
    private EditText searchKey;
    private SharePreferenceUtil sharePreferenceUtil;
    private Timer timer = new Timer();
    private boolean isExit = false;
    private RelativeLayout rootRL;
    private LinearLayout contentLL;
    private LinearLayout contentLL1;
    /**
     * Pixel size of contentLL computed in onCreate; contentLL1 and the guide positions in loadYDY
     * reuse it.
     */
    private int mainW;
    private int mainH;
    /**
     * Guide step counter: 0 while the first step shows, raised by one on each button2 press.
     */
    private int ydNum = 0;
    private Button button1;
    private Button button2;
    private ImageView ydjt1;
    private ImageView ydjt2;
    private ImageView ydjt3;
    private ImageView ydwz1;
    private ImageView ydwz2;
    private ImageView ydwz3;
    private RelativeLayout mainRL0;
    private RelativeLayout mainRL1;
    private FrameLayout frameContent;
    private RelativeLayout searchContent1;
    private RelativeLayout qrcodeRL1;
    private RelativeLayout informationRL1;
    private RelativeLayout loginRL1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        application = (MyApplication) getApplication();
        sharePreferenceUtil = MyApplication.getSharePreferenceUtil();

        contentLL = (LinearLayout) findViewById(R.id.contentLL);
        RelativeLayout.LayoutParams tempLP0 = (RelativeLayout.LayoutParams) contentLL.getLayoutParams();
        // Width is the screen width minus 20 dp, and height is half of that with integer division;
        // if the screen is 1080 px and 20 dp converts to 60 px, the width is 1020 and the height
        // 510.
        tempLP0.width = GestureUtils.getScreenPix(mContext).widthPixels - GestureUtils.dip2px(mContext, 20);
        tempLP0.height = tempLP0.width * 1 / 2;
        mainW = tempLP0.width;
        mainH = tempLP0.height;
        contentLL.setLayoutParams(tempLP0);

        // contentLL1 gets the same pixel size as contentLL.
        contentLL1 = (LinearLayout) findViewById(R.id.contentLL1);
        RelativeLayout.LayoutParams tempLP1 = (RelativeLayout.LayoutParams) contentLL1.getLayoutParams();
        tempLP1.width = mainW;
        tempLP1.height = mainH;
        contentLL1.setLayoutParams(tempLP1);

        searchRl = (RelativeLayout) findViewById(R.id.searchRl);
        searchKey = (EditText) findViewById(R.id.searchKey);
        searchRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword shows the field's own hint as the toast; otherwise the text is
                // passed on as the keyWord extra.
                String keyWord = searchKey.getEditableText().toString();
                if (CommonUtil.objectIsNull(keyWord)) {
                    Toast.makeText(mContext, searchKey.getHint(), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext, SearchGuideResultActivity.class);
                    intent.putExtra("keyWord", keyWord);
                    startActivity(intent);
                }
            }
        });

        loginRL = (RelativeLayout) findViewById(R.id.loginRL);
        loginRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens LoginActivity and finishes this screen; LoginActivity's textSee link does
                // the reverse.
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        informationRL = (RelativeLayout) findViewById(R.id.informationRL);
        informationRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InformationTabFragmentActivity.class);
                startActivity(intent);
            }
        });

        qrcodeRL = (RelativeLayout) findViewById(R.id.qrcodeRL);
        qrcodeRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivity(intent);
            }
        });

        // Enables the entries first; loadYDY disables them again if the guide is shown.
        changeEnable(true);
        loadYDY();
    }

    /**
     * Turns all five entry views on or off together, so none of them responds to taps while the
     * guide is up.
     */
    private void changeEnable(boolean enabled) {
        searchKey.setEnabled(enabled);
        searchRl.setEnabled(enabled);
        qrcodeRL.setEnabled(enabled);
        informationRL.setEnabled(enabled);
        loginRL.setEnabled(enabled);
    }

    // shows the step-by-step guide overlay once, while the YD tip flag is set
    private void loadYDY() {
        mainRL0 = (RelativeLayout) findViewById(R.id.mainRL0);
        mainRL1 = (RelativeLayout) findViewById(R.id.mainRL1);
        frameContent = (FrameLayout) findViewById(R.id.frameContent);

        if (sharePreferenceUtil.isYDTip()) {
            changeEnable(false);

            // The starting state is step one: only the first arrow, the first text and
            // searchContent1 are visible.
            ydNum = 0;
            ydjt1 = (ImageView) findViewById(R.id.ydjt1);
            ydjt2 = (ImageView) findViewById(R.id.ydjt2);
            ydjt3 = (ImageView) findViewById(R.id.ydjt3);
            ydwz1 = (ImageView) findViewById(R.id.ydwz1);
            ydwz2 = (ImageView) findViewById(R.id.ydwz2);
            ydwz3 = (ImageView) findViewById(R.id.ydwz3);

            button1 = (Button) findViewById(R.id.button1);
            button2 = (Button) findViewById(R.id.button2);

            ydjt1.setVisibility(View.VISIBLE);
            ydjt2.setVisibility(View.INVISIBLE);
            ydjt3.setVisibility(View.INVISIBLE);
            ydwz1.setVisibility(View.VISIBLE);
            ydwz2.setVisibility(View.INVISIBLE);
            ydwz3.setVisibility(View.INVISIBLE);

            searchContent1 = (RelativeLayout) findViewById(R.id.searchContent1);
            qrcodeRL1 = (RelativeLayout) findViewById(R.id.qrcodeRL1);
            informationRL1 = (RelativeLayout) findViewById(R.id.informationRL1);
            loginRL1 = (RelativeLayout) findViewById(R.id.loginRL1);

            // The margin edits that follow place the step two and step three arrows and texts from
            // mainW and mainH; for example, with mainW 1020 and a ydjt3 right margin of 45 px,
            // ydwz3 becomes 465 px wide. They change the params objects in place during onCreate,
            // before the first layout pass.
            searchContent1.setVisibility(View.VISIBLE);
            qrcodeRL1.setVisibility(View.INVISIBLE);
            informationRL1.setVisibility(View.INVISIBLE);
            loginRL1.setVisibility(View.INVISIBLE);

            ((RelativeLayout.LayoutParams) ydjt2.getLayoutParams()).rightMargin = GestureUtils.dip2px(mContext, 15) + mainW / 2;
            ((RelativeLayout.LayoutParams) ydjt2.getLayoutParams()).topMargin = GestureUtils.dip2px(mContext, 95) + mainH;

            ((RelativeLayout.LayoutParams) ydwz2.getLayoutParams()).topMargin = GestureUtils.dip2px(mContext, 116) + mainH;

            ((RelativeLayout.LayoutParams) ydjt3.getLayoutParams()).topMargin = GestureUtils.dip2px(mContext, 90) + mainH / 2;

            ((RelativeLayout.LayoutParams) ydwz3.getLayoutParams()).topMargin = GestureUtils.dip2px(mContext, 120) + mainH / 2;
            ((RelativeLayout.LayoutParams) ydwz3.getLayoutParams()).width = mainW / 2 - ((RelativeLayout.LayoutParams) ydjt3.getLayoutParams()).rightMargin;

            // Skip: removes the overlay and re-enables the entries at any step.
            button1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    frameContent.removeView(mainRL1);
                    changeEnable(true);
                }
            });
            button2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first press swaps to the second arrow, text and qrcodeRL1; the second
                    // hides the skip button, relabels this button and shows the third arrow, text
                    // and informationRL1; the third press and any later one remove the overlay. So
                    // three presses from the start end the guide.
                    ydNum++;
                    if (ydNum == 1) {
                        ydjt1.setVisibility(View.INVISIBLE);
                        ydwz1.setVisibility(View.INVISIBLE);
                        ydjt2.setVisibility(View.VISIBLE);
                        ydwz2.setVisibility(View.VISIBLE);
                        searchContent1.setVisibility(View.INVISIBLE);
                        qrcodeRL1.setVisibility(View.VISIBLE);

                    } else if (ydNum == 2) {
                        // Skip is hidden on the last step, so only this button can close the guide
                        // from here.
                        button1.setVisibility(View.INVISIBLE);
                        button2.setText("完成");
                        ydjt2.setVisibility(View.INVISIBLE);
                        ydwz2.setVisibility(View.INVISIBLE);
                        ydjt3.setVisibility(View.VISIBLE);
                        ydwz3.setVisibility(View.VISIBLE);
                        qrcodeRL1.setVisibility(View.INVISIBLE);
                        informationRL1.setVisibility(View.VISIBLE);
                    } else if (ydNum >= 3) {
                        frameContent.removeView(mainRL1);
                        changeEnable(true);
                    }
                }
            });

            // The flag is cleared as soon as the guide appears rather than when it ends, so
            // leaving in the middle of the guide does not show it again.
            sharePreferenceUtil.setYDTip(false);
        } else {
            // With the flag clear the overlay is removed directly, and the entries stay enabled
            // from onCreate.
            frameContent.removeView(mainRL1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As on the login screen, the back key never reaches super.onKeyDown and returns false,
        // while other keys get the default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                CurrentUser.clear();
                // A second back press within two seconds clears CurrentUser and ends the process.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                isExit = true;
                // Resets isExit on the Timer's thread after 2000 ms.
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
        // Cancels any pending isExit reset and stops the timer's thread.
        timer.cancel();
        super.onDestroy();
    }
}
