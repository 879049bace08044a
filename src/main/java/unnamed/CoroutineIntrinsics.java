package unnamed;

public final class CoroutineIntrinsics {
    /**
     * Hands the generator, unstarted, the iterator that receives its values and the one told when
     * it ends; the step returned runs it on by one value.
     */
    public static Runnable createCoroutineUnintercepted(HostCandidates generator, SequenceIterator receiver,
            SequenceIterator completion) {
        generator.receiver = receiver;
        generator.completion = completion;
        return generator;
    }
}
