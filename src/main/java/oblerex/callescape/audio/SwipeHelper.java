package oblerex.callescape.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Swiping a row to the left slides it aside over the buttons that instantiateUnderlayButton gives,
 * drawn under it; a tap on a button calls its listener with the row's position and puts the row
 * back, as does a touch on another row. The state is AudioList's statics: swipedPos and isSweaped
 * (the row left open), buttonsBuffer (the buttons made per row position) and buttons (those of the
 * open row).
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {
    private static final int BUTTON_WIDTH = 80;
    /** The touch helper of the newest SwipeHelper: it replaces the one before. */
    private static ItemTouchHelper itemTouchHelper;

    private RecyclerView recyclerView;
    private float buttonWidth;
    private GestureDetector gestureDetector;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            for (UnderlayButton button : AudioList.buttons) {
                if (button.onClick(e.getX(), e.getY())) {
                    break;
                }
            }
            recoverSwipedItem();
            return true;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            if (AudioList.swipedPos < 0) {
                return false;
            }
            RecyclerView.ViewHolder swiped = recyclerView.findViewHolderForAdapterPosition(AudioList.swipedPos);
            if (swiped != null && e.getY() >= swiped.itemView.getTop() && e.getY() <= swiped.itemView.getBottom()) {
                gestureDetector.onTouchEvent(e);
            } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                recoverSwipedItem();
            }
            return false;
        }
    };

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttonWidth = BUTTON_WIDTH * context.getResources().getDisplayMetrics().density;
        this.gestureDetector = new GestureDetector(context, gestureListener);
        // The rows are new, so none is open.
        AudioList.swipedPos = -1;
        AudioList.isSweaped = false;
        recyclerView.setOnTouchListener(onTouchListener);
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        if (AudioList.swipedPos >= 0 && AudioList.swipedPos != pos) {
            recoverSwipedItem();
        }
        AudioList.swipedPos = pos;
        AudioList.isSweaped = true;
        AudioList.buttons = getButtons(viewHolder, pos);
    }

    /** The buttons of the row at pos, made once and kept in buttonsBuffer. */
    private List<UnderlayButton> getButtons(RecyclerView.ViewHolder viewHolder, int pos) {
        List<UnderlayButton> buffer = AudioList.buttonsBuffer.get(pos);
        if (buffer == null) {
            buffer = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, buffer);
            AudioList.buttonsBuffer.put(pos, buffer);
        }
        return buffer;
    }

    /**
     * The row slides only as far as its buttons are wide, and they are drawn in the space it
     * leaves.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;
        if (pos < 0) {
            return;
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> buffer = getButtons(viewHolder, pos);
            translationX = dX * buffer.size() * buttonWidth / itemView.getWidth();
            float width = -translationX / buffer.size();
            for (int i = 0; i < buffer.size(); i++) {
                float left = itemView.getRight() - (buffer.size() - i) * width;
                buffer.get(i).onDraw(c, new RectF(left, itemView.getTop(), left + width, itemView.getBottom()), pos);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /** Puts the open row back in place and forgets its buttons. */
    private void recoverSwipedItem() {
        int pos = AudioList.swipedPos;
        AudioList.swipedPos = -1;
        AudioList.isSweaped = false;
        AudioList.buttonsBuffer.clear();
        AudioList.buttons = new ArrayList<>();
        if (pos >= 0) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public static class UnderlayButton {
        private Context context;
        private String text;
        private int imageResId;
        private int color;
        private UnderlayButtonClickListener clickListener;
        private RectF clickRegion;
        private int pos;

        public UnderlayButton(Context context, String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.context = context;
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        /** Calls the listener when the last drawn area of the button holds the point. */
        public boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        /** Fills rect with the colour, the icon above the white text, both centred. */
        public void onDraw(Canvas c, RectF rect, int pos) {
            float density = context.getResources().getDisplayMetrics().density;
            Paint paint = new Paint();
            paint.setColor(color);
            c.drawRect(rect, paint);

            float textSize = 12 * density;
            int iconSize = (int) (24 * density);
            Drawable icon = ContextCompat.getDrawable(context, imageResId);
            int iconLeft = (int) (rect.centerX() - iconSize / 2);
            int iconTop = (int) (rect.centerY() - (iconSize + textSize) / 2);
            icon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            icon.draw(c);

            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(text, rect.centerX(), iconTop + iconSize + textSize, paint);

            clickRegion = rect;
            this.pos = pos;
        }
    }
}
