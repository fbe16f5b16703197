/*
 * Checks that JSON whose shape does not match the target type parses to null.
 */
package com.miviro.androidframework.util.parser;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilTest {

    @Test
    public void jsonOfAnotherShapeGivesNoObject() {
        // A JSON array cannot fill a HashMap.
        HashMap<?, ?> map = ParseUtil.parseJsonToObject("[1, 2]", HashMap.class);
        assertNull(map);
    }
}
