/*
 * Builds a throwaway zip laid out like an APK's lib/ABI/name entries and points the test
 * application's sourceDir at it. It then checks that BlockMonitor picks a library entry by ABI
 * preference and lists the ABIs that hold a given library.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryLookupTest {
  @Test
  public void findsLibrariesInTheApk() throws Exception {
    File apk = File.createTempFile("app", ".apk");
    apk.deleteOnExit();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
      for (String name : new String[] {"lib/arm64-v8a/libfoo.so", "lib/x86_64/libfoo.so", "lib/x86/libbar.so"}) {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(name.getBytes());
      }
    }
    Context context = RuntimeEnvironment.getApplication();
    context.getApplicationInfo().sourceDir = apk.getPath();
    MethodCall logger = new MethodCall(0, false);

    // ABIs are tried in array order: mips has no entry, and x86_64 matches before arm64-v8a is
    // reached. found holds the open ZipFile and the entry, and the try closes the file.
    MethodCall found = BlockMonitor.findLibraryEntry(context, new String[] {"mips", "x86_64", "arm64-v8a"}, "libfoo.so", logger);
    try (ZipFile zipFile = (ZipFile) found.first) {
      assertEquals("lib/x86_64/libfoo.so", ((ZipEntry) found.second).getName());
    }
    // libbar.so exists only under x86, which is not in the list asked for, so no entry comes back.
    assertNull(BlockMonitor.findLibraryEntry(context, new String[] {"x86_64"}, "libbar.so", logger));

    String[] abis = BlockMonitor.listLibAbis(context, "libfoo\\.so");
    Arrays.sort(abis);
    assertArrayEquals(new String[] {"arm64-v8a", "x86_64"}, abis);
  }
}
