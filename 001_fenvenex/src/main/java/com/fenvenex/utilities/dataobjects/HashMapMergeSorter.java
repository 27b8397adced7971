package com.fenvenex.utilities.dataobjects;

import java.util.ArrayList;
import java.util.HashMap;

public class HashMapMergeSorter {

    /**
     * Keys must be Long, or the cast throws. Each map's iteration order becomes its list order, so
     * the merge only sorts correctly if both maps already iterate in ascending key order.
     */
    public ArrayList<Object> mergeLists(HashMap left, HashMap right) {
        Node lnode = null;
        Node rnode = null;

        // Scan the left HashMap and create a linked list
        Node tnode = null;
        boolean first = true;
        for( Object _key : left.keySet() ) {
            if( first ) {
                // first node
                lnode   = newNode( (Long)_key, left.get(_key) );
                first   = false;
                tnode   = lnode;

            } else {
                // not first node
                tnode.next = newNode( (Long)_key, left.get(_key) );
                tnode = tnode.next;
            }
        }

        // Scan the right HashMap and create a linked list
        first = true;
        tnode = null;
        for( Object _key : right.keySet() ) {
            if( first ) {
                // first node
                rnode   = newNode( (Long)_key, right.get(_key) );
                first   = false;
                tnode   = rnode;

            } else {
                // not first node
                tnode.next = newNode( (Long)_key, right.get(_key) );
                tnode = tnode.next;
            }
        }
        // Merge the two lists
        merge(lnode, rnode);

        // Holds the payloads in merged order, and getkeys() returns the matching keys at the same
        // positions.
        return responseList;
    }

    private class Node {
        long            data;
        Node            next;
        Object          payload;
    }

    private Node newNode(long data, Object payload) {
        Node                        node;
        node            = new Node();
        node.data       = data;
        node.next       = null;
        node.payload    = payload;
        return node;
    }

    private void printList(Node head) {
        Node                        ptr;
        for ( ptr = head ; ptr != null ; ptr = ptr.next ) {
            System.out.printf("%d %s\n", ptr.data, ptr.payload.toString() );
        }
    }



    private ArrayList<Long>                 responseKeys    = null;
    private ArrayList<Object>               responseList    = null;

    /**
     * Starts fresh result lists on each call, so an earlier result is replaced rather than added
     * to.
     */
    ArrayList<Object> merge(Node left, Node right) {
        responseKeys    = new ArrayList<Long>();
        responseList    = new ArrayList<Object>();
        _merge(left, right);
        return responseList;
    }

    public ArrayList<Long> getkeys() {
        return responseKeys;
    }

    /**
     * Recurses once per node taken from either list, so stack depth grows with the total length of
     * both lists.
     */
    Node _merge(Node left, Node right) {
        if (left == null) {
            // left is exhausted, the rest of right follows
            for (Node ptr = right; ptr != null; ptr = ptr.next) {
                responseKeys.add( ptr.data );
                responseList.add( ptr.payload );
            }
            return right;
        }

        if (right == null) {
            // right is exhausted, the rest of left follows
            for (Node ptr = left; ptr != null; ptr = ptr.next) {
                responseKeys.add( ptr.data );
                responseList.add( ptr.payload );
            }
            return left;
        }

        // Left 1,4 and right 2,3 give keys 1,2,3,4.
        if (left.data < right.data) {
            // left is smaller, which means it's the first item of the list.
            responseKeys.add( left.data );
            responseList.add( left.payload );

            // _merge the rest of A&B and add it to A.next.
            left.next = _merge(left.next, right);
            return left;

        } else if (left.data > right.data) {
            // right is smaller, which means it's the first item of the list.
            responseKeys.add( right.data );
            responseList.add( right.payload );

            // _merge it's next with left.
            right.next = _merge(left, right.next);
            return right;

        } else {
            // Equal keys: left is taken first, right follows later in the merge.
            responseKeys.add( left.data );
            responseList.add( left.payload );

            // _merge the rest of A&B and add it to A.next.
            left.next = _merge(left.next, right);
            return left;
        }
    }


}
