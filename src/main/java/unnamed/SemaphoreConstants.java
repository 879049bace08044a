/*
 * Holds constants for a coroutine semaphore. Four symbol tokens serve as distinct markers, and the
 * spin-cycle count and segment size come from the named kotlinx.coroutines system properties.
 */
package unnamed;

public abstract class SemaphoreConstants {
    public static final SymbolToken BROKEN = new SymbolToken("BROKEN", 1);
    /**
     * Both tunables can be overridden through their named system property, and 100 and 16 are the
     * values written in the code.
     */
    public static final int MAX_SPIN_CYCLES = Util.systemProp(100, "kotlinx.coroutines.semaphore.maxSpinCycles", 12);
    public static final SymbolToken PERMIT = new SymbolToken("PERMIT", 1);
    public static final int SEGMENT_SIZE = Util.systemProp(16, "kotlinx.coroutines.semaphore.segmentSize", 12);
    public static final SymbolToken TAKEN = new SymbolToken("TAKEN", 1);
    public static final SymbolToken CANCELLED = new SymbolToken("CANCELLED", 1);
}
