/*
 * Shows MediaManager's phone list in a RecyclerView grid. Date rows are bound as text, and media
 * rows as a Fresco thumbnail with a video badge and, in edit mode, a selection mark. Clicks reach
 * the ItemClickListener with the holder's position at click time. removeItem keeps the list, the
 * flat video list and the day map in step, and drops a day's header once that day's last media is
 * gone.
 */
package com.briritor.album.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.album.callback.ItemClickListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.example.album.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.List;

/**
 * The album grid over MediaManager's phone list: a date row ahead of each day's thumbnails; in
 * select mode each thumbnail shows its selection mark.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the view types. MediaFragment's span lookup compares against 16 to give date rows
     * the full grid width.
     */
    private static final int CATEGORY = 16, MEDIA = 32;
    private final MediaManager<MediaModel> manager = MediaManager.getInstance();
    /**
     * removeItem edits this list in place, so MediaManager's other readers of it see the change.
     */
    private final List<MediaModel> items = manager.getAllMedia();
    private ItemClickListener listener;
    private boolean editMode;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isCategory() ? CATEGORY : MEDIA;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType == CATEGORY ? R.layout.album_item_category : R.layout.album_item_media, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, because
                // rows shift after removals. NO_POSITION means the row is being removed or is not
                // laid out yet.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaModel media = items.get(position);
        // The root of album_item_category must be a TextView. It shows formatDate up to its first
        // space, or the whole string when there is no space.
        if (media.isCategory()) {
            ((TextView) holder.itemView).setText(media.getFormatDate().split(" ")[0]);
            return;
        }
        SimpleDraweeView thumb = (SimpleDraweeView) holder.itemView.findViewById(R.id.album_item_thumb);
        // Passing the old controller lets Fresco reuse it on rebind. ResizeOptions of 200 by 200
        // decodes a downsampled bitmap instead of the full-size file.
        thumb.setController(Fresco.newDraweeControllerBuilder().setOldController(thumb.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(media.getFileLocalPath())))
                        .setResizeOptions(new ResizeOptions(200, 200)).build()).build());
        holder.itemView.findViewById(R.id.album_item_video).setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        View mark = holder.itemView.findViewById(R.id.album_item_select);
        // Visibility follows editMode on every bind, so the notifyDataSetChanged in setEditMode
        // shows or hides all marks at once.
        mark.setVisibility(editMode ? View.VISIBLE : View.GONE);
        mark.setBackgroundResource(media.isSelect() ? R.drawable.album_item_checked : R.drawable.album_item_unchecked);
    }

    /**
     * Removes the media at the position from the phone lists, and its date row when it was the
     * day's last media.
     */
    public void removeItem(int position) {
        // notifyItemRemoved gets the index from before the removal, which is the index
        // RecyclerView expects.
        MediaModel media = items.remove(position);
        notifyItemRemoved(position);
        manager.getVideoMedia().remove(media);
        String day = media.getFormatDate().split(" ")[0];
        List<MediaModel> group = manager.getLocalAlbumMap().get(day);
        // group holds the day's header first, then its media, and remove matches by equals on file
        // URL. Example: removing a from [header, a] leaves size 1, so the header row and the map
        // entry both go. Removing a from [header, a, b] leaves size 2, so the header stays.
        if (group != null && group.remove(media) && group.size() < 2) {
            // The header's index is looked up after the first removal, so it already reflects the
            // shift.
            int row = items.indexOf(group.get(0));
            items.remove(row);
            notifyItemRemoved(row);
            manager.getLocalAlbumMap().remove(day);
        }
    }

    /**
     * The media was deleted on another screen.
     */
    public void onItemDeleted(int position) {
        removeItem(position);
    }

    public void onDeleteFinished() {
        // Rebinds every row once a batch delete is over.
        notifyDataSetChanged();
    }
}
