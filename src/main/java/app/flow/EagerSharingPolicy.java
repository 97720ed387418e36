/*
 * A SharingStarted policy that ignores the subscriber count and emits a single START command, so
 * sharing begins at once and this policy never stops it.
 */
package app.flow;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharingCommand;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

public final class EagerSharingPolicy implements SharingStarted {

    @org.jetbrains.annotations.NotNull
    @Override
    public Flow<SharingCommand> command(@org.jetbrains.annotations.NotNull StateFlow<Integer> subscriptionCount) {
        return FlowKt.flowOf(SharingCommand.START);
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String toString() {
        return "SharingStarted.Eagerly";
    }
}
