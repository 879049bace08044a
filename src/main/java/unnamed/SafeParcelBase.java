package unnamed;

import android.os.Parcelable;

/** A Parcelable that writes its fields as numbered blocks (ParcelWriter). */
public abstract class SafeParcelBase implements Parcelable {
  @Override
  public int describeContents() {
    return 0;
  }
}
