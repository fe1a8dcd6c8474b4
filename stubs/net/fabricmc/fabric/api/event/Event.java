// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: listeners plus an invoker that calls them all.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    /** The single object that calls every registered listener in registration order. */
    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
