/*
 * Shows a tag's name in a horizontal row on the tag background. A click records a "Tag Clicked"
 * analytics event against the nav passed in and posts a navigation to "/tags_list" carrying the
 * tag's serial. The constructor runs initView for style and click binding, then stores nav and
 * tagItem, builds the label and fills it from getTagText. Subclasses can change the text, the
 * style or the click result by overriding the protected methods.
 */
package com.selbero.azimov.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.analytics.event.AnalyticsEvent2;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.TagItem;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * A clickable view that shows a tag
 */
public class TagView extends LinearLayout {
    /**
     * Analytics receives this object.
     */
    protected Nav nav;

    private TextView label;
    private TagItem tagItem;

    /**
     * Built on the application context. initView runs before nav and tagItem are set, so
     * applyStyle and bindClick overrides must not read them.
     */
    public TagView(TagItem tagItem, Nav nav, ViewGroup viewContainer) {
        super(Controller.getAppContext());
        this.initView();
        this.nav = nav;
        this.tagItem = tagItem;
        // The label must exist before updateText writes into it.
        this.createLabel(viewContainer);
        this.updateText();
    }

    protected void updateText() {
        String text = getTagText();
        this.label.setText(text);

    }

    public void initView() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        applyStyle();
        bindClick();
    }

    protected void bindClick() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClicked();
            }
        });
    }

    protected void onTagClicked() {
        // track the tag
        Product.getInstance().getAnalytics().track(new AnalyticsEvent2(this.nav, "Tag Clicked", null));
        // This local Nav shadows the field; the field is used only for the analytics event above.
        Nav nav = new Nav("/tags_list");
        nav.setSerial(tagItem.getSerial());
        ReplaceInfoUtil.post(nav);
    }

    protected void applyStyle() {
        this.setBackgroundResource(R.drawable.tag_bg);
        int horizPadding = AppUtil.dimensToPx(4);
        this.setPadding(horizPadding, horizPadding, horizPadding, horizPadding);
        this.setGravity(Gravity.CENTER);
    }

    protected void createLabel(ViewGroup viewContainer) {
        LayoutInflater inflater = LayoutInflater.from(Controller.getAppContext());
        // The container supplies layout parameters during inflation, but the label is attached to
        // this view, not to the container.
        View  view = inflater.inflate(R.layout.textview, viewContainer, false);
        this.label = (TextView)view;
        // A long name stays on one line, cut to about 8 ems with an ellipsis at the end.
        label.setMaxEms(8);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(ContextCompat.getColor(Controller.getAppContext(), R.color.tag_text_color));
        this.addView(label);
    }

    protected String getTagText() {
        return this.tagItem.getName();
    }

    public void addDeleteIcon() {
        // Each call appends another icon after the label with a 5 dp left margin; no click
        // handling is attached to the icon here.
        ImageView deleteIcon = new ImageView(this.getContext());
        deleteIcon.setImageResource(R.drawable.delete_tags);
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtil.dimensToPx(5), 0, 0 ,0);
        this.addView(deleteIcon, params);
    }
}
