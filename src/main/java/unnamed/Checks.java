/*
 * Checks a start and end index pair against a size and builds the message for the first bound
 * broken; it also closes a datagram socket without losing the failure that led there.
 */
package unnamed;

import java.net.DatagramSocket;

public final class Checks {
    /** Throws unless 0 <= start <= end <= size. */
    public static void checkPositionIndexes(int start, int end, int size) {
        // Start may equal size: with size 5, start 5 passes and start 6 throws.
        if (start < 0 || start > size) {
            throw new IndexOutOfBoundsException(positionIndexMessage(start, "start index", size));
        }
        if (end < 0 || end > size) {
            throw new IndexOutOfBoundsException(positionIndexMessage(end, "end index", size));
        }
        // Checked last, so start 3, end 2, size 5 passes both bounds and fails only here.
        if (end < start) {
            throw new IndexOutOfBoundsException("end index (" + end + ") must not be less than start index (" + start + ")");
        }
    }

    public static String positionIndexMessage(int index, String description, int size) {
        if (index < 0) {
            return description + " (" + index + ") must not be negative";
        }
        return description + " (" + index + ") must not be greater than size (" + size + ")";
    }

    /** Closes the socket after a failure; a failure to close is kept on the first one. */
    public static void closeAfterFailure(DatagramSocket socket, Throwable failure) {
        try {
            socket.close();
        } catch (Throwable closeFailure) {
            failure.addSuppressed(closeFailure);
        }
    }
}
