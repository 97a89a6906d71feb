package unnamed;

import m.s.b.l_2;
import m.s.c.i_2;

/**
 * Function taking a Throwable: checks that it is not null and returns null.
 * Both modes behave the same.
 */
public final class NullingThrowableHandler extends i_2 implements l_2 {
    public static final NullingThrowableHandler ONE_MODE_INSTANCE = new NullingThrowableHandler(1);
    public static final NullingThrowableHandler ZERO_MODE_INSTANCE = new NullingThrowableHandler(0);
    public final int mode;

    public NullingThrowableHandler(int n) {
        super(1);
        this.mode = n;
    }

    @Override
    public final Object M(Object object) {
        // Modes 0 and 1 both ignore the Throwable beyond the check and return null. Any other mode
        // raises NullPointerException through throw null.
        int n = this.mode;
        if (n != 0) {
            if (n == 1) {
                m.s.c.h.f((Throwable)object, "it");
                object = null;
                return object;
            }
            throw null;
        }
        m.s.c.h.f((Throwable)object, "it");

        return null;
    }
}
