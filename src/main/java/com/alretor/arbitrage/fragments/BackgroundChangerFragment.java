/*
 * Shows a screen with a toolbar, whose back arrow runs the activity's back handling, and a
 * four-column grid of 24 colour swatches. The activity's own action bar is hidden first, so only
 * the layout's toolbar shows. initData fills the colors list with 24 entries, each holding a
 * colour resource id and an unselected flag. That list goes to BgColorChangerAdapter, which
 * renders the grid with BGChange as its item type.
 */
package com.alretor.arbitrage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alretor.arbitrage.R;
import com.alretor.arbitrage.adapters.BgColorChangerAdapter;

import java.util.ArrayList;

public class BackgroundChangerFragment extends Fragment {

    RecyclerView rv;
    ArrayList<BGChange> colors;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        View view = inflater.inflate(R.layout.fragment_background_changer, container, false);

        //////////////////////////////////     Toolbar code      //////////////////
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));

        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        toolbar.setTitle("Background Colour");
        //////////////////////////////////////////////////////////////////////////

        rv = view.findViewById(R.id.rv_background_color);

        // Four columns over 24 entries gives six full rows.
        rv.setLayoutManager(new GridLayoutManager(getContext(),4));

        // Must run before the adapter is built, since the adapter takes the list it creates;
        // calling it again replaces the list rather than adding to it.
        initData();
        BgColorChangerAdapter adapter = new BgColorChangerAdapter(getContext(),colors);
        rv.setAdapter(adapter);

        return view;
    }

    private void initData() {
        colors = new ArrayList<>();
        // Every entry starts unselected, and each value is a colour resource id from R.color, not
        // a packed ARGB colour.
        colors.add(new BGChange(R.color.color1,false));
        colors.add(new BGChange(R.color.color2,false));
        colors.add(new BGChange(R.color.color3,false));
        colors.add(new BGChange(R.color.color4,false));
        colors.add(new BGChange(R.color.color5,false));
        colors.add(new BGChange(R.color.color6,false));
        colors.add(new BGChange(R.color.color7,false));
        colors.add(new BGChange(R.color.color8,false));
        colors.add(new BGChange(R.color.color9,false));
        colors.add(new BGChange(R.color.color10,false));
        colors.add(new BGChange(R.color.color11,false));
        colors.add(new BGChange(R.color.color12,false));
        colors.add(new BGChange(R.color.color13,false));
        colors.add(new BGChange(R.color.color14,false));
        colors.add(new BGChange(R.color.color15,false));
        colors.add(new BGChange(R.color.color16,false));
        colors.add(new BGChange(R.color.color17,false));
        colors.add(new BGChange(R.color.color18,false));
        colors.add(new BGChange(R.color.color19,false));
        colors.add(new BGChange(R.color.color20,false));
        colors.add(new BGChange(R.color.color21,false));
        colors.add(new BGChange(R.color.color22,false));
        colors.add(new BGChange(R.color.color23,false));
        colors.add(new BGChange(R.color.color24,false));
    }

    /**
     * Holds one swatch: the colour resource id and whether it is selected, reachable only through
     * the getters and setters below.
     */
    public static class BGChange {
        private Integer color;
        private boolean isSelected;

        public BGChange(Integer color, boolean isSelected) {
            this.color = color;
            this.isSelected = isSelected;
        }

        public Integer getColor() {
            return color;
        }

        public void setColor(Integer color) {
            this.color = color;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
