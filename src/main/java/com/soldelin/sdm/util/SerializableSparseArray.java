/*
 * Makes an Android SparseArray serializable by writing its size and then each key and value pair
 * in index order. Reading rebuilds the array from the same sequence.
 */
package com.soldelin.sdm.util;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A SparseArray that serializes its keys and values, in key order.
 */
public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {
    private static final long serialVersionUID = 1L;

    public SerializableSparseArray() {
        super();
    }

    public SerializableSparseArray(int initialCapacity) {
        super(initialCapacity);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The count comes first so that readObject knows how many pairs follow.
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            out.writeInt(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Each pair is restored through put, which keeps the keys sorted as they were before.
            put(in.readInt(), (E) in.readObject());
        }
    }
}
