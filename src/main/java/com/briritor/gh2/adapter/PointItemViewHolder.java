/*
 * One item of the point gallery, bound to an AttitudeState. bind sets the direction icon, the
 * delete and direction visibility, the number label and the preview, and it hides a connected item
 * once more than 20 points exist. Clicks are routed to a PointItemListener: delete, direction, and
 * a point tap that fires only for connected items and at most once per 800 ms.
 */
package com.briritor.gh2.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.briritor.gh2.R;
import com.briritor.gh2.presenter.AttitudeState;

public class PointItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView pointItem;
    Button pointText;
    ImageView dirBtn;
    ImageView delBtn;

    /**
     * This is the state passed to the last bind call, and onClick reports it to the listener.
     */
    private AttitudeState presenter;
    private PointItemListener listener;
    /**
     * Time of the last accepted point tap, kept per holder.
     */
    long lastClickTime = 0;

    public PointItemViewHolder(View itemView, PointItemListener listener) {
        super(itemView);
        pointItem = (ImageView)itemView.findViewById(R.id.point_item);
        dirBtn = (ImageView)itemView.findViewById(R.id.dir_btn);
        delBtn = (ImageView)itemView.findViewById(R.id.del_btn);
        pointText = (Button)itemView.findViewById(R.id.point_v);
        this.listener = listener;
        delBtn.setOnClickListener(this);
        dirBtn.setOnClickListener(this);
        pointItem.setOnClickListener(this);
    }


    public void bind(AttitudeState presenter, int count) {
        this.presenter = presenter;

        if (presenter == null) return;

        // Mode 2 shows the anticlockwise icon and mode 1 the clockwise one. Any other mode leaves
        // whatever icon the holder already had.
        if (presenter.getMode() == 2) {
            dirBtn.setImageResource(R.drawable.anticlockwise_icon);
        }else if(presenter.getMode() ==1){
            dirBtn.setImageResource(R.drawable.clockwise_icon);
        }

        if (presenter.isEnabled()) delBtn.setVisibility(View.VISIBLE);
        else delBtn.setVisibility(View.GONE);

        if (presenter.isLocked()) dirBtn.setVisibility(View.VISIBLE);
        else dirBtn.setVisibility(View.GONE);

        // The label is getCount() + 1, so a count of 0 shows "1".
        pointText.setText(String.valueOf(presenter.getCount() + 1));

        // This runs after the isEnabled check, so a connected item hides its delete button even
        // when enabled. Connected items show the preview as the image, others as the background.
        if (presenter.isConnected()){
            delBtn.setVisibility(View.GONE);
            pointItem.setImageBitmap(presenter.getPreview());
            pointItem.setBackgroundResource(R.color.white_10);
            pointText.setVisibility(View.GONE);
        }else {
            pointItem.setBackground(new BitmapDrawable(presenter.getPreview()));
            pointItem.setImageBitmap(null);
            pointText.setVisibility(View.VISIBLE);
        }

        // count is the list size. For example, with 21 points a connected item is hidden and
        // unclickable. In the else branch, clickable is set to true only for connected items, and
        // other items keep their previous setting.
        if(count > 20 && presenter.isConnected()) {
            itemView.setVisibility(View.GONE);
            itemView.setClickable(false);
        } else  {
            if(presenter.isConnected())
                itemView.setClickable(true);
            itemView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.del_btn){
            if(listener!=null) listener.onDeleteClick(presenter);
        }else if(v.getId()==R.id.dir_btn) {
            if(listener!=null) listener.onDirClick(presenter);
        } else if(v.getId() == R.id.point_item) {
            if(presenter.isConnected()){
                // Taps less than 800 ms after the last accepted one are ignored. For example, taps
                // at 1000, 1500 and 1800 ms fire at 1000 and 1800. lastClickTime changes only when
                // a tap fires.
                if(listener!=null && System.currentTimeMillis() - lastClickTime >= 800){
                    lastClickTime = System.currentTimeMillis();
                    listener.onPointClick();
                }
            }

        }
    }

    public interface PointItemListener{
        void onDeleteClick(AttitudeState attitudePresenter);
        void onDirClick(AttitudeState attitudePresenter);
        void onPointClick();
    }
}
