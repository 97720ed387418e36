/*
 * Query-only contract for a sequence: its start index, length, emptiness and nesting flag.
 */
package app.text.compare;

public interface SequenceView
{
	boolean isEmpty();

	int getStartIndex();

	boolean isNested();

	int length();
}
