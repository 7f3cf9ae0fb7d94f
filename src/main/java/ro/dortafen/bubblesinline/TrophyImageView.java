/*
 * Draws a number in outlined cyan text with a red shadow onto a copy of the trophy drawable and
 * shows the result. The text height is half the trophy's width.
 */
package ro.dortafen.bubblesinline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TrophyImageView extends androidx.appcompat.widget.AppCompatImageView {
    public TrophyImageView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private static void fitTextSize(Paint paint, float maxSize, String text) {
        float FONT_SIZE = 48;
        paint.setTextSize(FONT_SIZE);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Text height grows in proportion to text size, so with bounds 36 high at size 48 and
        // maxSize 60 the new size is 48*60/36 = 80.
        float size = (maxSize * FONT_SIZE) / bounds.height();
        paint.setTextSize(size);
    }
    public void setNumberOfTrophies(int number) {
        // The copy is mutable, because a Canvas can only draw onto a mutable bitmap.
        Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.trophy).copy(Bitmap.Config.ARGB_8888, true);


        float trophyWidth = icon.getWidth();
        Canvas canvas = new Canvas(icon);

        Paint myPaint = new Paint();
        // text color
        myPaint.setColor(Color.CYAN);
        // text size in pixels
        fitTextSize(myPaint, trophyWidth / 2.0f, number + "");
        myPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        myPaint.setStrokeWidth(5);
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.STROKE);
        // text shadow
        myPaint.setShadowLayer(5f, 4f, 5f, Color.RED);

        // The text starts one sixth of the width across, with its baseline at three quarters of
        // the width from the top: 20 and 90 for a 120-pixel-wide icon.
        canvas.drawText(number + "", trophyWidth / 6, trophyWidth - trophyWidth / 4, myPaint);

        setImageBitmap(icon);
    }



}
