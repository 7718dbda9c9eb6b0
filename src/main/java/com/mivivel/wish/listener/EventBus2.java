/*
 * Lazily creates one shared bus and forwards register, unregister and post to its single
 * ListenerDispatcher.
 */
package com.mivivel.wish.listener;

/**
 * 应用内事件总线：单例的 ListenerDispatcher，订阅者实现 ObjectListener
 */
public class EventBus2 {
    private static EventBus2 instance;

    private final ListenerDispatcher dispatcher = new ListenerDispatcher();

    /**
     * Synchronized so that threads calling at first use all get the same instance.
     */
    public static synchronized EventBus2 getInstance() {
        if (instance == null) {
            instance = new EventBus2();
        }
        return instance;
    }

    public void register(ObjectListener listener) {
        dispatcher.addListener(listener);
    }

    public void unregister(ObjectListener listener) {
        dispatcher.removeListener(listener);
    }

    /**
     * 发送事件给所有订阅者
     */
    public void post(Object event) {
        dispatcher.notifyListeners(event);
    }
}
