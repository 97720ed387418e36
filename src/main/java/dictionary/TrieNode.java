/*
 * Builds an in-memory lookup tree from space-separated "key value" text lines, and reads nodes
 * back by string keys held in each node's children table. loadEntries attaches one flat child per
 * line. loadHexPaths walks a key character by character, storing each step under its upper-case
 * hex code. loadDefault feeds the file named by DictionaryConfig.path to loadHexPaths. Both
 * loaders lock on the node they run on and close the stream they are given.
 */
package dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * code position in tree
 */
public class TrieNode {

    public String value;

    public TrieNode parent;

    /**
     * Hashtable rejects null keys and values, so putChild needs both to be non-null.
     */
    public Hashtable<String, TrieNode> children = new Hashtable<String, TrieNode>();


    public TrieNode getChild(String path) {
        return this.children.get(path);
    }


    public TrieNode getParent() {
        return this.parent;
    }


    public String getValue() {
        return this.value;
    }


    public synchronized void loadEntries(InputStream input) throws IOException {

        InputStreamReader inputStreamReader = null;

        BufferedReader bufReader = null;

        try {

            inputStreamReader = new InputStreamReader(input);

            bufReader = new BufferedReader(inputStreamReader);

            String line = null;

            while ((line = bufReader.readLine()) != null) {

                // A line must hold exactly two fields split on single spaces, so "a  b" yields
                // three parts and is skipped. A repeated key replaces the earlier child.
                String[] items = line.split(" ");

                if (items.length != 2) continue;

                TrieNode node = new TrieNode();

                node.setValue(items[1]);

                this.putChild(items[0], node);

            }

        } finally {

            if (inputStreamReader != null) {

                inputStreamReader.close();

            }

            if (bufReader != null) {

                bufReader.close();
            }

        }

    }


    /**
     * Reads "key value" lines and stores each value at the end of a path of nodes
     * keyed by the upper-case hex code of each character of the key.
     */
    public synchronized void loadHexPaths(InputStream input) throws IOException {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;

        TrieNode root = this;

        TrieNode temp = null;

        try {
            inputStreamReader = new InputStreamReader(input);
            bufReader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                String[] items = line.split(" ");
                if (items.length != 2) continue;

                TrieNode node = root;

                String key = items[0];
                
                String value = items[1];
                
                char[] chars = key.toCharArray();

                for (int i = 0; i < chars.length; i++) {

                    char ch = chars[i];

                    // Each character becomes its hex code, e.g. 'a' gives "61".
                    String hex = Integer.toHexString(ch).toUpperCase();

                    TrieNode child = node.getChild(hex);

                    if (child == null) {
                        node.putChild(hex, new TrieNode());

                        child = node.getChild(hex);
                    }

                    // Here the parent field is the link to the next level. For key "ab" the value
                    // ends up at root.getChild("61").getParent().getChild("62"), because the node
                    // for the next character is created under that parent node below.
                    temp = child.getParent();

                    // Only the last character's node receives the value, so a shorter key that
                    // shares a prefix stores its value on an inner node.
                    if (chars.length - 1 == i) {

                        child.setValue(value);

                        break;

                    }

                    if (temp == null) {
                        if (chars.length - 1 == i) {
                            continue;
                        }

                        temp = new TrieNode();

                        child.setParent(temp);

                        // This pre-creates the child for the next character, which the next
                        // iteration then finds instead of creating.
                        temp.putChild(Integer.toHexString(chars[i + 1]).toUpperCase(), new TrieNode());
                    }

                    node = temp;
                }
            }

        } finally {

            if (inputStreamReader != null) {

                inputStreamReader.close();

            }

            if (bufReader != null) {

                bufReader.close();
            }
        }
    }


    public void loadDefault() throws IOException {
        String path = DictionaryConfig.path;

        if (path != null) {

            File dictionaryFile = new File(path);

            // A null path or a missing file leaves the tree unchanged without error.
            if (dictionaryFile.exists()) {

                InputStream input = new FileInputStream(dictionaryFile);

                this.loadHexPaths(input);
            }

        }
    }

    public void putChild(String chineseCode, TrieNode node) {

        this.children.put(chineseCode, node);

    }


    public void setParent(TrieNode parent) {
        this.parent = parent;
    }


    public void setValue(String value) {
        this.value = value;
    }
}
