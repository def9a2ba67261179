package com.pelraro.app.tgc.activity;

import android.app.Activity;

public class InformationTabFragmentActivity extends Activity {
}
