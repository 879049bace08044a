package unnamed;

/** Yields a domain and then each of its parent domains, as HostCandidates does. */
public final class DomainSuffixGenerator extends HostCandidates {
    public DomainSuffixGenerator(String name, Object continuation) {
        super(name, continuation);
    }
}
