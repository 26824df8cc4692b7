/*
 * Lists power-up features a player can buy with in-game coins, and carries out the purchase when a
 * row's buy button is pressed. Each click picks the feature by comparing its title with the
 * skip-question or freeze-timer strings and treats any other title as practice games. It then
 * works on shared static state: the coin total in QuizApp and the owned counts in Constants. A
 * purchase is refused at 99 owned or when coins are short; otherwise coins are deducted and saved,
 * the count is raised, written to the row's item and persisted under its key, and the activity and
 * list are refreshed. The activity must be a MainActivity.
 */
package galvario.stereogramviewer.quiz.adapters;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.activities.MainActivity;
import galvario.stereogramviewer.quiz.app.QuizApp;
import galvario.stereogramviewer.quiz.model.Feature;
import galvario.stereogramviewer.quiz.utils.Constants;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_BLANK = 1;
    private List<Feature> listFeature;
    private Activity activity;

    public FeatureAdapter(List<Feature> list, Activity activity) {
        this.listFeature = list;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list entry maps to the blank view type.
        return getFeature(position) == null ? VIEW_TYPE_BLANK : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_buy_feature,
                    parent, false);
            return new FeatureViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FeatureViewHolder) {

            // item is final so the click listener below works on the Feature bound to this row.
            final Feature item = listFeature.get(position);
            FeatureViewHolder mHolder = (FeatureViewHolder) holder;
            mHolder.imgBtnIcon.setImageResource(item.getIcon());
            // Coin cost and owned count are ints, so String.valueOf turns them into text; an int
            // passed straight to setText would be read as a string resource id.
            mHolder.tvCoins.setText(String.valueOf(item.getCoins()));
            mHolder.tvCount.setText(String.valueOf(item.getCount()));
            mHolder.tvTitle.setText(item.getTitle());
            mHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The branch is chosen by the displayed title, so these titles must equal the
                    // skipQuestion and freezeTimer strings exactly; any other title falls to the
                    // practice branch.
                    if (item.getTitle().equals(activity.getString(R.string.skipQuestion))) {
                        // The cap test uses equality, so it stops a count that climbs by one from
                        // below at 99. The cap is checked before coins, so a maxed feature shows
                        // the toast even when coins are short.
                        if (Constants.DEFAULT_SKIP_COUNTS == 99) {
                            ((MainActivity) activity).getUtils().showToastCentre(activity.getString(R.string.maxValueReached));
                            return;
                        } else if (QuizApp.totaltCoins < 5) {
                            ((MainActivity) activity).showError(activity.getString(R.string.notEnoughCoins));
                            return;
                        }
                        // Coins are spent and saved before the count rises: for example 12 coins
                        // and 3 skips become 7 coins and 4 skips, with 4 also written to the item
                        // and saved under KEY_SKIP_COUNT.
                        QuizApp.totaltCoins -= 5;
                        ((MainActivity) activity).saveTotalCoins();
                        Constants.DEFAULT_SKIP_COUNTS++;
                        item.setCount(Constants.DEFAULT_SKIP_COUNTS);
                        ((MainActivity) activity).getUtils().getSavedPref().saveInt(Constants.KEY_SKIP_COUNT, Constants.DEFAULT_SKIP_COUNTS);
                    } else if (item.getTitle().equals(activity.getString(R.string.freezeTimer))) {
                        if (Constants.DEFAULT_FREEZE_COUNTS == 99) {
                            ((MainActivity) activity).getUtils().showToastCentre(activity.getString(R.string.maxValueReached));
                            return;
                        } else if (QuizApp.totaltCoins < 5) {
                            ((MainActivity) activity).showError(activity.getString(R.string.notEnoughCoins));
                            return;
                        }
                        QuizApp.totaltCoins -= 5;
                        ((MainActivity) activity).saveTotalCoins();
                        Constants.DEFAULT_FREEZE_COUNTS++;
                        item.setCount(Constants.DEFAULT_FREEZE_COUNTS);
                        ((MainActivity) activity).getUtils().getSavedPref().saveInt(Constants.KEY_FREEZE_COUNT, Constants.DEFAULT_FREEZE_COUNTS);
                    } else {
                        // Practice games cost 20 coins against 5 for the other two features, so a
                        // player with 19 coins is refused in this branch.
                        if (Constants.DEFAULT_PRACTICE_COUNTS == 99) {
                            ((MainActivity) activity).getUtils().showToastCentre(activity.getString(R.string.maxValueReached));
                            return;
                        } else if (QuizApp.totaltCoins < 20) {
                            ((MainActivity) activity).showError(activity.getString(R.string.notEnoughCoins));
                            return;
                        }
                        QuizApp.totaltCoins -= 20;
                        ((MainActivity) activity).saveTotalCoins();
                        Constants.DEFAULT_PRACTICE_COUNTS++;
                        item.setCount(Constants.DEFAULT_PRACTICE_COUNTS);
                        ((MainActivity) activity).getUtils().getSavedPref().saveInt(Constants.KEY_PRACTICE_COUNT, Constants.DEFAULT_PRACTICE_COUNTS);
                    }
                    ((MainActivity) activity).setValues();
                    // After setValues on the activity, every row is rebound so tvCount shows the
                    // new count stored in the item.
                    notifyDataSetChanged();

                }
            });
        }
    }

    public void add(Feature item) {
        listFeature.add(item);
        notifyDataSetChanged();
    }

    public void removeAll() {
        listFeature.clear();
        notifyDataSetChanged();
    }

    public void remove(int pos) {
        listFeature.remove(pos);
        notifyDataSetChanged();
    }

    public Feature getFeature(int position) {
        return listFeature.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return listFeature == null ? 0 : listFeature.size();

    }

    private class FeatureViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle, tvCount;
        public ImageView imgBtnIcon;
        public TextView tvCoins;
        Button btnBuy;
        public View parentLayout;

        public FeatureViewHolder(View itemView) {
            super(itemView);

            imgBtnIcon = itemView.findViewById(R.id.imgBtnIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCoins = itemView.findViewById(R.id.tvCoins);
            tvCount = itemView.findViewById(R.id.tvCount);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            btnBuy = itemView.findViewById(R.id.btnBuy);
        }
    }

    private class FeatureViewBlankHolder extends RecyclerView.ViewHolder {

        public FeatureViewBlankHolder(View itemView) {
            super(itemView);
        }
    }
}
