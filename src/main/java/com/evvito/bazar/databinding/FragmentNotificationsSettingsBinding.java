/*
 * Binds the fragment_notifications_settings layout to typed references. It holds twelve
 * BazaarSwitchCompatCheckboxView children and one TextView under a ScrollView root. Either inflate
 * overload loads the layout, attaches it to a parent only on request, and passes it to bind. bind
 * looks up the thirteen children in a fixed order and builds the binding only if every one exists.
 * A missing child ends in a NullPointerException carrying that child's full resource name, and a
 * root that is not a ScrollView fails the cast in bind.
 */
package com.evvito.bazar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvito.bazar.R;
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView;

public final class FragmentNotificationsSettingsBinding implements ViewBinding {
  /**
   * The ScrollView that wraps the whole settings form; getRoot returns this object.
   */
  private final ScrollView rootView;

  /**
   * The twelve switch fields each come from the descendant whose ID is the snake_case form of the
   * field name, for example bsccv_ad_notification_mobile for this one.
   */
  public final BazaarSwitchCompatCheckboxView bsccvAdNotificationMobile;

  public final BazaarSwitchCompatCheckboxView bsccvAdminMessageNotificationEmail;

  public final BazaarSwitchCompatCheckboxView bsccvAdminMessageNotificationMobile;

  public final BazaarSwitchCompatCheckboxView bsccvCreationNewAd;

  public final BazaarSwitchCompatCheckboxView bsccvExpiredAds;

  public final BazaarSwitchCompatCheckboxView bsccvFilterNotificationEmail;

  public final BazaarSwitchCompatCheckboxView bsccvFilterNotificationPhone;

  public final BazaarSwitchCompatCheckboxView bsccvMessageNotificationEmail;

  public final BazaarSwitchCompatCheckboxView bsccvMessageNotificationMobile;

  public final BazaarSwitchCompatCheckboxView bsccvNewDeviceLogin;

  public final BazaarSwitchCompatCheckboxView bsccvPromotionsSubscription;

  public final BazaarSwitchCompatCheckboxView bsccvSmsNotification;

  /**
   * The single TextView in the layout, looked up last in bind.
   */
  public final TextView tvChangeNotificationsButton;

  /**
   * Private so that bind, which has checked all thirteen children for null, is the only way to
   * obtain an instance.
   */
  private FragmentNotificationsSettingsBinding(ScrollView rootView,
      BazaarSwitchCompatCheckboxView bsccvAdNotificationMobile,
      BazaarSwitchCompatCheckboxView bsccvAdminMessageNotificationEmail,
      BazaarSwitchCompatCheckboxView bsccvAdminMessageNotificationMobile,
      BazaarSwitchCompatCheckboxView bsccvCreationNewAd,
      BazaarSwitchCompatCheckboxView bsccvExpiredAds,
      BazaarSwitchCompatCheckboxView bsccvFilterNotificationEmail,
      BazaarSwitchCompatCheckboxView bsccvFilterNotificationPhone,
      BazaarSwitchCompatCheckboxView bsccvMessageNotificationEmail,
      BazaarSwitchCompatCheckboxView bsccvMessageNotificationMobile,
      BazaarSwitchCompatCheckboxView bsccvNewDeviceLogin,
      BazaarSwitchCompatCheckboxView bsccvPromotionsSubscription,
      BazaarSwitchCompatCheckboxView bsccvSmsNotification,
      TextView tvChangeNotificationsButton) {
    this.rootView = rootView;
    this.bsccvAdNotificationMobile = bsccvAdNotificationMobile;
    this.bsccvAdminMessageNotificationEmail = bsccvAdminMessageNotificationEmail;
    this.bsccvAdminMessageNotificationMobile = bsccvAdminMessageNotificationMobile;
    this.bsccvCreationNewAd = bsccvCreationNewAd;
    this.bsccvExpiredAds = bsccvExpiredAds;
    this.bsccvFilterNotificationEmail = bsccvFilterNotificationEmail;
    this.bsccvFilterNotificationPhone = bsccvFilterNotificationPhone;
    this.bsccvMessageNotificationEmail = bsccvMessageNotificationEmail;
    this.bsccvMessageNotificationMobile = bsccvMessageNotificationMobile;
    this.bsccvNewDeviceLogin = bsccvNewDeviceLogin;
    this.bsccvPromotionsSubscription = bsccvPromotionsSubscription;
    this.bsccvSmsNotification = bsccvSmsNotification;
    this.tvChangeNotificationsButton = tvChangeNotificationsButton;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attach; the returned root is detached and has no
   * parent-derived layout parameters.
   */
  public static FragmentNotificationsSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentNotificationsSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout parameters here, because the inflater
    // is told not to attach it.
    View view = inflater.inflate(R.layout.fragment_notifications_settings, parent, false);
    // Attaching happens by an explicit addView so that the view handed to bind is the layout root
    // itself, not the parent.
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  /**
   * Usable on any view already holding this layout; nothing is inflated here.
   */
  public static FragmentNotificationsSettingsBinding bind(View view) {
    // Looks up each required child; the first missing one is reported by its resource name.
      BazaarSwitchCompatCheckboxView bsccvAdNotificationMobile;
      // Tracks the ID of the lookup in progress, so the error path after the block can name the
      // child that was not found.
      int id;
      // Each null check breaks out of this label, which skips both the remaining lookups and the
      // constructor call.
      missingId: {
        id = R.id.bsccv_ad_notification_mobile;
        // Looks only among descendants of view, so the root's own ID is never matched.
        bsccvAdNotificationMobile = ViewBindings.findChildViewById(view, id);
        if (bsccvAdNotificationMobile == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvAdminMessageNotificationEmail;
        id = R.id.bsccv_admin_message_notification_email;
        bsccvAdminMessageNotificationEmail = ViewBindings.findChildViewById(view, id);
        // Order matters for error reporting: if both email and mobile admin switches were missing,
        // the email one, checked first, is the one named.
        if (bsccvAdminMessageNotificationEmail == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvAdminMessageNotificationMobile;
        id = R.id.bsccv_admin_message_notification_mobile;
        bsccvAdminMessageNotificationMobile = ViewBindings.findChildViewById(view, id);
        if (bsccvAdminMessageNotificationMobile == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvCreationNewAd;
        id = R.id.bsccv_creation_new_ad;
        bsccvCreationNewAd = ViewBindings.findChildViewById(view, id);
        if (bsccvCreationNewAd == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvExpiredAds;
        id = R.id.bsccv_expired_ads;
        bsccvExpiredAds = ViewBindings.findChildViewById(view, id);
        if (bsccvExpiredAds == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvFilterNotificationEmail;
        id = R.id.bsccv_filter_notification_email;
        bsccvFilterNotificationEmail = ViewBindings.findChildViewById(view, id);
        if (bsccvFilterNotificationEmail == null) {
          break missingId;
        }

        // The email filter switch is checked before the phone one, so with both absent the message
        // names bsccv_filter_notification_email.
        BazaarSwitchCompatCheckboxView bsccvFilterNotificationPhone;
        id = R.id.bsccv_filter_notification_phone;
        bsccvFilterNotificationPhone = ViewBindings.findChildViewById(view, id);
        if (bsccvFilterNotificationPhone == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvMessageNotificationEmail;
        id = R.id.bsccv_message_notification_email;
        bsccvMessageNotificationEmail = ViewBindings.findChildViewById(view, id);
        if (bsccvMessageNotificationEmail == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvMessageNotificationMobile;
        id = R.id.bsccv_message_notification_mobile;
        bsccvMessageNotificationMobile = ViewBindings.findChildViewById(view, id);
        if (bsccvMessageNotificationMobile == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvNewDeviceLogin;
        id = R.id.bsccv_new_device_login;
        bsccvNewDeviceLogin = ViewBindings.findChildViewById(view, id);
        if (bsccvNewDeviceLogin == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvPromotionsSubscription;
        id = R.id.bsccv_promotions_subscription;
        bsccvPromotionsSubscription = ViewBindings.findChildViewById(view, id);
        if (bsccvPromotionsSubscription == null) {
          break missingId;
        }

        BazaarSwitchCompatCheckboxView bsccvSmsNotification;
        id = R.id.bsccv_sms_notification;
        bsccvSmsNotification = ViewBindings.findChildViewById(view, id);
        if (bsccvSmsNotification == null) {
          break missingId;
        }

        // Checked after all twelve switches, so it is reported only when every switch was found.
        TextView tvChangeNotificationsButton;
        id = R.id.tv_change_notifications_button;
        tvChangeNotificationsButton = ViewBindings.findChildViewById(view, id);
        if (tvChangeNotificationsButton == null) {
          break missingId;
        }

        // The cast to ScrollView throws ClassCastException if the inflated root is some other
        // type.
        return new FragmentNotificationsSettingsBinding((ScrollView) view,
            bsccvAdNotificationMobile, bsccvAdminMessageNotificationEmail,
            bsccvAdminMessageNotificationMobile, bsccvCreationNewAd, bsccvExpiredAds,
            bsccvFilterNotificationEmail, bsccvFilterNotificationPhone,
            bsccvMessageNotificationEmail, bsccvMessageNotificationMobile, bsccvNewDeviceLogin,
            bsccvPromotionsSubscription, bsccvSmsNotification, tvChangeNotificationsButton);
      }
      // getResourceName returns the package:type/entry form, for example
      // "<package>:id/bsccv_sms_notification" when that switch is missing.
      String missingId = view.getResources().getResourceName(id);
      // Throwing here means callers never receive a binding with a null switch field.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
