/*
 * Each setValue raises a flag. The first wrapped observer to run clears it and receives the value;
 * any other observer, and any redelivery after a lifecycle restart, is skipped. A value must
 * therefore be set after observe is called for anyone to see it.
 */
package net.zennomex.appstore.Fragments;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData that delivers each value set through setValue only once.
 */
public class SingleLiveData<T> extends MutableLiveData<T> {
    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner,final Observer<? super T> observer){
        super.observe(owner, t -> {
            if(mPending.compareAndSet(true, false)) observer.onChanged(t);

        });
    }

    @Override
    public void setValue(T value){
        // postValue also ends in this setValue on the main thread, so posted values raise the flag
        // too.
        mPending.set(true);
        super.setValue(value);
    }
}
