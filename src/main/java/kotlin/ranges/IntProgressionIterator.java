/*
 * Yields ints from first towards last, stepping by step, and stops exactly at last.
 */
package kotlin.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {

    @Override
    public int nextInt() {
        int value = next;
        // At finalElement, iteration ends without adding step again, so next never goes past last.
        // For example, first 1, last 5 and step 2 yields 1, 3, 5.
        if (value == finalElement) {
            if (!hasNext) throw new NoSuchElementException();
            hasNext = false;
        }
        else {
            next += step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    private final int finalElement;
    private boolean hasNext;
    private int next;
    private final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        if (this.step > 0) {
            this.hasNext = first <= last;
        }
        else {
            this.hasNext = first >= last;
        }
        // When the range is empty, next is set to finalElement, so the first nextInt call hits the
        // end check and throws.
        this.next = this.hasNext ? first : this.finalElement;
    }
}
