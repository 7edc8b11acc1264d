/*
 * Keeps providers in a concurrent map keyed by each provider's service name, so registration and
 * lookup can run on different threads. register lets the provider apply its options, remembers the
 * context and stores the provider. getService then asks the stored provider for a service built
 * with the last registered context.
 */
package bg;

import android.content.Context;

import com.galvonex.android.service.base.IYzjProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's service registry: the app registers providers at start; getService hands out the
 * service of the provider registered under that name, or null.
 */
public final class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<String, IYzjProvider<?>> providers = new ConcurrentHashMap<>();
    private volatile Context context;

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call replaces the shared context with this one. A second provider with the same name
     * replaces the first.
     */
    public void register(Context context, IYzjProvider<?> provider) {
        this.context = context;
        provider.applyOptions(context);
        providers.put(provider.getServiceName(), provider);
    }

    /**
     * Unknown names give null, and a known name builds a new service on every call.
     */
    public Object getService(String name) {
        IYzjProvider<?> provider = providers.get(name);
        return provider == null ? null : provider.newService(context);
    }
}
