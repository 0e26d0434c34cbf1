/*
 * Checks under Robolectric that writing a small solid red bitmap to a temporary file produces WebP
 * bytes and recycles the bitmap afterwards.
 */
package core2.maz.com.core2.features.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesBitmapAsWebpThenRecyclesIt() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = folder.newFile("page.webp");

		FileUtils.INSTANCE.writeImageToFile(file, bitmap);

		byte[] bytes = Files.readAllBytes(file.toPath());
		// A WebP file is a RIFF container: bytes 0 to 3 read RIFF, bytes 4 to 7 hold a size, and
		// bytes 8 to 11 read WEBP, so the checks skip the size.
		assertEquals("RIFF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
		assertEquals("WEBP", new String(bytes, 8, 4, StandardCharsets.US_ASCII));
		// Callers must not reuse the bitmap after writing it.
		assertTrue(bitmap.isRecycled());
	}
}
