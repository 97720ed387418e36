/*
 * Command-line tool that builds a jetifier Processor from the default config and transforms the
 * archive named by the first argument into the path named by the second, keeping earlier
 * timestamps.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.Set;

/** Rewrites a support-library AAR (classes, layouts) to androidx with jetifier: Jetify IN.aar OUT.aar (build/res.sh). */
public class Jetify {
    public static void main(String[] args) {
        Processor p = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null,
                TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // Both arguments are required; with fewer than two, reading args throws
        // ArrayIndexOutOfBoundsException before any work is done.
        p.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
