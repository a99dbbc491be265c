/*
 * Last guide page: styles its text views and wires the complete button, which records the guide as
 * done and then either closes the guide or opens the main screen. The choice reads a stored flag,
 * which is cleared after either branch. No image is held, so release has nothing to free.
 */
package com.briritor.x9.ui.beginnerguide;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.ContextWrapperUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.widget.LetterSpacingTextView;
import com.briritor.x9.R;
import com.briritor.x9.ui.activity.X9BeginnerGuideActivity;
import com.briritor.x9.ui.activity.X9MainActivity;

public class BeginnerGuideEightFragment extends BeginnerGuideBase {

    private Button completeButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beginner_guide_eight;
    }

    @Override
    protected void initViews(View v) {
        completeButton = (Button) v.findViewById(R.id.btn_complete);
        TextView guideEightText = (TextView) v.findViewById(R.id.tv_guide_eight);
        TextView guideAllText = (TextView) v.findViewById(R.id.tv_guide_all);
        TextView guideEightTitle = (TextView) v.findViewById(R.id.tv_guide_eight_title);
        LetterSpacingTextView eightText1 = (LetterSpacingTextView) v.findViewById(R.id.tv_eight_text1);
        // Letter and line spacing change only when ContextWrapperUtils says so; 4 dp is converted
        // to pixels for the current density.
        if (ContextWrapperUtils.needsLetterSpacing()){
            eightText1.setSpacing(1);
            eightText1.setLineSpacing(dpToPx(getContext(),4),1);
        }
        FontUtils.applyPageTypeface(context.getAssets(), guideEightText,guideAllText);
        FontUtils.applyContentTypeface(context.getAssets(), eightText1,completeButton);
        FontUtils.applyTitleTypeface(context.getAssets(), guideEightTitle);
    }

    @Override
    protected void initListeners() {
        // The click handler casts the host to X9BeginnerGuideActivity, so this fragment must run
        // inside that activity or the cast throws.
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((X9BeginnerGuideActivity)getActivity()).dismissAllPages();
                // The done flag is saved before branching, so it is stored whichever way the guide
                // closes.
                PreferenceStore.getInstance().saveBoolean(KernelConstants.KEY_BEGINNER_GUIDE_DONE, true);
                // Opened from the main screen: just close the guide instead of starting the main screen again
                boolean isBackMain = PreferenceStore.getInstance().getBoolean(KernelConstants.KEY_BACK_TO_MAIN);
                if (isBackMain){
                    getActivity().finish();
                }else {
                    // Uses the base fragment's context field to start the main screen, then casts
                    // that same context to finish the guide activity.
                    Intent networkIntent = new Intent(context, X9MainActivity.class);
                    context.startActivity(networkIntent);
                    ((X9BeginnerGuideActivity)context).finish();
                }
                // Removing the flag after both branches means a later run of the guide does not
                // reuse this value.
                PreferenceStore.getInstance().remove(KernelConstants.KEY_BACK_TO_MAIN);
            }
        });
    }

    @Override
    public void releaseResources() {

    }
}
