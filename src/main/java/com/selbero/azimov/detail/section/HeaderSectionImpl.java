/*
 * Builds and binds the header at the top of a detail screen: name, subtitle, picture, an optional
 * coloured category badge and an optional quick-play button. For the signed-in attendee's own
 * profile it also adds an edit button and a change-photo overlay. createView reads a HeaderType
 * from styleOptions, has ViewUtils inflate a matching layout and lets bindHeader fill it; refresh
 * rebinds the same view in place. The edit button either posts a navigation to an editor or shows
 * a chooser of configured sources, and social sources refresh the header when they finish.
 */
package com.selbero.azimov.detail.section;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.R;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.fragments.ImageUploadDialog;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model.HeaderType;
import com.selbero.azimov.model.ResultType;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventCategory;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.EventTypeCategory;
import com.selbero.azimov.model2.QuickPlay;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeaderSectionImpl extends DetailsSection {

    /**
     * SocialNetwork.valueOf(name()) turns FACEBOOK and LINKEDIN into network constants and throws
     * IllegalArgumentException if no constant of the same name exists; MANUAL never reaches that
     * call.
     */
    private enum EditProfileSource {
        MANUAL,
        FACEBOOK,
        LINKEDIN
    }

    /**
     * Set through setBitmap; while it is non-null, loadPicture skips URL loading, so a rebind does
     * not replace this image with the remote one.
     */
    private Bitmap bitmap;
    /**
     * Held weakly so the section does not keep the fragment alive; the change-photo handler uses
     * it as the upload dialog's target fragment.
     */
    private WeakReference<androidx.fragment.app.Fragment> fragmentRef;

    /**
     * Reassigned by every bindHeader call and set to null for TITLE headers; setBitmap and
     * loadPicture check for null before using it.
     */
    protected ImageView picture;
    protected ImageView pictureZoom;

    public HeaderSectionImpl(Cursor cursor, ContentHost contentHost, DataObject object) {
        super(cursor, contentHost, object);
        // The reference is taken once, at construction, from the content host.
        this.fragmentRef = contentHost.getWeakRef();
    }

    @Override
    protected View createView(ViewGroup parent) {
        HeaderType headerType = getHeaderType();
        View headerView = ViewUtils.createDetailsHeaderStyled(getActivity(), headerType);
        return bindHeader(headerType, headerView, getTextGravity(headerType));
    }

    @Override
    public void refresh() {
        // The loaded flag is reset before the rebind and before super.refresh.
        item.resetLoaded();

        // The existing view is reused on a rebind. wrapHeader is skipped once the view has a
        // parent, and addChangePhotoButton checks its tag, so neither step adds a second edit
        // button or photo button.
        if ( view != null ) {
            // Rebind
            HeaderType headerType = getHeaderType();
            bindHeader(headerType, view,  getTextGravity(headerType));
        }

        super.refresh();
    }

    /**
     * Looks up the header's child views by the id set of the chosen layout. WIDE uses its own
     * picture, zoom and play ids; TITLE hides the picture area and its text padding; every other
     * type uses the thumb ids. After filling the text, picture and badge, it returns either
     * headerView or the edit-button wrapper built by wrapHeader.
     */
    protected View bindHeader(HeaderType headerType, View headerView, int gravity) {

        ImageView headerPlay;
        TextView headerName;
        TextView headerSubtitle;
        if ( headerType == HeaderType.WIDE ) {
            picture = (ImageView)headerView.findViewById(R.id.detail_wide_picture);
            pictureZoom = (ImageView)headerView.findViewById(R.id.header_wide_thumb_zoom);

            headerPlay = (ImageView)headerView.findViewById(R.id.header_wide_play);
            headerName = (TextView)headerView.findViewById(R.id.header_name);
            headerSubtitle = (TextView)headerView.findViewById(R.id.subtitle);

        } else {
            if ( headerType == HeaderType.TITLE ) {
                picture = null;
                headerView.findViewById(R.id.detail_picture_bg).setVisibility(View.GONE);
                headerView.findViewById(R.id.detail_header_text_padding).setVisibility(View.GONE);
            } else {
                picture = (ImageView)headerView.findViewById(R.id.thumb);
                pictureZoom = (ImageView)headerView.findViewById(R.id.thumb_zoom);
            }
            headerPlay = (ImageView)headerView.findViewById(R.id.header_play);
            headerName = (TextView)headerView.findViewById(R.id.header_name);
            headerSubtitle = (TextView)headerView.findViewById(R.id.subtitle);
        }

        // The category badge appears only when both colour strings are non-empty. Each colour is
        // applied only if it parses, so a badge with a background that fails to parse still shows
        // its name. For events the badge also needs the category-header setting.
        if ( isSectionType(ResultType.EVENT) ) {
            if (AppSettings.isCategoryHeaderEnabled()) {
                // Assumes an EVENT section holds an Event2; any other item type fails with a
                // ClassCastException at this cast.
                final Event2 event = (Event2) item;
                EventCategory eventCategory = event.getCategoryWithColor();

                if (eventCategory != null) {
                    String backgroundColor = eventCategory.getBackgroundColor();
                    String textColor = eventCategory.getTextColor();

                    if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                        TextView category = (TextView) headerView.findViewById(R.id.details_header_text_category);

                        if (category != null) {
                            Integer bgColor = ViewUtils.parseHexColor(backgroundColor);
                            if (bgColor != null) {
                                category.setBackgroundColor(bgColor);
                            }
                            Integer txtColor = ViewUtils.parseHexColor(textColor);
                            if (txtColor != null) {
                                category.setTextColor(txtColor);
                            }

                            category.setText(eventCategory.getName());
                            category.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if ( isSectionType(ResultType.INDEX) ) {
            // Same badge logic as for events, except the lookup needs a context and no setting
            // gates it.
            final EventType eventType = (EventType) item;
            EventTypeCategory eventCategory = eventType.getCategoryWithColor(getContext());

            if (eventCategory != null) {
                String backgroundColor = eventCategory.getBackgroundColor();
                String textColor = eventCategory.getTextColor();

                if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                    TextView category = (TextView) headerView.findViewById(R.id.details_header_text_category);

                    if (category != null) {
                        Integer bgColor = ViewUtils.parseHexColor(backgroundColor);
                        if (bgColor != null) {
                            category.setBackgroundColor(bgColor);
                        }
                        Integer txtColor = ViewUtils.parseHexColor(textColor);
                        if (txtColor != null) {
                            category.setTextColor(txtColor);
                        }

                        category.setText(eventCategory.getName());
                        category.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The play button is shown only when quick play is enabled and the item has media. A click
        // does nothing when the activity is gone or the device is offline.
        if(item instanceof QuickPlay && AppSettings.isQuickPlayEnabled()) {
            final QuickPlay quickPlay = (QuickPlay) item;
            if (quickPlay.hasMedia(getContext())) {
                headerPlay.setVisibility(View.VISIBLE);
                headerPlay.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View view) {
                        androidx.fragment.app.FragmentActivity activity = getActivity();
                        if(activity!=null) {
                            if(NetworkUtils.isOnline()) {
                                quickPlay.showQuickPlayChoices(activity);
                            }
                        }
                    }
                });
            }
        }

        headerName.setText(item.getName());
        headerName.setGravity(gravity);

        String subtitle = item.getSubtitle();
        // An empty subtitle falls back to the item's category names when the fallback setting is
        // on. If it is still empty, the subtitle view is set to GONE rather than left blank.
        if (TextUtils.isEmpty(subtitle) && AppSettings.isSubtitleFallbackEnabled()) {
            subtitle = item.getCategoryNames();
        }

        if ( !TextUtils.isEmpty(subtitle) ) {
            headerSubtitle.setText(subtitle);
            headerSubtitle.setGravity(gravity);
        } else {
            headerSubtitle.setVisibility(View.GONE);
        }

        // Only WIDE headers pass true, so only they can show the zoom icon; other types still get
        // the tap-to-zoom listener when a big picture URL exists.
        loadPicture(headerType == HeaderType.WIDE);

        View parent = headerView;
        // A view with no parent is fresh from createView and gets wrapped; a view already placed
        // in the layout is left as it is.
        if ( parent.getParent() == null ) {
            parent = wrapHeader(parent);
        }

        // isCurrentAttendee casts to Attendee2, so the type check has to come first; the &&
        // short-circuit ensures this.
        if (item.isType("attendee") && isCurrentAttendee()) {
            addChangePhotoButton(parent);
        }

        ViewUtils.styleDetailsHeader(activityRef.get(), parent, "", "",
            R.color.details_header_textColor, R.color.details_header_subtitle_textColor);

        return parent;
    }

    private View wrapHeader(View header) {
        // Lead items are always wrapped. Attendee items are wrapped only with edit profile
        // enabled, for the current attendee, and when the view is not already the tagged wrapper.
        // Because || short-circuits, isCurrentAttendee is never called for a Lead.
        if (item.isType("Lead")
                || (AppSettings.isEditProfileEnabled() && item.isType("attendee")
                && isCurrentAttendee() && !"HEADER_WITH_EDIT_PROFILE".equals(header.getTag()))) {
            LinearLayout container = new LinearLayout(header.getContext());

            // This tag marks the container as the wrapper, so the check above will not wrap it a
            // second time.
            container.setTag("HEADER_WITH_EDIT_PROFILE");
            container.setOrientation(LinearLayout.VERTICAL);
            container.addView(header);

            addEditProfileButton(container);
            return container;
        } else {
            // no profile update
            return header;
        }
    }

    /**
     * Adds a full-width button below the header with AppUtil.dimensToPx(10) margins on every side.
     * Subclasses can change its label through getEditButtonText.
     */
    protected void addEditProfileButton(LinearLayout view) {
        AzimovButton edit = new AzimovButton(view.getContext());
        edit.setText(getEditButtonText());
        edit.setTextColor(ThemeManager.getColor(getContext(), R.color.btn_details_edit_profile_text_color));

        ResourceUtils.setBackground(edit, ThemeManager.ThemeDrawableBuilder.of(getContext()).withResId(R.color.btn_details_edit_profile).build());
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditProfileClick();
            }
        });
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = AppUtil.dimensToPx(10);
        editLayoutParams.setMargins(margin, margin, margin, margin);
        view.addView(edit, editLayoutParams);
    }

    /**
     * Stores the bitmap so that later loadPicture calls skip URL loading, and shows it straight
     * away when a picture view exists.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        if (picture != null) {
            picture.setImageBitmap(bitmap);
        }
    }

    /**
     * Puts the section-type placeholder back on the picture without loading any URL.
     */
    public void refreshPicture() {
        picture.setImageDrawable(getPlaceholder());
    }

    private void onEditProfileClick() {
        // When the trimmed setting is exactly "manual", the editor opens at once; any other value,
        // such as "manual,facebook", goes through the chooser dialog.
        String editProfileSource = AppSettings.getEditProfileSources().trim();

        if (editProfileSource.equals(EditProfileSource.MANUAL.toString().toLowerCase())) {
            openProfileEditor();
            return;
        }

        showEditProfileSourceDialog(editProfileSource);
    }

    private void showEditProfileSourceDialog(String editProfileSource) {
        // Builds two lists in the same order so that the dialog's which index maps back to a
        // source. For example, "manual,linkedin" gives the labels edit_profile_manual and
        // edit_profile_linkedin, and which = 1 picks LINKEDIN.
        String[] options = editProfileSource.split(",");

        // obtain the translation for available options
        final List<CharSequence> itemList = new ArrayList();

        List<EditProfileSource> optionsToChooseFrom = new ArrayList<EditProfileSource>();

        for (String option : options) {
            itemList.add(ResourceUtils.lookupString("edit_profile_" + option));
            // valueOf throws IllegalArgumentException for any entry that names no
            // EditProfileSource, before the dialog is built.
            optionsToChooseFrom.add(EditProfileSource.valueOf(option.toUpperCase(Locale.US)));
        }

        final Activity activity = getActivity();

        if (activity != null) {
            new AlertDialog.Builder(activity).
                    setTitle(Strings.editProfileDialogTitle()).
                    setItems(itemList.toArray(new CharSequence[itemList.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The refresh is posted to the main thread because it rebinds views.
                            // It runs whatever the success value is.
                            FinishListener profileListener = new FinishListener() {
                                @Override
                                public void onFinish(Boolean success) {
                                    AppUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refresh();
                                        }
                                    });
                                }
                            };

                            EditProfileSource editProfileSource = optionsToChooseFrom.get(which);

                            if(editProfileSource == EditProfileSource.MANUAL) {
                                openProfileEditor();
                            } else {
                                SocialNetwork socialNetwork = SocialNetwork.valueOf(editProfileSource.name());
                                AttendeeApi.getInstance().shareToSocial(activity, socialNetwork, profileListener);
                            }
                        }
                    }).
                    create().
                    show();
        }
    }

    private void openProfileEditor() {
        // Editing happens through navigation: a Nav for this item, flagged as editing, is posted
        // through ReplaceInfoUtil.
        Nav nav = new Nav(item);
        nav.setEditing(true);
        ReplaceInfoUtil.post(nav);
    }

    protected String getEditButtonText() {
        return Strings.editButton();
    }

    private boolean isCurrentAttendee() {
        // The cast requires item to be an Attendee2, which is why callers check the attendee type
        // first. The result is true when the serial equals the signed-in attendee id.
        Attendee2 attendee = (Attendee2) item;
        long serialId = AttendeeApi.getInstance().getAttendeeId();

        return attendee.getSerial() == serialId;
    }

    /**
     * Returns true when the button is skipped and false when it was added. It is skipped when
     * social is disabled and no social URL is set, when there is no current attendee, or when
     * the button is already present.
     */
    private boolean addChangePhotoButton(View parent) {
        String url = AppSettings.getSocialUrl();
        if(!AppSettings.isSocialEnabled() && TextUtils.isEmpty(url)) {
            return true;
        }

        if(AttendeeApi.getInstance().getCurrentAttendee() == null) {
            return true;
        }

        // Assumes the bound view contains detail_picture_bg; the tag lookup keeps a rebind from
        // stacking a second button.
        RelativeLayout layout = (RelativeLayout) parent.findViewById(R.id.detail_picture_bg);
        if (layout.findViewWithTag("CHANGE_PHOTO_BUTTON") != null) {
            return true;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View changePhotoButton = inflater.inflate(R.layout.change_photo, layout, false);
        changePhotoButton.setTag("CHANGE_PHOTO_BUTTON");
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button spans the picture background's width and sits at its bottom edge.
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layout.addView(changePhotoButton, buttonParams);

        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null) {
                    ImageUploadDialog dialog = new ImageUploadDialog();
                    // The host fragment is set as the dialog's target with request code 63, which
                    // it can use to recognise the upload result.
                    dialog.setTargetFragment(fragmentRef.get(), 63);
                    dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                }
            }
        });

        return false;
    }

    /**
     * Upper-cases the "type" option with Locale.US, so "wide" becomes WIDE. With no styleOptions
     * the result is DEFAULT, and an unknown name logs an error and also falls back to DEFAULT
     * instead of throwing.
     */
    protected HeaderType getHeaderType() {
        if ( styleOptions == null ) {
            return HeaderType.DEFAULT;
        } else {
            HeaderType headerType;

            try {
                headerType = HeaderType.valueOf(styleOptions.optString("type", "default").toUpperCase(Locale.US));
            } catch (IllegalArgumentException iae) {
                Logger.error("HeaderSectionImpl", "Unknown HeaderType " + styleOptions.optString("type"), iae);
                headerType = HeaderType.DEFAULT;
            }

            return headerType;
        }
    }

    /**
     * An explicit alignment wins: "left" gives START, "right" gives END, "centered" gives
     * CENTER_HORIZONTAL. When styleOptions exist but have no text_alignment, the "left" default
     * gives START, so centering by header type applies only with no styleOptions or an
     * unrecognised alignment. Example: no styleOptions and WIDE gives CENTER_HORIZONTAL, while
     * DEFAULT gives 0.
     */
    protected int getTextGravity(HeaderType headerType) {
        int result = 0;

        if ( styleOptions != null ) {
            String alignment = styleOptions.optString("text_alignment", "left");

            if ( alignment == null ) {
                alignment = "";
            }

            switch ( alignment ) {
                case "left":
                    result = Gravity.START;
                    break;
                case "right":
                    result = Gravity.END;
                    break;
                case "centered":
                    result = Gravity.CENTER_HORIZONTAL;
                    break;
            }
        }

        // A result of 0 here means no alignment matched; WIDE, WIDE_XL and CENTERED are centred,
        // and every other type keeps 0.
        if ( headerType != null && result == 0 ) {
            switch ( headerType ) {
                case WIDE:
                case WIDE_XL:
                case CENTERED:
                    result = Gravity.CENTER_HORIZONTAL;
                    break;
            }
        }

        return result;
    }

    /**
     * Fetches only when no bitmap has been set. With a big URL, tap-to-zoom is wired up and the
     * big image loads; without one, the small URL loads over the plain placeholder. The rounded
     * option is applied even when a bitmap was set.
     */
    protected void loadPicture(boolean loadZoom) {
        Drawable placeholder = getPlaceholder();

        if ( picture != null ) {
            if ( bitmap == null ) {
                String url = item.getPictureUrl();
                String bigUrl = item.getPictureBigUrl();

                if (!TextUtils.isEmpty(bigUrl)) {
                    bindZoom(picture, pictureZoom, loadZoom, placeholder, bigUrl);
                }

                if (!TextUtils.isEmpty(bigUrl)) {
                    // With the default of 0, blurring happens unless the style sets
                    // blur_picture_big to exactly 1.
                    int blur = styleOptions != null ? styleOptions.optInt("blur_picture_big", 0) : 0;

                    if (blur != 1) {
                        // This local bitmap is the small picture used for the blur and is separate
                        // from the bitmap field.
                        Bitmap bitmap = ImageUtils.loadBitmap(url);

                        if (bitmap != null) {
                            placeholder = ImageUtils.blur(getContext(), bitmap);
                        }
                    }

                    ImageUtils.ImageLoader.load(picture, bigUrl).
                        placeholder(placeholder).
                        fadeIn(true).
                        start();

                } else {
                    ImageUtils.ImageLoader.load(picture, url).
                            placeholder(placeholder).
                            fadeIn(true).
                            start();
                }
            }

            if ( picture instanceof RoundedImageView ) {
                // The picture becomes an oval with center-crop scaling only when it is a
                // RoundedImageView and the rounded option is 1.
                if ( styleOptions != null && styleOptions.optInt("rounded", 0) == 1 ) {
                    RoundedImageView roundedView = (RoundedImageView)picture;
                    roundedView.setOval(true);
                    picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
    }

    private Drawable getPlaceholder() {
        // The placeholder depends on the section's result type and uses the "details_" colour
        // prefix.
        ViewUtils.PlaceholderType imageType = getImageType();
        return ViewUtils.getPlaceholderDrawableFor(getContext(), imageType, "details_");
    }

    /**
     * A tap on the picture opens a fullscreen, title-less dialog showing the big image over the
     * same placeholder, and a tap on that image dismisses it. The zoom icon is only ever made
     * visible here, never hidden.
     */
    private void bindZoom(ImageView picture, ImageView zoomView, boolean loadZoom, final Drawable placeholder, final String url) {
        if (loadZoom && zoomView != null && AppSettings.isZoomIconEnabled()) {
            zoomView.setVisibility(View.VISIBLE);
        }

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.fragment.app.FragmentActivity activity = getActivity();

                if (activity != null) {
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                    ImageView imageView = new AzimovImageView(getContext());

                    ImageUtils.ImageLoader.load(imageView, url).
                        placeholder(placeholder).
                        start();


                    imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setContentView(imageView);
                    dialog.show();
                }
            }
        });
    }

    public ViewUtils.PlaceholderType getImageType() {
        // The first matching result type wins, in the listed order; any other type gets GENERIC.
        return isSectionType(ResultType.EVENT) ? ViewUtils.PlaceholderType.EVENT :
               isSectionType(ResultType.INDEX) ? ViewUtils.PlaceholderType.INDEX :
               isSectionType(ResultType.VENUE) ? ViewUtils.PlaceholderType.VENUE :
               isSectionType(ResultType.ATTENDEE) ? ViewUtils.PlaceholderType.ATTENDEE :
               isSectionType(ResultType.LEAD) ? ViewUtils.PlaceholderType.LEAD :
               ViewUtils.PlaceholderType.GENERIC;
    }

    @Override
    protected boolean shouldApplyStyle() {
        return false;
    }

    @Override
    public boolean isSectionStart() {
        return false;
    }
}
