// Stand-in: no push service here. register() only records the request.
package push;

import android.content.Context;

public class PushRegistrar {
    /**
     * Volatile so that other threads see the instance fully built under the double-checked lock.
     */
    private static volatile PushRegistrar instance;
    private final Context context;
    private boolean registered = false;

    private PushRegistrar(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context decides the instance; later arguments are only used to satisfy
     * the signature.
     */
    public static PushRegistrar getInstance(Context context) {
        if (instance == null) {
            synchronized (PushRegistrar.class) {
                if (instance == null) {
                    // Keeps the application context, so the single instance does not hold an
                    // Activity.
                    instance = new PushRegistrar(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** Called after login. Without a push service there is nothing to register with. */
    public void register() {
        // Only sets the flag; calling it again changes nothing.
        registered = true;
    }

    /**
     * True once register has run in this process; the flag is not saved.
     */
    public boolean isRegistered() {
        return registered;
    }
}
