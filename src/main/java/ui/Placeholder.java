/*
 * Declares an empty class whose only content is the annotations.TypeMarker annotation.
 */
package ui;

@annotations.TypeMarker
public class Placeholder
{
}
