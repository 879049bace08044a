package unnamed;

/** Gets the instance a removeStrongReference call let go of (null when none was held). */
public final class PigeonCallbackImpl implements Callback {
    public final InstanceManager manager;
    public Object removed;

    public PigeonCallbackImpl(InstanceManager manager) {
        this.manager = manager;
    }

    @Override
    public void complete(Object removed) {
        this.removed = removed;
    }
}
