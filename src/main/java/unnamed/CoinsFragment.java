/*
 * Shows the user's coin balance and coin history, and sells coin packages through Google Play
 * Billing. onResume triggers a background POST whose JSON reply fills the history list and
 * balance. The recharge button opens a bottom sheet that loads packages the same way. Picking a
 * package runs a chain of steps. The server first creates a transaction. Its reply supplies the
 * SKU for the Play purchase flow. The purchase listener consumes the bought item, and a second
 * POST then reports the token to the server. The fields transactionId, amount, packageId,
 * amountPaid and purchaseToken carry one payment through these asynchronous steps. They are
 * cleared only after the server confirms.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.CoinsModel;
import com.cylelix.shortvideoapp.model.RechargeCoinsModel;
import com.cylelix.shortvideoapp.utils.ToastHelper;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.DeviceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, but onClick only reacts to the recharge button bound in
 * bindViews.
 */
public class CoinsFragment extends Fragment implements View.OnClickListener{
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TextView balanceText;
    private LinearLayout historyLayout;
    private LinearLayout noRecordsLayout;
    private LinearLayout totalLayout;
    private LinearLayout loadingLayout;
    private LinearLayout balanceLayout;
    private RecyclerView coinsRecycler;
    /**
     * Replaced by a new list on each successful transactions reply, then rendered by showCoins.
     */
    private ArrayList<CoinsModel> coinsList=new ArrayList<>();
    /**
     * page starts at 0. When the history list stops at its bottom, the scroll listener copies it
     * into loadedPage.
     */
    private int page=0;
    private LinearLayoutManager coinsLayoutManager;
    private int loadedPage;
    private CoinsAdapter coinsAdapter;
    /**
     * Taken from total_coins in the latest transactions reply. Both the main balance text and the
     * recharge sheet's balance text display it.
     */
    private int totalCoins;
    private LinearLayout rechargeButton;
    private boolean hasMore=true;
    /**
     * The sheet and the sheet views below are rebuilt on every showRechargeSheet call.
     * RechargeCoinsTask and showRechargePackages always work on the most recent sheet.
     */
    private BottomSheetDialog bottomSheet;
    private LinearLayout sheetLoading;
    private LinearLayout sheetNoRecords;
    private LinearLayout sheetTotal;
    private RecyclerView rechargeRecycler;
    private TextView sheetBalance;
    private ArrayList<RechargeCoinsModel> rechargePackages=new ArrayList<>();
    private RechargePackageAdapter rechargeAdapter;
    private LinearLayoutManager rechargeLayoutManager;
    /**
     * Server transaction id from the init reply. processPayment sends it back so the server can
     * match the Play purchase to it.
     */
    private String transactionId="";
    /**
     * Set from the init reply's trancation_amount and used for analytics. It is reset to 0 after
     * the server confirms the payment.
     */
    private double amount=0;
    /**
     * Set from the init reply's coins value. startBilling uses it, as a decimal string, as the
     * Play SKU id, and processPayment sends it as the reference.
     */
    private int packageId=0;
    /**
     * A new client is built on every startBilling call, with purchaseListener attached.
     * handlePurchase consumes through whichever client was built last.
     */
    private BillingClient billingClient;
    /**
     * Set from the purchase in handlePurchase. The consume callback passes it to processPayment.
     */
    private String purchaseToken = "";
    private int amountPaid=0;

    public CoinsFragment() {
        // Required empty public constructor
    }
    /**
     * Starts TransactionsTask only when a network is available. Otherwise it shows the no-internet
     * message and leaves the current views as they are. onResume calls it, and so does a confirmed
     * payment, so the balance refreshes.
     */
    private void loadTransactions(){

        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            TransactionsTask transactionsTask = new TransactionsTask();
            transactionsTask.execute(Constants.BASE_URL + Constants.WALLET_TRANSACTIONS);
        } else {

            ToastHelper.showNoInternet(getContext().getApplicationContext());
        }
    }

    /**
     * Must run only after showRechargeSheet has bound the sheet views, because
     * RechargeCoinsTask.onPreExecute changes their visibility.
     */
    private void loadRechargePackages() {
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            RechargeCoinsTask rechargeCoinsTask = new RechargeCoinsTask();
            rechargeCoinsTask.execute(Constants.BASE_URL + Constants.RECHARGE_PACKAGES);
        } else {

            ToastHelper.showNoInternet(getContext().getApplicationContext());
        }
    }

    /**
     * Connects a fresh billing client, asks for the details of the single SKU named by packageId,
     * and opens the Play purchase screen. The purchase result comes back later through
     * purchaseListener, not here.
     */
    private void startBilling() {
        BillingClient.Builder builder = BillingClient.newBuilder(getActivity());
        builder.setListener(purchaseListener);
        // Lets the client deliver purchases that are not yet complete. In handlePurchase these
        // take the branch where b() is not 1.
        builder.enablePendingPurchases();
        billingClient = builder.build();

        // start the connection after initializing the billing client
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If setup does not return OK, nothing further happens and the user sees no
                // message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    // The SKU id is packageId in decimal. For example, packageId 250 queries the
                    // SKU "250".
                    skuList.add(String.valueOf(packageId));
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    // Queried as a one-time in-app product. handlePurchase consumes it, so the
                    // same package can be bought again.
                    params.setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                            // The query names exactly one SKU, so the first detail entry is the
                            // package being bought.
                            flowParams.setSkuDetails(skuDetailsList.get(0));
                            BillingFlowParams flowPurchase = flowParams.build();

                            // launchBillingFlow only reports whether the purchase screen could
                            // open. A non-OK code here shows an error, and the purchase outcome
                            // still arrives through purchaseListener.
                            int responseCode = billingClient.launchBillingFlow(getActivity(), flowPurchase).getResponseCode();

                            if (responseCode != BillingClient.BillingResponseCode.OK) {
                                ToastHelper.showToast(getContext(), "Error initiating payment");
                            }
                        }
                    });

                }
            }


            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with this same listener. A later successful setup runs
                // onBillingSetupFinished again, which repeats the SKU query and opens the purchase
                // screen again.
                billingClient.startConnection(this);
            }
        });
    }

    /**
     * Standard factory that stores the two strings in the fragment's arguments under ARG_PARAM1
     * and ARG_PARAM2.
     */
    public static CoinsFragment newInstance(String param1, String param2) {
        CoinsFragment fragment = new CoinsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Logs that a payment started, then asks the server to open a transaction. The amount is cast
     * to int before sending. For example, 49.99 becomes "49", and InitPaymentTask parses that back
     * as 49.0.
     */
    private void startPayment(double amount, int coins, int packageId){
        amountPaid=packageId;
        EventLogger.logPaymentInitiated(getContext(), UserPrefs.getInstance().getUserId(), "Wallet", coins, packageId, amount);

        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            InitPaymentTask initPaymentTask = new InitPaymentTask();
            initPaymentTask.execute(Constants.BASE_URL + Constants.INIT_PAYMENT, String.valueOf((int)amount), String.valueOf(coins));
        } else {

            ToastHelper.showNoInternet(getContext().getApplicationContext());
        }
    }

    /**
     * The varargs order must match the indexes in ProcessPaymentTask.doInBackground: URL,
     * transaction id, status, purchase token, then the reference, which is sent under the COINS
     * key.
     */
    private void processPayment(String transactionId, String paymentStatus, String purchaseToken, String reference) {
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            ProcessPaymentTask processPaymentTask = new ProcessPaymentTask();
            processPaymentTask.execute(Constants.BASE_URL + Constants.PROCESS_PAYMENT, String.valueOf(transactionId), paymentStatus, purchaseToken, reference);
        } else {

            ToastHelper.showNoInternet(getContext().getApplicationContext());
        }
    }

    /**
     * Builds a new adapter and layout manager on every call, since handleTransactionsResponse
     * replaces coinsList and drops the old adapter. The total and balance panels are made visible
     * in both branches, so the balance shows even when the history is empty.
     */
    private void showCoins() {
        if (coinsList != null && coinsList.size() > 0) {
            coinsAdapter = new CoinsAdapter(getContext(), coinsList);
            coinsRecycler.setAdapter(coinsAdapter);
            coinsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            coinsRecycler.setLayoutManager(coinsLayoutManager);
            noRecordsLayout.setVisibility(View.GONE);
            coinsRecycler.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);

        } else {

            noRecordsLayout.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
        }
        totalLayout.setVisibility(View.VISIBLE);
        balanceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each package row's click starts a payment with that package's amount, coin count and package
     * id. The loading panel is hidden in both branches so the spinner never stays up after a
     * reply.
     */
    private void showRechargePackages() {
        if (rechargePackages != null && rechargePackages.size() > 0) {
            rechargeAdapter = new RechargePackageAdapter(getActivity(), rechargePackages, new RechargePackageAdapter.OnPackageClickListener() {
                @Override
                public void onPackageClick(RechargeCoinsModel rechargeCoinsModel, int position) {
                    startPayment(rechargeCoinsModel.getAmount(), rechargeCoinsModel.getCoins(), rechargeCoinsModel.getPackageID());
                }
            });
            rechargeRecycler.setAdapter(rechargeAdapter);
            rechargeLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            rechargeRecycler.setLayoutManager(rechargeLayoutManager);
            sheetNoRecords.setVisibility(View.GONE);
            rechargeRecycler.setVisibility(View.VISIBLE);
            sheetLoading.setVisibility(View.GONE);
            sheetTotal.setVisibility(View.VISIBLE);
        } else {
            rechargeRecycler.setVisibility(View.GONE);
            sheetNoRecords.setVisibility(View.VISIBLE);
            sheetLoading.setVisibility(View.GONE);
            sheetTotal.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before any task starts, because TransactionsTask reads loadingLayout, totalLayout
     * and noRecordsLayout. onCreateView calls it before the fragment can reach onResume.
     */
    private void bindViews(View view) {
        balanceText = (TextView) view.findViewById(R.id.tvCoinsBalanceFragmentCoins);
        historyLayout = (LinearLayout) view.findViewById(R.id.llCoinsHistoryFragmentCoins);
        noRecordsLayout = (LinearLayout) view.findViewById(R.id.llNoRecordsFragmentCoins);
        loadingLayout = (LinearLayout) view.findViewById(R.id.llLoadingFragmentCoins);
        coinsRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewFragmentCoins);
        totalLayout = (LinearLayout) view.findViewById(R.id.llTotalFragmentCoins);
        rechargeButton = (LinearLayout) view.findViewById(R.id.llRechargeCoinsFragmentCoins);
        rechargeButton.setOnClickListener(this);
        balanceLayout = (LinearLayout) view.findViewById(R.id.llCoinBalanceFragmentCoins);

        coinsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot scroll further down.
                // Combined with SCROLL_STATE_IDLE, this means the user has stopped at the end of
                // the history.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadedPage = page;
                    if (hasMore) {


                    }

                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coins, container, false);
        bindViews(view);
        // Initialises the session before onResume starts tasks that read the user id and token
        // from UserPrefs.getInstance().
        UserPrefs.init(getContext());

        return view;
    }

    /**
     * Inflates a new sheet each time, rebinds the sheet fields to it, starts loading packages and
     * then shows it. Any exception while building the sheet is printed, and no sheet appears.
     */
    private void showRechargeSheet() {
        try {
            View rechargeCoinsView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_wallet_recharge_coins, null);
            bottomSheet = new BottomSheetDialog(getContext(), R.style.CustomBottomSheetDialogTheme);
            bottomSheet.setContentView(rechargeCoinsView);
            bottomSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sheetLoading = (LinearLayout) rechargeCoinsView.findViewById(R.id.llLoadingBottomSheetWalletRechargeCoins);
            sheetNoRecords = (LinearLayout) rechargeCoinsView.findViewById(R.id.llNoRecordsBottomSheetWalletRechargeCoins);
            sheetTotal = (LinearLayout) rechargeCoinsView.findViewById(R.id.llTotalBottomSheetWalletRechargeCoins);
            rechargeRecycler = (RecyclerView) rechargeCoinsView.findViewById(R.id.recyclerViewBottomSheetWalletRechargeCoins);
            sheetBalance = (TextView) rechargeCoinsView.findViewById(R.id.tvCoinsBalanceBottomSheetWalletRechargeCoins);
            ImageView close = (ImageView) rechargeCoinsView.findViewById(R.id.ivCloseBottomSheetWalletRechargeCoins);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheet.dismiss();
                }
            });
            // Called after all sheet views above are bound, because RechargeCoinsTask.onPreExecute
            // changes sheetTotal, sheetLoading and rechargeRecycler immediately.
            loadRechargePackages();
            bottomSheet.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the Play purchase screen, so the list
        // and balance are refetched each time the fragment becomes visible.
        loadTransactions();
    }

    /**
     * Expects a reply with status "success" and a data object holding total_coins and a list_coins
     * array. Each entry carries coins, comment, gift_user_pic and is_coins_received. Any missing
     * key or bad JSON lands in the catch, which shows the no-records panel, hides the total and
     * shows a generic error.
     */
    public void handleTransactionsResponse(String result) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {

                JSONObject jObject = new JSONObject(result);

                if (jObject.has("status")) {
                    String status = jObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") &&
                            !status.equals("null")) {
                        // org.json returns the text "null" for a JSON null. A null data object
                        // therefore skips parsing, and showCoins still runs with the list already
                        // held.
                        if (!String.valueOf(jObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONObject dataObject = jObject.getJSONObject("data");
                            totalCoins = dataObject.getInt("total_coins");
                            balanceText.setText(String.valueOf(totalCoins));
                            // The list and adapter are replaced before parsing. If an entry fails
                            // to parse, showCoins is skipped and the catch block decides the view
                            // state.
                            coinsList = new ArrayList<>();
                            coinsAdapter = null;

                            JSONArray coinsArray = dataObject.getJSONArray("list_coins");
                            if (coinsArray.length() != 0) {
                                for (int i = 0; i < coinsArray.length(); i++) {
                                    JSONObject coinsObject = coinsArray.getJSONObject(i);


                                    CoinsModel singleCoinsModel = new CoinsModel(coinsObject.getString("coins"),
                                            coinsObject.getString("comment"), coinsObject.getString("gift_user_pic"), coinsObject.getBoolean("is_coins_received"));
                                    coinsList.add(singleCoinsModel);
                                }
                            }

                        }
                        showCoins();

                    } else {

                        // On a non-success status, the message holds either a server code or plain
                        // text. Two codes get fixed alert texts, and anything else is shown as it
                        // is. A reply without a message key throws and reaches the catch.
                        if (jObject.getString("message").equalsIgnoreCase("10008")) {
                            AlertDialogHelper.showAlert(getContext(), "Invalid HashTag");
                        } else if (jObject.getString("message").equalsIgnoreCase("10000")) {
                            AlertDialogHelper.showAlert(getContext(), "You are unauthorized");
                        } else {
                            AlertDialogHelper.showAlert(getContext(), jObject.getString("message"));
                        }


                    }
                } else {
                    ToastHelper.showError(getContext().getApplicationContext());

                }
            } else {
                ToastHelper.showError(getContext().getApplicationContext());

            }
        } catch (Exception e) {
            e.printStackTrace();
            noRecordsLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.GONE);
            ToastHelper.showError(getContext().getApplicationContext());

        }


    }

    /**
     * Expects data with balance_coins and a purchase_packages array whose entries carry
     * package_id, coins, amount and currency_code. Parse failures reach the catch, which shows the
     * sheet's no-records panel. The sheet's total panel stays as RechargeCoinsTask left it,
     * hidden.
     */
    public void handleRechargeResponse(String result) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {

                JSONObject jObject = new JSONObject(result);

                if (jObject.has("status")) {
                    String status = jObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") &&
                            !status.equals("null")) {
                        if (!String.valueOf(jObject.getString("data")).equalsIgnoreCase("null")) {
                            JSONObject dataObject = jObject.getJSONObject("data");
                            int balance = dataObject.getInt("balance_coins");
                            // The sheet shows totalCoins, which is the balance from the most
                            // recent transactions reply.
                            sheetBalance.setText(String.valueOf(totalCoins));
                            rechargePackages = new ArrayList<>();
                            rechargeAdapter = null;

                            JSONArray packagesArray = dataObject.getJSONArray("purchase_packages");
                            if (packagesArray.length() != 0) {
                                for (int i = 0; i < packagesArray.length(); i++) {
                                    JSONObject coinsObject = packagesArray.getJSONObject(i);


                                    RechargeCoinsModel singleRechargeCoinsModel = new RechargeCoinsModel(coinsObject.getInt("package_id"),
                                            coinsObject.getInt("coins"), coinsObject.getDouble("amount"), coinsObject.getString("currency_code"));
                                    rechargePackages.add(singleRechargeCoinsModel);
                                }
                            }

                        }
                        showRechargePackages();

                    } else {

                        // Two codes get fixed alerts. Every other message except "10012" is shown
                        // as it is. The negated test sends only "10012" into the final branch.
                        if (jObject.getString("message").equalsIgnoreCase("10014")) {

                            AlertDialogHelper.showAlert(getContext(), "Insufficient data");
                        } else if (jObject.getString("message").equalsIgnoreCase("10000")) {

                            AlertDialogHelper.showAlert(getContext(), "You are unauthorized");
                        } else if (!jObject.getString("message").equalsIgnoreCase("10012")) {

                            AlertDialogHelper.showAlert(getContext(), jObject.getString("message"));
                        } else {
                            // this code still shows the package list state
                            showRechargePackages();
                        }


                    }
                } else {
                    ToastHelper.showError(getContext().getApplicationContext());

                }
            } else {
                ToastHelper.showError(getContext().getApplicationContext());

            }
        } catch (Exception e) {
            e.printStackTrace();
            sheetNoRecords.setVisibility(View.VISIBLE);
            ToastHelper.showError(getContext().getApplicationContext());

        }


    }

    /**
     * On success, it stores the transaction id, amount and package id from the reply for the later
     * steps, then opens Play Billing. A reply whose data is null shows a failure message and does
     * not start billing. Error statuses map the same two codes to fixed alerts as the other
     * handlers.
     */
    public void handleInitResponse(String result) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {

                JSONObject jObject = new JSONObject(result);

                if (jObject.has("status")) {
                    String status = jObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") &&
                            !status.equals("null")) {
                        if (!String.valueOf(jObject.getString("data")).equalsIgnoreCase("null")) {
                            Log.e("on init payment",  "here");
                            JSONObject dataObject = jObject.getJSONObject("data");
                            transactionId=dataObject.getString("transaction_id");
                            // The key is read exactly as spelled, trancation_amount. It must match
                            // the server reply.
                            amount=dataObject.getDouble("trancation_amount");
                            // The reply's coins value becomes packageId, which startBilling then
                            // uses as the Play SKU id.
                            packageId=dataObject.getInt("coins");
                            startBilling();
                            //send to google play

                        }else {

                            ToastHelper.showToast(getContext(), "Failed to initiate payment");
                        }


                    } else {

                        if (jObject.getString("message").equalsIgnoreCase("10014")) {

                            AlertDialogHelper.showAlert(getContext(), "Insufficient data");
                        } else if (jObject.getString("message").equalsIgnoreCase("10000")) {

                            AlertDialogHelper.showAlert(getContext(), "You are unauthorized");
                        } else {

                            AlertDialogHelper.showAlert(getContext(), jObject.getString("message"));
                        }


                    }
                } else {

                    ToastHelper.showError(getContext().getApplicationContext());
                }
            } else {
                ToastHelper.showError(getContext().getApplicationContext());

            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getContext().getApplicationContext());

        }


    }

    /**
     * Runs after the server has recorded the purchase. It logs completion, clears the per-payment
     * fields and refetches the transactions so the new balance appears.
     */
    public void handleProcessResponse(String result) {
        try {
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase(null)) {

                JSONObject jObject = new JSONObject(result);

                if (jObject.has("status")) {
                    String status = jObject.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") &&
                            !status.equals("null")) {
                        if (!String.valueOf(jObject.getString("data")).equalsIgnoreCase("null")) {
                            Log.e("on payment process", "here");
                            JSONObject dataObject = jObject.getJSONObject("data");
                            // Analytics has its own try block, so a logging failure cannot skip
                            // the reset and refresh below.
                            try {
                                EventLogger.logPaymentSuccess(getContext(), UserPrefs.getInstance().getUserId(), "Wallet", packageId, amountPaid, amount, transactionId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Clearing these fields stops a later cancel event or callback from
                            // reporting this finished transaction's values.
                            transactionId = "";
                            amount = 0;
                            packageId = 0;
                            amountPaid = 0;
                            loadTransactions();

                        } else {

                            ToastHelper.showToast(getContext(), "Failed to process payment");
                        }


                    } else {

                        if (jObject.getString("message").equalsIgnoreCase("10014")) {

                            AlertDialogHelper.showAlert(getContext(), "Insufficient data");
                        } else if (jObject.getString("message").equalsIgnoreCase("10000")) {

                            AlertDialogHelper.showAlert(getContext(), "You are unauthorized");
                        } else {

                            AlertDialogHelper.showAlert(getContext(), jObject.getString("message"));
                        }


                    }
                } else {

                    ToastHelper.showError(getContext().getApplicationContext());
                }
            } else {
                ToastHelper.showError(getContext().getApplicationContext());

            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getContext().getApplicationContext());

        }


    }

    @Override
    public void onClick(View v) {
        // Only the recharge button is handled. Clicks from any other view that is given this
        // listener are ignored.
        switch (v.getId()) {
            case R.id.llRechargeCoinsFragmentCoins:
                showRechargeSheet();
                break;
        }

    }

    /**
     * Called once for each purchase that purchaseListener receives. When b() returns 1 and e() is
     * false, it consumes the purchase by its c() token. Only after the consume succeeds does it
     * tell the server. If e() is true, it reports a duplicate and sends nothing. Any other b()
     * value shows a pending message, and the purchase is neither consumed nor reported.
     */
    void handlePurchase(Purchase purchase) {
        purchaseToken=purchase.getPurchaseToken();
        //if item is purchased
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                // Consume the purchase if it has not been handled yet.
                ConsumeParams.Builder params = ConsumeParams.newBuilder();
                params.setPurchaseToken(purchase.getPurchaseToken());
                ConsumeParams consumeParams = params.build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                            // 0 is BillingResponseCode.OK. On any other consume result, no message
                            // is shown and the server is not told.
                            if (billingResult.getResponseCode() == 0) {
                                ToastHelper.showToast(getContext(), "Payment successful!");
                                // Sends "Success" with the stored server transaction id, the Play
                                // token and packageId as the reference. ProcessPaymentTask's reply
                                // then drives handleProcessResponse.
                                processPayment(transactionId, "Success", purchaseToken, String.valueOf(packageId));

                            }
                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
            } else {

                ToastHelper.showToast(getContext(), "Duplicate purchase!");
            }

        }
        else {
            Log.e("Payment pending",  "here");

            ToastHelper.showToast(getContext(), "Purchase pending!");
        }
    }

    /**
     * Receives every purchase update from the client built in startBilling. On a cancel, it logs
     * analytics with the still-stored payment fields. Those fields are not cleared there; the next
     * startPayment call overwrites them. Any other failure shows the library's debug message as it
     * is.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                ToastHelper.showToast(getContext(), "Payment cancelled");

                EventLogger.logPaymentCancelled(getContext(), UserPrefs.getInstance().getUserId(),
                        "Wallet", packageId, amountPaid, amount);

            } else {
                ToastHelper.showToast(getContext(), billingResult.getDebugMessage());
            }
        }
    };
    /**
     * Parameters are the URL, the amount string and the coin-count string. A blocking progress
     * dialog covers the request and is dismissed before the reply is handled. doInBackground
     * returns null on any exception or an empty body, and handleInitResponse turns that into a
     * generic error.
     */
    private class InitPaymentTask extends AsyncTask<String, String, String> {
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(getContext(), "", Messages.PROGRESS_MESSAGE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Constants.USER_ID, UserPrefs.getInstance().getUserId());
                jsonObject.put(Constants.DEVICE_ID, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonObject.put(Constants.TOKEN, UserPrefs.getInstance().getToken());
                // The amount goes in the body as a number and the coins as an integer. A
                // non-numeric parameter throws here, and the task returns null.
                jsonObject.put(Constants.AMOUNT, Double.parseDouble(params[1]));
                jsonObject.put(Constants.COINS, Integer.valueOf(params[2]));

                StringEntity entity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
                httpPost.setHeader(Constants.API_KEY_HEADER, AppConstants.API_KEY_VALUE);
                entity.setContentType(Constants.CONTENT_TYPE_JSON);
                httpPost.setEntity(entity);


                httpPost.setHeader(Constants.REQUEST_HEADER_NAME, Constants.REQUEST_HEADER_VALUE);

                HttpClient httpClient = HttpUtils.getHttpClient(getContext().getApplicationContext(), params[0]);
                // FirebasePerfHttpClient.execute runs the request on the given client while
                // recording it for Firebase Performance Monitoring.
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient,httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream is = resEntity.getContent();
                    String result = HttpUtils.readStream(is);
                    // The body is fully read into a string before the stream is closed. The string
                    // is what onPostExecute receives.
                    is.close();
                    Log.i("oninitpayresp", result);
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                handleInitResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                ToastHelper.showError(getContext().getApplicationContext());

            }
        }
    }
    /**
     * Parameters are the URL, transaction id, payment status, purchase token and reference, in the
     * order processPayment passes them. The reference goes under the COINS key as a string, not a
     * number.
     */
    private class ProcessPaymentTask extends AsyncTask<String, String, String> {
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(getContext(), "", Messages.PROGRESS_MESSAGE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Constants.USER_ID, UserPrefs.getInstance().getUserId());
                jsonObject.put(Constants.DEVICE_ID, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonObject.put(Constants.TOKEN, UserPrefs.getInstance().getToken());
                jsonObject.put(Constants.TRANSACTION_ID, params[1]);
                jsonObject.put(Constants.PAYMENT_STATUS, params[2]);
                jsonObject.put(Constants.PURCHASE_TOKEN, params[3]);
                jsonObject.put(Constants.COINS, params[4]);

                StringEntity entity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
                httpPost.setHeader(Constants.API_KEY_HEADER, AppConstants.API_KEY_VALUE);
                entity.setContentType(Constants.CONTENT_TYPE_JSON);
                httpPost.setEntity(entity);


                httpPost.setHeader(Constants.REQUEST_HEADER_NAME, Constants.REQUEST_HEADER_VALUE);

                HttpClient httpClient = HttpUtils.getHttpClient(getContext().getApplicationContext(), params[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient,httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream is = resEntity.getContent();
                    String result = HttpUtils.readStream(is);
                    is.close();
                    Log.i("onprocspayresp", result);
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The recharge sheet closes whatever the server replies, before the progress dialog is
            // dismissed and the reply handled.
            if (bottomSheet != null && bottomSheet.isShowing()) {
                bottomSheet.dismiss();
            }
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                handleProcessResponse(result);
            } catch (Exception e) {
                e.printStackTrace();
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                ToastHelper.showError(getContext().getApplicationContext());

            }
        }
    }

    /**
     * Uses the in-layout loading panel instead of a dialog. The request body carries only the user
     * id, device id and session token.
     */
    private class TransactionsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the total and no-records panels while loading, so a stale state does not show
            // next to the spinner.
            loadingLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.GONE);
            noRecordsLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Constants.USER_ID, UserPrefs.getInstance().getUserId());
                jsonObject.put(Constants.DEVICE_ID, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonObject.put(Constants.TOKEN, UserPrefs.getInstance().getToken());
                StringEntity entity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);


                httpPost.setHeader(Constants.API_KEY_HEADER, AppConstants.API_KEY_VALUE);
                entity.setContentType(Constants.CONTENT_TYPE_JSON);
                httpPost.setEntity(entity);


                httpPost.setHeader(Constants.REQUEST_HEADER_NAME, Constants.REQUEST_HEADER_VALUE);

                HttpClient httpClient = HttpUtils.getHttpClient(getContext().getApplicationContext(), params[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient,httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream is = resEntity.getContent();
                    String result = HttpUtils.readStream(is);
                    is.close();
                    Log.i("coinstransactions", result);
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hidden before the reply is handled, so the spinner clears even if handling throws.
            loadingLayout.setVisibility(View.GONE);

            try {
                handleTransactionsResponse(result);
            } catch (Exception e) {
                e.printStackTrace();

                ToastHelper.showError(getContext().getApplicationContext());

            }
        }
    }

    /**
     * Same request shape as TransactionsTask, but it toggles the bottom sheet's views.
     * showRechargeSheet must therefore have bound them first.
     */
    private class RechargeCoinsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sheetTotal.setVisibility(View.GONE);
            sheetLoading.setVisibility(View.VISIBLE);
            rechargeRecycler.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Constants.USER_ID, UserPrefs.getInstance().getUserId());
                jsonObject.put(Constants.DEVICE_ID, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonObject.put(Constants.TOKEN, UserPrefs.getInstance().getToken());

                StringEntity entity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);


                httpPost.setHeader(Constants.API_KEY_HEADER, AppConstants.API_KEY_VALUE);
                entity.setContentType(Constants.CONTENT_TYPE_JSON);
                httpPost.setEntity(entity);


                httpPost.setHeader(Constants.REQUEST_HEADER_NAME, Constants.REQUEST_HEADER_VALUE);

                HttpClient httpClient = HttpUtils.getHttpClient(getContext().getApplicationContext(), params[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient,httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream is = resEntity.getContent();
                    String result = HttpUtils.readStream(is);
                    is.close();
                    Log.i("getrechcoinsresp", result);
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hidden before handling, so the sheet never keeps its spinner after a reply or a
            // failed request.
            sheetLoading.setVisibility(View.GONE);

            try {
                handleRechargeResponse(result);
            } catch (Exception e) {
                e.printStackTrace();

                ToastHelper.showError(getContext().getApplicationContext());

            }
        }
    }
}
