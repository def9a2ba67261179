package com.pelraro.app.tgc.util.qrcode.zxing.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
