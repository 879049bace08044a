package unnamed;

/** The key of one preference; keys with the same name are equal. */
public final class PreferenceKey {
  public final String name;

  public PreferenceKey(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof PreferenceKey && name.equals(((PreferenceKey) obj).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
