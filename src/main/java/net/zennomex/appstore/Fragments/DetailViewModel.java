/*
 * View model type for DetailFragment that adds nothing to BaseViewModel.
 */
package net.zennomex.appstore.Fragments;

import android.app.Application;

public class DetailViewModel extends BaseViewModel {

    public DetailViewModel(Application application) {
        super(application);
    }
}
