/*
 * Checks that FileUtil.deleteDir reports success and removes a folder holding a file and a
 * subfolder with its own file.
 */
package com.miviro.androidframework.util.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void deletesAFolderWithItsFiles() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data");
        // The nested folder makes deleteDir recurse instead of deleting just one level.
        new File(folder, "inner").mkdirs();
        assertTrue(new File(folder, "a.txt").createNewFile());
        assertTrue(new File(folder, "inner/b.txt").createNewFile());
        assertTrue(FileUtil.deleteDir(folder));
        assertFalse(folder.exists());
    }
}
