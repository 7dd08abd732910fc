/*
 * Tests that the splash screen sends a visitor without a session to onboarding, and that logging
 * in with email and password loads the user into UserContext.
 */
package br.welvora.app.authentication;


import org.junit.Test;

import br.welvora.app.AppTest;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.onboarding.OnboardingActivity;
import br.welvora.app.workspace.WorkspaceActivity;
import io.solmetia.core.data.UserContext;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void launchWithoutSessionGoesToOnboarding() {
        SplashActivity splash = start(SplashActivity.class);
        // Only the intent is checked; onboarding itself is not started.
        assertEquals(OnboardingActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void logInWithEmailAndPassword() {
        WorkspaceActivity workspace = signIn("resident@welvora.test", "resident123");
        assertEquals("Ana", UserContext.get(workspace).getCurrentUser().first_name);
    }
}
