/*
 * Binds each PoiItem to a row showing its title, snippet and a tick image, and reports row clicks
 * to the registered listener. The tick is tracked two ways: selectedPosition decides it at bind
 * time, and oldIvSelect lets a click hide the previously ticked view at once. setData swaps in a
 * new list and clears the selection.
 */
package com.dorrobex.moduleAmap;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dorrobex.sdk.moduleAmap.R;

import java.util.ArrayList;

/**
 * List adapter for POI results. It shows one selection tick, on the position that was last
 * clicked.
 */
public class GzyMapAdapter extends RecyclerView.Adapter<GzyMapAdapter.ViewHolder> {
    /**
     * This listener is called on every row click without a null check; GzyMapActivity sets it
     * right after creating the adapter.
     */
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<PoiItem> mapList;
    /**
     * The tick view most recently shown by a click, hidden on the next click.
     */
    private ImageView oldIvSelect = null;
    /**
     * -1 means no row is ticked, the state after construction and after setData.
     */
    private int selectedPosition = -1;

    public GzyMapAdapter(ArrayList<PoiItem> mapList) {
        this.mapList = mapList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gzy_map, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final PoiItem poiItem = mapList.get(position);
        holder.mapName.setText(poiItem.getTitle().toString());
        holder.mapSnippet.setText(poiItem.getSnippet().toString());
        holder.ivSelect.setVisibility(View.INVISIBLE);
        // The selected position is kept by the adapter, so the tick follows its row into whichever
        // holder binds it.
        if (selectedPosition == position) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelect.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != oldIvSelect) {
                    oldIvSelect.setVisibility(View.INVISIBLE);
                }
                // The listener runs before the tick moves, and it receives the position captured
                // when this row was bound.
                mOnItemClickListener.onClick(position, poiItem);
                holder.ivSelect.setVisibility(View.VISIBLE);
                selectedPosition = position;
                oldIvSelect = holder.ivSelect;
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts the list currently held, which setData may have replaced.
        return mapList.size();
    }

    /**
     * The given list is kept by reference and starts with no row selected. The caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<PoiItem> mapList) {
        this.mapList = mapList;
        selectedPosition = -1;
    }

    //自定义RecyClerView的子项布局中的控件
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mapName;
        TextView mapSnippet;
        ImageView ivSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            // The three views are looked up once per holder and reused on every bind.
            mapName = (TextView) itemView.findViewById(R.id.map_name);
            mapSnippet = (TextView) itemView.findViewById(R.id.mapSnippet);
            ivSelect = (ImageView) itemView.findViewById(R.id.ivSelect);
        }
    }

    /**
     * 相应RecyclerView中的item的点击事件
     */
    public interface OnItemClickListener {
        void onClick(int position, PoiItem map);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
