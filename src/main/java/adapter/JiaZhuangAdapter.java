/*
 * Feeds a sticky-header list of TaocanModel rows, each showing name, rating, price, photo and
 * add/minus buttons, grouped under headers by typeId. HomeJiaZhuangActivityNew owns the selection.
 * bindData reads each item's selected count from it, and the holder's click handler calls its add,
 * remove and playAnimation. Recycled rows reuse an ItemViewHolder that keeps the item last bound
 * to it, so clicks act on the data the row currently shows.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ralbefen.ralbefen.HomeJiaZhuangActivityNew;
import ralbefen.ralbefen.R;

import java.text.NumberFormat;
import java.util.ArrayList;

import model.TaocanModel;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import tools.AsyncBitmapLoader;

import utils.YcjUrl;

public class JiaZhuangAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private HomeJiaZhuangActivityNew mContext;
    private ArrayList<TaocanModel> dataList;
    private LayoutInflater mInflater;
    /**
     * Uses the device's default-locale currency format, capped at two fraction digits; bindData
     * divides prices by 100 first, so a stored 1999 shows as 19.99 with the locale's symbol.
     */
    private NumberFormat nf;
    private AsyncBitmapLoader asyncBitmapLoader;

    public JiaZhuangAdapter(ArrayList<TaocanModel> dataList, HomeJiaZhuangActivityNew context){
        this.dataList = dataList;
        this.mContext = context;
        nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(2);
        mInflater = LayoutInflater.from(context);
        asyncBitmapLoader = new AsyncBitmapLoader();
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        // The cast below needs the root view of item_header_view to be a TextView.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_header_view,parent,false);
        }
        ((TextView)convertView).setText(dataList.get(position).typeName);//头部的文字改变
        YcjUrl.setTextSize((TextView)convertView,14);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent positions returning the same typeId share one header, whose text comes from
        // typeName in getHeaderView.
        return dataList.get(position).typeId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; the other lookups index dataList directly and assume it
        // is set.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_ximei_activity_item_goods_list,parent,false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        TaocanModel item = dataList.get(position);
        holder.bindData(item);
        return convertView;
    }
    

    /**
     * Entry animation as one set sharing an interpolator: two full turns about the view's center,
     * a slide in from two view widths to the right, and a fade from transparent to opaque, all
     * over 500 ms.
     */
    private Animation getShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 2,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);
        return set;
    }

    /**
     * Mirror of getShowAnimation: the same two turns, sliding out two widths to the right while
     * fading to transparent over 500 ms.
     */
    private Animation getHiddenAnimation() {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);
        return set;
    }

    /**
     * item is replaced on each bindData, so a recycled row's add and minus clicks always target
     * the item it currently shows.
     */
    class ItemViewHolder implements View.OnClickListener{
        private TextView name, price,tvCount;
        private RatingBar ratingBar;
        private ImageView ivGoodsImage,tvAdd,tvMinus;
        private TaocanModel item;

        public ItemViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.tvName);
            YcjUrl.setTextSize(name,15);
            price = (TextView) itemView.findViewById(R.id.tvPrice);
            YcjUrl.setTextSize(price,15);
            tvCount = (TextView) itemView.findViewById(R.id.count);
            tvMinus = (ImageView) itemView.findViewById(R.id.tvMinus);
            tvAdd = (ImageView) itemView.findViewById(R.id.tvAdd);
            ratingBar=(RatingBar)itemView.findViewById(R.id.ratingBar);
            ivGoodsImage = (ImageView) itemView.findViewById(R.id.ivGoodsImage);

            tvMinus.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
        }

        public void bindData(TaocanModel item) {
            this.item = item;
            name.setText(item.name);
            // rating and body_photo must be non-null, since equals is called on them, and a
            // non-empty rating must be an integer string: "4" works, "4.5" throws
            // NumberFormatException.
            if(!item.rating.equals("")){
                ratingBar.setRating(Integer.parseInt(item.rating));
            }else{
                ratingBar.setRating(5);
            }
            // The model's count is overwritten from the activity on every bind, so the activity,
            // not the model, is the source of truth for it.
            item.count = mContext.getSelectedItemCountById(item.id);
            tvCount.setText(String.valueOf(item.count));
            price.setText(nf.format(item.price / 100.0));
            if(!item.body_photo.equals("")){
                YcjUrl.setImg(mContext, ivGoodsImage, item.body_photo);
            }else{
                ivGoodsImage.setImageResource(R.mipmap.ycj_logo);
            }
            // tvCount stays hidden in both branches; a count of 0 shows only the add button, any
            // positive count only the minus button.
            if (item.count < 1){
                tvCount.setVisibility(View.GONE);
                tvMinus.setVisibility(View.GONE);
                tvAdd.setVisibility(View.VISIBLE);
            } else {
                tvCount.setVisibility(View.GONE);
                tvMinus.setVisibility(View.VISIBLE);
                tvAdd.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            HomeJiaZhuangActivityNew activity = mContext;
            switch (v.getId()){
                case R.id.tvAdd:
                    // The count is read before add runs, so the text set below is the pre-add
                    // value plus one, e.g. 0 becomes "1".
                    int count = activity.getSelectedItemCountById(item.id);
                    tvMinus.setVisibility(View.VISIBLE);
                    tvCount.setVisibility(View.GONE);
                    tvAdd.setVisibility(View.GONE);
                    activity.add(item,false);
                    tvCount.setText(String.valueOf(++count));
                    // The tapped button's window coordinates, x then y, are handed to the activity
                    // as the animation's starting point.
                    int[] loc = new int[2];
                    v.getLocationInWindow(loc);
                    activity.playAnimation(loc);
                    break;
                case R.id.tvMinus:
                    // As in the add case, the pre-remove count minus one goes to tvCount; the row
                    // switches to add-only, and the next bindData sets visibility again from the
                    // activity's count.
                    int count2 = activity.getSelectedItemCountById(item.id);
                    tvMinus.setVisibility(View.GONE);
                    tvCount.setVisibility(View.GONE);
                    tvAdd.setVisibility(View.VISIBLE);
                    activity.remove(item,false);
                    tvCount.setText(String.valueOf(--count2));
                    break;
            }
        }
    }




}
