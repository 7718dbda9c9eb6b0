/*
 * Keeps a list of ObjectListener subscribers and passes any object given to notifyListeners to
 * each of them, in the order they were added.
 */
package com.mivivel.wish.listener;

import java.util.ArrayList;

/**
 * 监听发射器
 */
public class ListenerDispatcher {
    /**
     * Created on the first addListener call, so it stays null until then and the other two methods
     * check for that.
     */
    private ArrayList<ObjectListener> listeners;

    /**
     * 添加一个监听
     * @param listener 要添加的监听
     */
    public void addListener(ObjectListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are not filtered: a listener added twice is called twice per event, and each
        // removeListener call takes out only one copy.
        listeners.add(listener);
    }

    /**
     * 发送事件给所有监听者
     * @param object 发送的数据
     */
    public void notifyListeners(Object object) {
        if(listeners != null && listeners.size() > 0) {
            // Listeners must not add or remove listeners inside onEvent, because changing the list
            // during this for-each loop makes the iterator throw ConcurrentModificationException.
            for (ObjectListener dataListener : listeners) {
                dataListener.onEvent(object);
            }
        }
    }

    /**
     * 移除一个监听
     * @param listener 要移除的监听
     */
    public void removeListener(ObjectListener listener) {
        if(listeners != null && listeners.size() > 0) {
            listeners.remove(listener);
        }
    }
}
