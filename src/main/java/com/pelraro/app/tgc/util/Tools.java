/*
 * Reports whether external storage is mounted by comparing the storage state with MEDIA_MOUNTED.
 */
package com.pelraro.app.tgc.util;

import android.os.Environment;

public class Tools {
    /**
     *  程序中经常会进行查找或更改的通用方法提炼至此类
     */

// 判断是否有SD卡的方法
    public static boolean hasSdcard(){
        String state = Environment.getExternalStorageState();
        // A state of mounted read-only differs from MEDIA_MOUNTED and so returns false.
        if(state.equals(Environment.MEDIA_MOUNTED)){
            //有SD卡
            return true;
        }else{
            //无SD卡
            return false;
        }
    }
}
