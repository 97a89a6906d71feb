/*
 * Login-screen click listener whose fixed mode picks the action: mode 0 opens a web page through
 * an ACTION_VIEW intent, and mode 1 asks the activity to attempt a login.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorvarix.android.rapide.ui.login.LoginActivity;

public final class LoginActionListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginActionListener(int mode, LoginActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (mode != 0) {
            if (mode != 1) {
                // Any other mode throws NullPointerException on click.
                throw null;
            } else {
                activity.attemptLogin(true);
                return;
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fleet-portal.example/Login/login_getPass.aspx"));
            activity.startActivity(intent);
            return;
        }
    }
}
