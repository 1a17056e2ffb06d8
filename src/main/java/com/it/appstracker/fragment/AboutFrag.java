package com.it.appstracker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.it.appstracker.AppsTracker;
import com.it.appstracker.R;
import com.it.appstracker.utils.ClickableSpanApp;
import com.it.appstracker.utils.Utilities;

public class AboutFrag extends Fragment implements View.OnClickListener {
    private static final String TAG = AboutFrag.class.getSimpleName();

    private View parentView;

    private TextView tvFeedback, tvFeedbackDesc, tvTerms, tvOpenSrc, tvSeeMoreApps, tvVersion, tvCopyRight;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            parentView = inflater.inflate(R.layout.frag_about, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return parentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        init(view);
        // The cast assumes the application object is AppsTracker; the screen name is this class's
        // simple name with a Screen~ prefix.
        Tracker tracker = ((AppsTracker) getActivity().getApplication()).getDefaultTracker();
        tracker.setScreenName("Screen~" + AboutFrag.TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void init(View v) {
        AdView adView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Requires the host to be an AppCompatActivity that supplies a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("About");
        //set version code
        tvVersion = (TextView) v.findViewById(R.id.tv_version);
        // Shows the name, then the code: version name 1.2 with code 5 reads as 1.2  (#5).
        tvVersion.setText(Utilities.getInstance().getAppVersionName(getActivity()) + "  ("
                + '#' + Utilities.getInstance().getAppVersionCode(getActivity()) + ")");
        tvFeedback = (TextView) v.findViewById(R.id.tv_feedback);
        tvFeedback.setOnClickListener(this);
        tvFeedbackDesc = (TextView) v.findViewById(R.id.tv_feedback_desc);
        tvFeedbackDesc.setOnClickListener(this);
        tvTerms = (TextView) v.findViewById(R.id.tv_terms);
        tvTerms.setOnClickListener(this);
        tvOpenSrc = (TextView) v.findViewById(R.id.tv_open_src);
        tvOpenSrc.setOnClickListener(this);
        tvSeeMoreApps = (TextView) v.findViewById(R.id.tv_more_apps);
        tvSeeMoreApps.setOnClickListener(this);
        //setup copyright
        tvCopyRight = v.findViewById(R.id.tv_copyright);
        tvCopyRight.setText(getString(R.string.copyright));
        // Setting LinkMovementMethod first makes the TextView keep its text as a Spannable, which
        // the cast below relies on, and routes taps to the clickable span.
        tvCopyRight.setMovementMethod(LinkMovementMethod.getInstance());
        int idx1 = tvCopyRight.getText().toString().indexOf("Example Apps Studio");
        int idx2 = idx1 + "Example Apps Studio".length();
        ((Spannable) tvCopyRight.getText()).setSpan(new ClickableSpanApp(getResources().getColor(R.color.colorPrimary)) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The span's onClick opens the company_link resource in whichever app handles
                // ACTION_VIEW for it.
                intent.setData(Uri.parse(getString(R.string.company_link)));
                startActivity(intent);
            }
        }, idx1, idx2, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces whatever is in R.id.container and records the transaction under the same tag, so
     * Back returns to this screen.
     */
    private void showFragment(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(tag).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_more_apps:
                // intent is declared in this case but scoped to the whole switch, so the later
                // cases assign it instead of redeclaring it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.more_app_link)));
                startActivity(intent);
                break;
            case R.id.tv_open_src:
                showFragment(new OpenSrcFrag(), OpenSrcFrag.class.getSimpleName());
                break;
            // Both feedback views fall through to the same google_play_link target.
            case R.id.tv_feedback:
            case R.id.tv_feedback_desc:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.google_play_link)));
                startActivity(intent);
                break;
            case R.id.tv_terms:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_policy)));
                startActivity(intent);
                break;
        }
    }
}
