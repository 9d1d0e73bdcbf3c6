/*
 * Shows the details of one program chosen in the ProgramSchedules grid: its title and its time
 * image. onCreate reads the show_name and show_time_image extras and turns known show_name keys
 * into display titles. It then hands the image URL to Picasso, and a progress bar stays visible
 * until loading succeeds. The background follows the theme index stored in themePref under key a,
 * applied on create and again on each resume.
 */
package com.synovex.buradio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ProgramSchedulesDetails extends Activity {

    TextView showName;
    ImageView showTime;

    /**
     * Stays visible until Picasso reports success; if loading fails, it remains on screen.
     */
    ProgressBar progressBar;

    private AdView adView;
    AdRequest adRequest;
    RelativeLayout relativeLayout;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_schedules_details);

        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Must be set before setTheUserDefinedTheme runs, because that method paints this layout.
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

        showName = findViewById(R.id.show_name);
        showTime = findViewById(R.id.show_time);
        progressBar = findViewById(R.id.progressBar);

        Intent intent = getIntent();

        // Both extras come from the click listener in ProgramSchedules. The show_name extra must
        // be present, because the chain below calls equals on it and a null value would throw.
        String s_name = intent.getStringExtra("show_name");
        String s_time_image = intent.getStringExtra("show_time_image");

        // Maps stored keys to display titles; for example, tution_er_golpo becomes Tutioner Golpo.
        // A name that matches none of the keys is shown unchanged.
        if(s_name.equals("share_your_feelings")){
            s_name = "Share Your Feelings";
        }else if (s_name.equals("tution_er_golpo")){
            s_name = "Tutioner Golpo";
        }else if (s_name.equals("explore_your_passion")){
            s_name = "Explore Your Passion";
        }else if (s_name.equals("shopno_jokhon_ucchoshikkha")){
            s_name = "Shopno Jokhon Ucchoshikkha";
        }else if (s_name.equals("music_adda")){
            s_name = "Music Adda";
        }else if (s_name.equals("dui_tola_bus_er_golpo")){
            s_name = "Dui Tola Bus Er Golpo";
        }else if (s_name.equals("cafe_adda")){
            s_name = "Cafe Adda";
        }else if (s_name.equals("cr_der_golpo")){
            s_name = "CR Der Golpo";
        }else if (s_name.equals("campus_adda")){
            s_name = "Campus Adda";
        }else if (s_name.equals("horror_special")){
            s_name = "Horror Special";
        }else if (s_name.equals("confess_your_crush")){
            s_name = "Confess Your Crush";
        }

        showName.setText(s_name);

        // Picasso loads the URL in the background and calls back on the main thread. Because
        // onError is empty, a failed load leaves the spinner showing and the image empty.
        Picasso.with(this).load(s_time_image).into(showTime, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the theme in case it was changed in SettingsActivity while this screen was
        // stopped.
        setTheUserDefinedTheme();
    }

    /**
     * Uses the same mapping as the other screens: key a defaults to 1, and any value other than 0
     * or 1 gives the third background.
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
