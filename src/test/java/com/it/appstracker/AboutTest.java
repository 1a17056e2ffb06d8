package com.it.appstracker;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.it.appstracker.activity.HomeActivity;
import com.it.appstracker.activity.SettingsActivity;
import com.it.appstracker.fragment.AboutFrag;
import com.it.appstracker.fragment.OpenSrcFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.it.appstracker.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static String linkOf(SettingsActivity about, int id) {
        about.findViewById(id).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showsVersionLinksAndOpenSource() {
        HomeActivity home = Fixtures.startApp();
        shadowOf(home).clickMenuItem(R.id.action_about);
        SettingsActivity about = Fixtures.next(home, SettingsActivity.class);
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFrag);
        assertEquals("About", about.getSupportActionBar().getTitle());
        assertEquals("1.0  (#1)", text(about.findViewById(R.id.container), R.id.tv_version));

        String play = about.getString(R.string.google_play_link);
        assertEquals(play, linkOf(about, R.id.tv_feedback));
        assertEquals(play, linkOf(about, R.id.tv_feedback_desc));
        assertEquals(about.getString(R.string.privacy_policy), linkOf(about, R.id.tv_terms));
        assertEquals(about.getString(R.string.more_app_link), linkOf(about, R.id.tv_more_apps));

        TextView copyright = (TextView) about.findViewById(R.id.tv_copyright);
        Spanned text = (Spanned) copyright.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Example Apps Studio", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(copyright);
        assertEquals(about.getString(R.string.company_link), shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.tv_open_src).performClick();
        Fixtures.idle(0);
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OpenSrcFrag);
        shadowOf(about).clickMenuItem(android.R.id.home);
        Fixtures.idle(0);
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFrag);
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
