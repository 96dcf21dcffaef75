/*
 * Changes only the sandbox class-loader configuration; finding and running the tests is left to
 * RobolectricTestRunner, and a test class opts in with @RunWith(HttpClientRunner.class).
 */
package downloaders.idmaro.com.videodownloder.dummy;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner whose sandbox takes org.apache.http from the class path (httpclient 4.5,
 * listed before android-all in pom.xml) instead of android-all, whose few legacy org.apache.http
 * classes (an old SSLSocketFactory among them) break DefaultHttpClient's https requests.
 */
public class HttpClientRunner extends RobolectricTestRunner {
    public HttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the parent's configuration for this method, so every other instrumentation
        // setting stays as Robolectric chose it and only the two exclusions are added.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // also a class: the sandbox cache compares these, not the packages, so this keeps
                // tests of other runners from handing their sandbox to this one
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
