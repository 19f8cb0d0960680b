/*
 * Holds a board path either as a comma-separated index string or as a Byte array, builds the other
 * form on first need and caches it. Equality and hashing use the string form, so a path made from
 * "1,2,3" equals one made from {1,2,3}. Iteration, get and length all go through the array form.
 */
package com.seltarex.lettersforfriends.model;

import com.google.common.collect.Iterators;

import java.util.Iterator;

public class BoardPath implements Iterable<Byte>{

    private String path;
    private Byte[] elements;

    public static BoardPath fromString(String path) {
        BoardPath result = new BoardPath();
        result.path = path;
        return result;
    }

    public static BoardPath fromArray(Byte[] path) {
        BoardPath result = new BoardPath();
        result.elements = path;
        return result;
    }

    public String getString() {
        if (path == null) {
            // Joins the elements with commas and no spaces; e.g. {3,12,7} becomes "3,12,7", which
            // must match the string form for equals to hold.
            StringBuilder pathBuilder = new StringBuilder(elements.length * 3);
            boolean first = true;
            for (int i = 0; i<elements.length; i++) {
                if (!first) {
                    pathBuilder.append(',');
                }
                pathBuilder.append(elements[i]);
                first = false;
            }
            path = pathBuilder.toString();
        }
        return path;
    }

    @Override
    public String toString() {
        return getString();
    }

    public Byte[] asArray() {
        if (elements == null) {
            // Each token must parse as a byte in -128..127; otherwise Byte.valueOf throws
            // NumberFormatException.
            String[] indices = path.split(",");
            elements = new Byte[indices.length];
            for (int i = 0; i<indices.length; i++) {
                elements[i] = Byte.valueOf(indices[i]);
            }
        }
        return elements;
    }

    @Override
    public Iterator<Byte> iterator() {
        return Iterators.forArray(asArray());
    }

    public int get(int i) {
        return asArray()[i];
    }

    public int length() {
        return asArray().length;
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BoardPath ? ((BoardPath) o).getString().equals(getString()) : super.equals(o);
    }
}
