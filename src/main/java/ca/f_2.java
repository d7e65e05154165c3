package ca;

import a9.g_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

import y9.d0_2;
import y9.g0_2;

final class f_2 extends d0_2 {
    /**
     * The array length and n() both read e_2.f(), so they always agree.
     */
    private final AtomicReferenceArray e = new AtomicReferenceArray<>(e_2.f());

    public f_2(long id, f_2 prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public int n() {
        return e_2.f();
    }

    @Override
    public void o(int index, Throwable cause, g_2 context) {
        g0_2 symbol = e_2.c();
        r().set(index, symbol);
        p();
    }

    public final AtomicReferenceArray r() {
        return this.e;
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + c + ", hashCode=" + hashCode() + "]";
    }
}
