package text;

/**
 * The text SequenceComparator.copyRange copies between; no member of it is called.
 */
public interface TextBuffer {
}
