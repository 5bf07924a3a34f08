/*
 * Sends a device registration request and posts one of three outcomes to a SingleLiveData that the
 * fragment observes. The request carries every value from Device.getAll, the stored deviceId when
 * there is one, the package name and the store's version code. A reply with "deviceArray" saves
 * the server id as deviceId and gives SUCCESS, or DEVICE_LOCK when "isPushlish" is 0. A reply
 * without "deviceArray", or a failed call, gives ERROR.
 */
package net.zennomex.appstore.Fragments;

import android.app.Application;

import net.zennomex.appstore.Api.Apps;
import net.zennomex.appstore.System.Device;
import net.zennomex.appstore.activity.BaseActivity;
import net.zennomex.core.Files.APK;
import net.zennomex.modelrx.Model;

import org.json.JSONObject;

public class WellcomeViewModel extends BaseViewModel {

    public enum ResponeRegisterDevice{
        DEVICE_LOCK, SUCCESS, ERROR
    }

    private SingleLiveData<ResponeRegisterDevice> responeRegisterDevice;

    public WellcomeViewModel(Application application) {
        super(application);
    }

    public SingleLiveData<ResponeRegisterDevice> getResponeRegisterDevice() {
        if(responeRegisterDevice == null) responeRegisterDevice = new SingleLiveData<>();
        return responeRegisterDevice;
    }

    public void registerDevice(BaseActivity activity){

        Device device = new Device();
        Apps apps = new Apps(activity);
        apps.setParams(device.getAll());
        // On first run nothing is stored. A successful reply saves the id under this key, so later
        // registrations send it.
        String deviceId = activity.getSharedPref().getString("deviceId", null);
        if (deviceId != null)
            apps.setParam("deviceId", deviceId);

        apps.setParam("packageName", activity.getPackageName());
        APK apk = new APK(activity);
        apk.setPackageName(activity.getPackageName());
        apps.setParam("AppStoreVersion", apk.getVersionCode());

        apps.registerDevice(new Model.Callback() {
            @Override
            public void onSuccess(JSONObject json) {


                // A response without "deviceArray" is an error.
                if(json.has("deviceArray")) {
                    JSONObject dataObject = null;
                    try {
                        dataObject = json.getJSONObject("deviceArray");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Defaults to 1, so a missing field or a parse failure counts as success. For
                    // example, isPushlish 0 gives DEVICE_LOCK, and an absent isPushlish gives
                    // SUCCESS.
                    int isPushlish = 1;
                    if (dataObject != null) {
                        try {
                            // Reads the id from deviceArray._id.$id. If any step throws, the id is
                            // not saved and the isPushlish read is skipped, so the value stays 1.
                            JSONObject idObject = dataObject.getJSONObject("_id");
                            String id = idObject.getString("$id");
                            activity.saveData("deviceId", id.trim());
                            isPushlish = (dataObject.has("isPushlish") ? dataObject.getInt("isPushlish") : 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (isPushlish != 0) {
                        // postValue lets this run on whatever thread the callback uses.
                        getResponeRegisterDevice().postValue(ResponeRegisterDevice.SUCCESS);
                    } else {//แบน app
                        getResponeRegisterDevice().postValue(ResponeRegisterDevice.DEVICE_LOCK);
                    }
                } else {
                    getResponeRegisterDevice().postValue(ResponeRegisterDevice.ERROR);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                getResponeRegisterDevice().postValue(ResponeRegisterDevice.ERROR);
            }
        });
    }
}
