/*
 * One chain link in IntHashTable, holding a key, its value and the next node.
 */
package com.gartalin.lib;

final class Node {
    int key;
    int value;
    Node next;

    Node(int k, int v) {
        key = k;
        value = v;
        next = null;
    }
}
