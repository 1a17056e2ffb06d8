/*
 * Shows installed activities in a RecyclerView, each with its icon, its label and a checkbox. The
 * box is checked when the package is absent from the session's exclude list, and each toggle is
 * reported to the listener with the package name. The list passed in is shown and changed in
 * place, while a snapshot taken at construction lets filter() rebuild the visible list from the
 * full set. addItem and deleteItem change only the visible list, so a later filter restores the
 * construction snapshot.
 */
package com.it.appstracker.adapter;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.it.appstracker.R;
import com.it.appstracker.utils.AppSession;

import java.util.ArrayList;
import java.util.List;

public class AppExcludeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "AppExcludeAdapter";

    /**
     * This is the caller's own list, not a copy, so filter, addItem and deleteItem also change the
     * caller's list.
     */
    private List<ResolveInfo> mDataset;
    /**
     * Holds every entry as it was at construction and is never changed later, so filtering always
     * starts from the full set.
     */
    private List<ResolveInfo> mDatasetCopy;
    private OnCheckedChangeClickListener listener;
    private PackageManager packageManager;
    private AppSession appSession;

    public AppExcludeAdapter(AppSession appSession, List<ResolveInfo> dataset, PackageManager packageManager, OnCheckedChangeClickListener listener) {
        mDataset = dataset;
        this.mDatasetCopy = new ArrayList<>();
        this.mDatasetCopy.addAll(dataset);
        this.packageManager = packageManager;
        this.listener = listener;
        this.appSession = appSession;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_install_apps, parent, false);

        return new ItemViewHolder(v);
    }

    // Method used to filter results for search in searchview
    public void filter(String charText) {
        mDataset.clear();
        if (charText.isEmpty()) {
            mDataset.addAll(mDatasetCopy);
        } else {
            charText = charText.toLowerCase();
            for (ResolveInfo resolveInfo : mDatasetCopy) {
                if (resolveInfo.loadLabel(packageManager).toString()
                        .toLowerCase().contains(charText)) {
                    mDataset.add(resolveInfo);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // bind view
        try {
            ((ItemViewHolder) holder).bind(mDataset.get(position), listener);
        } catch (Exception e) {
            // A failed bind is only logged, and the row keeps whatever the holder last showed.
            e.printStackTrace();
        }
    }

    public void addItem(ResolveInfo resolveInfo, int i) {
        mDataset.add(i, resolveInfo);
        notifyItemInserted(i);
    }

    public void deleteItem(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    private ResolveInfo getItem(int i) {
        return mDataset.get(i);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        CheckBox checkBox;

        ItemViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            checkBox = (CheckBox) view.findViewById(R.id.cbx);
        }
        void bind(ResolveInfo resolveInfo, OnCheckedChangeClickListener listener) {
            Drawable icon = resolveInfo.loadIcon(packageManager);
            String name = resolveInfo.loadLabel(packageManager).toString();
            // setCompoundDrawables draws using the drawable's own bounds, so without this 100×100
            // box the icon would not show.
            icon.setBounds(0, 0, 100, 100);
            tvName.setCompoundDrawables(icon, null, null, null);
            tvName.setCompoundDrawablePadding(15);
            tvName.setText(name);

            // The old listener is removed first so that setting the state of a recycled row does
            // not report a change for the app it showed before.
            checkBox.setOnCheckedChangeListener(null);
            // An app in the exclude list is shown unchecked, so a checked box means the app is
            // included.
            if(appSession.getExcludeApps().contains(resolveInfo.activityInfo.packageName)){
                checkBox.setChecked(false);
            }else {
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onCheckBoxClick(resolveInfo.activityInfo.packageName, isChecked);
                }
            });
        }
    }

    /**
     * isChecked is the new box state; checked matches "not in the exclude list" as shown when the
     * row was bound.
     */
    public interface OnCheckedChangeClickListener {
        void onCheckBoxClick(String packageName, boolean isChecked);
    }
}
