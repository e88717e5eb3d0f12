/*
 * Maps int keys to int values in a fixed array of buckets, each a singly linked chain of Node, and
 * never resizes. get and put choose the bucket the same way, and put either updates a matching
 * node in place or appends a new one at the chain's tail.
 */
package com.gartalin.lib;

public final class IntHashTable {
    private final Node table[];
    private int collisions;
    private int mSize;
    private final int capacity;

    public IntHashTable(int capacity) {
        this.capacity = capacity;
        this.table = new Node[capacity];
    }

    public int get(int key) {
        // For example, key 23 with capacity 10 goes to bucket 3. The sign bit is dropped, so a
        // negative key also gives a bucket inside the table.
        int index = (key & 0x7fffffff) % capacity;
        Node node = table[index];

        while (node != null) {
            if (node.key == key) {
                return node.value;
            }

            node = node.next;
        }

        // A missing key reads as 0, just like a key stored with value 0.
        return 0;
    }

    public int put(int key, int value) {
        int index = (key & 0x7fffffff) % capacity;
        int old = 0;
        Node node = table[index];
        Node prev = null;

        while (node != null) {
            if (node.key == key) {
                old = node.value;
                node.value = value;
                return old;
            }

            // Counts each node passed before the key is found or the tail is reached.
            collisions++;
            prev = node;
            node = node.next;
        }

        node = new Node(key, value);
        if (prev != null) {
            prev.next = node;
        } else {
            table[index] = node;
        }

        mSize++;

        return 0;
    }

    public int getCollisions() {
        return collisions;
    }

    public int capacity() {
        return capacity;
    }

    public int size() {
        return mSize;
    }
}
