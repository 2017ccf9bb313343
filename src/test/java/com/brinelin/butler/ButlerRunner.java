package com.brinelin.butler;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 ships a few legacy org.apache.http classes (conn.ssl.*, conn.scheme.*, params.HttpParams...).
 * Robolectric's sandbox class loader reads acquired classes from the android-all jar first, so httpclient 4.5
 * would be mixed with those old copies (NoSuchFieldError: INSTANCE in SSLConnectionSocketFactory.<clinit>).
 * Leave org.apache.http.* to the normal class path instead (android-all is excluded from surefire's class path).
 */
public class ButlerRunner extends RobolectricTestRunner {
    public ButlerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
