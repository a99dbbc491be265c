/*
 * Shared base for the guide page fragments: bitmap recycling, a release hook each page implements,
 * and a dp-to-pixel helper.
 */
package com.briritor.x9.ui.beginnerguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.briritor.x9.ui.fragment.BaseViewFragment;

public abstract class BeginnerGuideBase extends BaseViewFragment {
    /**
     * Recycles only BitmapDrawable contents; the view keeps its drawable, so it must not draw
     * again afterwards.
     */
    public void recycleImage(ImageView imageView){
        Drawable d = imageView.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable)d).getBitmap();
            b.recycle();
        }
    }
    public abstract void releaseResources();
    /**
     * Adds 0.5 before truncating to round: 4 dp at density 2.75 gives 11.5, so 11.
     */
    protected static int dpToPx(Context context,int dp) {
        float density =  context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);

    }
}
