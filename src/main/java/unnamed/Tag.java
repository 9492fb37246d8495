/*
 * Value object wrapping a long; equality and hash depend only on that number.
 */
package unnamed;

public final class Tag {
  private final long number;

  public Tag(long number) {
    this.number = number;
  }

  public long getNumber() {
    return number;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o != null && Tag.class == o.getClass()) {
      Tag tag = (Tag) o;
      return number == tag.number;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low ones before truncating, so 1L << 32 hashes to 1 rather
    // than 0.
    return (int) (number ^ (number >>> 32));
  }

  @Override
  public String toString() {
    return "Tag{tagNumber=" + number + "}";
  }
}
