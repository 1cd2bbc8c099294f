/*
 * Draws gray horizontal row lines behind a GridView's items, spacing them evenly over the view's
 * full height.
 */
package com.lorvara.android.zface.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.GridView;

public class HorLineGridView extends GridView {


    public HorLineGridView(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    @Override
    @SuppressLint("NewApi") 
    public void draw(Canvas canvas) {  
        int childCount = getChildCount();
        int columnNum = getNumColumns();  
        // Rows are rounded up. For example, 7 children in 3 columns give ceil(7/3) = 3 lines; with
        // a height of 300 the spacing is 100, so lines fall at y = 0, 100 and 200.
        int lineCount =  (int) Math.ceil((double)childCount / columnNum);
        
        int height = getHeight();  
        float rowSpacing = ((float)height) / lineCount;  
        
        Paint paint = new Paint();  
        paint.setColor(Color.GRAY); 
        // 画行
        for(int i = 0; i < lineCount; i++) {
        	
        	canvas.drawLine(0, i * rowSpacing, getWidth(), i * rowSpacing, paint); 
        	
        }

        
        // This is called after the lines are drawn so the children paint over them.
        super.draw(canvas);  
	}

}
