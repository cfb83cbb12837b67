/*
 * A GridView that, when its layout height is wrap_content, measures tall enough to show every row
 * instead of scrolling. Any other height passes the parent's height spec through unchanged.
 */
package com.t0750.dd.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandedGridView extends GridView
{

    public ExpandedGridView(Context context)
    {
        super(context);
    }

    public ExpandedGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandedGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int expandSpec = heightMeasureSpec;

        // 高度为 wrap_content 时展开显示全部条目
        if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The value is shifted right by 2 because a MeasureSpec keeps its mode in the top two
            // bits. AT_MOST lets GridView grow to the full height of its rows.
            expandSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
