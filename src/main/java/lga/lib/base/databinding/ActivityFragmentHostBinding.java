/*
 * Holds the inflated fragment-host layout, whose root FrameLayout is also the container that
 * fragments are added to.
 */
package lga.lib.base.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import lga.lib.base.R;

/**
 * View binding of res/layout/activity_fragment_host.xml, in the form the view binding generator gives it:
 * no generator runs in this build.
 */
public final class ActivityFragmentHostBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    private ActivityFragmentHostBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFragmentHostBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach the root itself; the root is cast
        // to FrameLayout and passed twice, which makes rootView and fragmentContainer the same
        // view.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.activity_fragment_host, null, false);
        return new ActivityFragmentHostBinding(root, root);
    }
}
