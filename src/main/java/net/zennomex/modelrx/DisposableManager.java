/*
 * Holds one lazily created CompositeDisposable shared by the whole process, so pending requests
 * can be tracked and disposed from one place.
 */
package net.zennomex.modelrx;

import io.reactivex.disposables.CompositeDisposable;

public class DisposableManager {

    private static CompositeDisposable mCompositeDisposable;

    public static CompositeDisposable get() {
        if(mCompositeDisposable == null) {
            synchronized (DisposableManager.class){
                if(mCompositeDisposable == null)
                    mCompositeDisposable = new CompositeDisposable();
            }
        }
        return mCompositeDisposable;
    }
}
