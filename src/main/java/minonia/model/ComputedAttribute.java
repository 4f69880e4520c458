/*
 * Contract for attribute values computed from an item, parameter and source.
 */
package minonia.model;

import minonia.MinoniaException;

public interface ComputedAttribute {
  Object computeValue(ModelItem item,String parameter,String source) throws MinoniaException;
}
