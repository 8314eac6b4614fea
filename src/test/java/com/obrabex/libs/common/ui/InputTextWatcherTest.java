/*
 * Drives MaxInputTextWatcher and FilterInputTextWatcher through real EditText.setText calls and
 * records what their callbacks report. The records go into one-element arrays because the
 * anonymous callbacks can only capture final locals.
 */
package com.obrabex.libs.common.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputTextWatcherTest {

	@Test
	public void maxInputCutsBackAndTells() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		final int[] reached = new int[1];
		final String[] last = new String[1];
		edit.addTextChangedListener(new MaxInputTextWatcher(edit, 4, new MaxInputTextWatcher.Callback() {
			@Override
			public void onMaxInputReached(int maxInputLength) {
				reached[0] = maxInputLength;
			}

			@Override
			public void onTextChanged(String text, int maxInputLength) {
				last[0] = text;
			}
		}));
		edit.setText("abc");
		assertEquals("abc", last[0]);
		// Six characters meet a limit of 4. The text is cut back to abcd, onMaxInputReached gets
		// 4, and onTextChanged reports the cut text rather than the typed one.
		edit.setText("abcdef");
		assertEquals("abcd", edit.getText().toString());
		assertEquals(4, reached[0]);
		assertEquals("abcd", last[0]);
	}

	@Test
	public void filterTakesOutTheCharactersAndTells() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		final String[] filtered = new String[1];
		edit.addTextChangedListener(new FilterInputTextWatcher(edit, " ", new FilterInputTextWatcher.Callback() {
			@Override
			public void onFiltered(String filteredStr) {
				filtered[0] = filteredStr;
			}
		}));
		edit.setText("pa ss w");
		assertEquals("passw", edit.getText().toString());
		// Two spaces were taken out of "pa ss w". onFiltered gets exactly those removed
		// characters, not the remaining text.
		assertEquals("  ", filtered[0]);
	}
}
