package unnamed;

/**
 * A lazy generator of a name and then each of its parent domains: a.b.c gives a.b.c, b.c, c.
 * Each run() is one step: it yields the next part to its receiver, or ends at its completion.
 */
public class HostCandidates implements Runnable {
    // The part yielded next; null once all are yielded
    public String next;
    public SequenceIterator receiver;
    public SequenceIterator completion;

    public HostCandidates(String name, Object continuation) {
        this.next = name;
    }

    @Override
    public void run() {
        if (next == null) {
            completion.complete();
            return;
        }
        receiver.yieldValue(next);
        int dot = next.indexOf('.');
        next = dot < 0 ? null : next.substring(dot + 1);
    }
}
