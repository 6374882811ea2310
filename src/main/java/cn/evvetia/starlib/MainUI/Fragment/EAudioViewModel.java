/*
 * Holds one fixed label in a MutableLiveData, set in the constructor. getText returns it typed as
 * LiveData, so callers can observe it but not change it.
 */
package cn.evvetia.starlib.MainUI.Fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EAudioViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public EAudioViewModel() {
        mText = new MutableLiveData<>();
        // setValue must run on the main thread; constructing the ViewModel through
        // ViewModelProvider in a fragment happens there.
        mText.setValue("This is EAudio fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
