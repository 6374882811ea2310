/*
 * Holds one LiveData string that the constructor sets to fixed text; getText returns it typed as
 * LiveData, so callers see no setter.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class UserCenterViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public UserCenterViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is UserCenter fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
