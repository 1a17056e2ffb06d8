/*
 * Shows one list row or grid card per AppInfo, with its icon, name, total duration, usage start
 * time, launch count and a progress bar. The list or grid layout is fixed by the constructor flag.
 * Each progress bar's maximum comes from the maxDuration passed at construction, applied when a
 * holder is created. Each bind also plays an animation whose direction depends on whether the
 * position is above the one bound before, and a click passes the app id and card view to the
 * listener.
 */
package com.it.appstracker.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.it.appstracker.R;
import com.it.appstracker.dto.AppInfo;
import com.it.appstracker.utils.AnimationUtil;
import com.it.appstracker.utils.Utilities;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "HomeAdapter";

    private List<AppInfo> mDataset;
    private OnItemViewClickListener onItemViewClickListener;
    private boolean isViewWithList;
    /**
     * Stays 0 when the list is empty at construction. It is applied to each ProgressBar only when
     * its holder is made, so later changes to the data do not rescale the bars.
     */
    private int maxProgress = 0;

    public HomeAdapter(List<AppInfo> mDataset, OnItemViewClickListener onItemViewClickListener, boolean isViewWithList, long maxDuration) {
        this.isViewWithList = isViewWithList;
        this.mDataset = mDataset;
        this.onItemViewClickListener = onItemViewClickListener;
        if (mDataset.size() > 0) {
            maxProgress = (int) maxDuration;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen once for the whole adapter; both layouts need the same view ids,
        // because the holder looks them all up.
        int layoutId = R.layout.grid_item_home;
        if (isViewWithList)
            layoutId = R.layout.list_item_home;
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(layoutId, parent, false);

        return new ItemViewHolder(v);
    }

    /**
     * Remembers the last bound position to guess the scroll direction: binding 5 after 4 counts as
     * scrolling down, and binding 3 after 4 as scrolling up.
     */
    private int previousPosition = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // bind view
        try {
            ((ItemViewHolder) holder).bind(mDataset.get(position), onItemViewClickListener);
        } catch (Exception e) {
            // A failed bind is only logged, and the animation below still runs.
            e.printStackTrace();
        }
        if (position > previousPosition) // Scrolling Down
        {
            AnimationUtil.animate(holder, true);
        } else {      // Scrolling Up
            AnimationUtil.animate(holder, false);
        }
        previousPosition = position;
    }

    public void addItem(AppInfo appInfo, int i) {
        mDataset.add(i, appInfo);
        notifyItemInserted(i);
    }

    public void deleteItem(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    private AppInfo getItem(int i) {
        return mDataset.get(i);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDuration;
        TextView tvStartTime;
        TextView tvFrequency;
        ImageView ivIcon;
        ProgressBar pb;
        CardView cardView;

        ItemViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
            tvFrequency = (TextView) view.findViewById(R.id.tv_frequency);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            pb = (ProgressBar) view.findViewById(R.id.pb_vertical);
            // The maximum is the adapter-wide value, so every bar is scaled against the same
            // longest duration.
            pb.setMax(maxProgress);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }

        /**
         * Description: This method is used to set data to view. It is generic method to be used in list view and grid view
         *
         * @param appInfo
         * @param listener
         */
        void bind(final AppInfo appInfo, final OnItemViewClickListener listener) {
            Drawable appIcon = appInfo.getAppIcon();
            appIcon.setBounds(0, 0, 40, 40);
            ivIcon.setImageDrawable(appIcon);
            tvName.setText(appInfo.getAppName());
            // The total is multiplied by 1000 because the formatter takes milliseconds.
            tvDuration.setText(Utilities.getInstance().getFormattedDuration(appInfo.getTotalDuration() * 1000L, true));
            // The start time is formatted as, for example, "3:05:09 PM".
            tvStartTime.setText(Utilities.getInstance().getFormattedDateTime(appInfo.getAppUsages().getStartTime() * 1000L, "h:mm:ss a"));
            tvFrequency.setText(appInfo.getFrequencies() + " Times");
            // Progress uses the same unit as maxDuration; a ProgressBar clamps values above its
            // maximum.
            pb.setProgress((int) (appInfo.getTotalDuration()));
            //handling click event
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The app id comes from the item's AppUsages, which must not be null, as the
                    // start-time line above also needs.
                    listener.onViewClick(appInfo.getAppUsages().getAppId(), cardView);
                }
            });
        }
    }

    /**
     * Receives the clicked item's app id together with its card view.
     */
    public interface OnItemViewClickListener {
        void onViewClick(String appId, CardView cardView);
    }
}
