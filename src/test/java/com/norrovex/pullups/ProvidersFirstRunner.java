/*
 * Runs tests like RobolectricTestRunner, but before each test it switches on content-provider
 * installation in the test environment. The manifest's providers are then created before the
 * Application starts.
 */
package com.norrovex.pullups;

import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner that, like a device, creates the manifest's <provider>s
 * (FirebaseInitProvider) before Application.onCreate. Robolectric 4.18.1 has the code
 * (AndroidTestEnvironment.setInstallContentProviders) but leaves it off by default.
 */
public class ProvidersFirstRunner extends RobolectricTestRunner {
    public ProvidersFirstRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The setter is found by name through reflection. The call must come before
        // super.beforeTest, which sets up the application.
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
