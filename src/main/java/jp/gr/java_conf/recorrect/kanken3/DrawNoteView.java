/*
 * Records touch positions as a list of points and redraws them as white lines on a tinted
 * background. A point at (-1, -1) is appended on each finger lift to separate one stroke from the
 * next. onTouchEvent appends and invalidates, onDraw replays the whole list every time, and
 * clearDraw empties it; the view asks for the full given width and just under half the given
 * height.
 */
package jp.gr.java_conf.recorrect.kanken3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class DrawNoteView extends View {
    private ArrayList<Point> draw_list = new ArrayList<>();
    private double height,width;
    private Context context;

    public DrawNoteView(Context context,double displayWidth,double displayHeight) {
        super(context);

        this.context=context;
        this.width=displayWidth;
        this.height=displayHeight;

        setFocusable(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(ContextCompat.getColor(context,R.color.transmissionblack));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(6);
        // Starts as the separator, so the first point of each stroke is joined to itself and a
        // single tap still leaves a dot of stroke width 6.
        Point previous_point = new Point(-1, -1);
        for(int i = 0; i < draw_list.size(); i++){
            Point present_point = draw_list.get(i);
            if(present_point.x >= 0){
                if(previous_point.x == -1 ){
                    previous_point = present_point;
                }
                canvas.drawLine(previous_point.x, previous_point.y, present_point.x, present_point.y, paint);
            }
            // The separator also becomes previous_point, which is how the next stroke avoids a
            // line back to the end of the last one.
            previous_point = present_point;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        int MoveX = (int)event.getX(); //int型にキャスト
        int MoveY = (int)event.getY();
        draw_list.add(new Point(MoveX, MoveY));
        if(event.getAction() == MotionEvent.ACTION_UP){ //指を離した時
            draw_list.add(new Point(-1, -1)); //描画間隔を離すための-1を付けた点を追加
        }
        invalidate(); //onDrawを呼ぶ
        return true;
    }

    public void clearDraw(){
        draw_list = new ArrayList<>();
        invalidate();//onDrawを呼ぶ
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the stored sizes count, not the measure specs: a height of 2000 gives 970 pixels.
        setMeasuredDimension((int)width, (int)(height*0.485));
    }
}
