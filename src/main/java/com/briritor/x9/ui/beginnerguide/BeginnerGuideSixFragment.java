/*
 * Sixth guide page: finds its page, title and two content text views, sets spacing on the content
 * views when needed, applies typefaces, and recycles its image bitmap on release.
 */
package com.briritor.x9.ui.beginnerguide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.ContextWrapperUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

public class BeginnerGuideSixFragment extends BeginnerGuideBase {
    private TextView guideSixText;
    private TextView guideAllText;
    private TextView guideSixTitle;
    private LetterSpacingTextView text1;
    private LetterSpacingTextView text2;
    private ImageView imageView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_six;
    }

    @Override
    protected void initViews(View view) {
        guideSixText = (TextView) view.findViewById(R.id.tv_guide_six);
        guideAllText = (TextView) view.findViewById(R.id.tv_guide_all);
        guideSixTitle = (TextView) view.findViewById(R.id.tv_guide_six_title);
        text1 = (LetterSpacingTextView) view.findViewById(R.id.tv_six_text1);
        text2 = (LetterSpacingTextView) view.findViewById(R.id.tv_six_text2);
        // Letter spacing 1 and 4 dp of line spacing apply to the two content views only when
        // ContextWrapperUtils requests it.
        if (ContextWrapperUtils.needsLetterSpacing()){
            text1.setSpacing(1);
            text2.setSpacing(1);
            text1.setLineSpacing(dpToPx(getContext(),4),1);
            text2.setLineSpacing(dpToPx(getContext(),4),1);
        }
        FontUtils.applyPageTypeface(context.getAssets(), guideSixText,guideAllText);
        FontUtils.applyContentTypeface(context.getAssets(),text1,text2);
        FontUtils .applyTitleTypeface(context.getAssets(),guideSixTitle);
        // Looked up after the typefaces are set; only releaseResources uses it.
        imageView = (ImageView) view.findViewById(R.id.image_view);
    }


    @Override
    protected void initListeners() {
    }

    @Override
    public void releaseResources() {
        // Guards against release before initViews; a collection is requested only after a bitmap
        // is recycled.
        if (imageView!=null){
            recycleImage(imageView);
            System.gc();
        }
    }
}
