package unnamed;

/** A named marker value, compared by identity. */
public final class SymbolToken {
  public final String symbol;
  public final int flags;

  public SymbolToken(String symbol, int flags) {
    this.symbol = symbol;
    this.flags = flags;
  }

  @Override
  public String toString() {
    return '<' + symbol + '>';
  }
}
