/*
 * Links a query item to a subject item with a match flag; as a SequenceItem, a pair can itself be
 * added to a sequence.
 */
package minonia.model.alignment;

import minonia.model.SequenceItem;

public class AlignmentPair extends SequenceItem {
  public SequenceItem query, subject;
  public boolean is_match;

  public AlignmentPair (SequenceItem q, SequenceItem s, boolean is_m) {
    super ("alignmentPair");
    query = q;
    subject = s;
    is_match = is_m;
  }
}
