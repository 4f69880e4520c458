/*
 * Gives the Count attribute's result as a percentage of the collection's size. Any item that is
 * not a collection gets null.
 */
package minonia.model;

import minonia.MinoniaException;

public class Percentage implements ComputedAttribute {
  public Object computeValue(ModelItem item, String parameter, String sourceType) throws MinoniaException {
    if (!(item instanceof ModelItemCollection)) {
      return null;
    }
    ModelItemCollection collection = (ModelItemCollection) item;
    Double num = (Double) new Count().computeValue(item, parameter, sourceType),
        res = null;
    if (num != null) {
      // For example, a count of 3 in a collection of 12 gives 3/12*100 = 25.0, and a null count
      // stays null.
      res = new Double(num.doubleValue() / collection.size() * 100.0);
    }
    return res;
  }
}
