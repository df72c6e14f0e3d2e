/*
 * Shows the stored points total and a list of videos under a collapsing toolbar. onCreateView
 * hides the activity's action bar and reads the long under "Score" from the default shared
 * preferences into tvPoints. It then sets up the toolbar and fills the list field with twelve
 * EarnPoints entries handed to EarnPointsAdapter. onResume reads the score again, so a total
 * changed elsewhere appears when the screen returns to the foreground. The app bar's offset
 * listener swaps the navigation icon between a cross when fully expanded and a back arrow when
 * fully collapsed.
 */
package com.alretor.arbitrage.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alretor.arbitrage.R;
import com.alretor.arbitrage.adapters.EarnPointsAdapter;
import com.alretor.arbitrage.models.EarnPoints;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.Vector;

public class EarnPointsFragment extends Fragment {
    /**
     * Kept across view recreations of the same fragment instance, which is why onCreateView clears
     * it before refilling.
     */
    private Vector<EarnPoints> list = new Vector<>();
    private RecyclerView recyclerView;
    private TextView tvPoints;
    private SharedPreferences prefs;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        View view = inflater.inflate(R.layout.fragment_earn_points2, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        tvPoints = view.findViewById(R.id.tv_points);
        // Needs both prefs and tvPoints assigned above; calling it any earlier would dereference
        // null.
        setPoints();

        collapsingToolbarLayout.setTitle("Earn Points");
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.colorTitle));
        // A transparent expanded title leaves the title visible only once the bar collapses, drawn
        // in colorTitle.
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

        // Only the click listener is set here; the icon itself is chosen by the offset listener
        // below.
        toolbar.setNavigationOnClickListener(v->getActivity().onBackPressed());

        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);

//////////// Custom collapsing Toolbar behavior //////////////////////
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            //  Vertical offset == 0 indicates appBar is fully expanded.
            if (Math.abs(verticalOffset) == appBarLayout1.getTotalScrollRange()) {
                // Reached when the absolute offset equals the total scroll range, that is, when
                // the bar is fully collapsed; offsets in between match neither branch and keep the
                // last icon set.
                toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
            } else if (verticalOffset == 0) {
                toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_cross));
            }
        });
///////////////////////////////////////////////////////////////////////////////////////////////


        recyclerView = view.findViewById(R.id.rv_videos);
        // Tells RecyclerView that adapter changes won't alter its own size, so it can skip
        // relaying itself out when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Each entry is a video URL, a title and a duration string as displayed, either m:ss or
        // h:mm:ss. Cleared first, as a view made again on this instance fills it again.
        list.clear();
        list.add(new EarnPoints("https://www.youtube.com/watch?v=Pkti26tESiE","Bitdroplet - The SIP-style Systematic Purchase Plan for Bitcoin DCA.","2:00"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=OGfGGo9yem4","How to make a P2P INR Deposit on Alretor","1:58"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=RBFilw7Osg4","How to Deposit and Withdraw Cryptocurrency in Alretor","2:20"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=4HM1tMegZ_I","How to Withdraw INR using P2P USDT Transfer","1:48"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=w40hKKQZKcw","How to make a P2P INR Withdrawal on Alretor","1:09"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=3OUtrXyLUiU","How to Turn On 2FA for Alretor","1:22"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=MV0TRxDV3Fo","How to Buy/Sell Cryptocurrencies in India | Alretor","1:55"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=gHQk4wkeESI","Alretor expands its cryptocurrency exchange offering to UAE region","1:00"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=wo4c9RPSakY","How to KYC verify your Alretor Account","1:49"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=9tRMvZk9VVQ","AMA on Pre-Public Sale with Sam Carter","55:42"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=Fg8L9aIG6hg","AMA on BNS Early Bird Offer","1:16:27"));
        list.add(new EarnPoints("https://www.youtube.com/watch?v=2ku793f-tuY","Ask Me Anything: SPP for Bitcoin With Sam Carter: Part 2","15:45"));


        EarnPointsAdapter adapter = new EarnPointsAdapter(getContext(),list);

        recyclerView.setAdapter(adapter);

        return view;
    }

    private void setPoints() {
        // Shows 0 when no score has been stored yet.
        tvPoints.setText(String.valueOf(prefs.getLong("Score",0)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after every onCreateView as well, so on first display the score is read twice.
        setPoints();
    }
}
