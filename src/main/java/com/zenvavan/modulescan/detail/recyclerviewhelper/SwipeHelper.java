/*
 * An ItemTouchHelper callback that allows only left swipes. While a row is dragged, it draws that
 * row's buttons in the uncovered space and clamps the row so it moves no further than their total
 * width. onSwiped remembers the swiped position and keeps that row's buttons. A touch listener on
 * the RecyclerView then handles ACTION_UP, either running the button under the finger or redrawing
 * the row closed by notifying the adapter. Swiping a different row first closes the previous one.
 * Subclasses supply buttons per row through instantiateUnderlayButton, which is called on every
 * drawn frame.
 */
package com.zenvavan.modulescan.detail.recyclerviewhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swiping a row to the left uncovers the buttons that instantiateUnderlayButton gives for it;
 * tapping one calls its listener with the row's adapter position. A tap anywhere else puts the
 * row back.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    public static final int BUTTON_WIDTH = 200;

    private final RecyclerView recyclerView;
    private final List<UnderlayButton> buttons = new ArrayList<>();
    /**
     * -1 when no row is open; otherwise the adapter position of the open row.
     */
    private int swipedPos = -1;

    @SuppressLint("ClickableViewAccessibility")
    public SwipeHelper(Context context, RecyclerView recyclerView) {
        // No drag directions, and left is the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                return onUnderlayTouch(e);
            }
        });
        // Attaching in the constructor means that creating a subclass is enough to enable swiping.
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getBindingAdapterPosition();
        // Swiping the same row again keeps it open, while swiping a different row closes the
        // previous one first.
        if (swipedPos != pos) {
            restoreSwipedRow();
        }
        swipedPos = pos;
        buttons.clear();
        instantiateUnderlayButton(viewHolder, buttons);
    }

    /** The row only has to move past the buttons to count as swiped. */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Half the buttons' width, as a fraction of the row's width. Two buttons on a 1000-pixel
        // row give 0.5*400/1000 = 0.2. Math.max(1, ...) avoids dividing by zero for a row that has
        // not been laid out yet.
        return 0.5f * buttonsWidth(viewHolder) / Math.max(1, viewHolder.itemView.getWidth());
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float translationX = dX;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> rowButtons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, rowButtons);
            // dX is negative, so max keeps the smaller displacement. With two buttons, a drag of
            // -600 is held at -400, which uncovers exactly the buttons.
            translationX = Math.max(dX, -BUTTON_WIDTH * rowButtons.size());
            View item = viewHolder.itemView;
            for (int i = 0; i < rowButtons.size(); i++) {
                rowButtons.get(i).draw(c, buttonRect(item, i));
            }
        }
        super.onChildDraw(c, rv, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private boolean onUnderlayTouch(MotionEvent e) {
        // Only a finger lift counts, and only while a row is open. Other events return false, so
        // the RecyclerView still scrolls normally.
        if (swipedPos < 0 || e.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
        if (viewHolder != null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttonRect(viewHolder.itemView, i).contains(e.getX(), e.getY())) {
                    int pos = swipedPos;
                    // The open position is cleared before the listener runs, so a listener that
                    // changes the list does not find the row still marked open.
                    swipedPos = -1;
                    buttons.get(i).listener.onClick(pos);
                    return true;
                }
            }
        }
        // A lift that misses every button, or whose row is no longer on screen, closes the open
        // row.
        restoreSwipedRow();
        return false;
    }

    private void restoreSwipedRow() {
        if (swipedPos >= 0 && recyclerView.getAdapter() != null) {
            int pos = swipedPos;
            swipedPos = -1;
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    private int buttonsWidth(RecyclerView.ViewHolder viewHolder) {
        List<UnderlayButton> rowButtons = new ArrayList<>();
        instantiateUnderlayButton(viewHolder, rowButtons);
        // Counts at least one button width, so a row without buttons still needs some travel to
        // count as swiped.
        return BUTTON_WIDTH * Math.max(1, rowButtons.size());
    }

    /** The buttons stand side by side at the row's right end, the first one rightmost. */
    private static RectF buttonRect(View item, int index) {
        // Button 0 ends at the row's right edge, button 1 ends one BUTTON_WIDTH to its left, and
        // so on.
        float right = item.getRight() - BUTTON_WIDTH * index;
        return new RectF(right - BUTTON_WIDTH, item.getTop(), right, item.getBottom());
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public static class UnderlayButton {
        private final String text;
        private final int color;
        private final UnderlayButtonClickListener listener;

        /** imageResId: no icon is drawn, the text names the button. */
        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }

        void draw(Canvas c, RectF rect) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            c.drawRect(rect, p);
            p.setColor(Color.WHITE);
            // The text is a quarter of the button's height and centred horizontally. Adding a
            // third of the text size to the centre lowers the baseline so the glyphs sit near the
            // middle.
            p.setTextSize(rect.height() / 4);
            p.setTextAlign(Paint.Align.CENTER);
            c.drawText(text, rect.centerX(), rect.centerY() + p.getTextSize() / 3, p);
        }
    }
}
