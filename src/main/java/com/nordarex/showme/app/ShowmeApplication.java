/*
 * Application subclass whose onCreate does nothing beyond the platform's own startup.
 */
package com.nordarex.showme.app;

import android.app.Application;

public class ShowmeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	 
}
