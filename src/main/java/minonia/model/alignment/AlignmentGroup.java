/*
 * Combines aligned items into one group and derives its Clustal conservation character lazily,
 * caching it in the field.
 */
package minonia.model.alignment;

import minonia.model.AllowedChars;
import minonia.model.SequenceItem;

public class AlignmentGroup extends SequenceItem
{
  public SequenceItem[] items;
  private char clustal_char;

  public AlignmentGroup (SequenceItem[] arr, char clustal_char) {
    super ("alignment group");
    // Copies references into a new array, so later changes to the caller's array don't alter the
    // group.
    items = new SequenceItem [arr.length];
    for (int i=0; i < arr.length; i++)
      items[i] = arr[i];
    this.clustal_char = clustal_char;
  }

  public static final AllowedChars ClustalStringChars = new AllowedChars (" *:.");

  public char clustalChar() {
    // Only a character outside the four allowed ones triggers the ID scan.
    if (!ClustalStringChars.within(clustal_char)) {
      int i = 1;
      while (i < items.length && items[i] != null
         && items[i].getID().equals(items[0].getID())) {
        i++;
      }
      // IDs A,A,A give i==3==length, so '*'; A,B,A stops at 1, giving ' '; a null item also stops
      // it.
      clustal_char = (i == items.length) ? '*' : ' ';
    }
    return clustal_char;
  }
}
