/*
 * Round-trips preference maps through BlockMonitor.toProto and BlockMonitor.readPreferences via a
 * temporary file, comparing what comes back with what went in. It also feeds malformed byte
 * strings to the reader and expects CorruptionError.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import org.junit.Test;

public class PreferencesProtoTest {
  private static Map<PreferenceKey, Object> roundTrip(PreferencesMap prefs) throws Exception {
    File file = File.createTempFile("prefs", ".pb");
    file.deleteOnExit();
    // The writer is closed before the reader opens the file, so every written byte is on disk when
    // reading starts.
    try (PrefsOutputStream out = new PrefsOutputStream(new FileOutputStream(file))) {
      BlockMonitor.toProto(prefs, out);
    }
    try (FileInputStream in = new FileInputStream(file)) {
      return BlockMonitor.readPreferences(in).asMap();
    }
  }

  @Test
  public void readsBackWhatWasWritten() throws Exception {
    PreferencesMap prefs = new PreferencesMap(false);
    LinkedHashMap<PreferenceKey, Object> expected = new LinkedHashMap<>();
    // One value of each kind: boolean, float, double, int, a long needing more than 32 bits (1L <<
    // 40 = 1099511627776), a non-ASCII string, a string set, bytes and empty bytes.
    Object[] values = {true, 1.5f, -2.25d, -7, 1L << 40, "héllo",
        new LinkedHashSet<>(Arrays.asList("x", "y")), new byte[] {1, 2, 3}, new byte[0]};
    for (int i = 0; i < values.length; i++) {
      prefs.putValue(new PreferenceKey("k" + i), values[i]);
      expected.put(new PreferenceKey("k" + i), values[i]);
    }
    Map<PreferenceKey, Object> read = new LinkedHashMap<>(roundTrip(prefs));
    // byte[] equality is identity, so both arrays are taken out and compared by content before the
    // map comparison.
    assertArrayEquals((byte[]) values[7], (byte[]) read.remove(new PreferenceKey("k7")));
    assertArrayEquals(new byte[0], (byte[]) read.remove(new PreferenceKey("k8")));
    expected.remove(new PreferenceKey("k7"));
    expected.remove(new PreferenceKey("k8"));
    assertEquals(expected, read);
    assertEquals(0, roundTrip(new PreferencesMap(false)).size());
  }

  @Test
  public void corruptBytesThrowCorruptionError() throws Exception {
    File file = File.createTempFile("prefs", ".pb");
    file.deleteOnExit();
    // Each case is written alone over the file and read with a fresh stream.
    for (byte[] bytes : new byte[][] {{(byte) 0xFF}, {0x0A, 0x08, 0x12, 0x02, 0x08, 0x01}, {0x0A, 0x00}}) {
      Files.write(file.toPath(), bytes);
      try (FileInputStream in = new FileInputStream(file)) {
        assertThrows(CorruptionError.class, () -> BlockMonitor.readPreferences(in));
      }
    }
  }
}
