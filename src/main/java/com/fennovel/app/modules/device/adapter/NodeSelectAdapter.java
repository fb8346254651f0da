/*
 * Lists nodes by name as a single-choice RecyclerView, showing the check image only on the row
 * whose index is stored in mCurrentPosition. setData takes the initial choice from the node
 * flagged as current. A tap moves the choice, reports the tapped node to the listener and redraws
 * every row.
 */
package com.fennovel.app.modules.device.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.NodeInfo;

import java.util.List;

public class NodeSelectAdapter extends RecyclerView.Adapter<NodeSelectAdapter.ViewHolder>{

    private List<NodeInfo> mNodeList;
    /**
     * Index of the checked row. The value -1 means none, since it matches no bound position.
     */
    private int mCurrentPosition = -1;
    private OnItemClickListener mListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_node_select, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The handler is attached once per holder at creation rather than on each bind, so a
        // recycled holder keeps a single listener.
        viewHolder.itemView.setOnClickListener(v -> {
            // Read at click time rather than bind time so the index follows the current adapter
            // state; a tap while it is NO_POSITION (before the layout after a refresh) is ignored.
            if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            mCurrentPosition =  viewHolder.getAdapterPosition();
            if (mListener != null) {
                // The listener runs before the redraw, so it gets the new node while the old check
                // mark is still on screen.
                mListener.onItemClick(mNodeList.get(mCurrentPosition));
            }
            notifyDataSetChanged();
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.node_name.setText(mNodeList.get(position).nodeName);
        // Both visibilities are set on every bind, because a recycled holder may still show the
        // mark from another row.
        if (position == mCurrentPosition) {
            holder.node_select_image.setVisibility(View.VISIBLE);
        }else {
            holder.node_select_image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (mNodeList != null && mNodeList.size() > 0) {
            return mNodeList.size();
        }
        return 0;
    }


    public void setData(List<NodeInfo> nodeList) {
        mNodeList = nodeList;
        // Reset first so that a new list with no flagged node starts with nothing checked instead
        // of keeping an old index.
        mCurrentPosition = -1;
        if (mNodeList != null && mNodeList.size() > 0){
            for (int i = 0; i < mNodeList.size(); i++){
                if (mNodeList.get(i).currentNode == 1){
                    // No break, so when several nodes have currentNode 1 the last one wins; when
                    // none do, no row is checked.
                    mCurrentPosition = i;
                }
            }
        }
        notifyDataSetChanged();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView node_name;
        public ImageView node_select_image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            node_name = (TextView) itemView.findViewById(R.id.node_name);
            node_select_image = (ImageView) itemView.findViewById(R.id.node_select_image);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(NodeInfo currentNode);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }
}
