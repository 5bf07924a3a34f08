/*
 * Holds two list holders, one for categories and one for apps. Each getter creates its
 * SingleLiveData on first call and returns the same instance after that, so each posted list
 * reaches an observer once.
 */
package net.zennomex.appstore.Fragments;

import android.app.Application;

import java.util.List;

import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorecore.Models.CategoryModel;

public class HomeViewModel extends BaseViewModel {

    public HomeViewModel(Application application) {
        super(application);
    }

    private SingleLiveData<List<CategoryModel>> categoryList;
    private SingleLiveData<List<AppModel>> appList;

    public SingleLiveData<List<CategoryModel>> getCategoryList() {
        if(categoryList == null) categoryList = new SingleLiveData<>();
        return categoryList;
    }


    public SingleLiveData<List<AppModel>> getAppList() {
        if(appList == null) appList = new SingleLiveData<>();
        return appList;

    }
}
