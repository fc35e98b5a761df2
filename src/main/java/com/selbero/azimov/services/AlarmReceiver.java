/*
 * Handles a reminder alarm by reading the request code, title and subtitle from the intent extras.
 * It shows a reminder notification that opens Loader, then clears the stored reminder whose id is
 * that request code. A failed read is logged, and the values read before the failure are kept.
 */
package com.selbero.azimov.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.Loader;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.util.AlarmIntents;
import com.selbero.azimov.util.Logger;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// the title, subtitle and request code are read from the intent extras
		String title = "Reminder";
		String subtitle = "";
		int requestCode = 0;
		
		try
		{		
			Bundle bun = intent.getExtras();		
			requestCode = bun.getInt("requestCode");
			
			// Bundle.getString returns null for a missing key, which replaces the default title.
			title = bun.getString("title");
			subtitle = bun.getString("subtitle");
		}
		catch (Exception e)
		{
			Logger.error("AlarmReceiver", e.toString());
		}
		
		
		// show the reminder notification
		AlarmIntents.showReminder(context, 
				title, 
				subtitle, 
				new Intent(context, Loader.class),
		        requestCode);

		// clear the reminder
		EventFavoriteStore.clearReminderById(requestCode, true);
	}
}
