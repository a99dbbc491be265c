/*
 * Second guide page: finds its page, title and two content text views plus an image, sets spacing
 * when needed, applies typefaces, and recycles the image bitmap on release.
 */
package com.briritor.x9.ui.beginnerguide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.ContextWrapperUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

public class BeginnerGuideTwoFragment extends BeginnerGuideBase {
    private TextView pageText;
    private TextView allPageText;
    private TextView subTitleText;
    private LetterSpacingTextView subOneText;
    private LetterSpacingTextView subTwoText;
    private ImageView imageView;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_two;
    }

    @Override
    protected void initViews(View v) {
        pageText = (TextView) v.findViewById(R.id.tv_page);
        allPageText = (TextView) v.findViewById(R.id.tv_all_page);
        subTitleText = (TextView) v.findViewById(R.id.tv_sub_title);
        subOneText = (LetterSpacingTextView) v.findViewById(R.id.tv_sub_one);
        subTwoText = (LetterSpacingTextView) v.findViewById(R.id.tv_sub_two);
        // Under this check each content view gets letter spacing 1 and line spacing of 4 dp
        // converted to pixels.
        if (ContextWrapperUtils.needsLetterSpacing()){
            subOneText.setSpacing(1);
            subTwoText.setSpacing(1);
            subOneText.setLineSpacing(dpToPx(getContext(),4),1);
            subTwoText.setLineSpacing(dpToPx(getContext(),4),1);
        }
        // This page's layout uses the id img_guide_one for its image view.
        imageView = (ImageView) v.findViewById(R.id.img_guide_one);
        FontUtils.applyTitleTypeface(context.getAssets(), subTitleText);
        FontUtils.applyContentTypeface(context.getAssets(), subOneText,subTwoText);
        FontUtils.applyPageTypeface(context.getAssets(), pageText,allPageText);
    }

    @Override
    protected void initListeners() {

    }
    @Override
    public void releaseResources() {
        // If initViews never ran the view is null and nothing is recycled; otherwise System.gc
        // follows the recycle.
        if (imageView!=null){
            recycleImage(imageView);
            System.gc();
        }
    }
}
