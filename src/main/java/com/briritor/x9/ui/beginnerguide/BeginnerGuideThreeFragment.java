/*
 * Third guide page: finds a title, page counters, a colored description and eight direction labels
 * plus two images. The description is a five-part string with alternating colors; the labels get
 * extra spacing when needed; each group of views gets its own typeface call. On release both image
 * bitmaps are recycled.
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

public class BeginnerGuideThreeFragment extends BeginnerGuideBase {
    private TextView pageText;
    private TextView allPageText;
    private TextView subTitleText;
    private LetterSpacingTextView subOneText;
    /**
     * Eight direction labels that share the same spacing and typeface treatment.
     */
    private LetterSpacingTextView upText;
    private LetterSpacingTextView downText;
    private LetterSpacingTextView antiText;
    private LetterSpacingTextView clockText;
    private LetterSpacingTextView forwardText;
    private LetterSpacingTextView backText;
    private LetterSpacingTextView aLeftText;
    private LetterSpacingTextView aRightText;
    /**
     * The two images whose bitmaps releaseResources recycles.
     */
    private ImageView leftImage;
    private ImageView rightImage;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_three;
    }

    @Override
    protected void initViews(View v) {
        pageText = (TextView) v.findViewById(R.id.tv_page);
        allPageText = (TextView) v.findViewById(R.id.tv_all_page);
        subTitleText = (TextView) v.findViewById(R.id.tv_sub_title);
        subOneText = (LetterSpacingTextView) v.findViewById(R.id.tv_sub_one);

        upText= (LetterSpacingTextView) v.findViewById(R.id.tv_up);
        downText= (LetterSpacingTextView) v.findViewById(R.id.tv_down);
        antiText= (LetterSpacingTextView) v.findViewById(R.id.tv_anti);
        clockText= (LetterSpacingTextView) v.findViewById(R.id.tv_clock);
        forwardText= (LetterSpacingTextView) v.findViewById(R.id.tv_forward);
        backText= (LetterSpacingTextView) v.findViewById(R.id.tv_back);
        aLeftText= (LetterSpacingTextView) v.findViewById(R.id.tv_aleft);
        aRightText= (LetterSpacingTextView) v.findViewById(R.id.tv_aright);

        leftImage= (ImageView) v.findViewById(R.id.iv_left);
        rightImage= (ImageView) v.findViewById(R.id.iv_right);

        // The eight labels get letter spacing 1 and 4 dp line spacing; subOneText gets letter
        // spacing only.
        if (ContextWrapperUtils.needsLetterSpacing()){
            subOneText.setSpacing(1);

            upText.setSpacing(1);
            downText.setSpacing(1);
            antiText.setSpacing(1);
            clockText.setSpacing(1);
            forwardText.setSpacing(1);
            backText.setSpacing(1);
            aLeftText.setSpacing(1);
            aRightText.setSpacing(1);

            upText.setLineSpacing(dpToPx(getContext(),4),1);
            downText.setLineSpacing(dpToPx(getContext(),4),1);
            antiText.setLineSpacing(dpToPx(getContext(),4),1);
            clockText.setLineSpacing(dpToPx(getContext(),4),1);
            forwardText.setLineSpacing(dpToPx(getContext(),4),1);
            backText.setLineSpacing(dpToPx(getContext(),4),1);
            aLeftText.setLineSpacing(dpToPx(getContext(),4),1);
            aRightText.setLineSpacing(dpToPx(getContext(),4),1);

        }
        // The description is set from the built string after the spacing calls.
        subOneText.setText(buildColoredText());
        // Content typeface covers the description and all eight labels; page counters and title
        // get their own calls.
        FontUtils.applyContentTypeface(context.getAssets(), subOneText,upText,downText,antiText,clockText,forwardText,forwardText,backText,aLeftText,aRightText);
        FontUtils.applyPageTypeface(context.getAssets(), pageText,allPageText);
        FontUtils.applyTitleTypeface(context.getAssets(), subTitleText);
    }

    @Override
    protected void initListeners() {
    }
    /**
     * Joins five string resources and colors them content, white, content, white, content. With
     * lengths 4, 2, 3, 2 and 5 the spans are 0 to 4, 4 to 6, 6 to 9, 9 to 11 and 11 to 16, end
     * exclusive, covering the whole 16-character string.
     */
    private SpannableString buildColoredText(){

        String subOne = context.getString(R.string.x9_beginner_guide_two_sub_one);
        String subTwo = context.getString(R.string.x9_beginner_guide_two_sub_two);
        // The third part of the text comes from sub_two_right2 and the fourth from sub_two_right.
        String subTwoRight =context.getString(R.string.x9_beginner_guide_two_sub_two_right2);
        String subTwoRight2 = context.getString(R.string.x9_beginner_guide_two_sub_two_right);
        String subThree = context.getString(R.string.x9_beginner_guide_two_sub_three);
        SpannableString text = new SpannableString(subOne + subTwo + subTwoRight+subTwoRight2 +subThree);
        text.setSpan(new ForegroundColorSpan( context.getResources().getColor(R.color.x9_begineer_guide_content)), 0, 0+subOne.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // start tracks the running offset; each span begins where the previous one ended, so spans
        // never overlap.
        int start = 0+subOne.length();
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.x9_begineer_guide_content_white)), start, start+subTwo.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = start + subTwo.length();
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.x9_begineer_guide_content)), start, start+subTwoRight.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = start + subTwoRight.length();
        // The fourth part switches back to white, the same color as the second.
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.x9_begineer_guide_content_white)), start, start+subTwoRight2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = start + subTwoRight2.length();
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.x9_begineer_guide_content)), start, start+subThree.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = start + subThree.length();

        return text;
    }
    /**
     * Each image is recycled only if it was found; System.gc is requested in the rightImage
     * branch, after both recycles have had their chance.
     */
    @Override
    public void releaseResources() {
        if (leftImage!=null){
            recycleImage(leftImage);
        }
        if (rightImage!=null){
            recycleImage(rightImage);
            System.gc();
        }
    }
}
