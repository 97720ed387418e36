/*
 * Holds the dictionary file path TrieNode.loadDefault reads; null skips loading.
 */
package dictionary;

public final class DictionaryConfig {
    public static String path = null;
}
