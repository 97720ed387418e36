/*
 * Mutable pair of public int fields, width and height, both starting at zero.
 */
package geometry;

public class Dimensions {
    public int width = 0;
    public int height = 0;
}
