package minonia.model;

import minonia.MinoniaException;

import java.util.Iterator;

/**
 * count: counts the items of a collection that have the named attribute,
 * optionally only those whose first value equals the part after the '.'
 */
public class Count implements ComputedAttribute {
  public Object computeValue(ModelItem item, String parameter, String source) throws MinoniaException {
    if (!(item instanceof ModelItemCollection)) {
      return null;
    }
    int tally = 0;
    int sepPos = parameter.indexOf('.');
    String name = (sepPos == -1) ? parameter : parameter.substring(0, sepPos),
        values = (sepPos == -1) ? null : parameter.substring(sepPos + 1);

    ModelItemCollection collection = (ModelItemCollection) item;

    if (collection.size() == 0) {
      return null;
    }

    for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
      ModelItem elem = (ModelItem) iterator.next();
      String[] texts = elem.getAttributeAsText(name, source);

      if (texts == null && values != null) {
        return null;
      }

      if (texts != null && (values == null || texts[0].equals(values))) {
        ++ tally;
      }
    }

    return new Double(tally);
  }
}
