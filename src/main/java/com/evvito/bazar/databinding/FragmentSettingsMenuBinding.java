/*
 * Binds the eight child views of the fragment_settings_menu layout, four ImageViews and four
 * LinearLayouts, to final fields. Both inflate methods inflate the layout unattached, optionally
 * add it to a parent, and pass the root to bind. bind looks each id up in turn and throws a
 * NullPointerException naming the first one missing. Only when all eight are found does the
 * private constructor store them, with the root cast to ConstraintLayout and returned by getRoot.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;

public final class FragmentSettingsMenuBinding implements ViewBinding {
    @NonNull
    public final ImageView ivSettingsEmail;
    @NonNull
    public final ImageView ivSettingsNotifications;
    @NonNull
    public final ImageView ivSettingsPassword;
    @NonNull
    public final ImageView ivSettingsProfile;
    @NonNull
    public final LinearLayout llSettingsEmail;
    @NonNull
    public final LinearLayout llSettingsNotifications;
    @NonNull
    public final LinearLayout llSettingsPassword;
    @NonNull
    public final LinearLayout llSettingsProfile;
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Stores the views bind found, without checks of its own. The four ImageView and four
     * LinearLayout parameters share types, so their order must match the call in bind.
     */
    private FragmentSettingsMenuBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivSettingsEmail, @NonNull ImageView ivSettingsNotifications, @NonNull ImageView ivSettingsPassword, @NonNull ImageView ivSettingsProfile, @NonNull LinearLayout llSettingsEmail, @NonNull LinearLayout llSettingsNotifications, @NonNull LinearLayout llSettingsPassword, @NonNull LinearLayout llSettingsProfile) {
        this.rootView = rootView;
        this.ivSettingsEmail = ivSettingsEmail;
        this.ivSettingsNotifications = ivSettingsNotifications;
        this.ivSettingsPassword = ivSettingsPassword;
        this.ivSettingsProfile = ivSettingsProfile;
        this.llSettingsEmail = llSettingsEmail;
        this.llSettingsNotifications = llSettingsNotifications;
        this.llSettingsPassword = llSettingsPassword;
        this.llSettingsProfile = llSettingsProfile;
    }

    @NonNull
    public static FragmentSettingsMenuBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentSettingsMenuBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot stays false so the returned view is the layout root. When z is true,
        // viewGroup must be non-null, since addView is called on it and a null parent throws
        // NullPointerException.
        View view = layoutInflater.inflate(R.layout.fragment_settings_menu, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentSettingsMenuBinding bind(@NonNull View view) {
        // i tracks the id being looked up. For example, if iv_settings_password is missing, i
        // holds that id when its null test fails, and the later ids are never searched.
        int i = R.id.iv_settings_email;
        ImageView ivSettingsEmail = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_settings_email);
        if (ivSettingsEmail != null) {
            i = R.id.iv_settings_notifications;
            ImageView ivSettingsNotifications = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_settings_notifications);
            if (ivSettingsNotifications != null) {
                i = R.id.iv_settings_password;
                ImageView ivSettingsPassword = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_settings_password);
                if (ivSettingsPassword != null) {
                    i = R.id.iv_settings_profile;
                    ImageView ivSettingsProfile = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_settings_profile);
                    if (ivSettingsProfile != null) {
                        i = R.id.ll_settings_email;
                        LinearLayout llSettingsEmail = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_settings_email);
                        if (llSettingsEmail != null) {
                            i = R.id.ll_settings_notifications;
                            LinearLayout llSettingsNotifications = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_settings_notifications);
                            if (llSettingsNotifications != null) {
                                i = R.id.ll_settings_password;
                                LinearLayout llSettingsPassword = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_settings_password);
                                if (llSettingsPassword != null) {
                                    i = R.id.ll_settings_profile;
                                    LinearLayout llSettingsProfile = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_settings_profile);
                                    if (llSettingsProfile != null) {
                                        // Reached only after all eight lookups succeed. A root
                                        // that is not a ConstraintLayout throws ClassCastException
                                        // here.
                                        return new FragmentSettingsMenuBinding((ConstraintLayout) view, ivSettingsEmail, ivSettingsNotifications, ivSettingsPassword, ivSettingsProfile, llSettingsEmail, llSettingsNotifications, llSettingsPassword, llSettingsProfile);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts the id left in i into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
