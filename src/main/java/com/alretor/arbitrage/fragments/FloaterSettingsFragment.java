/*
 * Lets the user set the size and opacity of the floating icon, previewed on ivFloater and stored
 * in the default shared preferences. Size is stored in pixels under "FloaterSize" and shown on
 * sbSize as a percentage of a 70dp base. Opacity is stored as an alpha from 0 to 255 under
 * "FloaterTrans" and shown on sbTransparency as a percentage. Moving a bar only changes the
 * preview; releasing it stores the value and calls GlobalAccess.restartService. resetSettings
 * writes back the defaults, three quarters of the base size and 221.
 */
package com.alretor.arbitrage.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.alretor.arbitrage.GlobalAccess;
import com.alretor.arbitrage.R;

public class FloaterSettingsFragment extends Fragment {
    private SharedPreferences prefs;
    private int px;
    private ImageView ivFloater;
    private SeekBar sbSize,sbTransparency;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        View view = inflater.inflate(R.layout.fragment_floater_settings, container, false);

        //////////////////////////////////     Toolbar code      //////////////////
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));

        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        toolbar.setTitle("Display Settings");
        //////////////////////////////////////////////////////////////////////////

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The 70dp base in pixels for this screen; with a density of 3 it is 210, and every size
        // percentage below is taken against it.
        px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,70,getResources().getDisplayMetrics()));

        ivFloater = view.findViewById(R.id.iv_collapsed);

        // Runs before the seek bars are set, so the preview shows the stored values even if no
        // progress callback fires.
        initDefaultValues();

        sbSize = view.findViewById(R.id.sb_size);
        sbTransparency = view.findViewById(R.id.sb_transparency);

        // setMin exists only from API 26; below that both bars keep their default minimum of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sbSize.setMin(50);
            sbSize.setMax(100);

            sbTransparency.setMin(50);
            sbTransparency.setMax(100);
        }

        // Integer division truncates, so a stored size can read back one below the progress that
        // produced it: with px 210, 75 stores 157, which shows as 74.
        sbSize.setProgress(((prefs.getInt("FloaterSize",(int)(px*0.75)))*100)/px);
        sbTransparency.setProgress(((prefs.getInt("FloaterTrans",221))*100)/255);

        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Width and height follow the same percentage, keeping the preview square;
                // requestLayout applies the changed params.
                ivFloater.getLayoutParams().height = (progress*px)/100;
                ivFloater.getLayoutParams().width = (progress*px)/100;
                ivFloater.requestLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same percentage-to-pixels rule as the preview, so the stored size matches what
                // was shown.
                int novaVelicina = (seekBar.getProgress()*px)/100;

                prefs.edit().putInt("FloaterSize",novaVelicina).apply();

                // Called only on release, not on each progress step.
                GlobalAccess.restartService(getContext());
            }
        });

        sbTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps 0–100 to 0–255; for example, 86 gives 219. Set on the view, as the
                // stored value is, so the two don't multiply.
                int novaProzirnost = (seekBar.getProgress()*255)/100;
                ivFloater.setAlpha((float) novaProzirnost / 255);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int novaProzirnost = (seekBar.getProgress()*255)/100;

                prefs.edit().putInt("FloaterTrans",novaProzirnost).apply();

                GlobalAccess.restartService(getContext());
            }
        });


        view.findViewById(R.id.bt_reset_settings).setOnClickListener(v->{
            resetSettings();
        });

        return view;
    }

    private void resetSettings() {
        // What the percentage formulas give for the default values, e.g. 74 and 86 with px 210.
        sbSize.setProgress(((int)(px*0.75)*100)/px);
        sbTransparency.setProgress(86);

        // These values match the progress set above; setProgress fires onProgressChanged only when
        // the value actually changes, updating the preview.
        prefs.edit().putInt("FloaterSize",(int)(px*0.75)).apply();
        prefs.edit().putInt("FloaterTrans",221).apply();

        GlobalAccess.restartService(getContext());
        // Reapplies the stored defaults to the preview directly, covering the case where
        // setProgress fired no callback.
        initDefaultValues();
    }

    private void initDefaultValues() {
        // Both dimensions read the same key, so the preview stays square.
        ivFloater.getLayoutParams().width = prefs.getInt("FloaterSize",(int)(px*0.75));
        ivFloater.getLayoutParams().height = prefs.getInt("FloaterSize",(int)(px*0.75));

        // Divides as a float, so the default 221 gives about 0.87.
        ivFloater.setAlpha( (float) prefs.getInt("FloaterTrans",221) / 255);

    }


}
