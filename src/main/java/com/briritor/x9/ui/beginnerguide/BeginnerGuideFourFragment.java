/*
 * Fourth guide page: finds its views, fills one text view with a three-part string whose middle
 * part is colored differently, applies spacing and typefaces, and recycles its image bitmap on
 * release.
 */
package com.briritor.x9.ui.beginnerguide;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.utils.ContextWrapperUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;

public class BeginnerGuideFourFragment extends BeginnerGuideBase {

    private TextView pageText;
    private TextView allPageText;
    private TextView subTitleText;
    private LetterSpacingTextView subOneText;
    private LetterSpacingTextView flagText;
    private ImageView imageView;
    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews(View v) {

        pageText = (TextView) v.findViewById(R.id.tv_page);
        allPageText = (TextView) v.findViewById(R.id.tv_all_page);
        subTitleText = (TextView) v.findViewById(R.id.tv_sub_title);
        subOneText = (LetterSpacingTextView) v.findViewById(R.id.tv_sub_one);
        imageView = (ImageView) v.findViewById(R.id.img_x9_guide_four);
        flagText= (LetterSpacingTextView) v.findViewById(R.id.tv_flag);
        // The colored text is built from string resources on each call, using the base fragment's
        // context.
        subOneText.setText(buildColoredText());
        // Both content views get letter spacing 1 and 4 dp line spacing only when
        // ContextWrapperUtils says so.
        if (ContextWrapperUtils.needsLetterSpacing()){
            subOneText.setSpacing(1);
            flagText.setSpacing(1);
            subOneText.setLineSpacing(dpToPx(getContext(),4),1);
            flagText.setLineSpacing(dpToPx(getContext(),4),1);
        }
        subOneText.setText(buildColoredText());
        FontUtils.applyTitleTypeface(context.getAssets(), subTitleText);
        FontUtils.applyContentTypeface(context.getAssets(), subOneText,flagText);
        FontUtils .applyPageTypeface(context.getAssets(), pageText,allPageText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_four;
    }
    /**
     * Concatenates three strings and colors them by offsets: with lengths 5, 3 and 4 the spans
     * cover 0 to 5, 5 to 8 and 8 to 12 (end exclusive), in the content, white and content colors.
     */
    private SpannableString buildColoredText(){

        String subOne = context.getString(R.string.x9_beginner_guide_four_sub_one);
        String subTwo = context.getString(R.string.x9_beginner_guide_four_sub_two);
        String subThree = context.getString(R.string.x9_beginner_guide_four_sub_three);
        SpannableString text = new SpannableString(subOne + subTwo +subThree);
        text.setSpan(new ForegroundColorSpan( context.getResources().getColor(R.color.x9_begineer_guide_content)), 0, subOne.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each span starts where the previous one ended, so the ranges never overlap and together
        // cover the whole string.
        int start = subOne.length();
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.x9_begineer_guide_content_white)), start, start+subTwo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = start+subTwo.length();
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.x9_begineer_guide_content)), start, start+ subThree.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         return text;
    }

    /**
     * Recycles the image bitmap if the view was found, then asks for a collection.
     */
    @Override
    public void releaseResources() {
        if (imageView!=null){
            recycleImage(imageView);
            System.gc();
        }
    }
}
