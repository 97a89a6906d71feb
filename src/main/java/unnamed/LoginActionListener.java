package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorvarix.android.rapide.ui.login.LoginActivity;

public final class LoginActionListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public LoginActionListener(int n, Object object) {
        this.mode = n;
        this.target = object;
    }

    @Override
    public final void onClick(View object) {
        // Mode 0 opens the login_getPass page in a browser. Mode 1 calls attemptLogin(true). Any
        // other mode raises NullPointerException through throw null.
        int n = this.mode;
        if (n != 0) {
            if (n != 1) {
                throw null;
            } else {
                ((LoginActivity)this.target).attemptLogin(true);
                return;
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fleet-portal.example/Login/login_getPass.aspx"));
            ((LoginActivity)this.target).startActivity(intent);
            return;
        }
    }
}
