/*
 * Lists suggested apps from MoreAppDto entries in a RecyclerView, showing each name and an icon
 * loaded with Glide. The icon URL is a string-resource prefix followed by the entry's icon value.
 * A tap on a row reports that row's position to the callback.
 */
package com.it.appstracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.it.appstracker.R;
import com.it.appstracker.dto.MoreAppDto;
import com.it.appstracker.utils.AppConstants;

import java.util.List;

public class SuggestionListAdapter extends RecyclerView.Adapter<SuggestionListAdapter.ViewHolder> implements AppConstants {
    private Context context;
    private List<MoreAppDto> moreAppDtoList;
    private OnItemClickListener onClickCallback;

    public SuggestionListAdapter(Context context, List<MoreAppDto> moreAppDtoList, OnItemClickListener onClickCallback) {
        this.context = context;
        this.moreAppDtoList = moreAppDtoList;
        this.onClickCallback = onClickCallback;
    }

    /**
     * Every row uses the same layout, so there is one view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_suggestion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final MoreAppDto moreAppDto = moreAppDtoList.get(position);

        if (holder != null) {
            holder.tvAppName.setText(moreAppDto.getName());

            // The URL is plain string concatenation, so any separator between the prefix and the
            // icon value must already be part of one of them.
            String imageLink = context.getResources().getString(R.string.image_link_url) + moreAppDto.getIcon();
            // Glide loads the image in the background, bound to the given context's lifecycle, and
            // places it in the row's ImageView.
            Glide.with(context).load(imageLink).into(holder.ivAppIcon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was last bound.
                    onClickCallback.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return moreAppDtoList.size();
    }


    protected class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvAppName;
        ImageView ivAppIcon;

        public ViewHolder(View view) {
            super(view);
            tvAppName = (TextView) view.findViewById(R.id.tv_app_name);
            ivAppIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
        }
    }

    /**
     * This adapter only calls onItemClick; onButtonClick is left to other callers.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onButtonClick(int position);
    }
}
