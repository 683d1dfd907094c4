/*
 * Screen with two image buttons that lead to ListviewActivityData, each passing a different
 * "keyoutput" value. On creation it starts the ads SDK and asks Util to load an interstitial into
 * the shared static Util.mInterstitialAd. Each click first tries to show that ad and then
 * navigates, so the ad load must be requested before any click can find it ready.
 */
package com.talvalia.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

public class Saved_Video_Compress extends AppCompatActivity {
ImageView imageView,imageView1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.compress_saved_files);
        MobileAds.initialize(Saved_Video_Compress.this, "ca-app-pub-0000000000000000~0000000000");
        Util.loadInterstitialAd(this);


        imageView = findViewById(R.id.imageView);
        imageView1 = findViewById(R.id.imageView1);


        imageView.setOnClickListener(v-> {

                showInterstitial();
                Intent intent = new Intent(Saved_Video_Compress.this, ListviewActivityData.class);
                // "3" here and "4" for the second button is the only thing that differs between
                // the two buttons' actions.
                intent.putExtra("keyoutput", "3");
                startActivity(intent);

        });

        imageView1.setOnClickListener(v-> {

                showInterstitial();
                Intent intent = new Intent(Saved_Video_Compress.this, ListviewActivityData.class);
                intent.putExtra("keyoutput", "4");
                startActivity(intent);

        });


    }


    /**
     * Does not wait for loading: if the ad is not ready, the caller's navigation goes ahead with
     * no ad.
     */
    private void showInterstitial() {
        // Show the ad if it's loaded. Otherwise just log it.
        if (Util.mInterstitialAd.isLoaded()) {
            Util.mInterstitialAd.show();
        } else {
            Log.e("ADS","The interstitial wasn't loaded yet.");
        }
    }
}
