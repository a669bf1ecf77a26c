package com.jalnoto.bsochill.chat.qb.utils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

/**
 * A callback for a request of type T whose result the caller wants as an R: a subclass turns the T
 * into an R in onSuccess and passes it to the wrapped callback; errors are passed on as they come.
 */
public abstract class QbEntityCallbackTwoTypeWrapper<T, R> implements QBEntityCallback<T> {

    protected final QBEntityCallback<R> callback;

    public QbEntityCallbackTwoTypeWrapper(QBEntityCallback<R> callback) {
        this.callback = callback;
    }

    @Override
    public void onError(QBResponseException e) {
        callback.onError(e);
    }
}
