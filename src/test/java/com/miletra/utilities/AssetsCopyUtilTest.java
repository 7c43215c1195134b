/*
 * Checks AssetsCopyUtil against the test assets: the copy must reach the external files directory,
 * nested folders included. CheckAssetCopy must follow the stored copy flag and version name, and a
 * failed copy must send no message and set no flag. Each test gets a fresh Activity. copyAndWait
 * polls for the flag because the copy finishes after CopyAssets returns.
 */
package com.miletra.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsCopyUtilTest {

	private final Activity m_Activity = Robolectric.buildActivity(Activity.class).setup().get();

	private void copyAndWait() throws Exception {
		AssetsCopyUtil.CopyAssets(m_Activity);
		// The flag is set after 2001 is sent, so waiting for it covers both.
		for (int i = 0; i < 100 && !m_Activity.getPreferences(Context.MODE_PRIVATE)
				.getBoolean(AssetsCopyUtil.RECORD_STATUS, false); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void checkIsTrueAfterCopyUntilVersionChanges() throws Exception {
		assertFalse(AssetsCopyUtil.CheckAssetCopy(m_Activity));
		copyAndWait();
		assertTrue(AssetsCopyUtil.CheckAssetCopy(m_Activity));

		// Changing versionName in the package manager shadow makes the app look updated; the check
		// then stores the new name and stays false on the next call as well.
		shadowOf(m_Activity.getPackageManager()).getInternalMutablePackageInfo(m_Activity.getPackageName()).versionName = "2.0";
		assertFalse(AssetsCopyUtil.CheckAssetCopy(m_Activity));
		assertEquals("2.0", m_Activity.getPreferences(Context.MODE_PRIVATE).getString(AssetsCopyUtil.RECORD_VERSION, null));
		assertFalse(AssetsCopyUtil.CheckAssetCopy(m_Activity));
	}

	@Test
	public void copyTakesNestedFoldersAndTellsUnity() throws Exception {
		copyAndWait();
		File _dest = m_Activity.getExternalFilesDir("");
		assertEquals("sample asset\n", new String(Files.readAllBytes(new File(_dest, "readme.txt").toPath())));
		assertEquals("nested sample asset\n", new String(Files.readAllBytes(new File(_dest, "data/level1.txt").toPath())));
		assertEquals(1, UnityMessages.withCode(Constants.CODE_SDK_COPY_ASSETS_OVER).size());
		assertTrue(m_Activity.getPreferences(Context.MODE_PRIVATE).getBoolean(AssetsCopyUtil.RECORD_STATUS, false));
	}

	@Test
	public void failedFileIsNeitherReportedNorFlagged() throws Exception {
		// A plain file named data blocks the data folder, so copying data/level1.txt fails.
		new File(m_Activity.getExternalFilesDir(""), "data").createNewFile();	// a file where the folder goes
		copyAndWait();
		assertTrue(UnityMessages.withCode(Constants.CODE_SDK_COPY_ASSETS_OVER).isEmpty());
		assertFalse(AssetsCopyUtil.CheckAssetCopy(m_Activity));
	}

	@Test
	public void sendsExternalStorageRoot() throws Exception {
		AssetsCopyUtil.SendToUnity_ExternalStorageDirecory();
		// Expects the root of external storage as a whole, not the app's own files directory.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
				UnityMessages.withCode(Constants.CODE_SDK_EXTERNALSTORAGEDIRECTORY).get(0).getString("info"));
	}
}
