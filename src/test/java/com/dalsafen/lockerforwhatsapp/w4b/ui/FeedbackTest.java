/*
 * Drives the Feedback screen, opened from drawer row 6, through its submit button. A valid form
 * reaches the server started by startServer, whose feedback file is then read back. A form that
 * fails a check only produces a Snackbar or Toast message and writes no file. Helpers walk the
 * activity's view tree to read the Snackbar text, and tick reason rows through the RecyclerView's
 * view holders. Each test starts the server before it opens the screen.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The feedback form, sent to the stand-in server. */
public class FeedbackTest extends HomeTestCase {

    /**
     * Returns whatever sits in the content frame, cast to Feedback; the cast throws if drawer row
     * 6 shows anything else.
     */
    private Feedback openFeedback() {
        startHome();
        drawer(6);
        return (Feedback) shown();
    }

    /** Text of the Snackbar on screen, once the one before it has gone. */
    private String snack() {
        // Waiting one second lets an earlier Snackbar leave first, so find reads only the newest
        // message and does not join two texts together.
        idle(1000);
        return snackText();
    }

    private String snackText() {
        StringBuilder out = new StringBuilder();
        find(home.get().getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Depth-first walk that appends the text of every view whose id is the Material snackbar text
     * id; several matches are joined with no separator.
     */
    private static void find(View view, StringBuilder out) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) out.append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), out);
    }

    private void tickReason(Feedback f, int pos) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so pos must
        // be a row already laid out on screen.
        f.recyclerView.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.reason_check).performClick();
    }

    @Test
    public void feedbackIsSentAndHomeShown() throws Exception {
        startServer();
        Feedback f = openFeedback();
        assertEquals("Feedback", home.get().getSupportActionBar().getTitle());
        // Five reason rows; position 1 carries the label R.string.second, as the record check
        // below shows.
        assertEquals(5, f.recyclerView.getAdapter().getItemCount());
        f.emailEdit.setText("me@example.com");
        tickReason(f, 1);
        f.otherEdit.setText("slow");
        f.submitButton.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(str(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        String record = new String(Files.readAllBytes(server.getFeedbackFile().toPath()), "UTF-8");
        assertTrue(record, record.contains("From: me@example.com"));
        // The record holds the ticked reason's label, then a space and a newline, then the other
        // text.
        assertTrue(record, record.contains("Reason: " + str(R.string.second) + " \n slow"));
        // Idle gives the screen time to return to HomeFragment after the toast.
        idle(400);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void formChecksEmailReasonAndNetworkBeforeSending() throws Exception {
        startServer();
        Feedback f = openFeedback();
        f.submitButton.performClick();
        // Checks run in order, empty email, then email format, then no reason, and each stops the
        // send; the padded address passes the format check.
        assertEquals(str(R.string.error_empty_email), snack());
        f.emailEdit.setText("me@example");
        f.submitButton.performClick();
        assertEquals(str(R.string.error_invalid_email), snack());
        f.emailEdit.setText(" me@example.com ");
        f.submitButton.performClick();
        assertEquals(str(R.string.empty_reason), snack());

        tickReason(f, 0);
        // With no active network the form stops before sending, so no feedback file is written.
        shadowOf((ConnectivityManager) f.getActivity().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        f.submitButton.performClick();
        assertEquals(str(R.string.no_network_available), snack());
        assertFalse(server.getFeedbackFile().exists());
    }

    @Test
    public void refusedFeedbackShowsTheError() throws Exception {
        startServer();
        Feedback f = openFeedback();
        f.emailEdit.setText("me@example.com");
        // Whitespace-only other text gets past the empty-reason check seen in the previous test,
        // but the send ends in feedback_error and writes no record.
        f.otherEdit.setText("   ");
        f.submitButton.performClick();
        // Polls until the reply's Snackbar appears instead of waiting a fixed time, because the
        // answer arrives asynchronously.
        waitFor(() -> !snackText().isEmpty());
        assertEquals(str(R.string.feedback_error), snackText());
        assertTrue(shown() instanceof Feedback);
        assertFalse(server.getFeedbackFile().exists());
    }
}
