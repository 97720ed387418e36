/*
 * Holds one shared instance, created when the class is loaded.
 */
package app.buffer;

import org.jetbrains.annotations.NotNull;

public final class DefaultHolder {

    @NotNull
    public static final DefaultHolder instance = new DefaultHolder();

}
