/*
 * Tests SmileParser, SmileTextView and SmileEditText with the app's real emotions_original array
 * and drawables. The parser maps face codes such as [微笑] to drawable ids. The views use a bound
 * parser to lay a SmileImageSpan over each matching code while leaving the characters themselves
 * unchanged, so toString still returns the codes.
 */
package com.obrabex.libs.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.obrabex.apps.guimiquan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmileTextTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private SmileParser parser() {
		return new SmileParser(context, R.array.emotions_original, "drawable", context.getPackageName());
	}

	@Test
	public void knownCodesBecomePicturesOthersStayText() {
		SmileParser parser = parser();
		assertEquals("[微笑]", parser.getList().get(0).getFaceName());
		assertEquals(R.drawable.face_smile, parser.getList().get(0).getSourseId());

		// Only [微笑] is in the list, so it gets a span over characters 2 to 6, just after "hi". The
		// unknown [没有] gets no span and stays plain text.
		Spanned text = parser.replace("hi[微笑]x[没有]");
		SmileImageSpan[] spans = text.getSpans(0, text.length(), SmileImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(2, text.getSpanStart(spans[0]));
		assertEquals(6, text.getSpanEnd(spans[0]));
		assertEquals("hi[微笑]x[没有]", text.toString());
	}

	@Test
	public void textViewShowsSmileysAndHandsTheClickedPrefix() {
		SmileTextView view = new SmileTextView(context);
		view.bindSmileParser(parser());
		view.setText("#topic# ");
		final String[] clicked = new String[1];
		// A length of 7 makes the first seven characters, #topic#, clickable. The listener is set
		// before the append, and the click hands over exactly that prefix.
		view.setTextClickListener(7, new SmileTextView.Callback() {
			@Override
			public void onClick(String text) {
				clicked[0] = text;
			}
		});
		view.appendSmileString("ok[大笑]");

		Spanned text = (Spanned) view.getText();
		assertEquals(1, text.getSpans(0, text.length(), SmileImageSpan.class).length);
		ClickableSpan[] clicks = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, clicks.length);
		clicks[0].onClick(view);
		assertEquals("#topic#", clicked[0]);

		// Passing 0 and null takes the clickable span away again, while the text stays in place.
		view.setTextClickListener(0, null);
		text = (Spanned) view.getText();
		assertEquals(0, text.getSpans(0, text.length(), ClickableSpan.class).length);
	}

	@Test
	public void editTextInsertsAFaceAtTheCursor() {
		SmileEditText edit = new SmileEditText(context);
		edit.bindSmileParser(parser());
		edit.showText("ab");
		edit.setSelection(1);
		// The face goes in at cursor 1, between a and b, and the cursor moves past its four
		// characters to 4.
		edit.addSmile("[哭]");
		assertEquals("a[哭]b", edit.getText().toString());
		assertEquals(4, edit.getSelectionStart());
		assertTrue(edit.getText().getSpans(0, edit.length(), SmileImageSpan.class).length == 1);
	}
}
