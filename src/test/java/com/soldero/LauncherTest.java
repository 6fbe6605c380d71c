/*
 * Resolves the package's launcher intent, checks that it targets LoginActivity, starts that screen
 * through it and checks the login form: the application class, both input fields visible and the
 * button's label.
 */
package com.soldero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.soldero.ui.login.LoginActivity;

import org.junit.Test;

/** The app starts from the manifest's launcher intent and shows the login form. */
public class LauncherTest extends AppTest {

    @Test
    public void launcherOpensLoginForm() {
        // Robolectric answers from the merged manifest; a null intent here would fail the next
        // line with a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.soldero");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, launch);
        assertTrue(login.getApplication() instanceof FrameApplication);
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_username).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
        Button button = login.findViewById(R.id.btn_login);
        // The label is compared as text, so changing its string resource fails this test.
        assertEquals("登录", button.getText().toString());
    }
}
