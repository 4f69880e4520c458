/*
 * Computes an attribute value listing the item's source names, joined by commas.
 */
package minonia.model;

import minonia.MinoniaException;

public class DataSources implements ComputedAttribute {
  public Object computeValue(ModelItem item, String parameter, String source) throws MinoniaException {
    String[] res = item.getSources();
    String output = "";
    for (int i = 0; i < res.length; ++ i) {
      // A comma goes only before each entry after the first, so an empty array yields an empty
      // string.
      if (i > 0) {
          output += ",";
      }
      output += res[i];
    }
    return output;
  }
}
