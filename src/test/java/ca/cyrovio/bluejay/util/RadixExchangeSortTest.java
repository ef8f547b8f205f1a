/*
 * Checks that RadixExchangeSort.sort orders starts ascending and carries each end along with its
 * start, both over whole arrays and over an index range.
 */
package ca.cyrovio.bluejay.util;

import static org.junit.Assert.assertArrayEquals;

import ca.cyrovio.bluejay.client.DTDElementInstance;

import org.junit.Test;

public class RadixExchangeSortTest {

    @Test
    public void startsAreSortedWithTheirEnds() {
        // Includes a duplicate 3 and Integer.MAX_VALUE.
        int[] starts = {500, 3, 77, 3, 2147483647};
        int[] ends = {600, 10, 80, 4, 0};
        DTDElementInstance[] elements = new DTDElementInstance[5];
        RadixExchangeSort.sort(starts, ends, elements, 1000);
        assertArrayEquals(new int[] {3, 3, 77, 500, 2147483647}, starts);
        // Ends follow their starts: 77 keeps 80 and 500 keeps 600.
        assertArrayEquals(new int[] {77, 80, 500, 600}, new int[] {starts[2], ends[2], starts[3], ends[3]});
    }

    @Test
    public void onlyTheGivenPartIsSorted() {
        int[] starts = {9, 8, 30, 20, 10, 1};
        int[] ends = {9, 8, 31, 21, 11, 1};
        RadixExchangeSort.sort(starts, ends, new DTDElementInstance[6], 100, 2, 4);
        // Indexes 2 to 4, bounds included, are sorted; indexes 0, 1 and 5 keep their values.
        assertArrayEquals(new int[] {9, 8, 10, 20, 30, 1}, starts);
        assertArrayEquals(new int[] {9, 8, 11, 21, 31, 1}, ends);
    }
}
