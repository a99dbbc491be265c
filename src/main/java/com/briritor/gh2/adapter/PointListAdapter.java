/*
 * Shows a list of AttitudeState points that it shares with its creator. On every bind, only the
 * second-to-last item is enabled, which shows its delete button. Delete, direction and point taps
 * from the holders are applied to the list and reported to a GimbalListener. addPoint inserts
 * before the final element, so that element always stays last.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.gh2.R;
import com.briritor.gh2.presenter.AttitudeState;
import com.briritor.gh2.presenter.GimbalListener;
import com.briritor.kernel.utils.ScreenUtils2;

import java.util.concurrent.CopyOnWriteArrayList;

public class PointListAdapter extends RecyclerView.Adapter implements PointItemViewHolder.PointItemListener {

    /**
     * The initializer is replaced by the list passed to the constructor.
     */
    private CopyOnWriteArrayList<AttitudeState> points = new CopyOnWriteArrayList<>();
    private Context context;
    private GimbalListener presenter;
    private RecyclerView recyclerView;

    public PointListAdapter(Context context, CopyOnWriteArrayList<AttitudeState> items, GimbalListener presenter) {
        this.points = items;
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is remembered for scrolling after deletes, so it is set only once a holder
        // has been created.
        recyclerView = (RecyclerView) parent;
        View view = LayoutInflater.from(context).inflate(R.layout.gh2_gallery_item_layout, parent, false);
        return new PointItemViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PointItemViewHolder pointItemHolder = (PointItemViewHolder)holder;
        if(points.size()>0){
            AttitudeState item = points.get(position);
            // For example, with 5 points only position 3 is enabled. With 1 point no position
            // matches, because size-2 is -1.
            if(position == points.size()-2){
                item.setEnabled(true);
            }else{
                item.setEnabled(false);
            }
            pointItemHolder.bind(item, points.size());
        }
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    @Override
    public void onDeleteClick(AttitudeState presenter) {

        // The position is taken before removal, and the listener receives the new count.
        int position = points.indexOf(presenter);
        points.remove(presenter);
        this.presenter.onAttitudeChanged(presenter, getItemCount());
        // At position 19 the whole list is refreshed and the scroll is 8 larger. Otherwise the
        // previous item becomes the new second-to-last, so it is enabled and redrawn before the
        // removal is animated.
        if (position == 19) {
            notifyDataSetChanged();
            recyclerView.scrollBy(ScreenUtils2.px2dp(context, context.getResources().getDimension(R.dimen.gh2_normal_margin)) + 8,0);
        }else {
            if (position - 1 >= 0) {
                points.get(position - 1).setEnabled(true);
                notifyItemChanged(position - 1);
            }
            notifyItemRemoved(position);
            recyclerView.scrollBy(ScreenUtils2.px2dp(context, context.getResources().getDimension(R.dimen.gh2_normal_margin)), 0);
        }
    }

    @Override
    public void onDirClick(AttitudeState model) {
        if(model!=null){
            int position = points.indexOf(model);
            // A model that is not in the list gives index -1, and get(-1) throws.
            AttitudeState attitudePresenter = points.get(position);
            // The mode toggles: 1 becomes 2, and any other value becomes 1.
            byte mode = (byte) (model.getMode()==1?2:1);
            attitudePresenter.setMode(mode);
            this.presenter.onModeChanged(attitudePresenter.getMode(), position);
        }
    }

    @Override
    public void onPointClick() {
        if(presenter!=null) {
            presenter.onDisconnect();
        }
    }

    public void addPoint(AttitudeState attitude) {
        // Inserts at size-1, so [A, B, Z] becomes [A, B, new, Z]. An empty list gives index -1 and
        // throws.
        points.add(points.size()-1, attitude);
        notifyDataSetChanged();
    }

    /**
     * Removes leading items that are not connected, stopping at the first connected one, and only
     * when more than one item exists. CopyOnWriteArrayList iterates over a snapshot, so removing
     * inside the loop does not throw ConcurrentModificationException.
     */
    public void removeUnselectedPoints() {
        if (points.size() > 1) {
            for(AttitudeState point:points) {
                if(point.isConnected())
                    break;
                else
                    points.remove(point);
            }
            notifyDataSetChanged();
        }
    }
}
