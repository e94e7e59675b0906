package glide;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's Glide entry point, in place of the one Glide's annotation processor generates.
 */
public final class GlideApp {
    public static RequestManager with(FragmentActivity activity) {
        return Glide.with(activity);
    }
}
