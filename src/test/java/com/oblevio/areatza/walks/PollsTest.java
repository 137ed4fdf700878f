/*
 * Drives the polls feature end to end under Robolectric. Each test starts the front screen through
 * AppHost, opens the polls list as section "27" and steps through a poll's ViewPager by clicking
 * its Next button. openPoll returns the question container; pager and page reach the current
 * question fragment through DetailPollAdapter; answers and check click its answer checkboxes; next
 * clicks and then lets AppHost idle so the next assertion sees the settled screen. Results are
 * read back from the static MyApplication.db. One test swaps the static MyApplication.URL_SERVER
 * for a while to make the send fail.
 */
package com.oblevio.areatza.walks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.polls.adapter.DetailPollAdapter;
import com.norrato.smartappcity.polls.fragments.DetailPollQuestionsContainerFragment;
import com.norrato.smartappcity.polls.fragments.PollsFragment;
import com.norrato.smartappcity.polls.parser.PollQuestionsParser;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import static com.oblevio.areatza.walks.Ui.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Polls: the list, answering each question type, required questions, comments, sending. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PollsTest {

    @Test
    public void pollAnsweredWithRequiredChoiceRatingAndCommentIsSentAndMarked() throws Exception {
        MainActivity main = AppHost.startFront("1");
        DetailPollQuestionsContainerFragment poll = openPoll(main, "1");

        // The single choice is required: Next asks for it.
        next(poll);
        assertEquals(main.getString(R.string.poll_question_necessary), dialogText());
        // The required-answer dialog leaves the pager on the first question, index 0.
        assertEquals(0, pager(poll).getCurrentItem());
        ViewGroup answers = answers(page(poll));
        // Clicking answer 0 and then answer 1 of this single-choice question must leave only the
        // second one checked, which the next assertion shows.
        check(answers, 0);
        check(answers, 1);
        assertFalse(((CheckBox) answers.getChildAt(0).findViewById(R.id.cb_answer)).isChecked());
        next(poll);
        assertEquals(1, pager(poll).getCurrentItem());

        ((RatingBar) page(poll).getView().findViewById(R.id.rb_rating)).setRating(2);
        next(poll);
        ((EditText) page(poll).getView().findViewById(R.id.et_answer)).setText("Más autobuses los domingos");
        AppHost.screenshot(main, "poll-comments");
        next(poll);
        // The supplier returns null until PollsFragment is shown again after the send, so a null
        // result after 20000 ms means the poll never went back to the list.
        assertNotNull("not sent", AppHost.waitFor(() -> AppHost.shown(main) instanceof PollsFragment ? true : null, 20000));
        // A successful send marks the stored poll as checked; the failed-send test checks the
        // opposite for poll "2".
        assertTrue(MyApplication.db.getPollById("1").checked);
    }

    @Test
    public void multipleChoiceAndOptionalTextThenAFailedSendLeavesThePollUnanswered() throws Exception {
        MainActivity main = AppHost.startFront("1");
        DetailPollQuestionsContainerFragment poll = openPoll(main, "2");
        ViewGroup answers = answers(page(poll));
        check(answers, 0);
        // Answers 0 and 2 of a multiple-choice question are both checked, and the first stays
        // checked, unlike the single-choice case.
        check(answers, 2);
        assertTrue(((CheckBox) answers.getChildAt(0).findViewById(R.id.cb_answer)).isChecked());
        next(poll);
        // The text question is optional: Next goes on with it empty.
        assertNotNull(page(poll).getView().findViewById(R.id.et_answer));
        next(poll);
        assertEquals(2, pager(poll).getCurrentItem());

        // The server URL is a static field shared by every test. The finally block restores it
        // even if the click throws, so later requests go to the real server.
        String server = MyApplication.URL_SERVER;
        MyApplication.URL_SERVER = "http://127.0.0.1:1/";
        try {
            next(poll);
        } finally {
            MyApplication.URL_SERVER = server;
        }
        // The supplier never yields a value, so this call only gives the failed request time to
        // end before the screen and the database are checked.
        AppHost.waitFor(() -> null, 3000);
        assertTrue(AppHost.shown(main) instanceof DetailPollQuestionsContainerFragment);
        assertFalse(MyApplication.db.getPollById("2").checked);
    }

    @Test
    public void pullingTheListToRefreshEndsEachTime() throws Exception {
        MainActivity main = AppHost.startFront("1");
        PollsFragment polls = (PollsFragment) AppHost.openSection(main, "27");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) polls.getView().findViewById(R.id.swipe_refresh);
        // Two rounds show that a second pull also ends, not only the first.
        for (int i = 0; i < 2; i++) {
            // Refreshing is set to true by hand before onRefresh, so a later false can only come
            // from the refresh finishing.
            swipe.setRefreshing(true);
            polls.onRefresh();
            assertNotNull("refresh " + i + " never ends", AppHost.waitFor(() -> swipe.isRefreshing() ? null : true, 20000));
        }
    }

    @Test
    public void aQuestionsSyncStoresTheModifiedQuestionAndDeletesTheDeletedOneOnly() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The sync payload modifies question "4" and deletes question "1". The asserts check that
        // question 4 is stored with its new text, question 1 is gone, poll "1" still exists and
        // one question is left in it.
        PollQuestionsParser.parser(main, new JSONObject("{\"success\":true,\"modified\":[{\"id\":\"4\",\"poll_question_type_id\":\"1\","
                + "\"text\":\"¿Qué más quieres en fiestas?\",\"active\":true,\"necessary\":false}],\"deleted\":[\"1\"]}"));
        assertEquals("¿Qué más quieres en fiestas?", MyApplication.db.getPollQuestionById("4").text);
        assertNull(MyApplication.db.getPollQuestionById("1"));
        assertNotNull(MyApplication.db.getPollById("1"));
        assertEquals(1, MyApplication.db.getPollQuestionsByPollId("1").size());
    }

    /** The polls menu entry, the poll's row, and its start button. */
    private static DetailPollQuestionsContainerFragment openPoll(MainActivity main, String id) throws Exception {
        Fragment list = AppHost.openSection(main, "27");
        assertTrue(list instanceof PollsFragment);
        // The polls list uses the view id rv_bus_stops for its RecyclerView.
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        assertEquals(2, rv.getAdapter().getItemCount());
        // A RecyclerView that has not been measured and laid out has no view holders, so
        // findViewHolderForAdapterPosition would return null. A 480x1600 layout gives both rows
        // their holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        // The row is picked from the database order: row 0 if the first stored poll has this id,
        // otherwise row 1. This relies on the list holding exactly the two rows asserted above.
        int position = MyApplication.db.getPolls(null).get(0).id.equals(id) ? 0 : 1;
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after each click lets the fragment transaction finish before AppHost.shown reads
        // the new fragment.
        AppHost.idle();
        AppHost.shown(main).getView().findViewById(R.id.btn_start).performClick();
        AppHost.idle();
        return (DetailPollQuestionsContainerFragment) AppHost.shown(main);
    }

    private static ViewPager pager(Fragment poll) {
        return (ViewPager) poll.getView().findViewById(R.id.vp_poll);
    }

    private static Fragment page(Fragment poll) {
        // The page is the adapter's fragment for the pager's current index, so after each next it
        // is the question now on screen.
        return ((DetailPollAdapter) pager(poll).getAdapter()).getItem(pager(poll).getCurrentItem());
    }

    private static ViewGroup answers(Fragment page) {
        return (ViewGroup) page.getView().findViewById(R.id.ll_answers_container);
    }

    /**
     * performClick toggles the box through its click listener, so the app records the answer as it
     * would for a tap.
     */
    private static void check(ViewGroup answers, int i) {
        ((CheckBox) answers.getChildAt(i).findViewById(R.id.cb_answer)).performClick();
    }

    private static void next(Fragment poll) throws Exception {
        poll.getView().findViewById(R.id.btn_next).performClick();
        // Idling lets the validation dialog or the page change settle before the caller asserts.
        AppHost.idle();
    }
}
