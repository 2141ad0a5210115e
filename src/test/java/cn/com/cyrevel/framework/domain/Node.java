/*
 * Tree entity for tests; the second constructor sets id, upper-cased id as name, and parent
 * together.
 */
package cn.com.cyrevel.framework.domain;

public class Node extends AbstractTreeEntity<Node> {
    public Node() {
    }

    public Node(String id, Node parent) {
        setId(id);
        setName(id.toUpperCase());
        setParent(parent);
    }
}
