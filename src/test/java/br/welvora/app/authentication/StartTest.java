package br.welvora.app.authentication;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.welvora.app.AppTest;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.onboarding.OnboardingActivity;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void A1_launchWithoutSessionGoesToOnboarding() {
        SplashActivity splash = start(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(OnboardingActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
