/*
 * The host's part under Robolectric: on a phone Retrofit picks its Android platform and delivers
 * enqueue callbacks on the main looper; on the JVM it picks its plain-Java platform, which
 * delivers them on OkHttp's threads. This shadow gives the platform the phone's executor.
 */
package stubs;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        return command -> new Handler(Looper.getMainLooper()).post(command);
    }
}
