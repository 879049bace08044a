package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates what a generator yields. Each hasNext() with no value waiting runs one step of the
 * generator (nextStep), which yields a value or ends the sequence.
 */
public class SequenceIterator implements Iterator {
    public Runnable nextStep;
    private Object value;
    private boolean ready;

    @Override
    public boolean hasNext() {
        if (!ready && nextStep != null) {
            nextStep.run();
        }
        return ready;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        return value;
    }

    void yieldValue(Object value) {
        this.value = value;
        ready = true;
    }

    void complete() {
        nextStep = null;
    }
}
