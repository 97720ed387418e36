/*
 * Declares a single no-argument, no-result method for callers to implement.
 */
package app.home3;

public interface Callback {
   void invoke();
}
