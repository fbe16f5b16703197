/*
 * Checks that constructing a DatabaseHelper for "missing.db", given that database's own path as
 * its last argument, leaves no file at that path.
 */
package com.miviro.androidframework.helper;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void aFailedCopyLeavesNoDatabaseBehind() {
        Context context = RuntimeEnvironment.getApplication();
        File path = context.getDatabasePath("missing.db");
        new DatabaseHelper(context, "missing.db", 1, path.getPath());
        assertFalse(path.exists());
    }
}
