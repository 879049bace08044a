package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes numbered blocks: each is its id, its length in bytes and its data, so a reader can skip
 * blocks it doesn't know. An object's fields are blocks inside its own block.
 */
public final class ParcelWriter {
  /** Writes the block's id and a length slot; returns where the block's data starts. */
  public static int beginHeader(Parcel parcel, int id) {
    parcel.writeInt(id);
    parcel.writeInt(0);
    return parcel.dataPosition();
  }

  /** Fills in the length slot of the block whose data starts at start. */
  public static void finishHeader(Parcel parcel, int start) {
    int end = parcel.dataPosition();
    parcel.setDataPosition(start - 4);
    parcel.writeInt(end - start);
    parcel.setDataPosition(end);
  }

  public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
    int start = beginHeader(parcel, id);
    value.writeToParcel(parcel, flags);
    finishHeader(parcel, start);
  }
}
