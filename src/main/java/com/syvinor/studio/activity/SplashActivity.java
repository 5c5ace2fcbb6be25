/*
 * Shows a splash screen, then forwards to MainActivity through FController.ShowAndNext. onCreate
 * waits waitTime, then calls startup unless the intent has a pkgeName extra; onNewIntent stores
 * the new intent and calls startup at once. startup saves any screen extra and runs
 * launchMainActivity, which waits splashTime, works out a calling package (host), updates the
 * theme-purchase state and starts MainActivity, adding host and reuse flags when one was found.
 * All steps read the shared intent field.
 */
package com.syvinor.studio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.ads.FController;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG= "SplashActivity999";
    Intent intent=null;
    /**
     * Delay before launchMainActivity acts: 1500 ms unless the delayed onCreate callback has set
     * it to 0.
     */
    protected int splashTime = 1500;
    protected int waitTime = 2500;
        private void launchMainActivity() {
            findViewById(R.id.iv_app_icon).postDelayed(new Runnable() {
                @Override
                public void run() {
                    //check incoming intents
                    String host =  null;
                    // getReferrer exists from API 22, so older versions read the package from the
                    // pkgeName extra instead; that value is not saved with setPkgName.
                    if(Build.VERSION.SDK_INT<=21){
                       host=intent.getStringExtra("pkgeName");
                    }else{
                        // Only referrers whose host contains computer.theme or launcher.theme, or
                        // equals one of three fixed package names, are accepted as host.
                        if (getReferrer() != null &&
                                (getReferrer().getHost().contains("computer.theme") || getReferrer().getHost().contains("launcher.theme") || getReferrer().getHost().equals("com.go.samsung.s7.edge.launcher") || getReferrer().getHost().equals("com.go.galaxy.s7.launcher") || getReferrer().getHost().equals("com.launcher.for.galaxy.s8.edge"))
                        ) {
                            host=getReferrer().getHost();
                        }
                        if(host!=null) {
                            AppPreferences2.setPkgName(SplashActivity.this, host);
                        }
                    }

                    // Reads the stored package name back rather than host, so the purchase state
                    // is updated even when no host was found on this pass.
                    if(AppPreferences2.getPkgName(SplashActivity.this)==null){
                        AppPreferences2.setIsAppliedThemePurchased(SplashActivity.this,false);
                    }else{
                        StudioUtils.checkIfThemePurchased(SplashActivity.this,AppPreferences2.getPkgName(SplashActivity.this));
                    }
                    if(host!=null) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.putExtra("pkgeName", host);
                        // Reuse a running instance of the activity instead of starting another one
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Records when this forwarding happened, as yyyy-MM-dd HH:mm:ss in the
                        // default locale and time zone, together with isNewIntentCall set true.
                        String onNewIntentCallTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit();
                        editor.putString("onNewIntentCallTime",onNewIntentCallTime);
                        editor.putBoolean("isNewIntentCall",true);
                        editor.apply();
                        FController.ShowAndNext(SplashActivity.this,"FB_PLACEMENT_ID_SPLASH",
                                "ADMOB_UNIT_ID_SPLASH",intent,1);

                        Log.i(TAG,"newIntent launch");

                    }else {
                        FController.ShowAndNext(SplashActivity.this,"FB_PLACEMENT_ID_SPLASH",
                                "ADMOB_UNIT_ID_SPLASH",new Intent(SplashActivity.this, MainActivity.class),1);
                        Log.i(TAG,"simple launch");

                    }
                }
            },splashTime);
        }
    private void startup(){

        if(intent.hasExtra("screen")) {
            String screen = intent.getStringExtra("screen");
            if (screen != null) {
                AppPreferences2.setScreen(SplashActivity.this, screen);
            }
        }
        launchMainActivity();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FController.initSDK(this);
        Log.i(TAG,"onCreate");
        setContentView(R.layout.splash_screen);
        // From API 23 the wait is 3500 ms while isAppLoadingFirstTime is true or absent, else 2500
        // ms; older versions keep 2500 ms. Nothing here sets that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("isAppLoadingFirstTime", true)) {
                //The app is running for the first time.

                waitTime = 3500;

            }else{
                waitTime=2500;
            }
        }
        Log.i(TAG,"wait Time= "+waitTime);
        intent=getIntent();
        Log.i(TAG,"pkgeName()"+ intent.hasExtra("pkgeName")+" value: "+intent.getStringExtra("pkgeName"));
        // Reads the intent field when the delay ends, so an intent delivered through onNewIntent
        // counts; with pkgeName present nothing happens. E.g. first run on API 23 without
        // pkgeName: 3500 ms wait, then the launch is posted with a 0 ms delay.
        findViewById(R.id.iv_app_icon).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!intent.hasExtra("pkgeName")) {
                    splashTime = 0;
                    Log.i(TAG,"onCreate Startup");
                    startup();
                }
            }
        },waitTime);

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG,"onNewIntent");
        // Set before startup so the launch reads this intent; splashTime is still 1500 ms here
        // unless the onCreate callback already ran.
        this.intent=intent;
        startup();
        Log.i(TAG,"onNewIntent Startup");

    }
}
