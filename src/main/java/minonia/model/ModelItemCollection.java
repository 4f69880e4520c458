/*
 * Marks a model item that also groups other items, giving their count and an iterator.
 */
package minonia.model;

import java.util.Iterator;

public interface ModelItemCollection extends ModelItem {
    public int size();

    public Iterator iterator();
}
