/*
 * Checks KotlinTestHelper's instance message, its addition (which must wrap, Integer.MAX_VALUE + 1
 * giving Integer.MIN_VALUE as Java int arithmetic does) and its static message.
 */
package com.renvabex.monsterstunts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KotlinTestHelperTest {
    @Test
    public void threeCalls() {
        KotlinTestHelper helper = new KotlinTestHelper();
        assertEquals("Hello from Kotlin!", helper.getMessage());
        assertEquals(5, helper.addNumbers(2, 3));
        assertEquals(Integer.MIN_VALUE, helper.addNumbers(Integer.MAX_VALUE, 1));
        assertEquals("From Kotlin companion object message。", KotlinTestHelper.getStaticMessage());
    }
}
