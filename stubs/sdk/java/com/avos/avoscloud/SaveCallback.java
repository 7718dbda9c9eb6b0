// Stand-in for LeanCloud's SaveCallback: told when a save has finished (e is null on success).
package com.avos.avoscloud;

public abstract class SaveCallback extends AVCallback<Void> {

    public abstract void done(AVException e);

    @Override
    protected final void internalDone0(Void result, AVException e) {
        done(e);
    }
}
