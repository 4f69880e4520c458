/*
 * Exception for errors in the model layer, carrying only a message.
 */
package minonia.model;

import minonia.MinoniaException;

public class ModelException extends MinoniaException {
  public ModelException(String msg) {
    super(msg);
  }
}
