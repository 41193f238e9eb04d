/*
 * RecyclerView adapter that shows one row per TaocanModel, each with the type name, a count badge
 * and selected or unselected styling. The count and the click handling both go through the owning
 * HomeXiMeiActivity. The adapter only reads the public field selectTypeId, so the row styles
 * change only when rows are bound again. A click passes the row's typeId back to
 * activity.onTypeClicked.
 */
package adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ralbefen.ralbefen.HomeXiMeiActivity;
import ralbefen.ralbefen.R;

import java.util.ArrayList;

import model.TaocanModel;

import utils.YcjUrl;

public class XiMeiTypeAdapter extends RecyclerView.Adapter<XiMeiTypeAdapter.ViewHolder> {

    public HomeXiMeiActivity activity;
    public ArrayList<TaocanModel> dataList;
    /**
     * Compared against each item's typeId in bindData; it is 0 until assigned, and a new value
     * shows only after the rows are rebound.
     */
    public int selectTypeId;

    public XiMeiTypeAdapter(HomeXiMeiActivity activity, ArrayList<TaocanModel> dataList){
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaocanModel item = dataList.get(position);
        holder.bindData(item);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads it.
        return dataList == null ? 0 : dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvCount;
        TextView type;
        /**
         * Kept from the last bindData so that onClick reports the typeId of the row the holder
         * currently shows, not the one it was created for.
         */
        private TaocanModel item;
        View view_select;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            YcjUrl.setTextSize(tvCount, 12);
            type = (TextView) itemView.findViewById(R.id.type);
            YcjUrl.setTextSize(type, 18);
            view_select = itemView.findViewById(R.id.view_select);
            itemView.setOnClickListener(this);
        }

        public void bindData(final TaocanModel item) {
            this.item = item;
            type.setText(item.typeName);
            // The count comes from the activity on every bind. A value below 1 hides the badge
            // entirely, so 0 shows nothing and 3 shows "3".
            int c = activity.getSelectedGroupCountByTypeId(item.typeId);
            tvCount.setText(String.valueOf(c));
            if (c < 1) {
                tvCount.setVisibility(View.GONE);
            } else {
                tvCount.setVisibility(View.VISIBLE);
            }

            // Only the row whose typeId equals selectTypeId gets the white background, the visible
            // marker and the main text colour.
            if (item.typeId == selectTypeId) {
                itemView.setBackgroundColor(Color.WHITE);
                view_select.setVisibility(View.VISIBLE);
                type.setTextColor(activity.getResources().getColor(R.color.mainColor));
            } else {
                itemView.setBackgroundColor(activity.getResources().getColor(R.color.f678));
                view_select.setVisibility(View.INVISIBLE);
                type.setTextColor(activity.getResources().getColor(R.color.color_333));
            }
        }

        @Override
        public void onClick(View v) {
            activity.onTypeClicked(item.typeId);
        }

    }
}
