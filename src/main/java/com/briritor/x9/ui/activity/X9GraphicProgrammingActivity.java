/*
 * Runs a Blockly visual programming editor whose generated JavaScript drives the device. The
 * overrides tell the base class which block definitions, generator script, toolbox, language
 * strings and workspace files to use. onCreate may clear the workspace, then creates
 * FlightCommandPresenter and GraphWebController, with the presenter passed in as the invoker.
 * Generated code runs only after the handshake is done. The controller's callbacks highlight
 * blocks, reset the play button and show syntax, timeout or no-flight dialogs, all posted to the
 * main thread. The invoker state, IDLE or JSWOKING, is reported through isGraphInvokerIdle and
 * isRunJs.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.model.Constants;
import com.briritor.x9.presenter.FlightCommandPresenter;
import com.briritor.x9.presenter.GraphWebController;
import com.briritor.x9.sdkkernel.KernelState;
import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.android.codegen.LanguageDefinition;
import com.google.blockly.android.codegen.MulitiLanguageDefine;
import com.google.blockly.android.enums.GrapInvokerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class X9GraphicProgrammingActivity extends GraphicProgrammingActivity implements GraphWebController.GraphCallback {
    /**
     * A single generator script in a fixed list shared by every instance.
     */
    private static final List<String> generatorsJsFiles =
            Arrays.asList("custom_javascript_generators.js");


    private GraphWebController presenter;
    private final Handler handler = new Handler();
    private FlightCommandPresenter graphInvoker;
    private DialogManager noConnectDialog;
    private DialogManager tipDialog;

    private GraphicHintDialog hintDialog;


    @Override
    @NonNull
    protected List<String> getGeneratorsJsPaths() {
        return generatorsJsFiles;
    }

    @Override
    @NonNull
    protected List<String> getBlockDefinitionsJsonPaths() {
        // A new list on each call: seven default block files, then a custom block file whose path
        // comes from a string resource.
        List<String> paths = new ArrayList();
        paths.add("default/colour_blocks.json");
        paths.add("default/logic_blocks.json");
        paths.add("default/loop_blocks.json");
        paths.add("default/math_blocks.json");
        paths.add("default/text_blocks.json");
        paths.add("default/variable_blocks.json");
        paths.add("default/procedures.json");

        paths.add(getResources().getString(R.string.block_custom_blocks));

        return paths;
    }


    @Override
    @NonNull
    protected String getToolboxContentsXmlPath() {
        return getResources().getString(R.string.block_toolboxml);
    }



    @Override
    @NonNull
    protected LanguageDefinition getBlockGeneratorLanguage() {
        return super.getBlockGeneratorLanguage();
    }

    @Override
    @NonNull
    protected MulitiLanguageDefine getLanguageStr() {
        return new MulitiLanguageDefine(getResources().getString(R.string.block_msg_js));

    }

    /**
     * The result is posted to handler, which is created with the activity and so runs on its
     * thread, before any view is touched. The block locks the activity, as onSessionRemove does,
     * so a disconnect cannot reset the invoker in the middle of starting a run. Without a finished
     * handshake, onReady resets the play UI instead of running.
     */
    private final CodeGenerationRequest.CodeGeneratorCallback codeGenerationCallback =
            new CodeGenerationRequest.CodeGeneratorCallback() {
                @Override
                public void onFinishCodeGeneration(final String generatedCode) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            myAlphaAnimation.cancel();
                            Log.i("X9GraphCode","generatedCode"+generatedCode);
                            synchronized (X9GraphicProgrammingActivity.this) {
                                if (KernelState.isHandshakeFinished()){
                                    mPlayBtn.setBackgroundResource(R.drawable.blockly_playing);
                                    graphInvoker.startJsRun();
                                    presenter.executeScript(generatedCode);
                                } else {
                                    onReady();
                                }
                            }
                        }
                    });

                }
            };

    @Override
    @NonNull
    protected CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback() {
        return codeGenerationCallback;
    }

    @Override
    @NonNull
    protected String getWorkspaceSavePath() {
        // The explicit save and the autosave use separate files.
        return "simple_workspace.xml";
    }

    @Override
    @NonNull
    protected String getWorkspaceAutosavePath() {
        return "simple_workspace_temp.xml";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored reset flag clears the workspace once and is then set back to false, so the next
        // launch keeps the blocks. graphInvoker must exist before the controller, which takes it
        // as an argument.
        if (PreferenceStore.getInstanceByName(Constants.shareName).getBoolean(Constants.graphicReset,false)){
            onClearWorkspace();
            PreferenceStore.getInstanceByName(Constants.shareName).putBoolean(Constants.graphicReset,false);
        }
        graphInvoker = new FlightCommandPresenter(this);
        presenter = new GraphWebController(this,graphInvoker);
        presenter.setCallback(this);

        showHintOnce();
    }


    /**
     * Counts how many times the hint has been shown under x9_grahpic_hint. The count is raised
     * before showing, and the hint shows while the stored value is 0 or 1. For example, a stored 1
     * is saved as 2 and shown, and the next launch reads 2 and skips it, so the hint appears twice
     * in total.
     */
    private void showHintOnce(){
         int currentShow = PreferenceStore.getInstance().getInt("x9_grahpic_hint",0);
         if (currentShow<=1){
             PreferenceStore.getInstance().putInt("x9_grahpic_hint",++currentShow);
             if (hintDialog==null){
                 hintDialog = new GraphicHintDialog(this,0);
             }
             hintDialog.setDismissListener(new GraphicHintDialog.DismissListener() {
                 @Override
                 public void onConfirm() {

                 }
             });
             hintDialog.show();
         }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The invoker is released and its queued work cancelled, then any play-button animation is
        // stopped.
        graphInvoker.release();
        releaseWorkThread();
        myAlphaAnimation.cancel();
    }


    @Override
    public void releaseWorkThread() {
        graphInvoker.cancelAll();
    }


    @Override
    public boolean isGraphInvokerIdle() {
        return graphInvoker.getInvokerState() == GrapInvokerState.IDLE;
    }

    @Override
    public boolean isRunJs() {
        return graphInvoker.getInvokerState() == GrapInvokerState.JSWOKING;
    }


    @Override
    public void setX9GraphInvokerState(GrapInvokerState state) {
        graphInvoker.setInvokerState(state);
    }

    @Override
    public boolean isConnectDevice() {
        // Besides returning the handshake state, this shows the no-connect dialog when there is no
        // handshake.
        boolean contected = KernelState.isHandshakeFinished();
        if (!contected){
            showNoConnectDialog();
        }
        return contected;
    }

    public void showNoConnectDialog(){
        // The dialog is built once and reused, but its listener is replaced on every call with
        // handlers that do nothing here.
        if (noConnectDialog==null){
            noConnectDialog = new DialogManager(this,getString(R.string.x9_graphic_no_connect_title),getString(R.string.x9_graphic_no_connect_message),getString(R.string.ensure));
        }
        noConnectDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int type) {

            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int type) {

            }
        });
        noConnectDialog.showDialog();
    }


    @Override
    public void onResult(final String id, final boolean on) {
        // Highlight changes are posted to the main thread before they reach the Blockly helper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mBlocklyActivityHelper.setHightLightId(id,on);
            }
        });

    }

    @Override
    public void onReady() {
        // Resets the editor after a run: playing is stopped, the block fading is cleared, the play
        // icon is restored and the animation is cancelled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mBlocklyActivityHelper.setPlaying(false);
                mBlocklyActivityHelper.setAllAlphic(false);
                mPlayBtn.setBackgroundResource(R.drawable.x9_graph_play);
                myAlphaAnimation.cancel();
            }
        });
    }

    @Override
    public void onMessage(String message) {
        Log.i("SimpleActivity", "onErrorMessage: ");
        // Only the exact message SyntaxError opens a dialog, and each one is a new DialogManager
        // stored in tipDialog; other messages produce only the log line.
        if ("SyntaxError".equals(message)){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tipDialog = new DialogManager(X9GraphicProgrammingActivity.this,getString(R.string.x9_graphic_syntaxerror_title),getString(R.string.x9_graphic_syntaxerror),getString(R.string.ensure));
                    tipDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                        @Override
                        public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int type) {

                        }

                        @Override
                        public void dialogBtnLeftListener(View view, DialogInterface dialog, int type) {

                        }
                    });
                    tipDialog.showDialog();
                }
            });

        }
    }

    @Override
    public void onState(final int type) {
        Log.i("SimpleActivity", "onTimeOut: type:"+type);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Type 1 shows the no-flight dialog and every other type shows the timeout dialog,
                // each time with a new DialogManager.
                if (type==1){
                    tipDialog = new DialogManager(X9GraphicProgrammingActivity.this,getString(R.string.x9_graphic_no_flight_title),getString(R.string.x9_graphic_no_flight_message),getString(R.string.ensure));

                }else {
                    tipDialog = new DialogManager(X9GraphicProgrammingActivity.this,getString(R.string.x9_graphic_timeout_title),getString(R.string.x9_graphic_timeout_message),getString(R.string.ensure));

                }
                tipDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int type) {

                    }

                    @Override
                    public void dialogBtnLeftListener(View view, DialogInterface dialog, int type) {

                    }
                });
                tipDialog.showDialog();
            }
        });
    }

    @Override
    public void onSessionStart(String sessionId) {

    }

    @Override
    public void onSessionRemove(String sessionId) {
        // Uses the same lock as the code-generation callback, and sets the invoker back to IDLE
        // before the base class handles the interruption.
        synchronized (this) {
             graphInvoker.setInvokerState(GrapInvokerState.IDLE);
             super.disConnectInterrupted();
        }
    }

    @Override
    public void onSessionError(String sessionId) {

    }

    @Override
    public void onSessionReady() {

    }

    @Override
    public void onSessionClosed() {

    }

}
