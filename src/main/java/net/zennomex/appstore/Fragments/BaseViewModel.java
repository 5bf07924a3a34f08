/*
 * AndroidViewModel base type that BaseFragment's V parameter requires; it adds only the
 * Application constructor.
 */
package net.zennomex.appstore.Fragments;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

/**
 * Fragment ViewModel
 **/
public class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(Application application) {
        super(application);
    }

}
