/*
 * Lists EarnPoints videos, showing each one's name, duration and a thumbnail, and opens
 * PlayVideoActivity when a card is tapped. The video id is the text after the first "=" in the
 * stored URL. That id is passed as the "VideoUrl" extra and is also used to build the YouTube
 * thumbnail address, which Glide loads.
 */
package com.alretor.arbitrage.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alretor.arbitrage.R;
import com.alretor.arbitrage.models.EarnPoints;
import com.alretor.arbitrage.ui.PlayVideoActivity;
import com.bumptech.glide.Glide;

import java.util.List;

public class EarnPointsAdapter extends RecyclerView.Adapter<EarnPointsAdapter.ViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept by reference, so changes to it only show after a notify call.
     */
    List<EarnPoints> videosList;

    public EarnPointsAdapter(Context context, List<EarnPoints> videosList) {
        this.context = context;
        this.videosList = videosList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_videos_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvVideoName.setText(videosList.get(position).getVideoName());
        holder.cvVideo.setOnClickListener(v -> {
            Intent intent = new Intent(context, PlayVideoActivity.class);
            // split("=")[1] takes the second piece: "...?v=abc123" yields "abc123", while a URL
            // with no "=" throws ArrayIndexOutOfBoundsException when the card is tapped. A further
            // parameter such as "&t=30" would leave "abc123&t".
            intent.putExtra("VideoUrl", videosList.get(position).getVideoUrl().split("=")[1]);
            context.startActivity(intent);
        });
        holder.tvDuration.setText(videosList.get(position).getVideoDuration());
        // Uses the same id extraction as the click handler, so the same URL rule applies here at
        // bind time.
        String imageUrl="https://img.youtube.com/vi/" + videosList.get(position).getVideoUrl().split("=")[1] + "/0.jpg";
        // Glide loads the image asynchronously into the row's view, scoped to the context passed
        // to the adapter.
        Glide.with(context).load(imageUrl).into(holder.ivThumbnail);
    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }

    /**
     * Looks up the four row views once per inflated layout; the thumbnail view uses the id
     * videoWebView.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvVideoName;
        ImageView ivThumbnail;
        CardView cvVideo;
        TextView tvDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.tv_video_name);
            ivThumbnail = itemView.findViewById(R.id.videoWebView);
            cvVideo = itemView.findViewById(R.id.cvVideo);
            tvDuration = itemView.findViewById(R.id.tv_time_duration);
        }
    }
}
