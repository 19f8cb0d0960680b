/*
 * Returns stored elements at random, each with probability proportional to its weight.
 */
package com.seltarex.lettersforfriends.util;

import java.util.ArrayList;
import java.util.List;

public class WeightedRandomSack<T> {

    private double totalWeight;
    private List<Double> weights;
    private List<T> content;

    public WeightedRandomSack(int initialCapacity) {
        content = new ArrayList<T>(initialCapacity);
        weights = new ArrayList<Double>(initialCapacity);
    }

    public void put(Double weight, T element) {
        weights.add(weight);
        content.add(element);
        totalWeight += weight;
    }

    public T random() {
        // Adds up weights until the running sum exceeds a uniform draw in [0, total). For example,
        // with weights 1 and 3 and a draw of 2.5, the sum passes 1, reaches 4, and the second
        // element is returned.
        double rnd = Math.random() * totalWeight;
        double w = 0;
        int i = 0;
        for (; i < weights.size(); i++) {
            w += weights.get(i);
            if (w > rnd) {
                break;
            }
        }

        return content.get(i);
    }
}
