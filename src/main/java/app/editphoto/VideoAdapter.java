/*
 * Binds a list of VideoModel rows, each showing its name, its duration in whole seconds and a
 * thumbnail loaded by Glide. In picking mode, a tap toggles the video in the selected list and
 * rebinds all rows, so each picked row shows its 1-based place. Otherwise the tap goes straight to
 * the listener with the row's position. In every mode, a long press also goes straight to the
 * listener.
 */
package app.editphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlabex.musicvideomaker.model.VideoModel;

import net.garlabex.image.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of videos with name, duration and thumbnail. A tap opens the video, or, where videos are
 * picked, picks or unpicks it and the row shows its place in the picked order.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
    /**
     * Picked videos in pick order; a video's index here plus one is the number its row shows.
     * updateData leaves this list as it is.
     */
    private final List<VideoModel> selected = new ArrayList<>();
    private final VideoAdapterListener listener;
    private final Context context;
    private final boolean picking;
    private List<VideoModel> videos;

    public VideoAdapter(List<VideoModel> videos, VideoAdapterListener listener, Context context, boolean picking) {
        this.videos = videos;
        this.listener = listener;
        this.context = context;
        this.picking = picking;
    }

    public void updateData(List<VideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /** The picked videos in the order they were picked. */
    public List<VideoModel> getSelected() {
        return selected;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoModel video = videos.get(position);
        holder.name.setText(video.getName());
        // Duration is in milliseconds and is cut to whole seconds, e.g. 120400 becomes 120.
        holder.duration.setText(FileUtil.formatTime((int) (video.getDuration() / 1000)));
        Glide.with(context).load(video.getPath()).into(holder.thumbnail);
        int order = selected.indexOf(video);
        holder.itemView.setActivated(order >= 0);
        holder.order.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
        // Unpicked rows get "0" here, but that view is hidden.
        holder.order.setText(String.valueOf(order + 1));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    private void onClick(int position) {
        // Outside picking mode, or when the holder has no adapter position, the tap is reported as
        // is, so onVideoClick may receive NO_POSITION.
        if (!picking || position == RecyclerView.NO_POSITION) {
            listener.onVideoClick(position);
            return;
        }
        VideoModel video = videos.get(position);
        // remove returns false when the video was not picked, so the same tap then adds it at the
        // end.
        if (!selected.remove(video)) {
            selected.add(video);
        }
        // Every row is rebound because removing one pick shifts the numbers of the later ones:
        // with A, B and C picked, unpicking A makes B show 1 and C show 2.
        notifyItemRangeChanged(0, videos.size());
        listener.onItemChanged(position);
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final TextView duration;
        final TextView order;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_thumb);
            name = view.findViewById(R.id.tv_name);
            duration = view.findViewById(R.id.tv_info);
            order = view.findViewById(R.id.tv_order);
            view.setOnClickListener(v -> onClick(getAdapterPosition()));
            view.setOnLongClickListener(v -> listener.onItemLongClick(getAdapterPosition()));
        }
    }

    public interface VideoAdapterListener {
        void onItemChanged(int position);

        void onVideoClick(int position);

        boolean onItemLongClick(int position);
    }
}
