/*
 * Specializes ContactPredictionAdapter only by passing the fixed string PROFCON to its
 * constructor.
 */
package minonia.adapters;

public class ProfConAdapter extends ContactPredictionAdapter {

  public ProfConAdapter () {
     super("PROFCON");
  }
}
