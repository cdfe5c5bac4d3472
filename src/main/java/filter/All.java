/*
 * Intersecting with All returns the other set itself, and All prints as the star that parse reads
 * back as All.
 */
package filter;

/** The set of every int. */
public class All extends ListOfRanges {
  public All() {
    // One range from the least to the greatest int, so contains accepts every value.
    super(Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public ListOfRanges and(ListOfRanges other) {
    return other;
  }

  String text(boolean dotted) {
    return "*";
  }
}
