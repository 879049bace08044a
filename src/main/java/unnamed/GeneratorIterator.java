package unnamed;

/** Iterates what a DomainSuffixGenerator yields, as SequenceIterator does. */
public final class GeneratorIterator extends SequenceIterator {
}
