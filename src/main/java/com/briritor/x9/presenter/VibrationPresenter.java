/*
 * Turns game lifecycle events and input into sounds, vibration and requests to the X9 presenter.
 * init must run before any callback, because it builds the hit effect controller, gets the
 * vibrator, loads the sounds and stores the presenter that the callbacks use. The enabled flag
 * gates setMode and handleInput, and setEnabled sends request 1 or 0 to match it.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.briritor.x9.callback.ActionCallback;
import com.briritor.x9.callback.LifecycleCallback;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.view.HitEffectController;

public class VibrationPresenter implements LifecycleCallback{
    private boolean enabled;
    private HitEffectController handleInput;

    private Vibrator vibrator;
    /**
     * Starts at once, vibrates 100 ms, pauses 20 ms, then vibrates 100 ms. The repeat index -1 in
     * onHit plays it once.
     */
    private long[] vibratePattern={0,100,20,100};

    private X9Presenter onVibrate;
    private int currentMode;

    @Override
    public void onFire() {
        onVibrate.sendSetting();
        SoundPlayer.play(1,1.0F);
    }

    @Override
    public void onHit() {
        X9Command.handshakeAck=true;
        vibrator.vibrate(vibratePattern,-1);
    }

    @Override
    public void onKilled() {
        SoundPlayer.play(3,1.0F);
        onVibrate.sendRequestById(0);
    }

    @Override
    public void onRevived() {
        onVibrate.sendRequestById(1);
    }

    public void init(Context context, View original, X9Presenter x9Controller, ActionCallback gameController){
        handleInput=new HitEffectController(context,original,this,gameController);
        vibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        SoundPlayer.reset();
        SoundPlayer.init(context);
        SoundPlayer.loadSounds();
        onVibrate=x9Controller;
    }

    public void setEnabled(boolean enabled){
        this.enabled=enabled;
        if (enabled){
            onVibrate.sendRequestById(1);
        }
        else{
            onVibrate.sendRequestById(0);
        }
        handleInput.onReviveResult(enabled);
    }

    public void setMode(int team,int person,int profession){
        if(enabled){
            // Only the person value is kept, and handleInput compares incoming actions against it.
            currentMode=person;
            handleInput.flashMirror();
            SoundPlayer.play(1,1.0F);
        }
    }

    public void handleInput(int action,int value){
        if (enabled&&handleInput.hasHp()){
            // 来源同时等于 nonce 与当前模式时不响应
            if(action!=0&&(action!=KernelState.nonce||action!=currentMode)){
                handleInput.tick();
                SoundPlayer.play(2,1.0F);
            }
            else if (value!=0&&(action!=KernelState.nonce||action!=currentMode)) {
                handleInput.tick();
                SoundPlayer.play(2,1.0F);
            }
        }
    }
}
