package com.it.appstracker;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.it.appstracker.adapter.SuggestionListAdapter;
import com.it.appstracker.dto.MoreAppDto;
import com.it.appstracker.dto.UserInfo;
import com.it.appstracker.utils.AppSession;
import com.it.appstracker.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.it.appstracker.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The public calls that no screen uses yet, as a caller would use them. */
@RunWith(RobolectricTestRunner.class)
public class CallerApiTest {

    @Test
    public void suggestionListShowsEachAppAndReportsTaps() {
        MoreAppDto[] apps = new Gson().fromJson("[{\"name\":\"Notes\",\"icon\":\"notes.png\"},"
                + "{\"name\":\"Clock\",\"icon\":\"clock.png\"}]", MoreAppDto[].class);
        final List<Integer> tapped = new ArrayList<>();
        RecyclerView list = new RecyclerView(app());
        list.setLayoutManager(new LinearLayoutManager(app()));
        list.setAdapter(new SuggestionListAdapter(app(), Arrays.asList(apps), new SuggestionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                tapped.add(position);
            }

            @Override
            public void onButtonClick(int position) {
            }
        }));
        assertEquals(Arrays.asList("Notes", "Clock"), Fixtures.column(list, R.id.tv_app_name));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList(1), tapped);
    }

    @Test
    public void sessionKeepsItsValuesAndTheirRules() {
        AppSession session = new AppSession(app());
        assertNull(session.getUser());
        session.setUser(new Gson().fromJson("{\"device_id\":\"d1\",\"mobile\":\"555\"}", UserInfo.class));
        assertEquals("{\"device_id\":\"d1\",\"mobile\":\"555\"}", new Gson().toJson(session.getUser()));
        session.setUser(null);
        assertNull(session.getUser());

        session.setAccuracyMode(2);
        session.setAccuracyMode(7);
        assertEquals(7, session.getAccuracyMode());
        assertEquals(2, session.getTrackInterval());
        assertNotNull(session.getExcludeApps());
    }

    @Test
    public void durationsAndSizesAreFormattedByTheirRules() {
        Utilities utilities = Utilities.getInstance(app());
        assertEquals("01h 02m 05s ", utilities.getFormattedDuration(3725000, true));
        assertEquals("01h 02m ", utilities.getFormattedDuration(3725000, false));
        assertEquals("02m 05s ", utilities.getFormattedDuration(125000, false));
        assertEquals("01h ", utilities.getFormattedDuration(25 * 3600000L, true));
        assertEquals("", utilities.getFormattedDuration(999, true));
        assertEquals("1.5 KB", utilities.getFileSize(1536));
        assertEquals("0", utilities.getFileSize(0));
    }
}
