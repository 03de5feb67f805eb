/*
 * Stand-in for the event bus library, under the obfuscated names the app calls: a() the default
 * bus, a(o) register, b(o) is registered, c(o) unregister, d(event) post. A posted event reaches
 * each registered subscriber's onEventMainThread(event) on the main thread.
 */
package b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c_2 {
    private static final c_2 DEFAULT = new c_2();
    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

    public static c_2 a() {
        return DEFAULT;
    }

    public void a(Object subscriber) {
        // Registering the same subscriber twice makes it get each event twice here, where the
        // event bus refuses the second registration.
        subscribers.add(subscriber);
    }

    public boolean b(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public void c(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void d(final Object event) {
        for (final Object subscriber : subscribers) {
            final Method method;
            try {
                // Only a method whose parameter is exactly the event's class matches, while the
                // event bus also delivers to handlers of the event's supertypes.
                method = subscriber.getClass().getMethod("onEventMainThread", event.getClass());
            } catch (NoSuchMethodException e) {
                continue;
            }
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                delivery.run();
            } else {
                new Handler(Looper.getMainLooper()).post(delivery);
            }
        }
    }
}
