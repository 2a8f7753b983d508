/*
 * A JUnit runner that every test in the package names in @RunWith; it changes only Robolectric's
 * class-loader configuration.
 */
package com.elbero.version5.gcecvsix;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every test: httpclient 4.5's org.apache.http classes come from the class path,
 * not from android-all's older copies, and the replacement server is one instance for all.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        // Packages that Robolectric does not acquire are loaded once by the parent class loader,
        // so they are not instrumented and every test shares the same copy.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("fleetstub.")
                .build();
    }
}
