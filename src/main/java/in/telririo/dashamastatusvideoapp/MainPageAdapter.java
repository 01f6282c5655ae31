/*
 * RecyclerView adapter that turns a list of VideoData into rows. Each row has a title, an inline
 * player and a thumbnail, all built from Main.VIDEO_PATH plus the item's url. Both MainActivity
 * and VideoPage use it. Tapping a row opens VideoPage with that item's url and title as extras.
 */
package in.telririo.dashamastatusvideoapp;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hb.xvideoplayer.MxVideoPlayerWidget;

import java.util.List;

public class MainPageAdapter extends RecyclerView.Adapter<MainPageAdapter.viewholder> {

    Context c;
    MxVideoPlayerWidget videoPlayerWidget;

    List<VideoData> video;

    MainPageAdapter(Context c, List<VideoData> video) {
        this.c = c;
        this.video = video;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(c).inflate(R.layout.videosinglelistitem, viewGroup, false);
        viewholder holder = new viewholder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder viewholder, int i) {

        viewholder.tvtitle.setText(video.get(i).getVideotitle());

        // The full address is the shared base path plus the item's relative url, so "a.mp4" plays
        // from Main.VIDEO_PATH + "a.mp4". The player starts at position 0 on every bind, including
        // rebinds of recycled rows.
        viewholder.videoplayer.startPlay(Main.VIDEO_PATH + video.get(i).getUrl(), 0, video.get(i).getVideotitle());
        String path = Main.VIDEO_PATH + video.get(i).getUrl();

        // Glide is given the same video address for the thumbnail and shows the videoicon drawable
        // until that loads.
        Glide.with(c).load(path).apply(new RequestOptions().placeholder(R.drawable.videoicon).fitCenter()).into(viewholder.videoimg);

        Animation animation = AnimationUtils.loadAnimation(c, R.anim.enter_from_right);
        // The slide-in animation is set on every bind, so rows animate again when scrolled back
        // into view. Fill-after keeps each row at the animation's end state.
        viewholder.itemView.setAnimation(animation);
        animation.setFillAfter(true);
    }


    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, which is stored without a copy.
        return video.size();
    }

    class viewholder extends RecyclerView.ViewHolder {
        TextView tvtitle;
        MxVideoPlayerWidget videoplayer;
        ImageView videoimg;


        public viewholder(@NonNull View itemView) {
            super(itemView);

            videoplayer = itemView.findViewById(R.id.video);
            tvtitle = itemView.findViewById(R.id.tvtitle);
            videoimg = itemView.findViewById(R.id.videoimg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(c, VideoPage.class);
                    // getLayoutPosition is read at click time, so the extras match the row this
                    // recycled holder shows at that moment.
                    i.putExtra("videourl", video.get(getLayoutPosition()).getUrl());
                    i.putExtra("videotitle", video.get(getLayoutPosition()).getVideotitle());

                    c.startActivity(i);
                }
            });
        }
    }
}
