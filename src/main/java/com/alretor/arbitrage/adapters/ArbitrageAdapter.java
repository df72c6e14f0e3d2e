/*
 * Binds each arbitrage route in the Data list to a row built from the arb_items layout: summary
 * figures, a coin chain, and an expandable list of step titles, rates and buttons. Steps come from
 * getProcess(). When isICCI() is true, a route has three steps at indexes 0 to 2; otherwise it has
 * four steps at 0 to 3, with an extra intermediate coin at step 1. The expanded state is stored on
 * each Data item, not on the holder. A click flips that flag and calls notifyDataSetChanged, and
 * onBindViewHolder redraws visibility from it. Step buttons pass an exchange name to openApp,
 * which launches that exchange's installed app or opens its website.
 */
package com.alretor.arbitrage.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alretor.arbitrage.GlobalAccess;
import com.alretor.arbitrage.R;
import com.alretor.arbitrage.models.ArbEach;
import com.alretor.arbitrage.models.arbitrage.Data;

import java.util.ArrayList;

public class ArbitrageAdapter extends RecyclerView.Adapter<ArbitrageAdapter.ArbViewHolder> {
    /**
     * Used for drawables, the package manager and starting activities from the step buttons.
     */
    private Context con;
    /**
     * Positions index straight into this list and its size is the item count, so it must stay
     * non-null.
     */
    private ArrayList<Data> arbitrageData;

    public ArbitrageAdapter(Context con, ArrayList<Data> arbitrageData, ArrayList<ArbEach> arbEachData) {
        this.con = con;
        this.arbitrageData = arbitrageData;
    }

    /**
     * Looks up each view once per inflated row, so binding only sets text, images, visibility and
     * listeners.
     */
    static class ArbViewHolder extends RecyclerView.ViewHolder {
        private TextView tvProfitPercentage;
        private TextView tvStart;
        private TextView tvEnd;
        private TextView tvProfit;
        private TextView tvProfitUsdt;
        private TextView tvInitialCoin;
        private TextView tvCoin1;
        private TextView tvCoin2;
        private TextView tvFinalCoin;
        private ImageView ivSite;
        private LinearLayout shortView;
        private ImageView ivDropDownExpand;
        private ConstraintLayout expandedView;
        private RelativeLayout rlICBCI;
        private TextView tvBTC;
        private ImageView ivDash;
        private ImageView ivDash2;
        private ImageView ivBTC;
        private Button btHide;
        private TextView tvExpectedTime;
        private Button btExchange1;
        private Button btExchange2;
        private Button btExchange3;
        private Button btExchangeBtc;
        private Button btExchange4;
        private Button btExchange5;
        private TextView tvExTitle1;
        private TextView tvExTitle2;
        private TextView tvExTitle3;
        private TextView tvExTitleBTC;
        private TextView tvExTitle4;
        private TextView tvExTitle5;
        private TextView tvExRate1;
        private TextView tvExRate2;
        private TextView tvExRateBTC3;
        private TextView tvExRate4;
        private ImageView ivDropDownCollapse;


        /**
         * Each id must exist in arb_items: findViewById returns null for a missing id, and binding
         * would then throw NullPointerException.
         */
        ArbViewHolder(@NonNull View itemView) {
            super(itemView);
            tvProfitPercentage = itemView.findViewById(R.id.tv_profit_percentage);
            tvStart = itemView.findViewById(R.id.tv_principal);
            tvEnd = itemView.findViewById(R.id.tv_final_money);
            tvProfit = itemView.findViewById(R.id.tv_profit);
            tvProfitUsdt = itemView.findViewById(R.id.tv_profit_usdt);
            tvInitialCoin = itemView.findViewById(R.id.tv_initial_coin);
            tvCoin1 = itemView.findViewById(R.id.tv_coin1);
            tvCoin2 = itemView.findViewById(R.id.tv_coin2);
            tvFinalCoin = itemView.findViewById(R.id.tv_final_coin);

            //shortview views are here
            ivSite = itemView.findViewById(R.id.iv_site);
            shortView = itemView.findViewById(R.id.ll_arbitrage_flow);

            //expanded view here
            ivDropDownExpand = itemView.findViewById(R.id.iv_dropdown_expand);
            expandedView = itemView.findViewById(R.id.in_expanded_view);
            rlICBCI = itemView.findViewById(R.id.rl_icbci);
            tvBTC = itemView.findViewById(R.id.tv_btc_market);
            ivDash = itemView.findViewById(R.id.iv_dash);
            ivDash2 = itemView.findViewById(R.id.iv_dash2);
            ivBTC = itemView.findViewById(R.id.iv_site_btc);
            btHide = itemView.findViewById(R.id.bt_hide);

            //arbitrage transactions
            tvExpectedTime = itemView.findViewById(R.id.tv_expected_time);
            btExchange1 = itemView.findViewById(R.id.bt_exchange1);
            btExchange2 = itemView.findViewById(R.id.bt_exchange2);
            btExchange3 = itemView.findViewById(R.id.bt_exchange3);
            btExchangeBtc = itemView.findViewById(R.id.bt_exchange_btc);
            btExchange4 = itemView.findViewById(R.id.bt_exchange4);
            btExchange5 = itemView.findViewById(R.id.bt_exchange5);
            tvExTitle1 = itemView.findViewById(R.id.exchange_title1);
            tvExTitle2 = itemView.findViewById(R.id.exchange_title2);
            tvExTitle3 = itemView.findViewById(R.id.exchange_title3);
            tvExTitleBTC = itemView.findViewById(R.id.exchange_title_btc);
            tvExTitle4 = itemView.findViewById(R.id.exchange_title4);
            tvExTitle5 = itemView.findViewById(R.id.exchange_title5);

            tvExRate1 = itemView.findViewById(R.id.exchange_rate1);
            tvExRate2 = itemView.findViewById(R.id.exchange_rate3);
            tvExRateBTC3 = itemView.findViewById(R.id.exchange_rate_btc);
            tvExRate4 = itemView.findViewById(R.id.exchange_rate5);

            ivDropDownCollapse = itemView.findViewById(R.id.iv_dropdown_collapse);

        }
    }

    @NonNull
    @Override
    public ArbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout's root layout parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arb_items, parent, false);
        return new ArbViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ArbViewHolder holder, final int position) {
        // getProcess() must hold at least three steps for a three-step route and four otherwise,
        // or the index reads below throw ArrayIndexOutOfBoundsException.
        final Data curr = arbitrageData.get(position);

        //prepare variables here which will be used later in multiple places
        boolean isICCI = curr.isICCI();
        holder.tvProfitPercentage.setText(curr.getProfit_percentage());
        holder.tvStart.setText(curr.getPrincipal());
        holder.tvEnd.setText(curr.getEndReturn());
        // Profit "250" with USDT profit "3" shows as "+₹250" and "($3)". A null USDT string would
        // throw on concat.
        holder.tvProfit.setText("+₹".concat(curr.getProfit()));
        holder.tvProfitUsdt.setText("($".concat(curr.getProfit_in_usdt().concat(")")));
        // Only four-step routes show the intermediate coin and its icons and dashes; a recycled
        // holder hides them again for a three-step route.
        if (!isICCI) {
            holder.ivBTC.setVisibility(View.VISIBLE);
            holder.ivDash.setVisibility(View.VISIBLE);
            holder.ivDash2.setVisibility(View.VISIBLE);
            holder.tvBTC.setVisibility(View.VISIBLE);
            holder.rlICBCI.setVisibility(View.VISIBLE);
        } else {
            holder.ivBTC.setVisibility(View.GONE);
            holder.ivDash.setVisibility(View.GONE);
            holder.ivDash2.setVisibility(View.GONE);
            holder.tvBTC.setVisibility(View.GONE);
            holder.rlICBCI.setVisibility(View.GONE);
        }
        // Step 1's exchange is where the middle trades run, so it chooses the logos and arrow
        // icons. A null name throws NullPointerException in the switch. A name outside the four
        // cases sets no images, so the views keep the ones they already hold.
        String exchange = curr.getProcess()[1].getExchange();
        switch (exchange) {
            case GlobalAccess.Binance:
                holder.ivSite.setImageDrawable(con.getResources().getDrawable(R.drawable.ic_logo_binance));
                holder.ivBTC.setImageDrawable(con.getResources().getDrawable(R.drawable.ic_logo_binance));
                // The two transfer titles get arrow icons into and out of this exchange, and the
                // trade titles get its logo.
                holder.tvExTitle2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bit_to_binance, 0, 0, 0);
                holder.tvExTitle3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_binance, 0, 0, 0);
                holder.tvExTitleBTC.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_binance, 0, 0, 0);
                holder.tvExTitle4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_binance_to_bit, 0, 0, 0);
                break;

            case GlobalAccess.Huobi:
                holder.ivSite.setImageDrawable(con.getResources().getDrawable(R.drawable.ic_logo_huobi));
                holder.ivBTC.setImageDrawable(con.getResources().getDrawable(R.drawable.ic_logo_huobi));
                holder.tvExTitle2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bit_to_huobi, 0, 0, 0);
                holder.tvExTitle3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_huobi, 0, 0, 0);
                holder.tvExTitleBTC.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_huobi, 0, 0, 0);
                holder.tvExTitle4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_huobi_to_bit, 0, 0, 0);
                break;

            case GlobalAccess.Kucoin:
                holder.ivSite.setImageDrawable(con.getResources().getDrawable(R.drawable.ic_logo_kucoin));
                holder.ivBTC.setImageDrawable(con.getResources().getDrawable(R.drawable.ic_logo_kucoin));
                holder.tvExTitle2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bit_to_kucoin, 0, 0, 0);
                holder.tvExTitle3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_kucoin, 0, 0, 0);
                holder.tvExTitleBTC.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_kucoin, 0, 0, 0);
                holder.tvExTitle4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_kucoin_to_bit, 0, 0, 0);
                break;

            case GlobalAccess.Gateio:
                holder.ivSite.setImageDrawable(con.getResources().getDrawable(R.drawable.ic_logo_gate));
                holder.ivBTC.setImageDrawable(con.getResources().getDrawable(R.drawable.ic_logo_gate));
                holder.tvExTitle2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bit_to_gate, 0, 0, 0);
                holder.tvExTitle3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_gate, 0, 0, 0);
                holder.tvExTitleBTC.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_gate, 0, 0, 0);
                holder.tvExTitle4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gate_to_bit, 0, 0, 0);
                break;
        }
        // The chain always starts with the coin step 0 sells and the coin it buys. For four-step
        // routes, step 1 buys the intermediate coin shown in tvBTC, which shifts the later coins
        // to steps 2 and 3.
        holder.tvInitialCoin.setText(curr.getProcess()[0].getSell().getCoin());
        holder.tvCoin1.setText(curr.getProcess()[0].getBuy().getCoin());
        if (isICCI) {
            holder.tvCoin2.setText(curr.getProcess()[1].getBuy().getCoin());
            holder.tvFinalCoin.setText(curr.getProcess()[2].getBuy().getCoin());
        } else {
            holder.tvBTC.setText(curr.getProcess()[1].getBuy().getCoin());
            holder.tvCoin2.setText(curr.getProcess()[2].getBuy().getCoin());
            holder.tvFinalCoin.setText(curr.getProcess()[3].getBuy().getCoin());
        }

        //expanded view and dropdown functionality
        holder.ivDropDownExpand.setOnClickListener(v -> {
            // Listeners are set again on every bind and capture this item's Data, so a recycled
            // holder acts on its current route. The guard ignores taps when the item is already
            // expanded. notifyDataSetChanged then rebinds every row, and the visibility lines
            // below apply the new flag.
            if (!curr.isExpanded()) {
                curr.setExpanded(!curr.isExpanded());
                notifyDataSetChanged();
            }
        });

        // Collapse only acts on an expanded item. Repeated taps before the rebind finishes do
        // nothing.
        holder.ivDropDownCollapse.setOnClickListener(v -> {
            if (curr.isExpanded()) {
                curr.setExpanded(!curr.isExpanded());
                // This shows the icon at once; the rebind that follows sets it from the flag
                // anyway.
                holder.ivDropDownExpand.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        });

        // The hide button inside the expanded view has the same effect as the collapse icon.
        holder.btHide.setOnClickListener(v -> {
            if (curr.isExpanded()) {
                curr.setExpanded(!curr.isExpanded());
                holder.ivDropDownExpand.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        });

        // Only the item's flag decides visibility: expanded shows the step list and hides the
        // short chain and the expand icon; collapsed does the reverse.
        final boolean isExpanded = curr.isExpanded();
        holder.expandedView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.shortView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        holder.ivDropDownExpand.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

        //expand view data here
        String initialCoin = curr.getProcess()[0].getSell().getCoin();
        String coin1 = curr.getProcess()[0].getBuy().getCoin();

        String coin2;
        // Stays empty for three-step routes, which have no intermediate coin.
        String coinBTC = "";
        String coin3;
        if (isICCI) {
            coin2 = curr.getProcess()[1].getBuy().getCoin();
            coin3 = curr.getProcess()[2].getBuy().getCoin();
        } else {
            coinBTC = curr.getProcess()[1].getBuy().getCoin();
            coin2 = curr.getProcess()[2].getBuy().getCoin();
            coin3 = curr.getProcess()[3].getBuy().getCoin();
        }
        // The route starts and ends on step 0's exchange, and the middle trades happen on step 1's
        // exchange. The titles and buttons below switch between these two names.
        String exchange1 = curr.getProcess()[0].getExchange();
        String exchange2 = curr.getProcess()[1].getExchange();
        //Section 1: Buy Coin 1 with initial coin at exchange1
        holder.tvExTitle1.setText("Buy " + coin1 + " with " + initialCoin + " at " + exchange1);
        // Example: coin1 "XRP", exchange1 "Alretor", exchange2 "Binance" gives "Transfer XRP from
        // Alretor to Binance".
        holder.tvExTitle2.setText("Transfer " + coin1 + " from " + exchange1 + " to " + exchange2);
        // Three-step routes take rates from steps 0, 1 and 2; the last step's rate goes to
        // tvExRate4.
        if (isICCI) {
            holder.tvExTitle3.setText("Sell " + coin1 + " and buy " + coin2 + " from " + exchange2);
            String rate1 = curr.getProcess()[0].getRate();
            String rate2 = curr.getProcess()[1].getRate();
            String rate4 = curr.getProcess()[2].getRate();

            // Each rate gets an at-sign prefix, so "0.52" shows as "@0.52".
            holder.tvExRate1.setText("@".concat(rate1));
            holder.tvExRate2.setText("@".concat(rate2));
            holder.tvExRate4.setText("@".concat(rate4));
        } else {
            holder.tvExTitle3.setText("Sell " + coin1 + " and buy " + coinBTC + " from " + exchange2);
            // With coin1 "A", intermediate coin "B", coin2 "C" and middle exchange "E", the titles
            // read "Sell A and buy B from E" and "Buy C with B from E".
            holder.tvExTitleBTC.setText("Buy " + coin2 + " with " + coinBTC + " from " + exchange2);
            String rate1 = curr.getProcess()[0].getRate();
            String rate2 = curr.getProcess()[1].getRate();
            String rateBTC3 = curr.getProcess()[2].getRate();
            String rate4 = curr.getProcess()[3].getRate();

            holder.tvExRate1.setText("@".concat(rate1));
            holder.tvExRate2.setText("@".concat(rate2));
            holder.tvExRateBTC3.setText("@".concat(rateBTC3));
            holder.tvExRate4.setText("@".concat(rate4));
        }

        // For both route kinds, the return leg moves coin2 back to the starting exchange and buys
        // the final coin there.
        holder.tvExTitle4.setText("Transfer " + coin2 + " from " + exchange2 + " to " + exchange1);
        holder.tvExTitle5.setText("Buy " + coin3 + " with " + coin2 + " from " + exchange1);
        // "12" shows as "12 Mins"; a null time string would throw on concat.
        holder.tvExpectedTime.setText(curr.getTime_in_minutes().concat(" Mins"));

        // Each button opens the exchange where its step happens, and transfer buttons open the
        // exchange the coin leaves. Buttons 1, 2 and 5 open the starting exchange; buttons 3, 4
        // and the BTC row open the middle one.
        holder.btExchange1.setOnClickListener(v -> openApp(exchange1));
        holder.btExchange2.setOnClickListener(v -> openApp(exchange1));
        holder.btExchange3.setOnClickListener(v -> openApp(exchange2));
        holder.btExchange4.setOnClickListener(v -> openApp(exchange2));
        holder.btExchange5.setOnClickListener(v -> openApp(exchange1));
        holder.btExchangeBtc.setOnClickListener(v -> openApp(exchange2));
    }

    /**
     * Checks the first name constant before the switch and the other four inside it; any other
     * name does nothing. An installed app is started from its launch intent. That intent is null
     * when the package has no launchable activity, and then nothing opens. If the app is not
     * installed, the exchange's website opens instead.
     */
    private void openApp(String exchange) {
        if (exchange.equals(GlobalAccess.Alretor)) {
            if (appInstalledOrNot(GlobalAccess.AlretorPackage)) {
                Intent intent = con.getPackageManager().getLaunchIntentForPackage(GlobalAccess.AlretorPackage);
                if (intent != null) {
                    con.startActivity(intent);
                }
            } else {
                openWebsiteOnWeb(GlobalAccess.webAlretor);
            }
        } else {
            switch (exchange) {
                case GlobalAccess.Binance:
                    if (appInstalledOrNot(GlobalAccess.BinancePackage)) {
                        Intent intent = con.getPackageManager().getLaunchIntentForPackage(GlobalAccess.BinancePackage);
                        if (intent != null) {
                            con.startActivity(intent);
                        }
                    } else {
                        openWebsiteOnWeb(GlobalAccess.webBinance);
                    }
                    break;

                case GlobalAccess.Huobi:
                    if (appInstalledOrNot(GlobalAccess.HuobiPackage)) {
                        Intent intent = con.getPackageManager().getLaunchIntentForPackage(GlobalAccess.HuobiPackage);
                        if (intent != null) {
                            con.startActivity(intent);
                        }
                    } else {
                        openWebsiteOnWeb(GlobalAccess.webHuobi);
                    }
                    break;

                case GlobalAccess.Kucoin:
                    if (appInstalledOrNot(GlobalAccess.KucoinPackage)) {
                        Intent intent = con.getPackageManager().getLaunchIntentForPackage(GlobalAccess.KucoinPackage);
                        if (intent != null) {
                            con.startActivity(intent);
                        }
                    } else {
                        openWebsiteOnWeb(GlobalAccess.webKucoin);
                    }
                    break;

                case GlobalAccess.Gateio:
                    if (appInstalledOrNot(GlobalAccess.GateioPackage)) {
                        Intent intent = con.getPackageManager().getLaunchIntentForPackage(GlobalAccess.GateioPackage);
                        if (intent != null) {
                            con.startActivity(intent);
                        }
                    } else {
                        openWebsiteOnWeb(GlobalAccess.webGateio);
                    }
                    break;
            }

        }
    }


    private void openWebsiteOnWeb(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a Context that is not an Activity throws unless
        // FLAG_ACTIVITY_NEW_TASK is set, and con may be such a Context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(i);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package manager finds no such package,
     * and that becomes false. GET_ACTIVITIES only adds activity details, which are not read here.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = con.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // Every route counts as one row, whether it is expanded or collapsed.
        return arbitrageData.size();
    }
}
