/*
 * Offers two entries into the saved-files list, one for the Movies folder and one for Music. After
 * either opens, the shared interstitial ad is shown if it has loaded.
 */
package com.talvalia.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

public class Saved_Video extends AppCompatActivity
{
    ImageView imageView,imageView1;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.save_layout);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        Util.loadInterstitialAd(this);
        imageView = findViewById(R.id.imageView);
        imageView1 = findViewById(R.id.imageView1);






        // Key "1" makes ListviewActivityData list the Movies folder; the "2" below lists Music.
        imageView.setOnClickListener(v -> {
            Intent i = new Intent(Saved_Video.this,ListviewActivityData.class)
                    .putExtra("keyoutput", "1");
            startActivity(i);
            showInterstitial();


        });
        imageView1.setOnClickListener(v -> {
            Intent i = new Intent(Saved_Video.this,ListviewActivityData.class)
                    .putExtra("keyoutput", "2");
            startActivity(i);
            showInterstitial();
        });

    }
    /**
     * The ad object is shared through Util; when it has not loaded yet, nothing is shown and the
     * list opens by itself.
     */
    private void showInterstitial()
    {
        if (Util.mInterstitialAd.isLoaded())
        {
            Util.mInterstitialAd.show();

        } else {
            Log.e("ADS", "The interstitial wasn't loaded yet.");

        }
    }
}
