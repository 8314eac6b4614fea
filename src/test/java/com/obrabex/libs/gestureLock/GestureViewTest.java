/*
 * Checks GestureView.encode and decode. The first node takes the highest decimal place of a
 * nine-digit number and unused places stay zero, so 1,2,3,6 becomes 123600000, and decoding stops
 * at the zeros.
 */
package com.obrabex.libs.gestureLock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class GestureViewTest {

	@Test
	public void patternNumberHoldsTheNodesFromTheHighestPlace() {
		assertEquals(123600000, GestureView.encode(Arrays.asList(1, 2, 3, 6)));
		assertEquals(0, GestureView.encode(Arrays.asList(5, 1, 9)) % 1000000);
		assertEquals(Arrays.asList(1, 2, 3, 6), GestureView.decode(123600000));
		assertEquals(Arrays.asList(9, 8, 7, 6, 5, 4, 3, 2, 1), GestureView.decode(987654321));
	}
}
