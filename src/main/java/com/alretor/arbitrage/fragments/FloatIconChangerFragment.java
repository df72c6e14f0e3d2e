/*
 * Lets the user pick the floating icon from a two-column grid, with the choices kept as a JSON
 * list in the private "IconChange" preferences. On the first run, saveIconsDataOnFirstStart writes
 * four default IconChangeHelper entries and clears the "iconFirst" flag. loadData then reads
 * "iconList" back with Gson into helpers, which is handed to FloaterIconsAdapter. A button opens
 * EarnPointsFragment in the same container, pushed on the back stack so back returns here.
 */
package com.alretor.arbitrage.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alretor.arbitrage.R;
import com.alretor.arbitrage.adapters.FloaterIconsAdapter;
import com.alretor.arbitrage.models.IconChangeHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FloatIconChangerFragment extends Fragment {

    private ArrayList<IconChangeHelper> helpers;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private RecyclerView rvIcons;
    private FloaterIconsAdapter adapter;
    private GridLayoutManager gridLayoutManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        View view = inflater.inflate(R.layout.fragment_float_icon_changer, container, false);

        //////////////////////////////////     Toolbar code      //////////////////
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));

        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        toolbar.setTitle("Arbitrager Icon");
        //////////////////////////////////////////////////////////////////////////

        sharedPreferences = getContext().getSharedPreferences("IconChange", Context.MODE_PRIVATE);

        // Seeds the stored list on the first run, before loadData reads it back.
        saveIconsDataOnFirstStart();

        // After seeding, this replaces helpers with a copy parsed from the stored JSON, so the
        // adapter receives the stored state.
        loadData();

        rvIcons = view.findViewById(R.id.rv_icons);
        adapter = new FloaterIconsAdapter(getContext(),helpers);
        gridLayoutManager = new GridLayoutManager(getActivity(),2,RecyclerView.VERTICAL,false);
        rvIcons.setAdapter(adapter);
        rvIcons.setLayoutManager(gridLayoutManager);

        view.findViewById(R.id.iv_watch_video).setOnClickListener(v->{
            EarnPointsFragment fragment = new EarnPointsFragment();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            // The four animations apply to enter, exit, pop-enter and pop-exit, so slide_pop_up
            // and slide_pop_down play when back pops this transaction.
            transaction.setCustomAnimations(R.anim.slide_up,R.anim.slide_down,R.anim.slide_pop_up,R.anim.slide_pop_down);
            // replace removes this fragment's view from frag_container; addToBackStack(null) lets
            // back restore it, which runs onCreateView again.
            transaction.addToBackStack(null).replace(R.id.frag_container,fragment,"EarnPointsFragment").commit();
        });

        return view;
    }




    /* Data to add initially */

    private void saveIconsDataOnFirstStart() {
        // A missing flag counts as the first run; once it is false, this method writes the
        // defaults no more.
        if (sharedPreferences.getBoolean("iconFirst", true) ){

            saveData();

            sharedPreferences.edit().putBoolean("iconFirst",false).apply();
        }
    }

    private void saveData() {
        helpers = new ArrayList<>();

        // Only the first entry has true as its second argument; the first two share 0 and true in
        // the last two, while the others differ in the number.
        helpers.add(new IconChangeHelper(R.drawable.alretor_1,true,0,true));
        helpers.add(new IconChangeHelper(R.drawable.alretor_2,false,0,true));
        helpers.add(new IconChangeHelper(R.drawable.alretor_3,false,500,false));
        helpers.add(new IconChangeHelper(R.drawable.alretor_4,false,3000,false));

        editor = sharedPreferences.edit();
        Gson gson = new Gson();

        // Serializes the whole list; loadData parses the same key with a TypeToken for
        // ArrayList<IconChangeHelper> so the element type survives.
        String json = gson.toJson(helpers);

        editor.putString("iconList",json);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // loadData right after sees the new iconList.
        editor.apply();
    }

    private void loadData() {
        Gson gson = new Gson();
        String json;
        json = sharedPreferences.getString("iconList",null);
        Type type = new TypeToken<ArrayList<IconChangeHelper>>(){}.getType();
        // Gson returns null for a null string, which happens when "iconList" is absent even though
        // the flag says it was seeded.
        helpers = gson.fromJson(json,type);

        if (helpers == null){
            // saveData both rebuilds helpers in memory and rewrites iconList, so helpers is set
            // again before the adapter is built.
            saveData();
        }
    }

}
