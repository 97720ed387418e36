/*
 * Declares a final subclass of h0_2 that adds nothing beyond what it inherits.
 */
package oh;

public final class v_2 extends h0_2 {
}
