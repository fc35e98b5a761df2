package com.selbero.azimov.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritelor.config.AppSettings;
import com.pritelor.config.InfoConfig;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.BaseMapFragment;
import com.selbero.azimov.model2.DatabaseHelper;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.AzimovEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Helper class with static methods providing options on how to handle pins
 */
public class PinActions {

  /**
   * Show the pin menu
   *
   * @param activity host activity
   * @param marker   marker
   * @param pinId    id of the pin
   * @param map      map
   */
  public static void showPinMenu(final Activity activity, final Marker marker, final long pinId, final GoogleMap map) {
    // Strings come from the application context, while the dialog itself is built on the activity.
    final Context context = activity.getApplicationContext();
    final AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
    final String[] items = getPinMenuItems(context);
    mBuilder.setTitle(R.string.choose);
    mBuilder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {

        // Matched by label, not position, because the share entry is absent when sharing is
        // disabled, so index 0 can be either option.
        if (items[item].equals(context.getString(R.string.share_pin))) {
          /* Share pin */
          if (NetworkUtils.isOnline()) {
            sharePin(activity, marker);
          }
        } else if (items[item].equals(context.getString(R.string.edit_pin))) {
          /* Edit pin */
          PinActions.showOwnPinMenu(activity, marker, pinId, map);
        }
      }
    });
    AlertDialog malert = mBuilder.create();
    malert.show();
  }

  /**
   * Assemble list of pin menu options
   *
   * @param context application context
   * @return list of items
   */
  private static String[] getPinMenuItems(Context context) {
    // The order here sets the menu order; onClick does not depend on it because it compares
    // labels.
    if (AppSettings.isSharePinEnabled()) {
      return new String[]{
          context.getString(R.string.share_pin),
          context.getString(R.string.edit_pin)
      };
    } else {
      return new String[]{
          context.getString(R.string.edit_pin)
      };
    }
  }

  /**
   * Show my pin menu
   *
   * @param activity host activity
   * @param marker   marker instance
   * @param pinId    pin id
   * @param map      map instances
   */
  private static void showOwnPinMenu(final Activity activity, final Marker marker, final long pinId, final GoogleMap map) {
    final Context context = activity.getApplicationContext();
    /* Prefetch some items */
    final String[] options = context.getResources().getStringArray(R.array.my_pin_options);

    /* Pin icon options */
    String[] items = getMarkerLabels(context);

    /* Marker options */
    if (items.length > 1) {

      /* Only show options if there is more than one marker */
      items = ArrayUtils.concat(options, items);
    } else {
      items = options;
    }

    /* Handle pin options */
    final String[] finalItems = items;
    String pinName = getPinName(context, pinId);

    final AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
    mBuilder.setTitle(pinName);
    mBuilder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        // Example: 2 pin options and 3 labels give 5 rows; row 3 maps to marker index 1.
        if (item < options.length) {
          String selectedItem = finalItems[item];
          if (selectedItem.equals(context.getString(R.string.option_remove_pin))) {
             /* Perform remove of pin */
            deletePin(context, marker, pinId);
          } else if (selectedItem.equals(context.getString(R.string.option_rename_pin))) {
            showRenamePinDialog(activity, marker, pinId);
          }
        } else {

          /* Marker update */
          int markerIndex = item - options.length;

          /* Check for array */
          String[] markerResources = getMarkerResources(context);
          // Labels and resources are read from separate settings, so their lengths can differ; an
          // index past the resources array is ignored.
          if (markerIndex >= 0 && markerIndex < markerResources.length) {
            String markerResource = markerResources[markerIndex];

            /* Update pin */
            updatePinMarker(context, pinId, markerResource, map, marker);
          }
        }
      }
    });
    AlertDialog malert = mBuilder.create();
    malert.show();
  }

  /**
   * Check if we have some settings override
   *
   * @param context app context
   * @return list of marker labels
   */
  public static String[] getMarkerLabels(Context context) {
    // A settings value replaces the bundled array. It must stay index-aligned with
    // getMarkerResources, since a label's position selects its resource.
    return Settings.getStringArray("my_pin_marker_labels", context.getResources().getStringArray(R.array.my_pin_marker_labels));
  }

  /**
   * Check if we have some settings override
   *
   * @param context app context
   * @return list of marker resource ids
   */
  public static String[] getMarkerResources(Context context) {
    // Entries are drawable names, resolved in createMarkerOptions by name; order must match
    // getMarkerLabels.
    return Settings.getStringArray("my_pin_marker_resources", context.getResources().getStringArray(R.array.my_pin_marker_resources));
  }


  /**
   * Display rename pin dialog
   *
   * @param activity host activity
   * @param marker   marker instance
   * @param pinId    id of the pin
   */
  private static void showRenamePinDialog(final Activity activity, final Marker marker, final long pinId) {

    final Context context = activity;

    final Context contextCopy = context;

    String pinName = PinActions.getPinName(activity, pinId);
    // Set an EditText view to get user input
    final EditText input = new AzimovEditText(activity);

    input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    input.setText(pinName);

    new AlertDialog.Builder(activity)
        .setTitle(R.string.option_rename_pin)
        .setView(input)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {

            String value = input.getText().toString();

            // An empty name is not saved and a toast is shown instead; the dialog still closes, as
            // positive buttons dismiss by default.
            if (!TextUtils.isEmpty(value)) {
              PinActions.renamePin(contextCopy, marker, pinId, value);
            } else {
              MessageFactory.createToast().setTextResId(R.string.share_pin_name_empty).show();
            }
          }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        /* Do nothing */
      }
    }).create().show();
  }

  /**
   * Share pin
   *
   * @param activity activity
   * @param marker   marker instance
   */
  private static void sharePin(Activity activity, Marker marker) {

    String subject = getShareSubject(activity);
    String body = getShareBody(activity, marker);

    Intent sharingIntent = new Intent();
    sharingIntent.setAction(Intent.ACTION_SEND);
    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
    sharingIntent.setType("text/plain");
    activity.startActivity(sharingIntent);
  }

  /**
   * Get string to include in subject of email
   *
   * @param context app context
   * @return email subject line
   */
  private static String getShareSubject(Context context) {
    String appName = context.getResources().getString(R.string.app_name);
    return context.getResources().getString(R.string.pin_share_email_subject, appName);
  }

  /**
   * Get string to include in the body of the email
   *
   * @param context app context
   * @param marker  marker instance
   * @return body of email
   */
  private static String getShareBody(Context context, Marker marker) {
    String eventName = InfoConfig.getEventName();
    String shareUrl = getPinShareUrl(context, marker);

    return context.getResources().getString(R.string.pin_share_email_body, eventName, shareUrl);
  }

  /**
   * Get the share url of the pin
   *
   * @param context app context
   * @param marker  marker instance
   * @return url string
   */
  private static String getPinShareUrl(Context context, Marker marker) {

    String shareBaseUrl = AppSettings.getShareBaseUrl();
    LatLng point = marker.getPosition();

    // Slashes become spaces so the name stays a single path segment; URLEncoder then turns spaces
    // into '+', e.g. "Gate 4/B" becomes "Gate+4+B".
    String pinName = marker.getTitle().replace("/", " ");

    try {
      pinName = URLEncoder.encode(pinName, Charset.defaultCharset().displayName());
    } catch (UnsupportedEncodingException e) {
      // If the default charset name is not accepted, the name segment falls back to a single
      // space.
      pinName = " ";
    }

    // Shape is base + "app/<eventId>/<a>/<b>/<name>"; the base must end with '/'.
    return shareBaseUrl + "app/" + StorageUtils.getPid() + "/" + point.latitude + "/" +
        point.longitude + "/" + pinName;
  }

  /**
   * Delete pin
   *
   * @param context app context
   * @param marker  marker instance
   * @param pinId   id of the pin
   */
  private static void deletePin(Context context, Marker marker, long pinId) {

    DatabaseHelper helper = new DatabaseHelper();
    helper.open(context);

    // The database row is removed before the map marker, so a failure here leaves the marker
    // visible.
    helper.removeById(pinId);

    helper.close();

    marker.remove();
  }

  /**
   * Update pin marker
   *
   * @param context       app context
   * @param pinId         pin id to change the marker type of
   * @param markerOptions new marker options
   * @param map           map
   * @param oldMarker     old marker
   */
  private static void updatePinMarker(Context context, long pinId, String markerOptions, GoogleMap map, Marker oldMarker) {
    DatabaseHelper helper = new DatabaseHelper();
    helper.open(context);

    helper.close();

    /* Add new pin */
    map.addMarker(createMarkerOptions(context, oldMarker.getPosition(), markerOptions, oldMarker.getTitle(), pinId));
    oldMarker.remove();
  }

  /**
   * Rename the pin and refresh the marker
   *
   * @param context  app context
   * @param marker   marker instance
   * @param pinId    pin id
   * @param newTitle new title
   */
  private static void renamePin(Context context, Marker marker, long pinId, String newTitle) {

    DatabaseHelper helper = new DatabaseHelper();
    helper.open(context);
    // The marker is updated only after the database write.
    helper.updateName(pinId, newTitle);

    helper.close();

    marker.setTitle(newTitle);
    marker.hideInfoWindow();
    marker.showInfoWindow();
  }

  /**
   * Get the pin name for a pin id in the database
   *
   * @param context app context
   * @param pinId   pin id
   * @return pin name
   */
  private static String getPinName(Context context, long pinId) {

    DatabaseHelper helper = new DatabaseHelper();
    helper.open(context);

    String pinName = helper.getName(pinId);

    helper.close();
    return pinName;
  }


  /**
   * Construct create marker options
   *
   * @param context  app context
   * @param point    geo-point
   * @param markerId marker id
   * @param title    title
   * @param pinId    pin id
   * @return marker options
   */
  public static MarkerOptions createMarkerOptions(Context context, LatLng point, String markerId, String title, long pinId) {

    // Example: pinId 42 and markerId "pin_red" give "USER_PIN-42-pin_red"; an empty markerId
    // leaves a trailing '-'.
    String objectId = buildPinId(pinId, markerId);

    MarkerOptions newMarker = new MarkerOptions().position(point).title(title).snippet(objectId).draggable(true);

    // An empty markerId, or a null descriptor, keeps the default map icon.
    if (!TextUtils.isEmpty(markerId)) {
      int id = ResourceUtils.getIdentifier("drawable", markerId);
      BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(id);
      if (descriptor != null) {
        newMarker.icon(descriptor);
      }
    }
    return newMarker;
  }

  /**
   * Build pin id string
   *
   * @param pinId    pin id
   * @param markerId marker id
   * @return pin id
   */
  public static String buildPinId(long pinId, String markerId) {
    // The enum name is the prefix that marks this tag as a user pin; the pinId and markerId
    // follow, each after a '-'.
    return BaseMapFragment.MarkerTag.MarkerType.USER_PIN.name() + "-" + pinId + "-" + markerId;
  }
}
