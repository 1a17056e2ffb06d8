package com.it.appstracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.it.appstracker.R;

/**
 * The open-source libraries the app uses, with their licences.
 */
public class OpenSrcFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.open_source);
        return inflater.inflate(R.layout.frag_open_src, container, false);
    }
}
