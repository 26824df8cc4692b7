/*
 * Shows the game modes as a list that mixes mode rows with blank spacer rows, where a null list
 * entry stands for a spacer. Besides binding rows, it records the last holder bound at each
 * position, so getViewHolder can later hand out that row's icon view or the spacer's whole view.
 * Tapping a mode's icon starts the game through MainActivity. For practice mode it also uses up
 * one of the practice games kept in the shared Constants count and in saved preferences, then
 * redraws the list.
 */
package galvario.stereogramviewer.quiz.adapters;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.activities.MainActivity;
import galvario.stereogramviewer.quiz.model.Modes;
import galvario.stereogramviewer.quiz.utils.Constants;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ModesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_BLANK = 1;
    private List<Modes> listModes;
    private Activity activity;

    /**
     * Indexed by adapter position and filled only by onBindViewHolder; positions not yet bound
     * hold null or are absent.
     */
    private List<RecyclerView.ViewHolder> listModesViewHolder;

    public ModesAdapter(List<Modes> list, Activity activity) {
        this.listModes = list;
        this.activity = activity;
        listModesViewHolder = new ArrayList<>();
    }

    /**
     * Only positions bound at least once have an entry here; a mode row returns its icon button,
     * otherwise the holder's full itemView is returned.
     */
    public View getViewHolder(int position) {
        if (listModesViewHolder.get(position) instanceof ModesViewHolder)
            return ((ModesViewHolder) listModesViewHolder.get(position)).imgBtnIcon;
        else
            return ((ModesViewBlankHolder) listModesViewHolder.get(position)).itemView;
    }

    @Override
    public int getItemViewType(int position) {
        return getMode(position) == null ? VIEW_TYPE_BLANK : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_modes,
                    parent, false);
            return new ModesViewHolder(v);
        }
        // Any view type other than VIEW_TYPE_ITEM gets the spacer layout.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_modes_space,
                parent, false);
        return new ModesViewBlankHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // One holder per position: a row bound again replaces its holder.
            while (listModesViewHolder.size() <= position) listModesViewHolder.add(null);
            listModesViewHolder.set(position, holder);
        }catch (Exception e){
        }

        if (holder instanceof ModesViewHolder) {

            final Modes item = listModes.get(position);
            ModesViewHolder mHolder = (ModesViewHolder) holder;
            // A locked mode shows the lock icon in place of its own image, and layoutLocked is
            // hidden for every row.
            mHolder.imgBtnIcon.setImageResource(item.isLocked() ? R.drawable.ic_locked : item.getImgRes());
            mHolder.layoutLocked.setVisibility(View.GONE);
            mHolder.tvGameCountLeft.setVisibility(item.getMode() == Constants.MODE_PRACTICE ? View.VISIBLE : View.GONE);
            mHolder.tvGameCountLeft.setText(String.valueOf(item.getGameCountsLeft()));
            mHolder.tvTitle.setText(item.getTitle());
            // An unlock cost of zero removes the top coin icon and shows the practice-session
            // text; any other cost shows the coin icon and the coinsToUnlock string formatted with
            // that cost.
            mHolder.tvCoinCount.setCompoundDrawablesWithIntrinsicBounds(0, item.getUnlockCoins() == 0 ? 0 :
                    R.drawable.ic_coins, 0, 0);
            mHolder.tvCoinCount.setText(item.getUnlockCoins() == 0 ? activity.getString(R.string.unlockPracticeSession)
                    : activity.getString(R.string.coinsToUnlock, item.getUnlockCoins()));
            mHolder.imgBtnIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) activity).startGame(item);
                    // This runs after startGame, so the game starts with the item as it was bound,
                    // before the practice count is lowered.
                    if (item.getMode() == Constants.MODE_PRACTICE) {
                        // decrement a game count only if some games are left
                        if (Constants.DEFAULT_PRACTICE_COUNTS > 0) {
                            // For example a count of 2 becomes 1, which is written to the item and
                            // saved; at 0 the count stays 0 and nothing is saved.
                            Constants.DEFAULT_PRACTICE_COUNTS--;
                            item.setGameCountsLeft(Constants.DEFAULT_PRACTICE_COUNTS);
                            ((MainActivity) activity).getUtils().getSavedPref().saveInt(Constants.KEY_PRACTICE_COUNT, Constants.DEFAULT_PRACTICE_COUNTS);
                        }
                    }
                    // Every row is rebound so tvGameCountLeft shows the lowered count.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void add(Modes mode) {
        listModes.add(mode);
        notifyDataSetChanged();
    }

    public void removeAll() {
        listModes.clear();
        notifyDataSetChanged();
    }

    public void remove(int pos) {
        listModes.remove(pos);
        notifyDataSetChanged();
    }

    public Modes getMode(int position) {
        return listModes.get(position);
    }

    @Override
    public int getItemCount() {
        return listModes == null ? 0 : listModes.size();

    }

    private class ModesViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle, tvCoinCount, tvGameCountLeft;
        public ImageButton imgBtnIcon;
        public View parentLayout, layoutLocked;

        public ModesViewHolder(View itemView) {
            super(itemView);
            imgBtnIcon = itemView.findViewById(R.id.imgBtnIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCoinCount = itemView.findViewById(R.id.tvCoinCount);
            tvGameCountLeft = itemView.findViewById(R.id.tvGameCountLeft);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            layoutLocked = itemView.findViewById(R.id.layoutLocked);
        }
    }

    private class ModesViewBlankHolder extends RecyclerView.ViewHolder {

        public ModesViewBlankHolder(View itemView) {
            super(itemView);
        }
    }
}
