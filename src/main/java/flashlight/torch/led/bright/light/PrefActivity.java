/*
 * Loads seven boolean settings from the default SharedPreferences into static fields of
 * BrightTorch, shows them as six check boxes and a theme radio group, and writes the widget states
 * back to both the static fields and the preferences when the back button or Back is pressed. The
 * theme value read at open time is kept, so that save can raise BrightTorch.THEME_CHANGED when the
 * choice differs. A smart banner ad is built into a layout container, rebuilt on configuration
 * change, and paused, resumed and destroyed along with the activity lifecycle.
 */
package flashlight.torch.led.bright.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PrefActivity extends Activity{
	CheckBox chk_blink,chk_exit,chk_minimize,chk_sound,chk_state,chk_vibration;
	RadioGroup radio_group;
	Button btn_back;

	/**
	 * Theme as loaded in onCreate; save compares the radio choice against it to detect a change.
	 */
	boolean PREV_THEME=true;

	private AdView adView;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.preference);

	loadad();
	
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PrefActivity.this);
	// The second argument applies when the key was never saved, so a fresh install starts with
	// default state true and exit-without-confirmation false.
	BrightTorch.PREF_DEFAULT_STATE=preferences.getBoolean("PREF_DEFAULT_STATE", true);
	BrightTorch.PREF_EXIT_WITHOUT_CONFIRMATION=preferences.getBoolean("PREF_EXIT_WITHOUT_CONFIRMATION",false);
	BrightTorch.PREF_SOUND_ENABLED=preferences.getBoolean("PREF_SOUND_ENABLED",true);
	BrightTorch.PREF_STOP_ON_MINIMIZE=preferences.getBoolean("PREF_STOP_ON_MINIMIZE",false);
	BrightTorch.PREF_UI_BLINK_ANIMATION=preferences.getBoolean("PREF_UI_BLINK_ANIMATION",true);
	BrightTorch.PREF_VIBRATION_ON=preferences.getBoolean("PREF_VIBRATION_ON",true);
	BrightTorch.PREF_DEFAULT_THEME=preferences.getBoolean("PREF_DEFAULT_THEME", true);
	
	PREV_THEME=BrightTorch.PREF_DEFAULT_THEME;
	
	radio_group=(RadioGroup)findViewById(R.id.radio_theme);
	chk_blink=(CheckBox)findViewById(R.id.chk_blink);
	chk_exit=(CheckBox)findViewById(R.id.chk_exit);
	chk_minimize=(CheckBox)findViewById(R.id.chk_minimize);
	chk_sound=(CheckBox)findViewById(R.id.chk_sound);
	chk_state=(CheckBox)findViewById(R.id.chk_state);
	chk_vibration=(CheckBox)findViewById(R.id.chk_vibration);
	btn_back=(Button)findViewById(R.id.btn_back);

	chk_blink.setChecked(BrightTorch.PREF_UI_BLINK_ANIMATION);
	chk_exit.setChecked(BrightTorch.PREF_EXIT_WITHOUT_CONFIRMATION);
	chk_minimize.setChecked(BrightTorch.PREF_STOP_ON_MINIMIZE);
	chk_sound.setChecked(BrightTorch.PREF_SOUND_ENABLED);
	chk_state.setChecked(BrightTorch.PREF_DEFAULT_STATE);
	chk_vibration.setChecked(BrightTorch.PREF_VIBRATION_ON);

	// True selects the defaultz button and false selects classic; save maps the choice back the
	// same way.
	radio_group.check(BrightTorch.PREF_DEFAULT_THEME?R.id.defaultz:R.id.classic);
	
	btn_back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			save();
			
			finish();
		}
	});
	
}

@Override
public void onBackPressed() {
	// save() already calls finish() before super.onBackPressed runs.
	save();
	super.onBackPressed();
}
@SuppressLint("NewApi")
private void save() {
	BrightTorch.PREF_DEFAULT_STATE=chk_state.isChecked();
	BrightTorch.PREF_EXIT_WITHOUT_CONFIRMATION=chk_exit.isChecked();
	BrightTorch.PREF_SOUND_ENABLED=chk_sound.isChecked();
	BrightTorch.PREF_STOP_ON_MINIMIZE=chk_minimize.isChecked();
	BrightTorch.PREF_UI_BLINK_ANIMATION=chk_blink.isChecked();
	BrightTorch.PREF_VIBRATION_ON=chk_vibration.isChecked();
	// Any checked id other than defaultz, including -1 when nothing is checked, stores false,
	// which means classic.
	BrightTorch.PREF_DEFAULT_THEME=(radio_group.getCheckedRadioButtonId()==R.id.defaultz);

	// This code only sets the flag to true and never resets it here.
	if(PREV_THEME!=BrightTorch.PREF_DEFAULT_THEME)
		BrightTorch.THEME_CHANGED=true;

	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PrefActivity.this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("PREF_UI_BLINK_ANIMATION", BrightTorch.PREF_UI_BLINK_ANIMATION);
		edit.putBoolean("PREF_EXIT_WITHOUT_CONFIRMATION", BrightTorch.PREF_EXIT_WITHOUT_CONFIRMATION);
		edit.putBoolean("PREF_SOUND_ENABLED", BrightTorch.PREF_SOUND_ENABLED);
		edit.putBoolean("PREF_STOP_ON_MINIMIZE", BrightTorch.PREF_STOP_ON_MINIMIZE);
		edit.putBoolean("PREF_DEFAULT_STATE", BrightTorch.PREF_DEFAULT_STATE);
		edit.putBoolean("PREF_VIBRATION_ON", BrightTorch.PREF_VIBRATION_ON);
		edit.putBoolean("PREF_DEFAULT_THEME", BrightTorch.PREF_DEFAULT_THEME);

		// commit writes synchronously; on API levels above FROYO the same editor is then also
		// applied.
		edit.commit();

		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
			edit.apply();
		
		// The btn_back handler also calls finish() right after save returns.
		finish();
	
}

private void loadad() {


	try{
		 
	
		// Drops any earlier banner so that a reload from onConfigurationChanged does not leave two
		// live AdViews.
		if (adView != null) {
		    adView.destroy();
		    adView = null;
		}

		adView = new AdView(this);
		
		adView.setAdSize(AdSize.SMART_BANNER);
		// The ad unit id comes from the string resource abcd.
		adView.setAdUnitId(getResources().getString(R.string.abcd));
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_ad);
		// Clears the container so only the newly built banner sits in it.
		layout.removeAllViews();
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice("CBAFB89F52E3D18754F9798782DF4EE7")
	    .addTestDevice("C5B8719AF0690C5881F9D43613E7A630")
	    .build();
		
		adView.loadAd(adRequest);
		// stays hidden until an ad has actually loaded
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {			
			@Override
			public void onAdLoaded() {
				if (adView != null)
					adView.setVisibility(View.VISIBLE);
			}

		});
		


	
	}
	catch(Exception e)
	{
		// Any failure while building or loading the ad is printed and ignored, and the settings
		// screen works on without a banner.
		e.printStackTrace();
	}
	
}


@Override
public void onPause() {
	// adView is null if loadad threw before creating it, or after onDestroy.
	if (adView != null) {
    adView.pause();
	}
	super.onPause();
}

@Override
public void onResume() {
	super.onResume();
	if (adView != null) {     
    adView.resume();
	}
}

@Override
protected void onDestroy() {
    if (adView != null) {
        adView.destroy();
        adView = null;
    }
    super.onDestroy();
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Rebuilds the banner for the new configuration, since a smart banner's size depends on the
	// screen.
	loadad();
	

}
}
