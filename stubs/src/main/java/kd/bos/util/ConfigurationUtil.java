/* Stand-in for the platform's configuration centre: a setting is a system property, and setProperty pushes a change to the listeners of its key. */
package kd.bos.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

public final class ConfigurationUtil {
    private static final Map<String, List<Consumer<String>>> LISTENERS = new ConcurrentHashMap<>();

    private ConfigurationUtil() {
    }

    /**
     * In this stub all three observe methods ignore defaultValue, so with the key unset the
     * listener is never called, where the platform hands it the default.
     */
    public static void observeString(String key, String defaultValue, Consumer<Object> listener) {
        observe(key, value -> value, listener);
    }

    public static void observeInteger(String key, Integer defaultValue, Consumer<Object> listener) {
        observe(key, Integer::valueOf, listener);
    }

    public static void observeBoolean(String key, Boolean defaultValue, Consumer<Object> listener) {
        observe(key, Boolean::valueOf, listener);
    }

    private static void observe(String key, Function<String, Object> parser, Consumer<Object> listener) {
        Consumer<String> parsed = value -> listener.accept(parser.apply(value));
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(parsed);
        if (System.getProperty(key) != null) {
            parsed.accept(System.getProperty(key));
        }
    }

    public static void setProperty(String key, String value) {
        System.setProperty(key, value);
        LISTENERS.getOrDefault(key, Collections.emptyList()).forEach(listener -> listener.accept(value));
    }
}
