/*
 * Home-screen widget with a single torch image. onUpdate picks the image from
 * BrightTorch.STATE_TORCH_ON and wires a tap to a broadcast back to this provider carrying
 * ACTION_TORCH_ON. onReceive handles that action: it shows the on image when PREF_DEFAULT_STATE is
 * true, sets BrightTorch.OPEN_VIA_WIDGET, and starts BrightTorch in a new task. Any other action
 * is passed to the base provider.
 */
package flashlight.torch.led.bright.light;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetProvid extends AppWidgetProvider {

	public static String ACTION_TORCH_ON = "actiontorchon";
	/**
	 * Assigned anew in both onUpdate and onReceive before each use.
	 */
	RemoteViews remoteViews;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widgettorch);
		Intent active = new Intent(context, WidgetProvid.class);
		active.setAction(ACTION_TORCH_ON);
		// Request code 0 with no flags, so repeated updates reuse the same pending broadcast for
		// this action.
		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
				0, active, 0);

		remoteViews.setOnClickPendingIntent(R.id.img_torch, actionPendingIntent);

		// Shows ic_laur while the torch is on, otherwise ic_torch_off.
		remoteViews
				.setImageViewResource(R.id.img_torch,
						BrightTorch.STATE_TORCH_ON ? R.drawable.ic_laur : R.drawable.ic_torch_off);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION_TORCH_ON)) {
			intent.getExtras();
			
			try
			{
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.widgettorch);
				if(BrightTorch.PREF_DEFAULT_STATE)
				remoteViews.setImageViewResource(R.id.img_torch, R.drawable.ic_laur);
				// Updates every instance of this widget through its component name, unlike
				// onUpdate, which targets the given ids.
				ComponentName thisWidget = new ComponentName(context, WidgetProvid.class);
			    AppWidgetManager manager = AppWidgetManager.getInstance(context);
			    manager.updateAppWidget(thisWidget, remoteViews);
			}
			catch(Exception e){}
			
			
			
			// opens the torch activity, which switches the light on
			Intent torchIntent = new Intent(context, BrightTorch.class);
			

			
			// A new task is needed because the activity is started from a receiver context, not
			// from an activity.
			torchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // FLAG_CANCEL_CURRENT replaces any earlier pending intent that has request code 2.
	        PendingIntent openTorch = PendingIntent.getActivity(context,2, torchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        try {
	        	// BrightTorch lights the torch on its next resume, whatever the saved default state.
	        	BrightTorch.OPEN_VIA_WIDGET=true;
				openTorch.send();
				
				
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}

		} else {
			// System widget broadcasts such as updates go to AppWidgetProvider, which dispatches
			// them to onUpdate.
			super.onReceive(context, intent);
		}
	}

}
