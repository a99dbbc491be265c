/*
 * First guide page: finds its page, title and four content text views plus one image, sets spacing
 * on the content views when needed, applies typefaces per group, and recycles the image bitmap on
 * release.
 */
package com.briritor.x9.ui.beginnerguide;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.ContextWrapperUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

public class BeginnerGuideOneFragment extends BeginnerGuideBase {
    private TextView pageText;
    private TextView allPageText;
    private TextView subTitleText;
    private LetterSpacingTextView subOneText;
    private LetterSpacingTextView subTwoText;
    private LetterSpacingTextView flagText;
    private LetterSpacingTextView hintText;
    private ImageView imageView;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_one;
    }

    @Override
    protected void initViews(View v) {
        pageText = (TextView) v.findViewById(R.id.tv_page);
        allPageText = (TextView) v.findViewById(R.id.tv_all_page);
        subTitleText = (TextView) v.findViewById(R.id.tv_sub_title);
        subOneText = (LetterSpacingTextView) v.findViewById(R.id.tv_sub_one);
        subTwoText = (LetterSpacingTextView) v.findViewById(R.id.tv_sub_two);
        flagText = (LetterSpacingTextView) v.findViewById(R.id.tv_flag);
        hintText = (LetterSpacingTextView) v.findViewById(R.id.tv_hint);
        // Spacing is set only when ContextWrapperUtils asks for it; each content view gets letter
        // spacing 1 and 4 dp of line spacing, converted to pixels for the screen density.
        if(ContextWrapperUtils.needsLetterSpacing()) {
            Log.i("download", "initData: ");
            subOneText.setSpacing(1);
            subTwoText.setSpacing(1);
            flagText.setSpacing(1);
            hintText.setSpacing(1);
            subOneText.setLineSpacing(dpToPx(getContext(), 4), 1);
            subTwoText.setLineSpacing(dpToPx(getContext(), 4), 1);
            flagText.setLineSpacing(dpToPx(getContext(), 4), 1);
            hintText.setLineSpacing(dpToPx(getContext(), 4), 1);
        }
        // Held in a field for releaseResources.
        imageView = (ImageView) v.findViewById(R.id.img_guide_one);
        // Title, content and page-number views each go to their own FontUtils call.
        FontUtils.applyTitleTypeface(context.getAssets(), subTitleText);
        FontUtils.applyContentTypeface(context.getAssets(), subOneText, subTwoText,flagText, hintText);
        FontUtils.applyPageTypeface(context.getAssets(),pageText, allPageText);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void releaseResources() {
        // Skips recycling when initViews never ran; System.gc then requests a collection.
        if (imageView!=null){
            recycleImage(imageView);
            System.gc();
        }
    }
}
