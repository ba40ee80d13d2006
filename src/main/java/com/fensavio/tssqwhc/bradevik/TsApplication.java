/*
 * Prints lifecycle markers and, in onCreate, initialises YvLoginInit with the application context
 * before any activity starts.
 */
package com.fensavio.tssqwhc.bradevik;

import android.app.Application;
import android.content.Context;

import com.yunva.im.sdk.lib.YvLoginInit;

public class TsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("Tianshang Application onCreate");
		YvLoginInit.initApplicationOnCreate(getApplicationContext(), "YOUR_YUNVA_APP_ID");
	}

	@Override  
    public void attachBaseContext(Context base) {  
        super.attachBaseContext(base);  
        System.out.println("Tianshang Application attachBaseContext");       
    } 
}
