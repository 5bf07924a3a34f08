/*
 * Shows a copy of a list of photo URLs as cards in a RecyclerView and tracks one selected
 * position, mSelectedItem, for D-pad and keyboard navigation. When the adapter is attached, it
 * installs a key listener on the RecyclerView. D-pad left and right move the selection, clamped to
 * the list bounds; the old and new items are redrawn and the list scrolls to the new one. A
 * confirm key performs a click on the selected item when released, or a long click when the press
 * is reported as a long press. Binding colors the selected card, while focus, hover or a click
 * scale a card up and raise its elevation.
 */
package net.zennomex.appstore.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import is.renvavia.xapkinstall.GlideApp;
import is.renvavia.xapkinstall.GlideRequest;

import java.util.ArrayList;
import java.util.List;

import net.zennomex.appstore.R;
import net.zennomex.appstore.System.Log;

public class AppPhotosAdapter  extends RecyclerView.Adapter<AppPhotosAdapter.ViewHolder> {
    private Context ctx;
    private List<String> photos;
    /**
     * Set in onAttachedToRecyclerView; tryMoveSelection scrolls through it, and is only called
     * from the key listener installed there.
     */
    private RecyclerView mRecyclerView;
    /**
     * Starts at the int default 0, so the first photo is selected before any key is pressed.
     */
    private int mSelectedItem;

    public AppPhotosAdapter(Context context, List<String> phts) {
        ctx = context;
        photos = new ArrayList<>();
        // Copying into a new list means later additions or removals in the caller's list do not
        // change what is shown.
        photos.addAll(phts);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        recyclerView.setOnKeyListener((view, keyCode, keyEvent) -> {
            // layoutManager is only passed on to tryMoveSelection, which scrolls through
            // mRecyclerView instead.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (isConfirmButton(keyEvent)) {
                    int flags = keyEvent.getFlags();
                    // The first down only starts tracking; the system can later deliver a down
                    // carrying FLAG_LONG_PRESS, which triggers the long click.
                    if ((flags & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                        RecyclerView.ViewHolder selectedViewHolder = recyclerView.findViewHolderForAdapterPosition(mSelectedItem);
                        if (selectedViewHolder != null) {
                            selectedViewHolder.itemView.performLongClick();
                        }
                    } else {
                        keyEvent.startTracking();
                    }
                    // Every confirm down event is consumed, whether it started tracking or fired a
                    // long click.
                    return true;
                } else {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return tryMoveSelection(layoutManager, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return tryMoveSelection(layoutManager, -1);
                    }
                }
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (isConfirmButton(keyEvent)) {
                    int flags = keyEvent.getFlags();
                    // A click is sent only when the up event lacks FLAG_LONG_PRESS; otherwise
                    // execution falls through to return false.
                    if ((flags & KeyEvent.FLAG_LONG_PRESS) != KeyEvent.FLAG_LONG_PRESS) {
                        RecyclerView.ViewHolder selectedViewHolder = recyclerView.findViewHolderForAdapterPosition(mSelectedItem);
                        if (selectedViewHolder != null) {
                            selectedViewHolder.itemView.performClick();
                        }
                        return true;
                    }
                }
            }

            // Other keys and actions are left unconsumed for default handling.
            return false;
        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        // direction is +1 for right and -1 for left.
        int nextSelectItem = mSelectedItem + direction;
        // Clamp the selection to the list bounds, then redraw and scroll
        if (nextSelectItem <= 0) {
            // For example, with 4 photos, left from 0 gives -1, clamped to 0, and right from 3
            // gives 4, clamped to 3.
            nextSelectItem = 0;
        } else if (nextSelectItem >= getItemCount()) {
            nextSelectItem = getItemCount() - 1;
        }
        // The old position is rebound first so it loses the active color, then the new one is
        // rebound with it; at an end, both calls hit the same item.
        notifyItemChanged(mSelectedItem);
        mSelectedItem = nextSelectItem;
        notifyItemChanged(mSelectedItem);
        mRecyclerView.smoothScrollToPosition(mSelectedItem);
        // Always true, so left and right are consumed even when the selection cannot move.
        return true;
    }

    /**
     * Gamepad A, D-pad center and Enter all count as confirm.
     */
    public static boolean isConfirmButton(KeyEvent event) {
        int keyCode = event.getKeyCode();
        return (keyCode == KeyEvent.KEYCODE_BUTTON_A ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_ENTER);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        // The adapter's context, not the parent's, is what the holder uses for Glide and colors.
        return new ViewHolder(v, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setPhoto(photos.get(position));
        // Change the item state based on its selection state
        holder.itemView.setSelected(mSelectedItem == position);
        if (holder.itemView.isSelected()) {
            holder.itemSelected();
        } else {
            holder.itemNone();
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }


    public class ViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private Context ctx;
        private CardView cardView;
        private ImageView itemIcon;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            ctx = context;
            cardView = itemView.findViewById(R.id.cv_photoItem);
            itemIcon = itemView.findViewById(R.id.iv_photoView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Focus gives the same scale and elevation change as hover.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                Log.d("onFocusChange");
                itemActive(v, hasFocus);
            });

            itemView.setOnHoverListener((v, event) -> {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        itemActive(v, true);
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        itemActive(v, false);
                        break;
                }
                // Returning false lets hover events continue to the view's own handling.
                return false;
            });
        }

        private void itemActive(View v, boolean active) {
            if (active) {
                // Active means 5% larger and elevation 1; inactive restores scale 1.0 and
                // elevation 0.
                v.animate().scaleX(1.05f);
                v.animate().scaleY(1.05f);
                ViewCompat.setElevation(itemView, 1.0f);
            } else {
                v.animate().scaleX(1.0f);
                v.animate().scaleY(1.0f);
                ViewCompat.setElevation(itemView, 0.0f);
            }
        }


        private void itemSelected() {
            cardView.setCardBackgroundColor(ctx.getResources().getColor(R.color.catItemActiveBg));
        }

        private void itemNone() {
            cardView.setCardBackgroundColor(Color.WHITE);
        }

        /**
         * Returns this so calls can be chained.
         */
        public ViewHolder setPhoto(String url) {
            GlideRequest<Drawable> request = GlideApp.with(ctx).load(url);
            request.centerCrop();
            request.fitCenter();
            request.into(itemIcon);
            return this;
        }

        @Override
        public void onClick(View v) {
            Log.d("category onClick");
            // A click only applies the active look to the card.
            itemActive(v, true);
        }

        @Override
        public boolean onLongClick(View v) {
            Log.d("category onLongClick");
            // The long click is consumed after logging and does nothing else.
            return true;
        }
    }
}
