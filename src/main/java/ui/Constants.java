/*
 * Holds one shared int constant, DEFAULT, set to 0.
 */
package ui;

public class Constants
{
    public static final int DEFAULT = 0;
    
}
