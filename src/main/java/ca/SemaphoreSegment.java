/*
 * Holds one fixed-size block of semaphore waiter slots for the coroutines Segment base class,
 * which links segments by id. Cancelling a waiter overwrites its slot with the shared cancelled
 * symbol and then reports the cleaned slot to the base class.
 */
package ca;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.Segment;

final class SemaphoreSegment extends Segment<SemaphoreSegment> {
    /**
     * The array length and getNumberOfSlots() both read the segment size, so they always agree.
     */
    private final AtomicReferenceArray acquirers = new AtomicReferenceArray<>(SemaphoreKt.getSegmentSize());

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public int getNumberOfSlots() {
        return SemaphoreKt.getSegmentSize();
    }

    @Override
    public void onCancellation(int index, Throwable cause, CoroutineContext context) {
        // The index must be below the segment size of 16, or AtomicReferenceArray throws
        // IndexOutOfBoundsException.
        getAcquirers().set(index, SemaphoreKt.getCancelled());
        onSlotCleaned();
    }

    public final AtomicReferenceArray getAcquirers() {
        return this.acquirers;
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
    }
}
