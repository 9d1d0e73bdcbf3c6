/*
 * Ends the app from a themed exit screen. The back arrow, the system back button and the
 * exit(View) handler each call stopApp, which sends the task to the background and then ends the
 * process. The logo opens the website URL in a viewing app, and the background follows the theme
 * index stored under key a in themePref.
 */
package com.synovex.buradio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class StopApp extends Activity {

    AdRequest adRequest;
    private AdView adView;
    RelativeLayout relativeLayout;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_app);

        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        relativeLayout = findViewById(R.id.rl);
        sharedPreferences = this.getApplicationContext().getSharedPreferences("themePref", MODE_PRIVATE);
        setTheUserDefinedTheme();

        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        stopApp();
                    }
                });

        findViewById(R.id.logo_to_website).setOnClickListener(
                new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://buradio.org/"));
                        startActivity(intent);
                    }
                });

    }

    /**
     * Takes a View so it fits the signature of a click handler; it does the same as the back
     * arrow.
     */
    public void exit(View view) {
        stopApp();

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and stopApp then ends the process regardless.
        super.onBackPressed();
        stopApp();

    }

    public void stopApp(){

        // Moving the task to the back first hides the app before its process is killed;
        // System.exit then ends the VM with status 1.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);

    }

    @Override
    public void onResume() {
        super.onResume();
        setTheUserDefinedTheme();
    }

    /**
     * Key a defaults to 1, and any value other than 0 or 1 gives the third background.
     */
    public void setTheUserDefinedTheme(){
        int defaultTheme = 1;
        if(sharedPreferences.getInt("a",defaultTheme)==0){
            changetheme(0);
        }else if(sharedPreferences.getInt("a",defaultTheme)==1){
            changetheme(1);
        }else{
            changetheme(2);
        }
    }

    public void changetheme(int themeIndex){
        if(themeIndex==0){
            relativeLayout.setBackgroundResource(R.drawable.app_theme_01);
        }else if(themeIndex==1){
            relativeLayout.setBackgroundResource(R.drawable.app_theme_02);
        }else{
            relativeLayout.setBackgroundResource(R.drawable.app_theme_03);
        }
    }
}
