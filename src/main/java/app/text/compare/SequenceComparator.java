/*
 * Contract for comparing two SequenceView objects and copying a given length of text from one
 * TextBuffer to another.
 */
package app.text.compare;

import text.TextBuffer;

public interface SequenceComparator
{
	char getFirstChar();

	int getOffset();

	void copyRange(TextBuffer source, TextBuffer destination, int length);

	char getLastChar();

	int compareSequences(SequenceView leftView, SequenceView rightView);
}
