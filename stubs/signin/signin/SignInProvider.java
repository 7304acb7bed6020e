// Stand-in for the sign-in providers (Google, Facebook, email, other), which are not here: it
// answers at once with this device's identity for the option chosen, kept so that the same
// option signs in to the same account again.
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class SignInProvider {
    private SignInProvider() {
    }

    public static String identity(Context context, String provider) {
        SharedPreferences prefs = context.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE);
        String identity = prefs.getString(provider, "");
        if (identity.isEmpty()) {
            identity = UUID.randomUUID().toString();
            prefs.edit().putString(provider, identity).apply();
        }
        return identity;
    }
}
