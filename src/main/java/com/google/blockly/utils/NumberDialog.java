/*
 * Shows a numeric keypad dialog for typing a string of digits into a text field that cannot be
 * edited directly. Digit buttons append a digit, delete removes the last character and reset
 * clears the field. btn_right hands the text to the listener and closes the dialog, and btn_left
 * closes it without a callback. A value set through setInputValue is shown at first, and the first
 * press of any key other than btn_right clears it.
 */
package com.google.blockly.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.blockly.android.R;

public class NumberDialog extends Dialog implements View.OnClickListener {
    private EditText mEditText;

    private Button mBtn0;
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;
    private Button mBtn4;
    private Button mBtn5;
    private Button mBtn6;
    private Button mBtn7;
    private Button mBtn8;
    private Button mBtn9;

    private Button mLeftClick;
    private Button mRightClick;

    private ImageButton mIBtnReset;
    private ImageButton mIBtnDelete;

    /**
     * Receives the entered value when btn_right is pressed; when it is null the dialog just
     * closes.
     */
    private OnClickListener mOnClickListener;

    /**
     * Set to false on the first non-OK press and never reset, so only one press in the dialog's
     * lifetime clears the preset value.
     */
    private boolean isFirst = true;

    public interface OnClickListener {
        void onRightClick(String value);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private String mInputValue;

    /**
     * Can be called after construction, because the field already exists by then and is updated at
     * once.
     */
    public void setInputValue(String value) {
        mInputValue = value;
        if (mEditText != null) {
            mEditText.setText(mInputValue);
        }
    }

    public NumberDialog(Context context) {
        super(context, R.style.number_dialog);
        View view = LinearLayout.inflate(context, R.layout.blockltlib_core_dialog_numbr, null);
        setContentView(view);
        initView(view, context);

        Window dialogWindow = NumberDialog.this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The window size is given in dp and converted with dip2px, so the dialog keeps the same
        // physical size on screens of different density.
        p.width = dip2px(context, 370.9f);
        p.height = dip2px(context, 322.9f);
        dialogWindow.setAttributes(p);
        if (mInputValue != null) {
            mEditText.setText(mInputValue);
        }
    }

    /**
     * Binds the keypad buttons from the inflated layout and routes all their clicks to onClick.
     */
    public void initView(View view, Context context) {
        mBtn0 = view.findViewById(R.id.btn_0);
        mBtn1 = view.findViewById(R.id.btn_1);
        mBtn2 = view.findViewById(R.id.btn_2);
        mBtn3 = view.findViewById(R.id.btn_3);
        mBtn4 = view.findViewById(R.id.btn_4);
        mBtn5 = view.findViewById(R.id.btn_5);
        mBtn6 = view.findViewById(R.id.btn_6);
        mBtn7 = view.findViewById(R.id.btn_7);
        mBtn8 = view.findViewById(R.id.btn_8);
        mBtn9 = view.findViewById(R.id.btn_9);
        mBtn9 = view.findViewById(R.id.btn_9);

        mEditText = view.findViewById(R.id.edit_show);

        mIBtnReset = view.findViewById(R.id.btn_reset);
        mIBtnDelete = view.findViewById(R.id.btn_delete);

        mRightClick = view.findViewById(R.id.btn_right);
        mLeftClick = view.findViewById(R.id.btn_left);

        mBtn0.setOnClickListener(this);
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        mBtn3.setOnClickListener(this);
        mBtn4.setOnClickListener(this);
        mBtn5.setOnClickListener(this);
        mBtn6.setOnClickListener(this);
        mBtn7.setOnClickListener(this);
        mBtn8.setOnClickListener(this);
        mBtn9.setOnClickListener(this);

        mIBtnReset.setOnClickListener(this);
        mIBtnDelete.setOnClickListener(this);
        // With no input type the soft keyboard does not appear, so only the keypad buttons change
        // the text.
        mEditText.setInputType(InputType.TYPE_NULL);
        mRightClick.setOnClickListener(this);
        mLeftClick.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A lone "0" is cleared so the next digit replaces it instead of producing a leading zero;
        // OK keeps the field as it is.
        if (v.getId() != R.id.btn_right && mEditText.getText().length() == 1 && mEditText.getText().toString().equals("0")) {
            mEditText.setText(null);
        }
        // The first press of any button but OK clears the preset value, so a new entry starts from empty.
        if (isFirst && v.getId() != R.id.btn_right) {
            isFirst = false;
            mEditText.setText(null);
        }
        // Each digit is appended to the end, and the cursor is moved to the end so it stays after
        // the new digit.
        if (v.getId() == R.id.btn_0) {
            mEditText.setText(mEditText.getText() + "0");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_1) {
            mEditText.setText(mEditText.getText() + "1");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_2) {
            mEditText.setText(mEditText.getText() + "2");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_3) {
            mEditText.setText(mEditText.getText() + "3");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_4) {
            mEditText.setText(mEditText.getText() + "4");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_5) {
            mEditText.setText(mEditText.getText() + "5");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_6) {
            mEditText.setText(mEditText.getText() + "6");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_7) {
            mEditText.setText(mEditText.getText() + "7");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_8) {
            mEditText.setText(mEditText.getText() + "8");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_9) {
            mEditText.setText(mEditText.getText() + "9");
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_delete) {
            // Removes the last character, and an empty or one-character field becomes empty.
            String editStr = mEditText.getText().toString();//获得编辑框中的文本
            if (editStr.length() > 1) {
                editStr = editStr.substring(0, editStr.length() - 1);
            } else {
                editStr = "";
            }
            mEditText.setText(editStr);
            mEditText.setSelection(mEditText.length());
        } else if (v.getId() == R.id.btn_reset) {
            mEditText.setText(null);
        } else if (v.getId() == R.id.btn_right) {
            if (mOnClickListener != null) {
                // An empty field is reported as null rather than "", so the listener can tell that
                // nothing was entered.
                mOnClickListener.onRightClick(mEditText.getText().toString().equals("") ? null : mEditText.getText().toString());
            }
            dismiss();
        } else if (v.getId() == R.id.btn_left) {
            dismiss();
        }
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating,
     * which rounds to the nearest pixel; at density 2.0, 370.9 dp gives 741.8 + 0.5 = 742.3, so
     * 742.
     */
    public static int dip2px(Context context, float dipValue) {
        float m = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * m + 0.5);
    }
}
