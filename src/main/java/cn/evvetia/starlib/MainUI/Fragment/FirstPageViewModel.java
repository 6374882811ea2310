/*
 * Holds a LiveData text value, set at construction, that FirstPage obtains through
 * ViewModelProvider; getText exposes it as LiveData.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FirstPageViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public FirstPageViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
