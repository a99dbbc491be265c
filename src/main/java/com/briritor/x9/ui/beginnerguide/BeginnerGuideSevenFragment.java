/*
 * Seventh guide page: finds its text views and image, sets spacing on the two content views when
 * needed, applies typefaces, and recycles the image bitmap on release.
 */
package com.briritor.x9.ui.beginnerguide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.ContextWrapperUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

public class BeginnerGuideSevenFragment extends BeginnerGuideBase {
    private TextView guideSevenText;
    private TextView guideAllText;
    private TextView guideSevenTitle;
    private LetterSpacingTextView text1;
    private LetterSpacingTextView text2;
    private ImageView imageView;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_seven;
    }

    @Override
    protected void initViews(View view) {
        guideSevenText = (TextView) view.findViewById(R.id.tv_guide_seven);
        guideAllText = (TextView) view.findViewById(R.id.tv_guide_all);
        guideSevenTitle = (TextView) view.findViewById(R.id.tv_guide_seven_title);
        text1 = (LetterSpacingTextView) view.findViewById(R.id.tv_seven_text1);
        text2 = (LetterSpacingTextView) view.findViewById(R.id.tv_seven_text2);
        // Both content views get letter spacing 1 and 4 dp line spacing in pixels only under this
        // check.
        if (ContextWrapperUtils.needsLetterSpacing()){
            text1.setSpacing(1);
            text2.setSpacing(1);
            text1.setLineSpacing(dpToPx(getContext(),4),1);
            text2.setLineSpacing(dpToPx(getContext(),4),1);
        }
        // The title view is passed here as well as to applyTitleTypeface below, which runs after
        // this call.
        FontUtils.applyPageTypeface(context.getAssets(), guideSevenText,guideAllText,guideSevenTitle);
        FontUtils.applyContentTypeface(context.getAssets(), text1,text2);
        FontUtils.applyTitleTypeface(context.getAssets(), guideSevenTitle);

        // Held in a field so releaseResources can recycle its bitmap.
        imageView = (ImageView) view.findViewById(R.id.image_view);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void releaseResources() {
        // Null until initViews runs; recycling is skipped in that case and System.gc follows only
        // after a recycle.
        if (imageView!=null){
            recycleImage(imageView);
            System.gc();
        }
    }
}
