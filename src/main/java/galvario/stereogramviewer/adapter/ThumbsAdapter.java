/*
 * Shows the gallery thumbnails in a grid. While the LAST_IMAGE_DOWNLOADED preference is anything
 * other than 104, it adds one extra footer row at the end for loading more. Tapping a thumbnail
 * opens FullViewActivity with the whole list and the tapped position. The footer's state depends
 * on the same preference and on ADS_REMOVED, and its button calls the host's showRewardedVideo.
 * The host must be a GalleryActivity, because preferences are reached by casting the activity.
 */
package galvario.stereogramviewer.adapter;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.activities.FullViewActivity;
import galvario.stereogramviewer.activities.GalleryActivity;
import galvario.stereogramviewer.model.GridItem;
import galvario.stereogramviewer.utils.Constants;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ThumbsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_AD = 2;
    public static final int VIEW_TYPE_LOADING = 3;

    private ArrayList<GridItem> listGridItem;
    private Activity activity;

    public ThumbsAdapter(ArrayList<GridItem> listGridItem, Activity activity) {
        this.listGridItem = listGridItem;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount: the footer exists only when the preference is not 104, and
        // then it sits at the extra last position. Example: 10 items and a preference of 50 give
        // 11 rows, and position 10 is the footer.
        if (((GalleryActivity) activity).getUtils().getReadPref().getIntValue(Constants.LAST_IMAGE_DOWNLOADED) != 104 && position == getItemCount() - 1)
            return VIEW_TYPE_LOADING;
        else
            return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_thumb, parent, false);
            return new GridItemViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_load_more, parent, false);
            return new LoadingViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridItemViewHolder) {
            GridItem item = listGridItem.get(position);
            GridItemViewHolder gridItemViewHolder = (GridItemViewHolder) holder;

            // A nonzero bundled thumbnail resource wins; otherwise the image path is loaded.
            Glide.with(activity)
                    .load(item.getImageThumb() == 0 ? item.getImagePath() : item.getImageThumb())
                    .into(gridItemViewHolder.getImageThumb());
            gridItemViewHolder.getImageThumb().animate().alpha(1f).setDuration(Constants.BUTTON_ANIMATION_TIME);

            gridItemViewHolder.getImageThumb().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list goes through the Serializable extra, so its GridItem entries must
                    // be serializable for the intent to be delivered. FullViewActivity uses
                    // position to open the tapped image.
                    activity.startActivity(new Intent(activity, FullViewActivity.class)
                            .putExtra("list", listGridItem)
                            .putExtra("position", position));
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            // When the preference equals TOTAL_IMAGES, the footer shows the all-loaded text and
            // hides the load-more button; otherwise it does the reverse.
            boolean allLoaded = ((GalleryActivity) activity).getUtils().getReadPref().getIntValue(Constants.LAST_IMAGE_DOWNLOADED) == Constants.TOTAL_IMAGES;
            boolean adsRemoved = ((GalleryActivity) activity).getUtils().getReadPref().getBooleanValue(Constants.ADS_REMOVED);
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

            loadingViewHolder.getTvAllLoaded().setVisibility(allLoaded ? View.VISIBLE : View.GONE);
            loadingViewHolder.getTvLoadMore().setVisibility(allLoaded ? View.GONE : View.VISIBLE);
            // A 0 means no drawable, so the video icon sits above the text only while ads are not
            // removed. The label switches to match.
            loadingViewHolder.getTvLoadMore().setCompoundDrawablesWithIntrinsicBounds(0,
                    adsRemoved ? 0 : R.drawable.ic_ondemand_video, 0, 0);
            loadingViewHolder.getTvLoadMore().setText(adsRemoved ? activity.getString(R.string.loadMore) : activity.getString(R.string.loadMoreWithVideo));

            // The tap always goes to showRewardedVideo, whatever ADS_REMOVED holds.
            loadingViewHolder.getTvLoadMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GalleryActivity) activity).showRewardedVideo();
                }
            });
        }
    }

    public void add(GridItem item) {
        listGridItem.add(item);
        notifyDataSetChanged();
    }

    public void removeAll() {
        this.listGridItem.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        this.listGridItem.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the list size plus one footer unless the preference is 104. Example: 10
        // items with the preference at 104 give 10 rows; at any other value they give 11. A null
        // list gives 0.
        return listGridItem == null ? 0 : ((GalleryActivity) activity).getUtils().getReadPref().getIntValue(Constants.LAST_IMAGE_DOWNLOADED) != 104 ? listGridItem.size() + 1 : listGridItem.size();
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

    /**
     * Holds the footer's two alternative texts, and bind toggles which of them is visible.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        View layoutLoadMore;
        TextView tvAllLoaded, tvLoadMore;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            layoutLoadMore = itemView.findViewById(R.id.layoutLoadMore);
            tvAllLoaded = itemView.findViewById(R.id.tvAllLoaded);
            tvLoadMore = itemView.findViewById(R.id.tvLoadMore);
        }

        public TextView getTvAllLoaded() {
            return tvAllLoaded;
        }

        public TextView getTvLoadMore() {
            return tvLoadMore;
        }

        public View getLayoutLoadMore() {
            return layoutLoadMore;
        }
    }
}
