/*
 * Player page for one video. It plays the url passed in as an extra, lists related videos from the
 * limited feed in a two-column grid, and offers download and share buttons. Each share button
 * calls downloadvideo with a target tag. The file is saved to the public Downloads folder, a timer
 * polls DownloadManager to show percent progress, and a completion receiver rebuilds the saved
 * path and hands it to the matching share helper. Leaving by the back arrow or the back key calls
 * addshow, which loads an interstitial and shows it two seconds later if it is ready.
 */
package in.telririo.dashamastatusvideoapp;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import hb.xvideoplayer.MxVideoPlayer;
import hb.xvideoplayer.MxVideoPlayerWidget;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VideoPage extends AppCompatActivity {
    MxVideoPlayerWidget videoplayer;
    TextView tv_title;
    ImageView iv_back, iv_share;
    LinearLayout pd;
    RecyclerView rv;
    Context context;
    ImageView whatsapp, instagram, facebook, download;
    /**
     * Absolute video address built in onCreate; every download and share button passes it to
     * downloadvideo.
     */
    String livepath;
    /**
     * Set by each downloadvideo call and read by that call's receiver only when the broadcast
     * arrives. It therefore holds the name from the latest call.
     */
    String fileName;
    /**
     * Id of the most recently enqueued download. Each call also keeps its own final copy for its
     * timer and receiver.
     */
    Long refvideoid;
    private AdView mAdView;
    /**
     * Replaced on every addshow call. The delayed runnable reads this field, so it checks the
     * newest ad.
     */
    private InterstitialAd mInterstitialAd;
    String appPackageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_page);

        // Initialises the ads SDK with the app id resource before the banner request is made.
        MobileAds.initialize(this, getString(R.string.appid));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // for share
        appPackageName = getPackageName();
        iv_back = findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_share = findViewById(R.id.iv_share);
        iv_share.setVisibility(View.VISIBLE);

        iv_back.setImageResource(R.drawable.ic_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addshow only starts loading the ad and posts its display two seconds later,
                // while finish runs at once.
                addshow();
                finish();
            }
        });


        videoplayer = findViewById(R.id.video12);
        tv_title = findViewById(R.id.tv_title);
        whatsapp = findViewById(R.id.whatsapp12);
        instagram = findViewById(R.id.instagram12);
        facebook = findViewById(R.id.facebook12);
        download = findViewById(R.id.download12);
        pd = findViewById(R.id.pd12);
        context = this;
        rv = findViewById(R.id.rv12);

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        // One Animation instance is shared by all four buttons, so they zoom in together.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        whatsapp.setAnimation(animation);
        instagram.setAnimation(animation);
        facebook.setAnimation(animation);
        download.setAnimation(animation);


        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("videourl");
            String title = intent.getStringExtra("videotitle");
            // The extra holds the feed's relative url. Prefixing VIDEO_PATH gives the address that
            // both the player and the download use.
            livepath = Main.VIDEO_PATH + url;
            // The player gets an empty title. tv_title shows the title instead, and its text later
            // names the downloaded file.
            videoplayer.startPlay(livepath, 0, "");
            tv_title.setText(title);
        }

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadvideo(livepath, "whatsapp");

            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadvideo(livepath, "insta");

            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadvideo(livepath, "fb");
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty tag matches no share branch in the receiver, so this button only
                // downloads the file.
                downloadvideo(livepath, "");
            }
        });


        // for related videos
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Main.url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        API api = retrofit.create(API.class);

        // Uses the second feed endpoint with the same category id to fill the related list.
        Call<VideoModel> call = api.getvideolimit(Main.bycatid);
        pd.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<VideoModel>() {
            @Override
            public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                // The progress view is hidden before the null check, so both success and failure
                // clear it.
                pd.setVisibility(View.GONE);
                if (response.body() == null) {
                    // An empty body is treated as a network error. Unlike MainActivity, this page
                    // stays open and only shows a toast.
                    onFailure(call, new HttpException(response));
                    return;
                }
                List<VideoData> v = response.body().getData();
                MainPageAdapter adapter = new MainPageAdapter(context, v);
                LinearLayoutManager lm = new LinearLayoutManager(context);
                rv.setLayoutManager(lm);
                rv.setAdapter(adapter);
                // Turns off nested scrolling for the list, so it does not dispatch nested scroll
                // events to a scrolling parent.
                rv.setNestedScrollingEnabled(false);

                // grid layout
                GridLayoutManager gm = new GridLayoutManager(VideoPage.this, 2);
                // Replaces the linear manager set just above, giving a two-column grid.
                rv.setLayoutManager(gm);

            }

            @Override
            public void onFailure(Call<VideoModel> call, Throwable t) {
                pd.setVisibility(View.GONE);
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Order: queue the interstitial, stop every player instance, then let the default handling
        // close the page.
        addshow();
        MxVideoPlayer.releaseAllVideos();
        super.onBackPressed();
    }

    void startsharingwhatsapp(String s) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        // Uses a wildcard type and Uri.parse on the raw path, so the stream Uri carries no file
        // scheme. The other helpers use Uri.fromFile instead.
        Uri uri = Uri.parse(s);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        // setPackage limits the share to that one app; the chooser still wraps the intent.
        share.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(share, "Share video"));
    }

    /**
     * Reached only when downloadvideo gets the hike tag. It is built like the Instagram and
     * Facebook helpers but targets its own package.
     */
    void startsharinghike(String s) {
        Intent share = new Intent(Intent.ACTION_SEND);
        ///Share
        share.setType("video/*");
        File media = new File(s);
        // Uri.fromFile turns the saved path into a file Uri for the stream extra.
        Uri uri = Uri.fromFile(media);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.setPackage("com.bsb.hike");
        startActivity(Intent.createChooser(share, "Share video"));
    }

    void startsharinginsta(String s) {
        Intent share = new Intent(Intent.ACTION_SEND);
        ///Share
        share.setType("video/*");
        File media = new File(s);
        Uri uri = Uri.fromFile(media);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.setPackage("com.instagram.android");
        startActivity(Intent.createChooser(share, "Share video"));
    }

    private void startsharingfacebook(String s) {
        Intent share = new Intent(Intent.ACTION_SEND);
        ///Share
        share.setType("video/*");
        File media = new File(s);
        Uri uri = Uri.fromFile(media);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.setPackage("com.facebook.katana");
        startActivity(Intent.createChooser(share, "Share video"));

    }


    private void downloadvideo(String vurl, String shareto) {
        // This local dialog shadows the pd field, which is the related-list progress view. The
        // timer updates this dialog and the receiver dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Downloading MainActivity");
        pd.show();

        // vurl is already absolute, so it is parsed straight into the download request.
        Uri Download_Uri = Uri.parse(vurl);
        final DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);


//Set the title of this download, to be displayed in notifications (if enabled).
        fileName = tv_title.getText().toString();
        // The title becomes the file name: spaces are dropped, both kinds of slash turn into
        // underscores, and .mp4 is added. For example, "My Video / Part 2" becomes
        // "MyVideo/Part2", then "MyVideo_Part2", then "MyVideo_Part2.mp4".
        fileName = fileName.replaceAll(" ", "");
        fileName = fileName.replace("/", "_").replace("\\", "_");
        fileName = fileName + ".mp4";
        request.setTitle(fileName);
//Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Some descrition about file");
//Set the local destination for the downloaded file to a path within the public Downloads directory
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // The system notification stays visible after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // enqueue returns the id used both to query progress and to match the completion
        // broadcast.
        refvideoid = dm.enqueue(request);
        // A final local copy keeps this call's timer and receiver on their own id even if a later
        // call replaces refvideoid.
        final long thisvideoid = refvideoid;

        final Timer timer = new Timer();

        // Polls every 10 ms, starting at once, on the timer's background thread. The query runs
        // off the UI thread and only the message update is posted back.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(thisvideoid);
                Cursor c = dm.query(q);
                // An empty cursor means there is no row for this id, so polling stops.
                if (!c.moveToFirst()) {
                    // the download was removed
                    c.close();
                    timer.cancel();
                    return;
                }
                final long bytes_downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                final long bytes_total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                final int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                c.close();

                // poll only while the download runs and the page is open
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED || isFinishing()) {
                    timer.cancel();
                }
                // the total size is -1 until the server tells it
                if (bytes_total <= 0) {
                    return;
                }
                // Multiplying before dividing keeps integer precision. For 3,500,000 of 7,000,000
                // bytes: 350,000,000 / 7,000,000 = 50.
                final long dl_progress = (bytes_downloaded * 100) / bytes_total;


                // The dialog belongs to the UI thread, so the text change is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.setMessage("Downloading MainActivity (" + dl_progress + "%)");
                    }
                });
            }
        }, 0, 10);


        // A new receiver is created for each download call and ignores completions for other ids.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {

                final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // Matches only this call's id. On a match it unregisters itself, so its share step
                // runs once.
                if (downloadId == thisvideoid) {
                    unregisterReceiver(this);
                    StringBuilder sb = new StringBuilder();
                    // Rebuilds the destination path from the public Downloads folder and the
                    // fileName field, matching setDestinationInExternalPublicDir above.
                    sb.append(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).toString());
                    sb.append("/" + fileName);
                    String s = sb.toString();
                    // The progress dialog closes before any share screen opens.
                    pd.dismiss();
                    // The tag chosen by the button picks the helper. An empty or unknown tag
                    // leaves the file downloaded without sharing it.
                    if (shareto.equals("whatsapp")) {
                        startsharingwhatsapp(s);
                    } else if (shareto.equals("insta")) {
                        startsharinginsta(s);
                    } else if (shareto.equals("fb")) {
                        startsharingfacebook(s);
                    } else if (shareto.equals("hike")) {
                        startsharinghike(s);
                    }


                }

            }
        };
        // Listens for the system completion broadcast, which covers every download; the id check
        // above filters it.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    /**
     * Each call builds a new interstitial and starts loading it.
     */
    public void addshow() {
        ///adds
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.init_add));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        final Handler handler = new Handler();

        // After 2000 ms the ad shows only if loading has finished. Otherwise it is skipped with a
        // log line and not retried.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }


        }, 2000);

        // Only onAdLoaded acts, by showing a toast; the other callbacks do nothing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Toast.makeText(VideoPage.this, "Loding ...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.

            }


        });
    }

}
