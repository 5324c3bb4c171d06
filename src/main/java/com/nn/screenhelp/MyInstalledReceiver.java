/*
 * Logs the action and data string under the tag "homer" for any broadcast other than package
 * added, package removed or boot completed, which are received and ignored.
 */
package com.nn.screenhelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyInstalledReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
		{
		} else if (intent.getAction().equals(
				Intent.ACTION_PACKAGE_REMOVED))
		{
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) 
		{
		} else
		{
			Log.i("homer",intent.getAction()+":"+intent.getDataString());		
		}

	}
}
