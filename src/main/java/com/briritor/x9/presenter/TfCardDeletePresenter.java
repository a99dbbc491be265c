/*
 * Asks the user to confirm deleting the TF card, sends the delete command and reports the result
 * with a toast. The dialog's left-button listener sends the command and shows a loading view that
 * blocks clicks. A reply or a send timeout matching command set groupOneCmd1 and id 12 closes that
 * view.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.base.BasePresenter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.utils.ToastUtils;
import com.briritor.widget.CustomLoadManage;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.SafetyStatus;

public class TfCardDeletePresenter extends BasePresenter {
	private Context context;

	public TfCardDeletePresenter(Context context) {
		this.context = context;
		init();
	}

	public void showDeleteDialog() {



		DialogManager deleteDialog = new DialogManager(context, context.getString(R.string.fimi_sdk_tf_card_delete),
				context.getString(R.string.x9_tfcard_delete_message), context.getString(R.string.cancel),
				context.getString(R.string.ensure));

		// Only the left button acts. The right or single button listener does nothing, so that
		// button just closes the dialog.
		deleteDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
			@Override
			public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int dialogWhich) {

			}

			@Override
			public void dialogBtnLeftListener(View v, DialogInterface dialog, int dialogWhich) {
				deleteTfCard();
				CustomLoadManage.showNoClick(context);
			}
		});

		// The context is cast to Activity, so the presenter must be built with an Activity
		// context. The dialog is not shown while that activity is finishing.
		if (!((Activity) context).isFinishing()) {
			deleteDialog.showDialog();
		}
	}

	private void deleteTfCard() {
		sendCommand(new CommandFactory(this).buildTimedFrame());
	}

	@Override
	public void onPersonalSendTimeOut(int commandSet, int commandId, BusEvent event) {
		super.onPersonalSendTimeOut(commandSet, commandId, event);
		// On a timeout for the delete command, the loading view is closed and the failure toast is
		// shown, so the screen is not left blocked.
		if (commandSet == X9Command.groupOneCmd1 && commandId == 12) {
			CustomLoadManage.dismiss();
			ToastUtils.show(context, context.getResources().getString(R.string.x9_tfcard_delete_failed), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onPersonalDataCallBack(int commandSet, int commandId, SdkMessage message) {
		super.onPersonalDataCallBack(commandSet, commandId, message);

		if (commandSet == X9Command.groupOneCmd1 && commandId == 12) {
			// The reply is cast to SafetyStatus, and isSuccess picks the success or failure toast.
			// The loading view is closed in both cases.
			SafetyStatus safetyStatus = (SafetyStatus) message;

			if (safetyStatus.isSuccess()) {
				ToastUtils.show(context, context.getString(R.string.x9_tfcard_delete_success), Toast.LENGTH_SHORT);
			} else {
				ToastUtils.show(context, context.getString(R.string.x9_tfcard_delete_failed), Toast.LENGTH_SHORT);
			}

			CustomLoadManage.dismiss();

		}
	}

	@Override
	public void onDataResult(int commandSet, int commandId, SdkMessage message) {
		super.onDataResult(commandSet, commandId, message);
	}

	@Override
	public void onBusEvent(int commandSet, int commandId, BusEvent event) {
		super.onBusEvent(commandSet, commandId, event);
	}
}
