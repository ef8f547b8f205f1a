package ca.cyrovio.bluejay.util;

import ca.cyrovio.bluejay.client.DTDElementInstance;

/**
 * Radix exchange sort of feature start positions: the starts are sorted
 * ascending, their ends and elements move with them.  Keys must not be
 * negative.
 */
public class RadixExchangeSort {

    /**
     * Sorts the whole arrays.
     * @param max the largest expected key (larger keys are still sorted)
     */
    public static void sort(int[] starts, int[] ends, DTDElementInstance[] elements, int max) {
        sort(starts, ends, elements, max, 0, starts.length - 1);
    }

    /**
     * Sorts the part from index first to index last, both included.
     */
    public static void sort(int[] starts, int[] ends, DTDElementInstance[] elements, int max, int first, int last) {
        if (first >= last) {
            return;
        }
        int largest = max;
        for (int i = first; i <= last; i++) {
            if (starts[i] > largest) {
                largest = starts[i];
            }
        }
        int bit = 0;
        while (bit < 30 && (1 << (bit + 1)) <= largest) {
            bit++;
        }
        exchange(starts, ends, elements, first, last, bit);
    }

    private static void exchange(int[] starts, int[] ends, DTDElementInstance[] elements, int first, int last, int bit) {
        if (first >= last || bit < 0) {
            return;
        }
        int mask = 1 << bit;
        int i = first;
        int j = last;
        while (i <= j) {
            while (i <= j && (starts[i] & mask) == 0) {
                i++;
            }
            while (i <= j && (starts[j] & mask) != 0) {
                j--;
            }
            if (i < j) {
                swap(starts, ends, elements, i, j);
                i++;
                j--;
            }
        }
        // starts[first..j] have the bit clear, starts[i..last] have it set
        exchange(starts, ends, elements, first, j, bit - 1);
        exchange(starts, ends, elements, i, last, bit - 1);
    }

    private static void swap(int[] starts, int[] ends, DTDElementInstance[] elements, int i, int j) {
        int t = starts[i];
        starts[i] = starts[j];
        starts[j] = t;
        t = ends[i];
        ends[i] = ends[j];
        ends[j] = t;
        DTDElementInstance e = elements[i];
        elements[i] = elements[j];
        elements[j] = e;
    }
}
