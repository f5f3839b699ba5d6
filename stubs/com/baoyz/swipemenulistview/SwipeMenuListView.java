// Replacement for SwipeMenuListView (the library is not served by Maven Central): a ListView
// whose rows open a menu on a swipe to the left. The items that the creator made show at the
// row's right end; tapping one calls the listener and closes the menu; a swipe to the right or a
// touch on another row closes it.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int openPosition = INVALID_POSITION;
    private int touchPosition;
    private float downX;
    private float downY;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchPosition = pointToPosition((int) downX, (int) downY);
                if (touchPosition != openPosition) {
                    setOpenPosition(INVALID_POSITION);
                }
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    // The menu opens all at once when the finger lifts after a leftward swipe,
                    // with no sliding while the finger moves, unlike the library, which lets the
                    // row follow the finger and animates it open or shut.
                    setOpenPosition(dx < 0 ? touchPosition : INVALID_POSITION);
                    // A swipe is no tap on the row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setOpenPosition(int position) {
        if (position != openPosition) {
            openPosition = position;
            invalidateViews();
        }
    }

    /**
     * Puts each row of the given adapter in a horizontal row that, while that row is open, ends
     * with the menu items.
     */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is never reused, unlike the
            // library's adapter, which reuses the row it is given.
            LinearLayout row = new LinearLayout(getContext());
            row.addView(adapter.getView(position, null, parent),
                    new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (position == openPosition && menuCreator != null) {
                final SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    SwipeMenuItem item = menu.getMenuItems().get(i);
                    ImageView itemView = new ImageView(getContext());
                    itemView.setBackground(item.background);
                    itemView.setImageResource(item.icon);
                    final int index = i;
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onMenuItemClickListener != null) {
                                // The listener's return value is ignored and the menu always
                                // closes after a tap, unlike the library, where returning true
                                // keeps the menu open.
                                onMenuItemClickListener.onMenuItemClick(position, menu, index);
                            }
                            setOpenPosition(INVALID_POSITION);
                        }
                    });
                    row.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
