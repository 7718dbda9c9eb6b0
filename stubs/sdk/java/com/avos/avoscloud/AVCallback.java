// Stand-in for LeanCloud's AVCallback: a result or an error handed back to the caller.
package com.avos.avoscloud;

public abstract class AVCallback<T> {

    public void done(T result, AVException e) {
        internalDone0(result, e);
    }

    protected abstract void internalDone0(T result, AVException e);
}
