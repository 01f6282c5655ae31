/*
 * Home screen that fetches the category's video feed and shows it as a two-column grid of playable
 * items. onCreate checks permissions, loads a banner ad, wires the share button and enqueues the
 * feed call. The Retrofit callback then either builds a MainPageAdapter over the list or, on any
 * failure or empty body, opens NoInternet and closes this screen. Back presses use a two-second
 * window: a second press within it exits.
 */
package in.telririo.dashamastatusvideoapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity {
    MainPageAdapter adapter;
    GridLayoutManager gridLayoutManager;
    LinearLayout pd;
    private AdView mAdView;

    boolean doubleBackToExitPressedOnce = false;
    String appPackageName = "";
    ImageView iv_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CheckPermission c = new CheckPermission(this);
        // The return value is ignored, so the screen keeps loading whether or not permissions are
        // granted.
        c.check();
        ///Share
        appPackageName = getPackageName();


        RecyclerView rv = findViewById(R.id.rv);

        mAdView = findViewById(R.id.adView);
        pd = findViewById(R.id.pd);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Main.url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API api = retrofit.create(API.class);
        // The call is only built here and nothing is sent until enqueue below. The progress view
        // shown next stays up until a callback hides it.
        Call<VideoModel> call = api.getvideo(Main.bycatid);
        pd.setVisibility(View.VISIBLE);

        iv_share = findViewById(R.id.iv_share);
        iv_share.setVisibility(View.VISIBLE);

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a store link built from the package name read earlier in
                // onCreate.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        call.enqueue(new Callback<VideoModel>() {
            @Override
            public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                // A response with no parsed body, such as an HTTP error status, is passed to
                // onFailure, so both paths end the same way.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                List<VideoData> video = response.body().getData();
                pd.setVisibility(View.GONE);
                Log.e("videodata", video.size() + "");
                Log.e("videodata", video + "");
                // The adapter keeps this list as is; tapping one of its rows opens VideoPage.
                adapter = new MainPageAdapter(MainActivity.this, video);
                LinearLayoutManager lm = new LinearLayoutManager(MainActivity.this);
                rv.setLayoutManager(lm);
                rv.setAdapter(adapter);

                // Replaces the linear manager set just above, so the list shows as a two-column
                // grid.
                gridLayoutManager = new GridLayoutManager(MainActivity.this, 2);
                rv.setLayoutManager(gridLayoutManager);

            }

            @Override
            public void onFailure(Call<VideoModel> call, Throwable t) {
                pd.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                // Every failure opens NoInternet and finishes this activity. NoInternet later
                // starts a new MainActivity, which sends the request again.
                startActivity(new Intent(MainActivity.this, NoInternet.class));
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set exits through the default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click back again to exit", Toast.LENGTH_SHORT).show();
        // After 2000 ms the flag is cleared. A press 2.5 s after the first therefore counts as a
        // new first press and only shows the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
