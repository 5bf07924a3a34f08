/*
 * A shared view model carrying events between screens: recognizer results, the selected app, a
 * receiver date, network type and strength, and a received app. The date and network holders are
 * created with the object and written with postValue, so their setters may be called from any
 * thread. The other holders are created on first use by their getters. onCleared drops the
 * recognizer, date and network holders.
 */
package net.zennomex.appstore.Fragments;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.zennomex.appstore.Models.AppReceiverModel;
import net.zennomex.appstorecore.Models.AppModel;

public class ShareViewModel extends BaseViewModel {

    private SingleLiveData<ArrayList<String>> onRecognizer;
    private MutableLiveData<AppModel>         appSelected;
    private MutableLiveData<Date>             onReceiverDate = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Integer>> onReceiverNetwork = new MutableLiveData<>();
    private SingleLiveData<AppReceiverModel>  onReceiverApp;

    public ShareViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        onRecognizer = null;
        // After this, the recognizer getter builds a new holder on its next call, but the date and
        // network getters return null.
        onReceiverDate = null;
        onReceiverNetwork = null;
    }

    /**
     * Returns a SingleLiveData, so each recognizer result is handled by one observer only once.
     */
    public MutableLiveData<ArrayList<String>> getRecognizer() {
        if(onRecognizer == null) onRecognizer = new SingleLiveData<>();
        return onRecognizer;
    }

    /**
     * Uses setValue, so this must run on the main thread, unlike the date and network setters.
     */
    public void setRecognizer(ArrayList<String> results) {
        getRecognizer().setValue(results);
    }

    public MutableLiveData<Date> getOnReceiverDate() {
        return onReceiverDate;
    }

    public void setOnReceiverDate(Date date) {
        onReceiverDate.postValue(date);
    }

    public MutableLiveData<HashMap<String, Integer>> getOnReceiverNetwork() {
        return onReceiverNetwork;
    }

    /**
     * Puts both numbers into a new map on each call. For example, type 1 and strength 3 post
     * {type=1, strengths=3}.
     */
    public void setOnReceiverNetwork(int type, int strengths) {
        HashMap<String, Integer> data = new HashMap<>();
        data.put("strengths", strengths);
        data.put("type", type);
        onReceiverNetwork.postValue(data);
    }

    public MutableLiveData<AppModel> getAppSelected() {
        if(appSelected == null) appSelected = new MutableLiveData<>();
        return appSelected;
    }

    public SingleLiveData<AppReceiverModel> getOnReceiverApp() {
        if(onReceiverApp == null) onReceiverApp = new SingleLiveData<>();
        return onReceiverApp;
    }
}
