/*
 * Shows a fixed modal hint made of a bold title, four hint strings read from resources and shown
 * in a list through TipListAdapter, and a single confirm button. All views are wired up in the
 * constructor, so the dialog is complete once built and needs only show(). Tapping the button
 * first notifies the optional DismissListener and then closes the dialog.
 */
package com.briritor.x9.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.adapter.TipListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GraphicHintDialog extends Dialog {
    private Button confirmButton;//确定按钮
    /**
     * Filled with exactly four strings in the constructor; the capacity of 5 is only the initial
     * size of the backing array.
     */
    List<String> hintItems = new ArrayList<>(5);
    ListView hintList;
    TipListAdapter hintAdapter;
    private DismissListener listener;
    private TextView titleText;//标题


    public GraphicHintDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.fimisdk_custom_dialog);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.x9_graphic_hint, null);
        setContentView(view);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.getPaint().setFakeBoldText(true);
        confirmButton = (Button) view.findViewById(R.id.btn_single);
        hintItems.add(context.getResources().getString(R.string.x9_graphic_start_hint_one));
        hintItems.add(context.getResources().getString(R.string.x9_graphic_start_hint_two));
        hintItems.add(context.getResources().getString(R.string.x9_graphic_start_hint_three));
        hintItems.add(context.getResources().getString(R.string.x9_graphic_start_hint_four));
        hintAdapter = new TipListAdapter(context, hintItems);
        // Looked up on the dialog rather than on the inflated view, which works because
        // setContentView has already run.
        hintList = (ListView) findViewById(R.id.boocky_tip_message);
        hintList.setAdapter(hintAdapter);
        confirmButton.setText(R.string.ensure);
        titleText.setText(R.string.x9_calibration_exit_tip_title);
        // Applies the custom font to the title and the button only; the list rows are left to
        // TipListAdapter.
        FontUtils.applyFont(getContext().getAssets(), titleText, confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; when set, it runs before dismiss(), so it still sees
                // the dialog as showing.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

    }
    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    public void setDismissListener(DismissListener dismissListener){
        listener = dismissListener;
    }

    public interface DismissListener {
        public void onConfirm();
    }
}
