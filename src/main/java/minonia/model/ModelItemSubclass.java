/*
 * A package-private class that only passes the ID to ModelItemImplementation's constructor.
 */
package minonia.model;

class ModelItemSubclass extends ModelItemImplementation {
  public ModelItemSubclass(String ID) {
    super(ID);
  }
}
