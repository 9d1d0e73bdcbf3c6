/*
 * Lets the user pick one of three background themes. onCreate applies the saved theme and checks
 * the radio button that matches the stored index. Each button gets a click listener that saves its
 * index under key a in themePref and repaints the background at once. The other screens read the
 * same key on resume, so a choice made here shows when the user goes back.
 */
package com.synovex.buradio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends Activity{
    private RadioGroup radioGroup;
    /**
     * In both the preselection and the click listeners, b1, b2 and b3 stand for theme indices 0, 1
     * and 2.
     */
    private RadioButton b1,b2,b3;
    private AdView adView;
    AdRequest adRequest;
    RelativeLayout relativeLayout;
    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Both fields must be set before setTheUserDefinedTheme runs.
        relativeLayout = findViewById(R.id.rl);
        sharedPreferences = this.getApplicationContext().getSharedPreferences("themePref", MODE_PRIVATE);
        setTheUserDefinedTheme();

        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        finish();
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

        radioGroup=findViewById(R.id.groupradio);
        b1=findViewById(R.id.radia_id1);
        b2=findViewById(R.id.radia_id2);
        b3=findViewById(R.id.radia_id3);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
            }
        });
        // Preselects the button for the stored index, defaulting to 1 when unset. A stored value
        // outside 0 to 2 checks no button, while the background falls to the third theme.
        int defaultTheme = 1;
        if(sharedPreferences.getInt("a",defaultTheme)==0){
            radioGroup.check(b1.getId());
        }else if(sharedPreferences.getInt("a",defaultTheme)==1){
            radioGroup.check(b2.getId());
        }else if(sharedPreferences.getInt("a",defaultTheme)==2){
            radioGroup.check(b3.getId());
        }
        // The click listeners do the saving. Calling check above does not trigger them, so opening
        // this screen writes nothing.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("a",0);
                // commit writes synchronously, so the new value is stored before the background
                // changes and before any other screen resumes.
                editor.commit();
                changetheme(0);
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("a",1);
                editor.commit();
                changetheme(1);

            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("a",2);
                editor.commit();
                changetheme(2);

            }
        });
    }



    /**
     * Uses the same key, default and mapping as the other screens.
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
