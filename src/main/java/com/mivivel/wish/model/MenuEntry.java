/*
 * A Map.Entry whose key is fixed and whose value can be replaced; setValue returns the previous
 * value. equals and hashCode are not overridden, so entries compare by identity.
 */
package com.mivivel.wish.model;

import java.util.Map;

/**
 * @类描述: 筛选菜单的选中项（位置/编号 -> 选项）
 */

public class MenuEntry<K, V> implements Map.Entry<K, V> {
    private final K key;
    private V value;

    public MenuEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        V old = this.value;
        this.value = value;
        return old;
    }
}
