/*
 * Robolectric tests pin down what GalleryRefresh does with an image path. RefreshG must send a
 * scan-file broadcast. NewRefreshG must copy the image into DCIM/Zenvarix with ".png" appended and
 * hand the copy to the media scanner. copyGR must fail on a missing source, and MoveFileRG must
 * leave the file alone when no target folder exists.
 */
package com.zenvarix.refreshgallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class GalleryRefreshTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a fresh instance for each test, so every test gets its own set-up activity and
	 * broadcast record.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	// A file five folders below the one that holds DCIM, the farthest the search reaches.
	private File deepFile(String name) throws IOException {
		File dir = new File(tmp.getRoot(), "sd/a/b/c/d");
		// Both calls return false if the folders already exist, so deepFile can only be called
		// once per test.
		assertTrue(dir.mkdirs() && new File(tmp.getRoot(), "sd/DCIM").mkdir());
		return new File(dir, name);
	}

	@Test
	public void refreshGBroadcastsScanOfFile() throws IOException {
		File file = tmp.newFile("shot.jpg");
		GalleryRefresh.RefreshG(activity, file.getPath());
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Only the first broadcast is checked, so any later intents RefreshG sends are ignored.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
		assertEquals(Uri.fromFile(file), sent.get(0).getData());
	}

	@Test
	public void newRefreshGCopiesIntoZenvarixAndScansIt() throws IOException {
		File file = deepFile("shot.jpg");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		GalleryRefresh.NewRefreshG(activity, file.getPath());
		File copy = new File(tmp.getRoot(), "sd/DCIM/Zenvarix/shot.jpg.png");
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
		assertEquals(Collections.singleton(copy.getPath()), ShadowMediaScannerConnection.getSavedPaths());
	}

	@Test
	public void newRefreshGWithoutDcimStillScans() {
		File file = new File(tmp.getRoot(), "gone.png");
		GalleryRefresh.NewRefreshG(activity, file.getPath());
		GalleryRefresh.NewRefreshG(activity, file.getName());
		// Both the full path and the bare name must lead to this one entry, which keeps only the
		// name plus ".png".
		assertEquals(Collections.singleton("/gone.png.png"), ShadowMediaScannerConnection.getSavedPaths());
	}

	@Test(expected = IOException.class)
	public void copyGRThrowsOnMissingSource() throws IOException {
		// deepFile creates the folders but never the file, so the copy has no source to read.
		GalleryRefresh.copyGR(deepFile("missing.jpg").getPath());
	}

	@Test
	public void moveFileRGLeavesFileWhenTargetFolderIsAbsent() throws IOException {
		File file = tmp.newFile("shot.jpg");
		// No DCIM folder is made here, so the target folder is absent.
		GalleryRefresh.MoveFileRG(file.getPath());
		assertTrue(file.exists());
	}
}
