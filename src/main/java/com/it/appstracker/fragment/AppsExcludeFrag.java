package com.it.appstracker.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.it.appstracker.R;
import com.it.appstracker.adapter.AppExcludeAdapter;
import com.it.appstracker.utils.AppSession;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launchable apps, each with a checkbox: unchecking one adds its package to AppSession's
 * excluded set, which TrackerService leaves out.
 */
public class AppsExcludeFrag extends Fragment implements AppExcludeAdapter.OnCheckedChangeClickListener {

    private AppSession appSession;
    private AppExcludeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.apps_exclude);
        appSession = new AppSession(getActivity());
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        adapter = new AppExcludeAdapter(appSession, apps, packageManager, this);

        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.frag_apps_exclude, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCheckBoxClick(String packageName, boolean isChecked) {
        // A set from getStringSet must not be changed in place, so a copy is stored.
        Set<String> excludeApps = new HashSet<>(appSession.getExcludeApps());
        if (isChecked) {
            excludeApps.remove(packageName);
        } else {
            excludeApps.add(packageName);
        }
        appSession.setExcludeApps(excludeApps);
    }
}
