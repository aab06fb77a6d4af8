/*
 * Robolectric test of the what-is-song tab, which lists the tracks aired in a one-hour window and
 * lets the user pick a date and time to search again. The class has no Host rule: the test starts
 * the API stub and the player itself, and @After stops the server. It checks the default window
 * ending now and the date picker's bounds. It then runs a search for a chosen moment that returns
 * one track with a sample and one without, and a search for an hour with no tracks. Last, it
 * checks that a sample message brings none of the earlier rows back.
 */
package vellavio.ru.relaxfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vellavio.ru.relaxfm.fragment.Screens.shown;
import static vellavio.ru.relaxfm.fragment.Screens.text;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import apistub.ApiServer;
import vellavio.ru.relaxfm.Host;
import vellavio.ru.relaxfm.R;

@RunWith(RobolectricTestRunner.class)
public class WhatIsSongTest {
    ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void opensOnTheLastHourThenSearchesThePickedMoment() throws Exception {
        // Started by hand because this class has no Host rule; both must run before the tab opens
        // and sends its first search.
        server = Host.startApi();
        Host.startPlayer();
        // %tR formats hour and minute; the clock is read before and after opening, so the check
        // below still passes if the minute turns in between.
        String before = String.format("%tR", Calendar.getInstance());
        WhatIsSongFragment song = Screens.tab(R.string.whatIsSong_tab_name, WhatIsSongFragment.class);
        Screens.last.pause().resume(); // the search that the pause cancels is sent again
        String after = String.format("%tR", Calendar.getInstance());
        View view = song.getView();
        assertEquals("За последний час", text(view, R.id.what_is_song_info_textView));
        // Waits until the start progress bar is gone before reading the answer.
        Host.await(() -> !shown(view, R.id.start_loading_progressBar));
        // the hour up to now: its tracks, or the server's word that it had none
        String answer = text(view, R.id.what_is_song_info_textView) + text(view, R.id.noWhatIsSongTextView);
        // Either reading of the clock may follow "по"; the message is passed to the assertion so a
        // failure shows the text that was there.
        assertTrue(answer, answer.contains("по " + before) || answer.contains("по " + after));

        view.findViewById(R.id.setDateLayout).performClick();
        // Runs the queued main-looper work so the date picker is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker lives in the platform FragmentManager under the tag "tag", not in the support
        // one.
        DatePickerDialog picker = (DatePickerDialog) song.getActivity().getFragmentManager().findFragmentByTag("tag");
        Calendar day = Calendar.getInstance();
        // %tF compares dates only: the latest allowed date is today and the earliest is six months
        // before it.
        assertEquals(String.format("%tF", day), String.format("%tF", picker.getMaxDate()));
        day.add(Calendar.MONTH, -6);
        assertEquals(String.format("%tF", day), String.format("%tF", picker.getMinDate()));
        // After -6 and then +5 months, day is one month before today, inside the picker's range;
        // Calendar's zero-based month goes to onDateSet as it is.
        day.add(Calendar.MONTH, 5);
        song.onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // %<t reuses the same argument, so the string is day.month.year with two-digit day and
        // month.
        String date = String.format("%td.%<tm.%<tY", day);
        assertEquals(date, text(view, R.id.setDateTextView));
        // The picker argument is null; the time label shows hours and minutes separated by " : ".
        song.onTimeSet(null, 10, 30, 0);
        assertEquals("10 : 30", text(view, R.id.setTimeTextView));
        view.findViewById(R.id.save_state).performClick();
        Host.await(() -> text(view, R.id.what_is_song_info_textView).contains(date));
        // The window is the hour that ends at the chosen time, so 10:30 gives 09:30 to 10:30; runs
        // of whitespace are collapsed before comparing, because the rendered text may break across
        // spaces or lines.
        assertEquals("Что за песни звучали " + date + " c 09:30 по 10:30", text(view, R.id.what_is_song_info_textView).replaceAll("\\s+", " "));
        ListView list = (ListView) view.findViewById(R.id.what_is_song_listView);
        // Child 1 is the first row the test reads, so at least two children must be laid out.
        Host.await(() -> list.getChildCount() > 1);
        assertEquals("Dario Venti", text(list.getChildAt(1), R.id.artist_history));
        // 10:24 falls inside the 09:30 to 10:30 window.
        assertEquals("10:24", text(list.getChildAt(1), R.id.time_history));
        assertTrue(shown(list.getChildAt(1), R.id.playPauseButton_history));
        // a track whose sample is the API's false gets no play button
        assertEquals("Mira Lind", text(list.getChildAt(2), R.id.artist_history));
        assertFalse(shown(list.getChildAt(2), R.id.playPauseButton_history));

        // 4:00 gives the window 03:00 to 04:00, for which the server returns no tracks.
        song.onTimeSet(null, 4, 0, 0);
        view.findViewById(R.id.save_state).performClick();
        Host.await(() -> shown(view, R.id.noWhatIsSongTextView));
        assertEquals("Нет данных за выбранный период", text(view, R.id.what_is_song_info_textView));
        assertEquals("В эфире с 03:00 по 04:00 треков не было", text(view, R.id.noWhatIsSongTextView));
        // a sample that starts now brings no rows of the earlier search back
        Bundle sample = new Bundle();
        sample.putString("Sample", Screens.BASE + "/missing.mp3");
        // Sends message code 16 with a Bundle that holds the Sample address, then idles the looper
        // so that its effects reach the list.
        song.sendMessageToService(16, 0, sample);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter still holds a single item, not the earlier search's rows.
        assertEquals(1, list.getAdapter().getCount());
    }
}
