package com.pelraro.app.tgc.activity;

import android.app.Activity;

public class GuideMsgActivity extends Activity {
}
