/*
 * Collects double values one at a time into a fixed-size array and copies them out through the
 * Kotlin spread-builder base class.
 */
package app.buffer;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DoubleArrayBuilder extends kotlin.jvm.internal.PrimitiveSpreadBuilder<double[]> {

    @NotNull
    public final double[] buffer;

    public DoubleArrayBuilder(int size) {
        super(size);
        this.buffer = new double[size];
    }

    public final void add(double value) {
        // The position advances before the write, so adding more than size values throws
        // ArrayIndexOutOfBoundsException with the position already moved on.
        int position = getPosition();
        setPosition(position + 1);
        this.buffer[position] = value;
    }

    @Override
    public int getSize(@NotNull double[] values) {
        Intrinsics.checkNotNullParameter(values, "<this>");
        return values.length;
    }

    @NotNull
    public final double[] toArray() {
        // The result length comes from the base class's size(), and the base class fills the
        // result from buffer.
        return toArray(this.buffer, new double[size()]);
    }
}
