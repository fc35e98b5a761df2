/*
 * Shows game actions in a RecyclerView, each as an image, a label and an optional uses badge, and
 * reports taps through OnActionClickListener. When showFooter is set, getItemCount adds one slot
 * past the list. isFooterPosition marks that last slot, getItem returns an empty GameAction for
 * it, and binding hides the row instead of filling it. setActions replaces the list without
 * notifying, so callers must call notifyDataSetChanged afterwards.
 */
package com.selbero.azimov.game;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;

public class GameActionsAdapter extends RecyclerView.Adapter {
    private ArrayList<GameAction> actions;
    private OnActionClickListener onActionClickListener;
    private boolean showFooter = false;

    public GameActionsAdapter(ArrayList<GameAction> actions) {
        this.actions = actions;
    }

    public void setActions(ArrayList<GameAction> actions) {
        this.actions = actions;
    }

    public boolean isFooterPosition(int position) {
        // Example: with 5 actions and the footer on, getItemCount is 6 and only position 5 is the
        // footer. With the footer off this is always false.
        return showFooter && position == getItemCount() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row, footer included, uses the same layout and holder
        // type.
        return createActionViewHolder(parent, viewType);
    }

    public GameActionViewHolder createActionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.game_action, parent, false);

        return new GameActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GameActionViewHolder) holder, position);
    }

    public void bindViewHolder(GameActionViewHolder holder, int position) {
        if (isFooterPosition(position)) {
            // INVISIBLE rather than GONE keeps the cell's space, so the footer still fills a grid
            // slot.
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        }

        // Holders are recycled, so a row that was last bound as the hidden footer must be made
        // visible again here.
        holder.rootView.setVisibility(View.VISIBLE);

        // Footer positions returned above, so this is always an element of actions.
        final GameAction action = (GameAction) getItem(position);

        ImageUtils.ImageLoader
                .load(holder.pictureView, action.getImageUrl())
                .placeholder(ViewUtils.PlaceholderType.GENERIC)
                .start();

        TextView labelView = holder.labelView;
        labelView.setText(action.getLabel());

        labelView.setTextColor(
                ThemeManager.ThemeIntBuilder
                        .of(Controller.getContext())
                        .withResId(R.color.game_action_label_textColor)
                        .getInt()
        );

        TextView badgeView = holder.badgeView;
        // getInt may yield null. In that case the badge is left with whatever colours its layout
        // or a previous bind gave it.
        Integer badgeBgColor = ThemeManager.ThemeIntBuilder
                .of(Controller.getContext())
                .withResId(R.color.game_action_count_badge_bgColor)
                .getInt();
        if (badgeBgColor != null) {
            badgeView.setBackgroundColor(badgeBgColor);
        }
        Integer badgeTxtColor = ThemeManager.ThemeIntBuilder
                .of(Controller.getContext())
                .withResId(R.color.game_action_count_badge_textColor)
                .getInt();
        if (badgeTxtColor != null) {
            badgeView.setTextColor(badgeTxtColor);
        }
        String usesLabel = action.getUsesLabel();
        // TextUtils.isEmpty treats both null and "" as empty. GONE then removes the badge from the
        // row's layout.
        if (!TextUtils.isEmpty(usesLabel)) {
            badgeView.setText(usesLabel);
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        // The listener reads onActionClickListener when the tap happens, so a listener set after
        // binding still receives clicks.
        View.OnClickListener onClickListener = isFooterPosition(position) ? null :
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onActionClickListener != null) {
                            onActionClickListener.onClick(action);
                        }
                    }
                };
        holder.rootView.setOnClickListener(onClickListener);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's hashCode, not from its position in the list.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // The footer adds exactly one slot after the last action.
        if (!showFooter)
            return actions.size();
        else
            return actions.size() + 1;
    }

    public Object getItem(int position) {
        if (isFooterPosition(position)) {
            // A new empty GameAction is returned on each call. It only stands in for the footer
            // and is never bound to content.
            return new GameAction();
        }
        return actions.get(position);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public interface OnActionClickListener {
        void onClick(GameAction action);
    }

    /**
     * Keeps references to the game_action layout's views so binding does not look them up again
     * for each row.
     */
    public static class GameActionViewHolder extends RecyclerView.ViewHolder {
        public ImageView pictureView;
        public View rootView;
        public TextView labelView;
        public TextView badgeView;

        public GameActionViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.badgeView = (TextView) itemView.findViewById(R.id.game_action_count_badge);
            this.labelView = (TextView) itemView.findViewById(R.id.game_action_label);
            this.pictureView = (ImageView) itemView.findViewById(R.id.game_action_picture);
        }
    }
}
