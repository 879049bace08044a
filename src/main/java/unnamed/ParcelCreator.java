/*
 * Rebuilds a PendingIntentParcel from the block layout ParcelWriter writes. It reads the outer
 * block's length, then walks the inner blocks by id and length. It keeps block 1's PendingIntent
 * and jumps to each block's recorded end.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the blocks ParcelWriter wrote. kind names the class made: 11 is PendingIntentParcel,
 * whose block 1 is its PendingIntent.
 */
public final class ParcelCreator implements Parcelable.Creator {
  public final int kind;

  public ParcelCreator(int kind) {
    this.kind = kind;
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    if (kind != 11) {
      throw new IllegalArgumentException("No parcel of kind " + kind);
    }
    parcel.readInt();
    // The outer block's id was just skipped, and end is where its data stops: a length of 40 read
    // when the position is then 8 gives an end of 48.
    int end = parcel.readInt() + parcel.dataPosition();
    PendingIntent pendingIntent = null;
    while (parcel.dataPosition() < end) {
      int id = parcel.readInt();
      int blockEnd = parcel.readInt() + parcel.dataPosition();
      if (id == 1) {
        pendingIntent = PendingIntent.CREATOR.createFromParcel(parcel);
      }
      // Seeking to blockEnd skips blocks with other ids, and any bytes that block 1's reader left
      // unread.
      parcel.setDataPosition(blockEnd);
    }
    return new PendingIntentParcel(pendingIntent);
  }

  @Override
  public Object[] newArray(int size) {
    return new PendingIntentParcel[size];
  }
}
