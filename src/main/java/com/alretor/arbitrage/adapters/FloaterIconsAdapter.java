/*
 * Presents floater icons as a shop in which each IconChangeHelper is either bought or not and
 * either selected or not. The button's color, text, lock drawable and padding are all derived from
 * those two flags. Tapping a bought icon selects it. Tapping an unbought icon buys and selects it
 * when the "Score" default preference covers its getIconPoints() cost, and the cost is deducted
 * from Score. Any selection writes the icon's image id to "IconId", clears every other selection
 * and restarts FloatingViewService if the float is enabled. After every tap the whole list is
 * serialized with Gson into the "IconChange" preferences under "iconList".
 */
package com.alretor.arbitrage.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alretor.arbitrage.GlobalAccess;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.models.IconChangeHelper;
import com.alretor.arbitrage.services.FloatingViewService;
import com.google.gson.Gson;

import java.util.ArrayList;

public class FloaterIconsAdapter extends RecyclerView.Adapter<FloaterIconsAdapter.ViewHolder> {

    /**
     * The caller's list is mutated in place by taps, and its current state is what storeData()
     * serializes.
     */
    ArrayList<IconChangeHelper> icons;
    Context context;
    /**
     * Two stores are used: this private "IconChange" file holds only the icon list, while the
     * default preferences hold "Score" and "IconId".
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private Button btSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            btSelect = itemView.findViewById(R.id.bt_select);
        }
    }

    public FloaterIconsAdapter(Context context, ArrayList<IconChangeHelper> listIcons) {
        icons = listIcons;
        this.context = context;
        sharedPreferences = context.getSharedPreferences("IconChange", Context.MODE_PRIVATE);
        // A single editor is created here and reused by every storeData() call.
        editor = sharedPreferences.edit();
    }

    @Override
    public FloaterIconsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.floater_icon_change_item, parent, false);

        return new FloaterIconsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.ivIcon.setImageDrawable(context.getDrawable(icons.get(position).getImageId()));
        IconChangeHelper contentModel = icons.get(position);

        // Three states: bought and selected gives a green button, bought but unselected gives a
        // bordered one, and not bought gives a pink one. Every combination of the two flags
        // reaches one of these branches.
        if (contentModel.isSelected() && contentModel.isBought()) {
            //If the button is selected make the color green
            holder.btSelect.setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
            holder.btSelect.setTextColor(Color.WHITE);
        } else if (!contentModel.isSelected() && contentModel.isBought()) {
            //If the button is not selected use the bordered background
            holder.btSelect.setTextColor(Color.BLACK);
            holder.btSelect.setBackground(context.getDrawable(R.drawable.select_icon_border));
            holder.btSelect.setTextColor(context.getColor(R.color.colorGreen));
        } else if (!contentModel.isBought()) {
            holder.btSelect.setTextColor(Color.WHITE);
            holder.btSelect.setBackgroundColor(context.getResources().getColor(R.color.colorPink));
        }

        // Runs after the colors are set and supplies the text, lock drawable and padding for the
        // same state.
        setInitialIconState(holder, position);

        // The handler keeps the bind-time position; the notifyDataSetChanged() inside the handler
        // rebinds all rows with fresh positions.
        holder.btSelect.setOnClickListener(v -> {
            changeStateOnIconSelect(position, holder);
        });
    }


    /**
     * For example, with Score 150 and an icon costing 100, the icon becomes bought and selected
     * and Score drops to 50. With Score 80, only a toast is shown. notifyDataSetChanged() and
     * storeData() run after every branch, including the toast-only ones.
     */
    private void changeStateOnIconSelect(final int position, ViewHolder holder) {
        IconChangeHelper data = icons.get(position);
        boolean isAlreadySelected = (data.isBought() && data.isSelected());
        // Despite its name, this is true only for an icon that is bought but not yet selected.
        boolean isBought = (!data.isSelected() && data.isBought());

        if (isAlreadySelected) {
            Toast.makeText(context, "Already Selected", Toast.LENGTH_SHORT).show();
        } else if (isBought) {
            icons.get(position).setSelected(true);
            changeFloaterIcon(icons.get(position));
            disSelectRest(position);
            Toast.makeText(context, "Icon Selected", Toast.LENGTH_SHORT).show();
        } else if (!data.isBought()) {
            long totalPoints = PreferenceManager.getDefaultSharedPreferences(context).getLong("Score",0);
            // The comparison is strict, so exactly enough points is sufficient: Score 100 buys an
            // icon costing 100 and leaves 0.
            if (totalPoints < data.getIconPoints()) {
                Toast.makeText(context, "Watch videos to get this icon", Toast.LENGTH_SHORT).show();
            } else {
                // Clears the lock drawable and the 20px padding on this holder at once; binding
                // also clears them for any bought icon.
                holder.btSelect.setPadding(0, 0, 0, 0);
                holder.btSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                // Both flags are set before disSelectRest(), which skips this position, so the new
                // icon stays the only one selected.
                icons.get(position).setBought(true);
                icons.get(position).setSelected(true);
                changeFloaterIcon(icons.get(position));
                disSelectRest(position);
                // The deduction is written only on a successful purchase; apply() saves
                // asynchronously.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("Score",totalPoints - data.getIconPoints()).apply();
            }
        } else {
            Toast.makeText(context, "Some logic not written", Toast.LENGTH_SHORT).show();
        }
        // Redraws every row so the previously selected icon's button returns to the "Select" look.
        notifyDataSetChanged();
        storeData();
    }

    /**
     * Stores the image id for the floater and, when the float is enabled, stops and starts the
     * service again after the id has been written.
     */
    private void changeFloaterIcon(IconChangeHelper data) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("IconId",data.getImageId()).apply();

        if (GlobalAccess.isFloatEnabled(context)) {
            context.stopService(new Intent(context, FloatingViewService.class));
            context.startService(new Intent(context, FloatingViewService.class));
        }

    }

    /**
     * Writes the full list on each call, replacing the earlier "iconList" value instead of merging
     * with it.
     */
    private void storeData() {
        Gson gson = new Gson();
        String json = gson.toJson(icons);
        editor.putString("iconList", json);
        editor.apply();
    }

    /**
     * Clears the selected flag on every entry except the given position; bought flags are left
     * untouched.
     */
    private void disSelectRest(int position) {
        for (int i = 0; i < icons.size(); i++) {
            if (i != position) {
                icons.get(i).setSelected(false);
            }
        }
    }

    /**
     * Sets the button label to "Selected" or "Select", or, for an unbought icon, to its point cost
     * with a lock drawable and 20px of left padding.
     */
    private void setInitialIconState(ViewHolder holder, final int position) {
        IconChangeHelper data = icons.get(position);
        boolean isAlreadySelected = (data.isBought() && data.isSelected());
        boolean isBought = (!data.isSelected() && data.isBought());
        // A recycled holder may still carry a locked icon's drawable and padding.
        holder.btSelect.setPadding(0, 0, 0, 0);
        holder.btSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

        if (isAlreadySelected) {
            holder.btSelect.setText("Selected");
        } else if (isBought) {
            holder.btSelect.setText("Select");
        } else if (!data.isBought()) {
            holder.btSelect.setText(String.valueOf(data.getIconPoints()));
            Drawable img = context.getDrawable(R.drawable.ic_locked_icon);
            holder.btSelect.setPadding(20, 0, 0, 0);
            holder.btSelect.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        } else {
            Toast.makeText(context, "Some error occurred", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }
}
