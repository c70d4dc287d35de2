package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sending feedback: the text and the contact go to the message service in one message. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends StandInJobs {

    @Test
    public void feedbackIsSentWithTheContactAndTheScreenCloses() throws Exception {
        // Both fields are filled, so the check below covers how they are joined.
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_edittext_feedback)).setText("查词时闪退");
        ((EditText) screen.findViewById(R.id.feedback_edittext_contact)).setText("qq 10000");

        screen.findViewById(R.id.feedback_submit).performClick();

        // Sending ends by closing the screen, so the checks wait for it to finish.
        waitFor("the feedback is sent", screen::isFinishing);
        assertEquals(screen.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
        // One message: the text first, then a newline, then the contact.
        assertEquals("查词时闪退\nqq 10000", lastRequest("/user/message.php").param("content"));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        // Only the contact is given; an empty text alone must block sending.
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_edittext_contact)).setText("qq 10000");

        screen.findViewById(R.id.feedback_submit).performClick();

        assertEquals(screen.getString(R.string.feedback_content_isnull), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // No request reached the message service.
        assertNull(lastRequest("/user/message.php"));
    }
}
