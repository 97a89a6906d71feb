/*
 * Kotlin one-argument function that rejects a null argument through Intrinsics and otherwise
 * discards it, returning null. The two shared instances cover the only modes invoke accepts.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Function taking a Throwable: checks that it is not null and returns null.
 * Both modes behave the same.
 */
public final class NullingThrowableHandler extends Lambda implements Function1 {
    public static final NullingThrowableHandler ONE_MODE_INSTANCE = new NullingThrowableHandler(1);
    public static final NullingThrowableHandler ZERO_MODE_INSTANCE = new NullingThrowableHandler(0);
    public final int mode;

    public NullingThrowableHandler(int n) {
        // Arity 1 matches invoke's single argument.
        super(1);
        this.mode = n;
    }

    @Override
    public final Object invoke(Object object) {
        int n = this.mode;
        if (n != 0) {
            if (n == 1) {
                // A non-Throwable argument fails this cast with ClassCastException before the null
                // check runs.
                Intrinsics.checkParameterIsNotNull((Throwable)object, "it");
                return null;
            }
            // Modes other than 0 and 1 end here with NullPointerException.
            throw null;
        }
        Intrinsics.checkParameterIsNotNull((Throwable)object, "it");

        return null;
    }
}
