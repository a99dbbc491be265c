/*
 * Fifth guide page: finds its text views, applies spacing and typefaces, and keeps its image view
 * so its bitmap can be recycled when the page is released.
 */
package com.briritor.x9.ui.beginnerguide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.ContextWrapperUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

public class BeginnerGuideFiveFragment extends BeginnerGuideBase {
    private TextView guideFiveText;
    private TextView guideAllText;
    private TextView guideFiveTitle;
    private LetterSpacingTextView text1;
    private LetterSpacingTextView text2;
    private ImageView imageView;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_five;
    }

    @Override
    protected void initViews(View v) {
        guideFiveText = (TextView) v.findViewById(R.id.tv_guide_five);
        guideAllText = (TextView) v.findViewById(R.id.tv_guide_all);
        guideFiveTitle = (TextView) v.findViewById(R.id.tv_guide_five_title);
        text1 = (LetterSpacingTextView) v.findViewById(R.id.tv_five_text1);
        text2 = (LetterSpacingTextView) v.findViewById(R.id.tv_five_text2);
        // These two views get half-unit letter spacing, not the 1 used on other pages; line
        // spacing is 4 dp in pixels.
        if (ContextWrapperUtils.needsLetterSpacing()){
            text1.setSpacing(0.5f);
            text2.setSpacing(0.5f);
            text1.setLineSpacing(dpToPx(getContext(),4),1);
            text2.setLineSpacing(dpToPx(getContext(),4),1);
        }
        FontUtils.applyPageTypeface(context.getAssets(), guideFiveText,guideAllText);
        FontUtils.applyContentTypeface(context.getAssets(), text1,text2);
        FontUtils.applyTitleTypeface(context.getAssets(), guideFiveTitle);

        // Kept in a field only so releaseResources can reach it.
        imageView = (ImageView) v.findViewById(R.id.image_view);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void releaseResources() {
        // The null check covers release before initViews has run; after recycling, System.gc asks
        // for a collection.
        if (imageView!=null){
            recycleImage(imageView);
            System.gc();
        }
    }
}
