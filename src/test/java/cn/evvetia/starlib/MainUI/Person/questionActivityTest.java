/*
 * Checks that aboutActivity opens and stays open, and that questionActivity sends its typed
 * feedback as an ACTION_SENDTO mailto Intent whose subject is the question_back string and whose
 * body is the typed text.
 */
package cn.evvetia.starlib.MainUI.Person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evvetia.starlib.radiowork.R;

@RunWith(RobolectricTestRunner.class)
public class questionActivityTest {
    @Test
    public void aboutOpensAndFeedbackGoesToMail() {
        assertFalse(Robolectric.buildActivity(aboutActivity.class).setup().get().isFinishing());

        questionActivity question = Robolectric.buildActivity(questionActivity.class).setup().get();
        ((EditText) question.findViewById(R.id.et_question)).setText("朗读太快");
        // The click builds the mail Intent from whatever is in et_question when it is pressed.
        question.findViewById(R.id.bt_question).performClick();
        Intent mail = shadowOf(question).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(question.getString(R.string.question_back), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("朗读太快", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
