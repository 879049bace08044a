package unnamed;

/** Builds one message: changes go to instance, and build() hands it out. */
public final class ProtoBuilder {
  public final ProtoMessage instance;
  public boolean built;

  public ProtoBuilder(ProtoMessage instance) {
    this.instance = instance;
  }

  /** Called before each change; a message that build() has handed out is not changed any more. */
  public void copyOnWrite() {
    if (built) {
      throw new IllegalStateException("The message is already built.");
    }
  }

  public ProtoMessage build() {
    built = true;
    return instance;
  }
}
