package common;

/*
 * Gives access to this swing component's 
 * external parent board
 */

public interface EM_interface {
  /**
   * Returns the board that owns this component.
   */
  AnyBoard getParrent();
  
}
