/*
 * Binds the minimum-application-version screen's layout to a button field and a text field, in the
 * same way as the other activity bindings. inflate builds
 * R.layout.activity_minimum_application_version and passes the root to bind. bind looks up both
 * views by id and either builds the object or throws, naming the first missing id.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class ActivityMinimumApplicationVersionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button bMinimumApplicationVersionTowardsGooglePlayStore;

    @NonNull
    public final TextView tvMinimumApplicationVersion;

    /**
     * Both view parameters have distinct types, so swapping them in the call at the end of bind
     * would not compile.
     */
    private ActivityMinimumApplicationVersionBinding(@NonNull LinearLayout rootView,
            @NonNull Button bMinimumApplicationVersionTowardsGooglePlayStore,
            @NonNull TextView tvMinimumApplicationVersion) {
        this.rootView = rootView;
        this.bMinimumApplicationVersionTowardsGooglePlayStore = bMinimumApplicationVersionTowardsGooglePlayStore;
        this.tvMinimumApplicationVersion = tvMinimumApplicationVersion;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMinimumApplicationVersionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMinimumApplicationVersionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the inflater returns the layout root itself; attaching,
        // if requested, needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_minimum_application_version, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMinimumApplicationVersionBinding bind(@NonNull View rootView) {
        // Any missing view breaks out of the block so its id can be reported.
        int id;
        // Looks up the button first, so if both views are absent only the button's id is reported.
        missingId: {
            id = R.id.b_minimum_application_version_towards_google_play_store;
            Button bMinimumApplicationVersionTowardsGooglePlayStore = ViewBindings.findChildViewById(rootView, id);
            if (bMinimumApplicationVersionTowardsGooglePlayStore == null) {
                break missingId;
            }

            id = R.id.tv_minimum_application_version;
            TextView tvMinimumApplicationVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvMinimumApplicationVersion == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException after both
            // lookups have succeeded.
            return new ActivityMinimumApplicationVersionBinding((LinearLayout) rootView,
                    bMinimumApplicationVersionTowardsGooglePlayStore, tvMinimumApplicationVersion);
        }
        // id is left at the first lookup that failed, and getResourceName turns it into a readable
        // package:id/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
