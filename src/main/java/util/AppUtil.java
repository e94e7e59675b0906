package util;

import android.widget.Toast;

import com.example.sj.aobo.beginnerappasversion.App;

public final class AppUtil {
    public static void showToast(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * For longer messages: shown as long as Toast allows.
     */
    public static void showMessage(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Drops the stored user and admin. The token goes with BaseViewModel.clearLoginState.
     */
    public static void clearUserData() {
        KeyValueStore.getInstance().remove("user", "admin");
    }
}
