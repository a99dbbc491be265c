/*
 * Inflates a dialog layout into this RelativeLayout, keeps its child views in fields, and exposes
 * setters that change text, colors, visibility and click listeners on them. The dialog has two
 * bottom bars: a two-button bar (left and right) and a single signal-button bar, and setSignalBtn
 * shows exactly one of them. setLyoautBgColor switches the dialog and its buttons between two
 * drawable and alpha skins. A pressed/unpressed white ColorStateList built once in initView serves
 * as the default button text colors in setBtnSecondColor.
 */
package com.briritor.gh2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.presenter.FaultItem;

import java.util.List;

public class DialogView extends RelativeLayout {

	public final int modeZero = 0;

	public final int modeOne = 1;

	public final int modeTwo = 2;

	/**
	 * Single-button bar; setSignalBtn shows it in place of bottomLayout and the reverse.
	 */
	private View signalBottomLayout;
	private View bottomLayout;

	private View dialogLayout;

	private Context context;

	private Button signalButton;

	private TextView titleView;

	private ImageView infoIcon;

	private TextView messageView;

    private Button leftButton;

    private Button rightButton;

    private CheckBox checkBox;

	private View rootView;

	/**
	 * Only stored and returned by its accessors; nothing in this class reads it.
	 */
	private int rootId;

	public DialogView(Context context) {
		super(context);
		initView(context);
	}

	public DialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The layout is inflated with a null parent, so its XML root layout params are not applied;
	 * the params built below replace them before addView.
	 */
	private void initView(Context context){
		this.context = context;
		rootView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.vertical_screen_dialog_layout, null);
		dialogLayout = rootView.findViewById(R.id.dialog_layout);
		signalBottomLayout = rootView.findViewById(R.id.signal_bottom_layout);
		bottomLayout = rootView.findViewById(R.id.bottom_layout);
		infoIcon = (ImageView) rootView.findViewById(R.id.info_icon);
		titleView = (TextView) rootView.findViewById(R.id.msg_title);
		messageView = (TextView) rootView.findViewById(R.id.msg_tv);
		leftButton = (Button) rootView.findViewById(R.id.left_btn);
		rightButton = (Button) rootView.findViewById(R.id.right_btn);
		signalButton = (Button) rootView.findViewById(R.id.signal_btn);
		checkBox = (CheckBox) rootView.findViewById(R.id.check_box);

		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.END_OF);
		rootView.setLayoutParams(params);
		addView(rootView);
		// ColorStateList picks the first matching state set, so index 0 (negated pressed) applies
		// whenever the view is not pressed and index 1 applies while pressed.
		int[][] states = new int[][] {
				new int[]{-android.R.attr.state_pressed}, // not pressed
				new int[]{android.R.attr.state_pressed}, // pressed
		};
		int[] colors = new int[] {
                this.context.getResources().getColor(R.color.white_100),
                this.context.getResources().getColor(R.color.white_50)
		};
		// Stored in the field declared further down for later use by setBtnSecondColor.
		colorStateList = new ColorStateList(states, colors);
	}

	public void setSignalBtn(boolean signal) {
		if (signal) {
			signalBottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			signalBottomLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}



	public void showCheckBox(boolean show) {
		checkBox.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setInfoIconVisible(boolean visible) {
		if (visible) {

			infoIcon.setVisibility(View.VISIBLE);
		} else {

			infoIcon.setVisibility(View.GONE);
		}
	}
    public void setMessage(String text, int color) {
        messageView.setText(text);
        messageView.setTextColor(color);
    }
	/**
	 * Colors each item's text with its own color resource and joins the pieces with no separator.
	 * For example, "A" in red followed by "BC" in blue gives "ABC" with 0–1 red and 1–3 blue. A
	 * null or empty list leaves the previous message untouched. Each item's text must be non-null,
	 * because its length is read.
	 */
	public void setMessageSpans(List<FaultItem> faultItems,Context context){
		if(faultItems != null && faultItems.size() > 0){
			SpannableStringBuilder spannableStringBuilders = new SpannableStringBuilder();
			for(int i = 0; i < faultItems.size(); i++){
				FaultItem faultItem = faultItems.get(i);
				String fa = faultItem.getText();
				int f = faultItem.getColorRes();
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fa);
				// Exclusive-exclusive spans do not grow when text is inserted at their edges;
				// append copies the span shifted to the piece's offset in the combined builder.
				spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(f)),0,fa.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStringBuilders.append(spannableStringBuilder);
			}
			messageView.setText(spannableStringBuilders);

		}
	}
	/**
	 * Also makes the title visible; nothing in this class hides it again.
	 */
	public void setTitle(String text, int color) {
        titleView.setText(text);
        titleView.setTextColor(color);
		titleView.setVisibility(VISIBLE);
    }

	public void setRightButton(String text, int color) {
		rightButton.setText(text);
		rightButton.setTextColor(color);
	}

	public void setLeftButton(String text, int color) {
		leftButton.setText(text);
		leftButton.setTextColor(color);
	}

	public void setRightButtonClickListern(OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	public void setLeftButtonClickListern(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }


	public void setOutSideClick(OnClickListener onClickListener) {
		rootView.setOnClickListener(onClickListener);
	}

	public void setSignalButtonClickListern(OnClickListener listener) {
		signalButton.setOnClickListener(listener);
	}

	public void setSignalButton(String text, int color) {
		signalButton.setText(text);
		signalButton.setTextColor(color);
	}
	/**
	 * colors must line up with states: index 0 is unpressed and index 1 is pressed. With a null
	 * array, only the text changes.
	 */
	public void setSignalButtonTextColors(String text, int[] colors) {
		signalButton.setText(text);
		if(colors != null){
			int[][] states = new int[][] {
					new int[]{-android.R.attr.state_pressed}, // not pressed
					new int[]{android.R.attr.state_pressed}, // pressed
			};

			ColorStateList colorStateList = new ColorStateList(states, colors);
		 	signalButton.setTextColor(colorStateList);
		 }
	}
	 
	/**
	 * With select true, both bars get the inset background at full opacity. With false, they get
	 * the rounded background at 0.85 alpha, and the button text colors also switch to the selector
	 * list. The true branch leaves text colors as they were, so calling false and then true keeps
	 * the selector colors.
	 */
	@SuppressLint("ResourceType")
	public void setLyoautBgColor(boolean select) {
	 	if (dialogLayout != null) {
			if(select){
				dialogLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_background_inset));
				leftButton.setBackground(context.getResources().getDrawable(R.drawable.btn_dialog_left_selector));
				rightButton.setBackground(context.getResources().getDrawable(R.drawable.btn_dialog_right_selector));
				dialogLayout.setAlpha(1);
			}else{
				leftButton.setTextColor(getResources().getColorStateList(R.drawable.gh2_delay_btn_color_selector));
				rightButton.setTextColor(getResources().getColorStateList(R.drawable.gh2_delay_btn_color_selector));
				leftButton.setBackground(context.getResources().getDrawable(R.drawable.left_shape_selector));
				rightButton.setBackground(context.getResources().getDrawable(R.drawable.right_shape_selector));
				dialogLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_circular_bead_bg));
				dialogLayout.setAlpha(0.85f);
			}
		}
	 	if (signalBottomLayout != null) {
			if(select){
				signalBottomLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_background_inset));
				signalButton.setBackground(context.getResources().getDrawable(R.drawable.white_signal_shape_selector));
				signalBottomLayout.setAlpha(1);
			}else{
				signalButton.setTextColor(getResources().getColorStateList(R.drawable.gh2_delay_btn_color_selector));
				signalButton.setBackground(context.getResources().getDrawable(R.drawable.signal_shape_selector));
				signalBottomLayout.setBackground(context.getResources().getDrawable(R.drawable.dialog_circular_bead_bg));
				signalBottomLayout.setAlpha(0.85f);
			}
		}

	}

	/**
	 * Rotates only dialogLayout, by -90 degrees (counterclockwise); the signal bar is not rotated.
	 */
	public void setPortrait(boolean select){
		if(select){
			dialogLayout.setRotation(-90);
		}else{
			dialogLayout.setRotation(0);
		}
	}

	ColorStateList colorStateList;

	public int getRoot_Id() {
		return rootId;
	}
	public void setRoot_Id(int root_id) {
		this.rootId = root_id;
	}

	/**
	 * Only a null argument changes anything: both buttons then get the white pressed/unpressed
	 * list built in initView.
	 */
	public void setBtnSecondColor(ColorStateList secondColor) {
		if(secondColor == null){
			leftButton.setTextColor(colorStateList);;
			rightButton.setTextColor(colorStateList);;
		}
	}
}
