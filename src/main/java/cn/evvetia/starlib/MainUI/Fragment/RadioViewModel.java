/*
 * Holds one LiveData string, set to fixed text when the ViewModel is built and exposed read-only
 * through getText.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RadioViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public RadioViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is radio fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
