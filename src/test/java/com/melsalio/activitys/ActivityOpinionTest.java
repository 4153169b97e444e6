/*
 * Checks ActivityOpinion's feedback sending, with the server's stored messages read from
 * feedback.txt under TestEnv.servers(). send types the text, clicks the send button and waits up
 * to ten seconds for the sending hint to hide; the result is then read from the input field, the
 * latest toast and that file.
 */
package com.melsalio.activitys;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melsalio.R;
import com.melsalio.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the text goes to the feedback server with the version name; only the reply "y" counts as sent. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOpinionTest {

	private static ActivityOpinion send(String text) throws Exception {
		ActivityOpinion a = Robolectric.buildActivity(ActivityOpinion.class).setup().get();
		((EditText) a.findViewById(R.id.ID_OPINION_CONTENT)).setText(text);
		a.findViewById(R.id.ID_BTN_OPINION).performClick();
		View hint = a.findViewById(R.id.ID_SEND_HINT);
		long end = System.currentTimeMillis() + 10000;
		// The sending hint stays visible while the post runs, so its hiding marks the end of the
		// send.
		while (hint.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, hint.getVisibility());
		return a;
	}

	private static String text(ActivityOpinion a) {
		return ((EditText) a.findViewById(R.id.ID_OPINION_CONTENT)).getText().toString();
	}

	@Test
	public void postsTextAndThanks() throws Exception {
		File data = TestEnv.servers();
		ActivityOpinion a = send("图纸打不开\n请看看");
		assertEquals("", text(a));
		assertEquals(a.getString(R.string.id_op_commit), ShadowToast.getTextOfLatestToast());
		// Each stored line is the version name, a tab and the text with its newline written as a
		// backslash and n, ending in a newline.
		assertEquals("1.0\t图纸打不开\\n请看看\n",
				new String(Files.readAllBytes(new File(data, "feedback.txt").toPath()), "UTF-8"));
	}

	@Test
	public void emptyTextRefusedWithItsHint() throws Exception {
		File data = TestEnv.servers();
		ActivityOpinion a = Robolectric.buildActivity(ActivityOpinion.class).setup().get();
		((EditText) a.findViewById(R.id.ID_OPINION_CONTENT)).setText("  ");
		a.findViewById(R.id.ID_BTN_OPINION).performClick();
		assertEquals(a.getString(R.string.id_op_inad), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.ID_SEND_HINT).getVisibility());
		assertFalse(new File(data, "feedback.txt").exists());
	}

	/** A server that cannot store the message answers 500: the text stays for a retry. */
	@Test
	public void failedPostKeepsTextAndAsksToRetry() throws Exception {
		// A directory with the file's name makes storing the message fail, so the reply is not
		// "y".
		assertTrue(new File(TestEnv.servers(), "feedback.txt").mkdir());
		ActivityOpinion a = send("再试一次");
		assertEquals("再试一次", text(a));
		assertEquals(a.getString(R.string.id_op_nettry), ShadowToast.getTextOfLatestToast());
	}
}
