package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The AI domain classifier's model: hashed n-gram weights, and the hashes of known good domains
 * that it never blocks. DnsFilterTask scores a name with it.
 */
public final class AiClassifier {
    public final float bias;
    public final long[] knownHashes;
    public final int mask;
    public final float scale;
    public final float threshold;

    // Verdicts already given, by name; callers synchronize on it
    public final Map<String, Boolean> verdicts = new HashMap<>();

    public final float[] weights;

    public AiClassifier(float bias, long[] knownHashes, int mask, float scale, float threshold, float[] weights) {
        this.bias = bias;
        this.knownHashes = knownHashes;
        this.mask = mask;
        this.scale = scale;
        this.threshold = threshold;
        this.weights = weights;
    }
}
