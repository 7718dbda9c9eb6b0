/*
 * Subscriber callback used by ListenerDispatcher; it receives the broadcast object untyped, so
 * receivers must cast it themselves.
 */
package com.mivivel.wish.listener;

/**
 * 订阅/分发模式中用到的订阅对象
 */
public interface ObjectListener {
    public void onEvent(Object object);
}
