/*
 * Runs tests in Robolectric's sandbox exactly as the parent runner does, except that each test
 * method's class-loader configuration is rebuilt with one package excluded.
 */
package com.jalvavex.JalvaVex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries a few stale org.apache.http classes and the sandbox prefers them over
 * httpclient 4.5's: load org.apache.http.* from the normal class path instead.
 */
public class LHTestRunner extends RobolectricTestRunner {
    public LHTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the parent's configuration for this method, so every other instrumentation
        // rule is kept. The trailing dot limits the exclusion to org.apache.http and its
        // subpackages, not to other packages that merely share that prefix.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.")
            .build();
    }
}
