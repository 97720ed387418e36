package app.flow;

/**
 * Start policy that turns sharing on once and never turns it off.
 */
public final class EagerSharingPolicy implements LocaleUtil {

    @annotations.NotNull
    @Override
    public Flow<SharingCommand> start(@annotations.NotNull StateFlow<Integer> subscriptionCount) {
        // Emits one START and no STOP, so the subscriber count is never read.
        return Flows.flowOf(SharingCommand.START);
    }

    @annotations.NotNull
    @Override
    public String toString() {
        return "SharingStarted.Eagerly";
    }
}
