package j5;

import com.example.sj.aobo.beginnerappasversion.viewmodel.BaseViewModel;

/**
 * A screen that hands its view model to its base activity. A screen overrides either method; the
 * base binds what createViewModel returns, which must not be null.
 */
public interface ViewModelHost {
    default BaseViewModel createViewModel() {
        return getBaseViewModel();
    }

    default BaseViewModel getBaseViewModel() {
        return null;
    }
}
