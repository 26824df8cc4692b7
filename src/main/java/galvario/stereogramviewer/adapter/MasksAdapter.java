/*
 * Fills a grid for choosing a depth mask or a pattern image. The type stored in each GridItem
 * chooses its row: a thumbnail, or one of two empty-state rows bound by NoMasksViewHolder. Tapping
 * a thumbnail hands its image path to the host activity's setResult. showDownloaded rebuilds the
 * whole list, either from numbered jpg files in a folder or as a single empty-state row. Every
 * change to the list calls notifyDataSetChanged.
 */
package galvario.stereogramviewer.adapter;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.activities.SelectDepthMaskActivity;
import galvario.stereogramviewer.activities.SelectPatternActivity;
import galvario.stereogramviewer.model.GridItem;
import galvario.stereogramviewer.viewholder.NoMasksViewHolder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class MasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GridItem> listGridItem;
    private Activity activity;

    /**
     * The three row types; GridItem.getType must return one of them, because getItemViewType
     * passes it through unchanged.
     */
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_NO_ITEM = 2;
    public static final int VIEW_TYPE_NO_PATTERN_ITEM = 3;

    public MasksAdapter(ArrayList<GridItem> listGridItem, Activity activity) {
        this.listGridItem = listGridItem;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        return listGridItem.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            // Thumbnail rows share one view type but take a different layout when the host is
            // SelectDepthMaskActivity. Both layouts must contain R.id.thumb.
            View v = LayoutInflater.from(activity).inflate(activity instanceof SelectDepthMaskActivity ? R.layout.item_depth_mask : R.layout.item_thumb, parent, false);
            return new GridItemViewHolder(v);
        } else if (viewType == VIEW_TYPE_NO_ITEM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_no_depthmasks, parent, false);
            // Both empty-state rows use NoMasksViewHolder and differ only in the layout they
            // inflate.
            return new NoMasksViewHolder(v, activity);
        } else if (viewType == VIEW_TYPE_NO_PATTERN_ITEM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_no_patterns, parent, false);
            return new NoMasksViewHolder(v, activity);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridItemViewHolder) {
            GridItem item = listGridItem.get(position);
            GridItemViewHolder gridItemViewHolder = (GridItemViewHolder) holder;

            // DiskCacheStrategy.ALL keeps both the source and the cropped result on disk.
            // centerCrop fills the cell.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop();
            Glide.with(activity)
                    .applyDefaultRequestOptions(options)
                    .load(item.getImageThumb() == 0 ? item.getImagePath() : item.getImageThumb())
                    .into(gridItemViewHolder.getImageThumb());

            gridItemViewHolder.getImageThumb().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host's class decides which setResult receives the path. Under any other
                    // host, a tap does nothing.
                    if (activity instanceof SelectDepthMaskActivity)
                        ((SelectDepthMaskActivity) activity).setResult(item.getImagePath(), null);
                    else if (activity instanceof SelectPatternActivity)
                        ((SelectPatternActivity) activity).setResult(item.getImagePath(), null);
                }
            });
        } else if (holder instanceof NoMasksViewHolder) {
            ((NoMasksViewHolder) holder).bind();
        }
    }

    public void add(GridItem item) {
        listGridItem.add(item);
        notifyDataSetChanged();
    }

    public void add(ArrayList<GridItem> listGridItem) {
        this.listGridItem.addAll(listGridItem);
        notifyDataSetChanged();
    }

    public void removeAll() {
        this.listGridItem.clear();
        notifyDataSetChanged();
    }

    /**
     * Once all were downloaded, lists the files 1.jpg to count.jpg found in folder. Until then a
     * single empty-state row of emptyType offers the download.
     */
    public void showDownloaded(boolean loaded, File folder, int count, int emptyType) {
        // Clearing first means repeated calls replace the rows instead of appending to them.
        removeAll();
        if (loaded) {
            // Example: count 3 and a folder holding only 1.jpg and 3.jpg gives two rows. Missing
            // numbers are skipped, and count 0 leaves the grid empty with no empty-state row.
            for (int i = 1; i <= count; i++) {
                File file = new File(folder, i + ".jpg");
                if (file.exists())
                    add(new GridItem(VIEW_TYPE_ITEM, 0, 0, file.getAbsolutePath()));
            }
        } else {
            // The path is null and the row type is the caller's emptyType, so it must be
            // VIEW_TYPE_NO_ITEM or VIEW_TYPE_NO_PATTERN_ITEM to get a holder.
            add(new GridItem(emptyType, 0, 0, null));
        }
    }

    public void remove(int position) {
        this.listGridItem.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return listGridItem == null ? 0 : listGridItem.size();
    }

    private class GridItemViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageThumb;

        public GridItemViewHolder(View itemView) {
            super(itemView);
            imageThumb = itemView.findViewById(R.id.thumb);
        }

        public AppCompatImageView getImageThumb() {
            return imageThumb;
        }
    }
}
