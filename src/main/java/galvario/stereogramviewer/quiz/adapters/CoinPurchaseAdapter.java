/*
 * Feeds a RecyclerView with coin packs from the caller's own list, which the adapter keeps and
 * edits in place. Each bound row shows the pack's icon, coin count and price. Its buy button
 * passes the pack's SKU to MainActivity.startPurchase, so the activity given here must be a
 * MainActivity. add, remove and removeAll change that list and then redraw every row.
 */
package galvario.stereogramviewer.quiz.adapters;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.activities.MainActivity;
import galvario.stereogramviewer.quiz.model.CoinPurchase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CoinPurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_BLANK = 1;
    private List<CoinPurchase> listCoinPurchase;
    private Activity activity;

    public CoinPurchaseAdapter(List<CoinPurchase> list, Activity activity) {
        this.listCoinPurchase = list;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list is reported as the blank type; any other entry is a normal row.
        return getCoinPurchase(position) == null ? VIEW_TYPE_BLANK : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_buy_coins,
                    parent, false);
            return new CoinPurchaseViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only rows built as CoinPurchaseViewHolder are filled; other holder types are left as
        // they are.
        if (holder instanceof CoinPurchaseViewHolder) {

            final CoinPurchase item = listCoinPurchase.get(position);
            CoinPurchaseViewHolder mHolder = (CoinPurchaseViewHolder) holder;
            mHolder.imgBtnIcon.setImageResource(item.getIcon());
            // Labels are built by string concatenation, so a pack of 100 coins reads "100 Coins",
            // and the price gets " $" appended to whatever getAmount returns.
            mHolder.tvTitle.setText(item.getCoins() + " Coins");
            mHolder.btnPrice.setText(item.getAmount() + " $");
            // The listener captures this row's item, so a recycled holder gets a fresh listener on
            // each bind and buys the item now at its position.
            mHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) activity).startPurchase(item.getSku());
                }
            });
        }
    }

    public void add(CoinPurchase item) {
        listCoinPurchase.add(item);
        // notifyDataSetChanged redraws every row rather than just the changed one; remove and
        // removeAll below do the same.
        notifyDataSetChanged();
    }

    public void removeAll() {
        listCoinPurchase.clear();
        notifyDataSetChanged();
    }

    public void remove(int pos) {
        listCoinPurchase.remove(pos);
        notifyDataSetChanged();
    }

    public CoinPurchase getCoinPurchase(int position) {
        return listCoinPurchase.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing here.
        return listCoinPurchase == null ? 0 : listCoinPurchase.size();

    }

    private class CoinPurchaseViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public ImageButton imgBtnIcon;
        Button btnPrice, btnBuy;
        public View parentLayout;

        public CoinPurchaseViewHolder(View itemView) {
            super(itemView);
            imgBtnIcon = itemView.findViewById(R.id.imgBtnIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            btnPrice = itemView.findViewById(R.id.btnPrice);
            btnBuy = itemView.findViewById(R.id.btnBuy);
        }
    }

    private class CoinPurchaseViewBlankHolder extends RecyclerView.ViewHolder {

        public CoinPurchaseViewBlankHolder(View itemView) {
            super(itemView);
        }
    }
}
