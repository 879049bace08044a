/*
 * Wraps a PendingIntent so it can travel through a Parcel in the safe-parcel format. CREATOR is a
 * ParcelCreator given 11, and writeToParcel writes the intent as field 1 inside a header block.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentParcel extends SafeParcelBase {
    public static final Parcelable.Creator<PendingIntentParcel> CREATOR = new ParcelCreator(11);
    public final PendingIntent pendingIntent;

    public PendingIntentParcel(PendingIntent pendingIntent) {
        Util.checkNotNull(pendingIntent);
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here must be passed to finishHeader after the fields are written,
        // so the block is closed around them.
        int header = ParcelWriter.beginHeader(parcel, 20293);
        // Field number 1 carries the intent, and the caller's parcel flags are passed through
        // unchanged.
        ParcelWriter.writeParcelable(parcel, 1, this.pendingIntent, flags);
        ParcelWriter.finishHeader(parcel, header);
    }
}
