/*
 * Shows each BGChange entry as a colored card and marks the chosen one with a check icon. Tapping
 * a card flags that entry, clears the flag on every other entry and redraws the list. It also
 * stores the entry's color id under the "expanded_view_color" default preference. When the float
 * is enabled, FloatingViewService is stopped and started again after the choice is saved.
 */
package com.alretor.arbitrage.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alretor.arbitrage.GlobalAccess;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.fragments.BackgroundChangerFragment;
import com.alretor.arbitrage.services.FloatingViewService;

import java.util.ArrayList;

public class BgColorChangerAdapter extends RecyclerView.Adapter<BgColorChangerAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so the selected flags set here change the caller's
     * entries too.
     */
    ArrayList<BackgroundChangerFragment.BGChange> colors;
    private Context context;

    public BgColorChangerAdapter(Context context, ArrayList<BackgroundChangerFragment.BGChange> arrColors) {
        colors = arrColors;
        this.context = context;
    }

    @Override
    public BgColorChangerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bg_change_item, parent, false);
        return new BgColorChangerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BgColorChangerAdapter.ViewHolder holder, int position) {
        // getColor() is passed to Resources.getColor(int id), so each entry holds a color resource
        // id rather than an ARGB value. The same id is what gets stored in preferences.
        holder.cvBg.setCardBackgroundColor(context.getResources().getColor(colors.get(position).getColor()));
        // The check is hidden only when the entry is unflagged and its id differs from the stored
        // one, so the saved choice stays marked even before any tap in this session.
        if (!colors.get(position).isSelected() && (PreferenceManager.getDefaultSharedPreferences(context).getInt("expanded_view_color", 0) != colors.get(position).getColor())) {
            holder.ivCheck.setVisibility(View.GONE);
        } else {
            holder.ivCheck.setVisibility(View.VISIBLE);
        }
        // The listener keeps the position it was bound with; notifyDataSetChanged() rebinds every
        // row, which refreshes those positions.
        holder.cvBg.setOnClickListener(v -> {
            colors.get(position).setSelected(true);
            disSelectRest(position);
            notifyDataSetChanged();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("expanded_view_color", colors.get(position).getColor()).apply();
            if (GlobalAccess.isFloatEnabled(context)) {
                context.stopService(new Intent(context, FloatingViewService.class));
                context.startService(new Intent(context, FloatingViewService.class));
            }

        });
    }



    /**
     * Leaves the tapped entry as the only flagged one; the stored preference can still mark
     * another card until the rows are rebound.
     */
    private void disSelectRest(int position) {
        for (int i = 0; i < colors.size(); i++) {
            if (i != position) {
                colors.get(i).setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cvBg;
        ImageView ivCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            cvBg = itemView.findViewById(R.id.cv_bg_item);
            ivCheck = itemView.findViewById(R.id.iv_checked);
        }
    }
}
