/*
 * Hosts the search tab as a single fragment filling the activity's content area. The fragment has
 * a QR button that opens CaptureActivity and a keyword box whose search button starts
 * SearchGuideResultActivity with the text under "keyWord". The search button is collapsed to zero
 * width and widens only while the box has focus. The root view takes focus at start and on each
 * touch, which pulls focus off the box and collapses the button again.
 */
package com.pelraro.app.tgc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelraro.app.tgc.R;
import com.pelraro.app.tgc.util.CommonUtil;
import com.pelraro.app.tgc.util.qrcode.zxing.activity.CaptureActivity;

public class SearchTabFragmentActivity extends FragmentActivity {
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 FragmentManager fm = getSupportFragmentManager();

		 // Create the tab fragment and add it as our sole content.
		 if (fm.findFragmentById(android.R.id.content) == null) {
			 // Runs only on first creation; after recreation the fragment manager restores the
			 // earlier fragment into this container, so adding another would stack a duplicate.
			 TabFragment tabFragment = new TabFragment();
			 fm.beginTransaction().add(android.R.id.content, tabFragment).commit();
		 }
	 }
	
	 @SuppressLint("HandlerLeak")
	public static class TabFragment extends Fragment {
		 View currentRootView;
		 Context mContext;
		 Button searchButton; 
		 private ImageView qrcodeView;
		 private EditText searchText;
		 @Override
		 public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
		 }

		 @Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			 currentRootView = inflater.inflate(R.layout.tab_activity_search, container, false);
			 mContext = currentRootView.getContext();
			 qrcodeView=(ImageView) currentRootView.findViewById(R.id.qrcodeView);
			 qrcodeView.setOnClickListener(new View.OnClickListener() {
				 
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CaptureActivity.class);
						startActivity(intent);
					}
				});
			 searchButton=(Button) currentRootView.findViewById(R.id.searchButton);
			 searchButton.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					// searchText is read at click time; it is assigned further down in
					// onCreateView, before any click can happen.
					String keyWord = searchText.getEditableText().toString();
					//搜索关键字为空
					if(CommonUtil.objectIsNull(keyWord)){
						// An empty keyword shows the box's hint text as the message instead of
						// starting a search.
						Toast.makeText(mContext, searchText.getHint(), Toast.LENGTH_SHORT).show();
					}
					else{
						Intent intent = new Intent(mContext, SearchGuideResultActivity.class);
						intent.putExtra("keyWord", keyWord);
						startActivity(intent);
					}
				}
			});
			 searchText = (EditText)currentRootView.findViewById(R.id.searchText);
			
    
			 searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		            public void onFocusChange(View v, boolean hasFocus) {
		            // While the box has focus the button takes its natural width; on losing focus
		            // it goes back to zero width.
		            if (hasFocus) {
		            	RelativeLayout.LayoutParams tempLP  = (RelativeLayout.LayoutParams) searchButton.getLayoutParams() ;
					    tempLP.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					    searchButton.setLayoutParams(tempLP);
		            } else {
		            	RelativeLayout.LayoutParams tempLP  = (RelativeLayout.LayoutParams) searchButton.getLayoutParams() ;
					    tempLP.width = 0;
					    searchButton.setLayoutParams(tempLP);
		            }
		        }
		    });
		 // The button starts collapsed, and the root takes focus next, so the box starts unfocused
		 // and the keyboard stays closed.
		 searchButton.getLayoutParams().width = 0;
		 currentRootView.setFocusable(true);
	     currentRootView.setFocusableInTouchMode(true); 
	     currentRootView.requestFocus();
	     currentRootView.setOnTouchListener(new View.OnTouchListener() {    //搜索主页点击事件区域关闭键盘
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				currentRootView.setFocusable(true);
			    currentRootView.setFocusableInTouchMode(true);
			    currentRootView.requestFocus(); 
			    // Returning false leaves the touch unconsumed, so child views still get it.
			    return false;
			}
		});
			 
		        return  currentRootView;
		        
		 }
	 }
}
