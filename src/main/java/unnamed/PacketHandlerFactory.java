package unnamed;

import com.dralalio.engine.FilterVpnService;

import java.io.IOException;
import java.util.List;

public final class PacketHandlerFactory {
    /**
     * The AI classifier from the shipped model: ai_model.txt holds "bias scale threshold" on its
     * first line and then one weight a line (a power of two of them); ai_known_hashes.txt the
     * hashes of known good domains.
     */
    public static AiClassifier create(FilterVpnService service) throws IOException {
        List<String> lines = Util.readLines(service, "ai_model.txt");
        String[] header = lines.get(0).split(" ");
        float[] weights = new float[lines.size() - 1];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = Float.parseFloat(lines.get(i + 1));
        }
        return new AiClassifier(Float.parseFloat(header[0]), Util.readHashes(service, "ai_known_hashes.txt"),
                weights.length - 1, Float.parseFloat(header[1]), Float.parseFloat(header[2]), weights);
    }
}
