/*
 * Shows the user's coin balance and coin history, lets the user save or change a wallet number,
 * and sends coin transfers to that number. Four AsyncTask subclasses POST JSON to the server, and
 * each hands its reply to a matching handle...Response method on the UI thread. onResume starts
 * FetchRedeemDataTask, whose handler fills totalCoins, isRedeemable, paytmNumber and transactions,
 * then calls updateTransactionList to choose the visible panels. An empty paytmNumber selects the
 * add-number state in showAddPaytmState, and a non-empty one selects the transfer state in
 * updateViewState. onClick opens the number editor, validates and submits a number, or opens the
 * transfer dialog, whose confirm button calls transferCoins; a successful transfer triggers a
 * fresh fetch.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.cylelix.shortvideoapp.R;
import com.cylelix.shortvideoapp.model.RedeemTransactionsModel;
import com.cylelix.shortvideoapp.ui.activity.VerifiedUserActivity;
import com.cylelix.shortvideoapp.utils.AlertDialogHelper;
import com.cylelix.shortvideoapp.utils.DeviceUtils;
import com.cylelix.shortvideoapp.utils.EventLogger;
import com.cylelix.shortvideoapp.utils.ToastHelper;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that initViews can register the fragment itself on every
 * tappable control. onClick then tells the controls apart by view id.
 */
public class RedeemFragment extends Fragment implements View.OnClickListener {
    /**
     * Copy of loadedCount, taken when the history list has scrolled to its end and come to rest.
     */
    private int lastLoadedCount;
    private LinearLayout loadingLayout;
    private TransactionAdapter transactionAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * History rows shown by the adapter. handleRedeemDataResponse replaces this list with a new
     * one on every fetch, so an adapter built on the old list would keep showing old rows; that
     * handler also nulls transactionAdapter so a new adapter is built.
     */
    private ArrayList<RedeemTransactionsModel> transactions = new ArrayList<>();

    /**
     * Incremented once for each history row parsed in handleRedeemDataResponse.
     */
    int loadedCount = 0;
    /**
     * When true, updateTransactionList builds a new adapter and layout manager. Every fetch sets
     * it to true, and the next updateTransactionList call clears it.
     */
    private boolean isFirstLoad = true;
    /**
     * Set to false when a fetch returns an empty history array.
     */
    private boolean hasMorePages = true;
    /**
     * Coin balance from the last successful fetch. In updateViewState a value of zero greys out
     * and disables the transfer button. In the transfer dialog it is the upper bound for a typed
     * amount and the value sent by select-all.
     */
    int totalCoins;
    /**
     * Number typed into the first input. The TextWatcher keeps it in step with the field,
     * validateInputs overwrites it with the trimmed text, and after a successful add or update it
     * is copied into paytmNumber.
     */
    private String mobileNumber = "";
    String reenteredMobileNumber = "";
    /**
     * Country codes for the two inputs. "+91" makes validation demand exactly 10 digits; any other
     * code allows 8 to 13 digits, and the two codes must be equal.
     */
    String countryCode = "+91";
    String reenterCountryCode = "+91";
    /**
     * Saved wallet number. Empty means none is on file. That switches the screen to the add-number
     * state and makes the transfer dialog refuse to send.
     */
    String paytmNumber = "";

    TextView coinsBalanceText;
    LinearLayout addMobileTotalLayout;
    LinearLayout transactionHistoryLayout;
    LinearLayout addPaytmButtonLayout;
    LinearLayout transferButtonLayout;
    TextView addPaytmText;
    TextView transferButton;
    LinearLayout addOrUsePaytmLayout;

    RecyclerView transactionList;

    TextView addPaytmTitle, currentPaytmText;
    /**
     * Chooses the request the confirm button makes: true calls updatePaytmNumber, false calls
     * addPaytmNumber. Only setPaytmEditMode sets it.
     */
    boolean isUpdatingNumber = false;
    /**
     * One tenth of the coins being transferred. transferCoins computes it, and TransferCoinsTask
     * reads it on its background thread, so it must be set before that task starts.
     */
    double transferAmount = 0;
    private Dialog paymentInProgressDialog;
    private ArrayList aGiftsAList = new ArrayList();
    /**
     * Toggled by the select-all row in the transfer dialog. Each new dialog starts with it off,
     * as its unchecked icon shows.
     */
    private boolean selectAllCoins = false;
    /**
     * Smallest transfer the dialog accepts, applied both to select-all and to a typed amount.
     */
    private int minimumCoins = 500;
    private TextView changePaytmText;
    private LinearLayout noRecordsLayout;

    TextView changeTwiceText;
    private ImageView backToAddPaytmIcon;
    private LinearLayout countryCodeLayout;
    private LinearLayout reenterCountryCodeLayout;
    EditText mobileInput;
    EditText reenterMobileInput;
    TextView confirmButton;
    Dialog paytmAddedDialog, exhaustedDialog;

    private Dialog transferDialog;
    /**
     * Taken from the fetched "is_reedem" flag. When false, updateTransactionList shows the
     * not-eligible panel, and the transfer button opens the not-eligible dialog instead of the
     * transfer dialog.
     */
    private boolean isRedeemable;
    private Dialog notEligibleDialog;
    private LinearLayout notEligibleLayout;

    public RedeemFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the confirmation after an update succeeds. It quotes mobileNumber, which still holds
     * the number just sent. updateViewState runs before show so the panel behind the dialog is
     * already refreshed. Any failure, such as a missing context, is printed and no dialog appears.
     */
    private void showPaytmUpdatedDialog() {
        try {
            paytmAddedDialog = new Dialog(getContext(), R.style.DialogRoundCorners);
            paytmAddedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            paytmAddedDialog.setContentView(R.layout.dialog_paytm_number_added);
            paytmAddedDialog.setCanceledOnTouchOutside(true);
            TextView mTitleText = (TextView) paytmAddedDialog.findViewById(R.id.tvTitleDialogPaytmNumberAdded);
            mTitleText.setText("Your Paytm number +91 "+mobileNumber+" has been updated successfully!");
            updateViewState();
            paytmAddedDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on every call, offering two ways to choose an amount: the select-all
     * row, which sends totalCoins, or a typed number. Touching outside does not close it, so only
     * Cancel or a handled Confirm does.
     */
    private void showTransferDialog() {
        try {
            selectAllCoins = false;
            transferDialog = new Dialog(getContext(), R.style.DialogRoundCorners);
            transferDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            transferDialog.setContentView(R.layout.dialog_transfer_paytm_coins);
            transferDialog.setCanceledOnTouchOutside(false);
            TextView mTitleText = (TextView) transferDialog.findViewById(R.id.tvSelectAllCoinsDialogTransferPaytmCoins);
            mTitleText.setText("Transfer total " + totalCoins + " coins to your paytm account.");
            final ImageView selectAllCoinsIcon = (ImageView) transferDialog.findViewById(R.id.ivSelectTotalCoinsDialogTransferPaytmCoins);

            final EditText coinsToTranfserInput = (EditText) transferDialog.findViewById(R.id.etCoinsToTransferDialogTransferPaytmCoins);

            TextView mTitleCancelText = (TextView) transferDialog.findViewById(R.id.tvCancelDialogTransferPaytmCoins);
            TextView mTitleConfirmText = transferDialog.findViewById(R.id.tvConfirmDialogTransferPaytmCoins);

            final LinearLayout selectAllCoinsLayout = transferDialog.findViewById(R.id.llSelectAllCoinsDialogTransferPaytmCoins);
            selectAllCoinsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flipping the flag keeps the two choices exclusive. With select-all on, the
                    // field is emptied and stops taking focus, so Confirm reads only totalCoins.
                    selectAllCoins = !selectAllCoins;
                    if(selectAllCoins){
                        coinsToTranfserInput.setFocusable(false);
                        coinsToTranfserInput.setText("");
                        selectAllCoinsIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_baseline_radio_button_checked_blue_24));
                    }else{
                        // Turning select-all off makes the field focusable by touch again. Its
                        // text is still empty from when select-all was turned on.
                        coinsToTranfserInput.setFocusableInTouchMode(true);
                        selectAllCoinsIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_baseline_radio_button_unchecked_24));
                    }
                }
            });
            mTitleCancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    transferDialog.dismiss();
                }
            });
            // Confirm checks select-all first. The typed field is read only when select-all is
            // off, so a leftover typed value never overrides it.
            mTitleConfirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Select-all path. With totalCoins at 750 and a saved number, it sends "750"
                    // and transferCoins computes 75.0. With 400 coins, the insufficient toast
                    // shows and the dialog stays open so the user can choose again.
                    if(selectAllCoins){
                        if(totalCoins >= minimumCoins && paytmNumber.length() > 0){
                            transferCoins("",String.valueOf(totalCoins),countryCode, paytmNumber);
                            transferDialog.dismiss();
                        }else if(totalCoins >= minimumCoins && paytmNumber.length() == 0){
                            ToastHelper.showToast(getContext(), "Please add your Paytm number.");
                            transferDialog.dismiss();
                        }
                        else {
                            ToastHelper.showToast(getContext(), "Insufficient coins. A minimum of "+minimumCoins+" coins are needed to transfer.");
                        }
                    }else{
                        // Typed path, applying three tests: at least minimumCoins, at most
                        // totalCoins, and a saved number. With totalCoins at 750, typing 600
                        // transfers, 1000 shows "Insufficient coins.", and 300 shows the minimum
                        // message. The dialog stays open on both errors.
                        if((coinsToTranfserInput.getText().toString().length()) > 0){
                            String hCoinsToTransfer = coinsToTranfserInput.getText().toString();
                            try {
                                if((Integer.valueOf(hCoinsToTransfer) >= minimumCoins) && (paytmNumber.length() > 0) && (Integer.valueOf(hCoinsToTransfer) <= totalCoins)){
                                    transferDialog.dismiss();
                                    // The typed text is passed on as a string, and transferCoins
                                    // parses it again to compute the amount.
                                    transferCoins("",String.valueOf(hCoinsToTransfer),countryCode,paytmNumber);
                                }else if((Integer.valueOf(hCoinsToTransfer) >= minimumCoins) && (paytmNumber.length() == 0) && (Integer.valueOf(hCoinsToTransfer) <= totalCoins)){
                                    ToastHelper.showToast(getContext(), "Please add your Paytm number.");
                                    transferDialog.dismiss();
                                }else {
                                    if(Integer.valueOf(hCoinsToTransfer) > totalCoins ){
                                        ToastHelper.showToast(getContext(), "Insufficient coins.");
                                    }else if(Integer.valueOf(hCoinsToTransfer) < minimumCoins){
                                        ToastHelper.showToast(getContext(), "A minimum of "+minimumCoins+" coins are needed to transfer.");
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // Digits too many for an int are more than any balance; other text is no amount.
                                ToastHelper.showToast(getContext(), TextUtils.isDigitsOnly(hCoinsToTransfer) ? "Insufficient coins." : "Please choose any one option.");
                            }
                        }
                        else{
                            // Reached when select-all is off and the field is empty.
                            ToastHelper.showToast(getContext(), "Please choose any one option.");
                        }
                    }
                }
            });
            transferDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Puts the screen into the transfer state: transfer button, change link and number panel
     * visible, editor and add button hidden. The same method also decides, from the current
     * fields, whether the button is usable and whether history shows.
     */
    private void updateViewState() {
        transferButtonLayout.setVisibility(View.VISIBLE);
        addPaytmButtonLayout.setVisibility(View.GONE);
        addMobileTotalLayout.setVisibility(View.GONE);
        addOrUsePaytmLayout.setVisibility(View.VISIBLE);
        changePaytmText.setVisibility(View.VISIBLE);
        // A zero balance disables the button and greys it, so the transfer dialog cannot open with
        // nothing to send.
        if(totalCoins == 0){
            transferButton.setEnabled(false);
            transferButton.setClickable(false);
            transferButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
            transferButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
        }else {
            transferButton.setEnabled(true);
            transferButton.setClickable(true);
            transferButton.setBackground(getResources().getDrawable(R.drawable.btn_primary));
            transferButton.setTextColor(getResources().getColor(R.color.white));
        }
        // With no number saved, showAddPaytmState overrides the layout set above. The two methods
        // call each other only for opposite values of paytmNumber.length(), so they cannot loop.
        if(paytmNumber.length() == 0){
            showAddPaytmState();
        }
        // The history section appears only when rows exist. This also hides it again after the
        // editor was shown and then left.
        if(transactions.size() == 0){
            transactionHistoryLayout.setVisibility(View.GONE);
        }else {
            transactionHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    BottomSheetDialog bottomSheet;
    /**
     * Explains that the user cannot redeem yet. Any open bottomSheet is cancelled first so the two
     * do not stack. Read more opens VerifiedUserActivity and closes the dialog; Close only closes
     * it.
     */
    private void showNotEligibleDialog() {
        if(bottomSheet != null){
            bottomSheet.cancel();
        }

        try {
            notEligibleDialog = new Dialog(getContext(), R.style.DialogRoundCorners);
            // Clears the window background so that only the layout's own background is drawn
            // behind the content.
            notEligibleDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            notEligibleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            notEligibleDialog.setContentView(R.layout.dialog_not_eligible_for_redeem);
            notEligibleDialog.setCanceledOnTouchOutside(false);
            TextView readMoreBtn = notEligibleDialog.findViewById(R.id.tvReadMoreDialogNotEligibleForRedeem);
            TextView closeBtn = notEligibleDialog.findViewById(R.id.tvCloseDialogNotEligibleForRedeem);

            readMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), VerifiedUserActivity.class);
                    startActivity(intent);
                    notEligibleDialog.dismiss();
                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notEligibleDialog.dismiss();
                }
            });
            notEligibleDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts UpdatePaytmNumberTask with the endpoint URL, country code and number as params[0],
     * params[1] and params[2]. When NetworkUtils.isNetworkAvailable returns false, it shows the
     * no-internet toast and sends nothing.
     */
    private void updatePaytmNumber(String hCountryCode, String hPaytmNumber) {
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            new UpdatePaytmNumberTask().execute(new String[]{CylelixAppConstants.apiBaseUrl + CylelixAppConstants.updatePaytmNoUrl, hCountryCode, hPaytmNumber});
            return;
        }
        ToastHelper.showNoInternetToast(getContext().getApplicationContext());
    }

    /**
     * Checks the two number fields in a fixed order and stops at the first failure. Each failure
     * shows its toast, and a length failure also focuses the offending field with the keyboard up.
     * Both values are trimmed and stored first, so callers read the cleaned text. Example: with
     * code +91, a 9-digit first entry passes the 8-to-13 test but fails the 10-digit test.
     */
    private boolean validateInputs() {
        mobileNumber = mobileInput.getText().toString().trim();
        reenteredMobileNumber = reenterMobileInput.getText().toString().trim();
        if (mobileNumber.isEmpty() || mobileNumber.length() < 8 || mobileNumber.length() > 13) {
            ToastHelper.showToast(getContext().getApplicationContext(), "Enter valid mobile number");
            focusInputField(mobileInput);
            return false;
        } else if (countryCode.equalsIgnoreCase("+91") && mobileNumber.length() != 10) {
            ToastHelper.showToast(getContext().getApplicationContext(), "Mobile number must be 10 digits");
            focusInputField(mobileInput);
            return false;
        } else if (reenteredMobileNumber.isEmpty() || reenteredMobileNumber.length() < 8 || reenteredMobileNumber.length() > 13) {
            ToastHelper.showToast(getContext().getApplicationContext(), "Mobile numbers do not match");
            focusInputField(reenterMobileInput);
            return false;
        } else if (reenterCountryCode.equalsIgnoreCase("+91") && reenteredMobileNumber.length() != 10) {
            ToastHelper.showToast(getContext().getApplicationContext(), "Mobile number must be 10 digits");
            focusInputField(reenterMobileInput);
            return false;
        } else if (!reenteredMobileNumber.equalsIgnoreCase(mobileNumber)) {
            ToastHelper.showToast(getContext().getApplicationContext(), "Mobile numbers do not match");
            return false;
        } else if (countryCode.equalsIgnoreCase(reenterCountryCode)) {
            return true;
        } else {
            ToastHelper.showToast(getContext().getApplicationContext(), "Country codes do not match");
            return false;
        }
    }

    /**
     * Starts AddPaytmNumberTask with the same three params as updatePaytmNumber. Without a network
     * it only shows the no-internet toast.
     */
    private void addPaytmNumber(String hCountryCode, String hPaytmNumber) {
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            new AddPaytmNumberTask().execute(new String[]{CylelixAppConstants.apiBaseUrl + CylelixAppConstants.addPaytmNoUrl, hCountryCode, hPaytmNumber});
            return;
        }
        ToastHelper.showNoInternetToast(getContext().getApplicationContext());
    }

    /**
     * Starts FetchRedeemDataTask with only the endpoint URL. Without a network, the screen keeps
     * whatever it showed before and a toast appears.
     */
    private void fetchRedeemData() {
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            new FetchRedeemDataTask().execute(new String[]{CylelixAppConstants.apiBaseUrl + CylelixAppConstants.redeemTransactionsUrl});
            return;
        }
        ToastHelper.showNoInternetToast(getContext().getApplicationContext());
    }

    /**
     * Sets the activity window to keep the soft keyboard hidden. Taps on either country code row
     * trigger this.
     */
    private void setKeyboardHidden() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Factory that stores param1 and param2 in the arguments bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static RedeemFragment newInstance(String param1, String param2) {
        RedeemFragment fragment = new RedeemFragment();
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
     * Computes the amount as one tenth of the coins: "500" gives 50.0. It then logs the event and
     * starts TransferCoinsTask with the URL, package id (empty from the dialog), coins, country
     * code and number. The logging call is wrapped so a logging failure does not stop the
     * transfer. A non-numeric hCoins throws from Integer.valueOf before anything is sent.
     */
    private void transferCoins(String hPackageId, String hCoins, String hONTelCode, String hGiftToNo) {
        transferAmount = (Integer.valueOf(hCoins) * 0.1);
        try {
            EventLogger.transferToPaytm(getContext(), UserPrefs.getInstance().getUserId(), Integer.valueOf(hCoins), transferAmount);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            new TransferCoinsTask().execute(new String[]{CylelixAppConstants.apiBaseUrl + CylelixAppConstants.paytmWalletTransferUrl, hPackageId, hCoins, hONTelCode, hGiftToNo});
            return;
        }
        ToastHelper.showNoInternetToast(getContext().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_redeem, container, false);
        // initViews must run before any method touches the view fields. UserPrefs is initialized
        // here, which comes before onResume starts the fetch whose background thread calls
        // UserPrefs.getInstance().
        initViews(view);
        UserPrefs.initialize(getContext());
        return view;
    }

    /**
     * The window is told to keep the keyboard visible only when the view actually takes focus.
     */
    private void focusInputField(View v) {
        if (v.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Chooses the visible panels after a fetch. When redeemable and rows exist, the list shows,
     * and updateViewState sets the transfer or add state. When redeemable with no rows, both the
     * list and the no-records panel are hidden, and showAddPaytmState picks the state. When not
     * redeemable, only the not-eligible panel is shown among those listed.
     */
    private void updateTransactionList() {
        if(isRedeemable) {
            // First load after a fetch: a new adapter and a vertical LinearLayoutManager are
            // attached. The handler set transactionAdapter to null, so none of the old list's
            // adapter is reused.
            if (isFirstLoad) {
                isFirstLoad = false;
                if (transactions != null && transactions.size() > 0) {
                    transactionAdapter = new TransactionAdapter(getContext(), transactions);
                    transactionList.setAdapter(transactionAdapter);
                    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    transactionList.setLayoutManager(layoutManager);
                    transactionList.setVisibility(View.VISIBLE);
                    noRecordsLayout.setVisibility(View.GONE);
                    updateViewState();
                } else {
                    transactionList.setVisibility(View.GONE);
                    noRecordsLayout.setVisibility(View.GONE);
                    showAddPaytmState();
                }
            } else {
                // On later calls, an existing adapter is notified of changes, and one is built
                // only if none exists yet.
                if (transactions != null && transactions.size() > 0) {
                    if (transactionAdapter != null) {
                        transactionAdapter.notifyDataSetChanged();
                    } else {
                        transactionAdapter = new TransactionAdapter(getContext(), transactions);
                        transactionList.setAdapter(transactionAdapter);
                        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        transactionList.setLayoutManager(layoutManager);
                    }
                    noRecordsLayout.setVisibility(View.GONE);
                    transactionList.setVisibility(View.VISIBLE);
                    updateViewState();
                } else {
                    transactionList.setVisibility(View.GONE);
                    noRecordsLayout.setVisibility(View.GONE);
                    showAddPaytmState();
                }
            }
            // Hides the not-eligible panel whenever the user is redeemable, so it does not linger
            // after a refetch changes eligibility.
            notEligibleLayout.setVisibility(View.GONE);
        }else{
            notEligibleLayout.setVisibility(View.VISIBLE);
            transactionHistoryLayout.setVisibility(View.GONE);
            addMobileTotalLayout.setVisibility(View.GONE);
            addOrUsePaytmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view in the inflated layout. It registers the fragment as click listener on
     * the back icon, the country code rows, and the add, transfer, change and confirm controls,
     * and attaches the text watchers and a scroll listener. Every update method dereferences these
     * fields, so this must finish first.
     */
    private void initViews(View v) {

        notEligibleLayout = v.findViewById(R.id.llNotEligibleLayoutFragmentRedeem);
        backToAddPaytmIcon = v.findViewById(R.id.ivBackToAddPaytmFragmentRedeem);
        backToAddPaytmIcon.setOnClickListener(this);

        changeTwiceText = v.findViewById(R.id.tvPaytmNumberChangeTwiceFragmentRedeem);
        addPaytmTitle = v.findViewById(R.id.tvAddYourPaytmNumberFragmentRedeem);
        currentPaytmText = v.findViewById(R.id.tvPaytmNumberFragmentRedeem);

        mobileInput = v.findViewById(R.id.etMobileFragmentRedeem);
        reenterMobileInput = v.findViewById(R.id.etReenterMobileFragmentRedeem);

        // A number-class input with the password variation: the soft keyboard shows digits and the
        // typed digits are masked.
        mobileInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mobileInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Restyles the confirm button as active or grey while typing. It never enables or
            // disables the button, so validateInputs on click is the real check. The button turns
            // active when both codes are +91 and both lengths are 10, or when both codes are
            // equal, not +91, and both lengths are 8 to 13. Example: 10 digits here with 9 in the
            // second field stays grey.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobileNumber = s.toString();
                if ((countryCode.equalsIgnoreCase("+91") && s.length() == 10 && reenterCountryCode.equalsIgnoreCase("+91") && reenterMobileInput.getText().length() == 10) || (!countryCode.equalsIgnoreCase("+91") && s.length() >= 8 && s.length() <= 13 && !reenterCountryCode.equalsIgnoreCase("+91") && countryCode.equalsIgnoreCase(reenterCountryCode.toString()) && reenterMobileInput.getText().length() >= 8 && reenterMobileInput.getText().length() <= 13)) {
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    confirmButton.setTextColor(getResources().getColor(R.color.white));
                    return;
                }
                confirmButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                confirmButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
            }

            public void afterTextChanged(Editable s) {
            }
        });

        reenterMobileInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Records the second field's text and restyles the confirm button using the same
            // expression as the first watcher, with s now being this field's text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                reenteredMobileNumber = s.toString();
                if ((countryCode.equalsIgnoreCase("+91") && s.length() == 10 && reenterCountryCode.equalsIgnoreCase("+91") && reenterMobileInput.getText().length() == 10) || (!countryCode.equalsIgnoreCase("+91") && s.length() >= 8 && s.length() <= 13 && !reenterCountryCode.equalsIgnoreCase("+91") && countryCode.equalsIgnoreCase(reenterCountryCode.toString()) && reenterMobileInput.getText().length() >= 8 && reenterMobileInput.getText().length() <= 13)) {
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.btn_active));
                    confirmButton.setTextColor(getResources().getColor(R.color.white));
                    return;
                }
                confirmButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_bg_light_grey));
                confirmButton.setTextColor(getResources().getColor(R.color.btn_txt_color_grey));
            }

            public void afterTextChanged(Editable s) {
            }
        });

        TextView countryCodeText = v.findViewById(R.id.tv_country_code_fragment_redeem);

        countryCodeLayout = v.findViewById(R.id.layout_country_tel_code_fragment_redeem);
        countryCodeLayout.setOnClickListener(this);

        reenterCountryCodeLayout = v.findViewById(R.id.layout_country_tel_code_reenter_fragment_redeem);
        reenterCountryCodeLayout.setOnClickListener(this);

        coinsBalanceText = v.findViewById(R.id.tvCoinsBalanceFragmentRedeem);
        TextView conToRupeeText = v.findViewById(R.id.tvCoinsConversionFragmentRedeem);
        addPaytmText = v.findViewById(R.id.tvAddYourPaytmFragmentRedeem);
        transferButton = v.findViewById(R.id.tvTransferToPaytmFragmentRedeem);
        changePaytmText = v.findViewById(R.id.tvChangePaytmFragmentRedeem);
        // Adds the underline flag to the existing paint flags, so the other flags on the text are
        // kept.
        changePaytmText.setPaintFlags(changePaytmText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        noRecordsLayout = v.findViewById(R.id.llNoRecordsFragmentRedeem);
        loadingLayout = v.findViewById(R.id.llLoadingFragmentRedeem);
        transactionList = v.findViewById(R.id.recyclerViewTransactionHistoryFragmentRedeem);
        addPaytmButtonLayout = v.findViewById(R.id.llAddPaytmButtonFragmentRedeem);
        transferButtonLayout = v.findViewById(R.id.llTransferToPaytmButtonFragmentRedeem);
        addPaytmText.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        changePaytmText.setOnClickListener(this);

        transactionHistoryLayout = v.findViewById(R.id.llTransactionHistoryFragmentRedeem);
        addMobileTotalLayout = v.findViewById(R.id.llAddMobileTotalFragmentRedeem);
        addOrUsePaytmLayout = v.findViewById(R.id.llAddOrUsePaytmTotalFragmentRedeem);
        confirmButton = v.findViewById(R.id.tvConfirmPaytmNumberFragmentRedeem);
        confirmButton.setOnClickListener(this);
        // When canScrollVertically(1) is false the list cannot move further down. Combined with
        // SCROLL_STATE_IDLE, this fires once the list has settled at its end rather than during a
        // fling.
        transactionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Check if the scrollbar has reached the bottom
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastLoadedCount = loadedCount;
                    if (hasMorePages){
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Opens the number editor in one of two modes. With true (add mode), isUpdatingNumber is
     * false, the current number is hidden, add texts are used and the inputs are left as they are.
     * With false (update mode), isUpdatingNumber is true, "+91 " plus paytmNumber is shown, update
     * texts and the change-limit note appear, and both inputs are cleared. Each branch logs its
     * own EventLogger event, wrapped so a logging failure does not stop the switch.
     */
    private void setPaytmEditMode(boolean addPaytm) {
        if (addPaytm) {
            try {
                EventLogger.onInitUpdatePaytmNumber(getContext(), UserPrefs.getInstance().getUserId());
            }catch (Exception e){
                e.printStackTrace();
            }
            isUpdatingNumber = false;
            addOrUsePaytmLayout.setVisibility(View.GONE);
            addMobileTotalLayout.setVisibility(View.VISIBLE);
            transactionHistoryLayout.setVisibility(View.GONE);
            currentPaytmText.setVisibility(View.GONE);
            addPaytmTitle.setText(getContext().getResources().getString(R.string.add_your_paytm_number));
            confirmButton.setText(getContext().getResources().getString(R.string.confirm));
            changeTwiceText.setVisibility(View.GONE);
            return;
        }try {
            EventLogger.onInitAddPaytmNumber(getContext(), UserPrefs.getInstance().getUserId());
        }catch (Exception e){
            e.printStackTrace();
        }
        isUpdatingNumber = true;
        addOrUsePaytmLayout.setVisibility(View.GONE);
        addMobileTotalLayout.setVisibility(View.VISIBLE);
        transactionHistoryLayout.setVisibility(View.GONE);
        currentPaytmText.setVisibility(View.VISIBLE);
        currentPaytmText.setText("+91 " + paytmNumber);
        addPaytmTitle.setText(getContext().getResources().getString(R.string.update_your_paytm_number));
        confirmButton.setText(getContext().getResources().getString(R.string.update_number));
        changeTwiceText.setVisibility(View.VISIBLE);
        // Clearing the inputs fires both TextWatchers, which reset mobileNumber and
        // reenteredMobileNumber to empty and grey the confirm button.
        mobileInput.setText("");
        reenterMobileInput.setText("");
    }

    /**
     * Shows the add-number button in place of the transfer button and hides the editor, change
     * link and history when no number is saved. Otherwise it defers to updateViewState.
     */
    private void showAddPaytmState() {
        if(paytmNumber.length() == 0){
            transferButtonLayout.setVisibility(View.GONE);
            addPaytmButtonLayout.setVisibility(View.VISIBLE);
            addMobileTotalLayout.setVisibility(View.GONE);
            addOrUsePaytmLayout.setVisibility(View.VISIBLE);
            changePaytmText.setVisibility(View.GONE);
            transactionHistoryLayout.setVisibility(View.GONE);
        }
        else{
            updateViewState();
        }
    }

    /**
     * Shows the server's message word for word when the update reply says the change limit is used
     * up. Only its close button dismisses it.
     */
    private void showExhaustedDialog(String hMessage) {
        try {
            exhaustedDialog = new Dialog(getContext(), R.style.DialogRoundCorners);
            exhaustedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exhaustedDialog.setContentView(R.layout.dialog_exhausted_change_paytm_number);
            exhaustedDialog.setCanceledOnTouchOutside(false);
            TextView mTitleText = (TextView) exhaustedDialog.findViewById(R.id.tvExhaustedPaytmDialog);
            mTitleText.setText(hMessage);
            TextView mTitleOkBtn = (TextView) exhaustedDialog.findViewById(R.id.tvCloseDialogExhaustedChangePaytmNumber);
            mTitleOkBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exhaustedDialog.dismiss();
                }
            });
            exhaustedDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Confirms an added number, quoting mobileNumber. Its inner updateViewState runs while
     * paytmNumber may still be empty, which leaves the add state on screen. handleAddPaytmResponse
     * therefore calls updateViewState again after saving the number.
     */
    private void showPaytmAddedDialog() {
        try {
            paytmAddedDialog = new Dialog(getContext(), R.style.DialogRoundCorners);
            paytmAddedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            paytmAddedDialog.setContentView(R.layout.dialog_paytm_number_added);
            paytmAddedDialog.setCanceledOnTouchOutside(true);
            TextView mTitleText = (TextView) paytmAddedDialog.findViewById(R.id.tvTitleDialogPaytmNumberAdded);
            mTitleText.setText("Your Paytm number +91 "+mobileNumber+" has been added successfully!");
            updateViewState();
            paytmAddedDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tells the user the payout was accepted and names the saved number. A new dialog is built on
     * each success, and only its close button dismisses it.
     */
    private void showPaymentInProgressDialog() {
        try {
            paymentInProgressDialog = new Dialog(getContext(), R.style.DialogRoundCorners);
            paymentInProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            paymentInProgressDialog.setContentView(R.layout.dialog_paytm_transaction_successful);
            paymentInProgressDialog.setCanceledOnTouchOutside(false);
            TextView mTitleText = (TextView) paymentInProgressDialog.findViewById(R.id.tvPaymentInProgressDialogPaytmTransactionSuccessful);
            mTitleText.setText("Your Payment is in progress with Paytm +91 "+paytmNumber+". It may take a few minutes to reflect in your Paytm account.");
            TextView mCloseBtn = (TextView) paymentInProgressDialog.findViewById(R.id.tvCloseDialogPaytmTransactionSuccessful);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    paymentInProgressDialog.dismiss();
                }
            });
            paymentInProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refetches on every resume, so coming back from VerifiedUserActivity or any other screen
     * refreshes the balance, eligibility and history.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchRedeemData();
    }

    /**
     * Reads the add-number reply. A null or empty string, which the task returns on any failure,
     * gives the default toast, and so does JSON without "status". Any status other than "success"
     * shows a message dialog, mapping "10014" and "10000" to fixed texts and passing any other
     * message through. On success it shows the added dialog, saves the number and refreshes to the
     * transfer state. Parse errors fall to the outer catch and its default toast.
     */
    public void handleAddPaytmResponse(String responseStr) {
        String message = "Insufficient data";
        try {
            if (!TextUtils.isEmpty(responseStr) && !responseStr.equalsIgnoreCase(null)) {
                JSONObject jsonObj = new JSONObject(responseStr);
                if (jsonObj.has("status")) {
                    String status = jsonObj.getString("status");
                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {
                        if (jsonObj.getString("message").equalsIgnoreCase("10014")) {
                            message = "Insufficient data";
                        } else if (jsonObj.getString("message").equalsIgnoreCase("10000")) {
                            message = "You are unauthorized";
                        } else {
                            message = jsonObj.getString("message");
                        }
                        AlertDialogHelper.showMessageDialog(getContext(), message);
                        return;
                    }
                    // This check only logs, and success does not depend on it. getString returns
                    // the text "null" for a JSON null, hence the comparison. A reply with no
                    // "data" key throws here, so the default toast shows and the number is not
                    // saved.
                    if (!String.valueOf(jsonObj.getString("data")).equalsIgnoreCase("null")) {
                        Log.e("Added paytm", "here");
                    }
                    // The dialog reads mobileNumber, and paytmNumber is assigned only after it.
                    // The later updateViewState is what switches the screen to the transfer state.
                    showPaytmAddedDialog();
                    paytmNumber = mobileNumber;
                    updateViewState();
                    try {
                        // Logging comes last and a failure in it is only printed. Both paths
                        // return, so no default toast follows a success.
                        EventLogger.onCompleteAddPaytmNumber(getContext(), UserPrefs.getInstance().getUserId());
                        return;
                    }catch (Exception e){
                        e.printStackTrace();
                        return;
                    }
                }
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
                return;
            }
            ToastHelper.showDefaultToast(getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null)
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
    }

    /**
     * Uses the same status and error handling as the add-number handler. On success it shows a
     * toast and the in-progress dialog, then calls fetchRedeemData, so the new balance and history
     * row come from the server rather than being computed here.
     */
    public void handleTransferResponse(String responseStr) {
        String message = "Insufficient data";
        try {
            if (!TextUtils.isEmpty(responseStr) && !responseStr.equalsIgnoreCase(null)) {
                JSONObject jsonObj = new JSONObject(responseStr);
                if (jsonObj.has("status")) {
                    String status = jsonObj.getString("status");
                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {
                        if (jsonObj.getString("message").equalsIgnoreCase("10014")) {
                            message = "Insufficient data";
                        } else if (jsonObj.getString("message").equalsIgnoreCase("10000")) {
                            message = "You are unauthorized";
                        } else {
                            message = jsonObj.getString("message");
                        }
                        AlertDialogHelper.showMessageDialog(getContext(), message);
                        return;
                    }
                    // getString throws if "message" is missing, which sends a successful transfer
                    // to the default toast without the dialog or refetch.
                    if (jsonObj.getString("message").startsWith("Transaction")) {
                        Log.e("amount trans to paytm", "here");
                    }
                    ToastHelper.showToast(getContext(), "Amount transferred!");
                    showPaymentInProgressDialog();
                    updateViewState();
                    fetchRedeemData();
                    return;
                }
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
                return;
            }
            ToastHelper.showDefaultToast(getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null)
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
    }

    /**
     * Dispatches on view id. The transfer branch is the only route to the transfer dialog, and the
     * confirm branch is the only route to submitting a number.
     */
    @Override
    public void onClick(View v) {
        boolean z = false;
        switch (v.getId()) {
            case R.id.ivBackToAddPaytmFragmentRedeem:
                // The back icon leaves the editor by restoring the transfer or add state from the
                // current fields.
                updateViewState();
                break;
            case R.id.layout_country_tel_code_fragment_redeem:
            case R.id.layout_country_tel_code_reenter_fragment_redeem:
                setKeyboardHidden();
                break;
            // Falls through on purpose: the add button reaches setPaytmEditMode(true), while the
            // change link enters directly and passes false.
            case R.id.tvAddYourPaytmFragmentRedeem:
                Log.e("callingadd", "here");
                z = true;
            case R.id.tvChangePaytmFragmentRedeem:
                setPaytmEditMode(z);
                break;
            case R.id.tvConfirmPaytmNumberFragmentRedeem:
                // validateInputs overwrites this with the trimmed text, so the trimmed number is
                // what gets sent.
                mobileNumber = mobileInput.getText().toString();

                if (validateInputs()) {
                    // A failed validation has already shown its toast, so the branch simply
                    // returns.
                    if (isUpdatingNumber) {
                        updatePaytmNumber(countryCode, mobileNumber);
                        return;
                    } else {
                        addPaytmNumber(countryCode, mobileNumber);
                        return;
                    }
                }
                return;
            case R.id.tvTransferToPaytmFragmentRedeem:
                // Eligibility decides which dialog opens. The balance and number checks happen
                // later, inside the transfer dialog.
                if(isRedeemable){
                    showTransferDialog();
                }else{
                    showNotEligibleDialog();
                }
                break;
            default:
                return;
        }
    }

    /**
     * Posts a JSON body with the user id, device id, access token, country code (params[1]) and
     * number (params[2]) to params[0]. It returns the reply body, or null on any exception or
     * empty entity. onPreExecute shows a progress dialog on the UI thread, and onPostExecute
     * closes it before calling handleAddPaytmResponse, so a following error dialog is not covered
     * by it.
     */
    private class AddPaytmNumberTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        protected String doInBackground(String... params) {
            try {
                String postResponse;
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonRequestParams = new JSONObject();
                jsonRequestParams.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonRequestParams.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonRequestParams.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                jsonRequestParams.put(CylelixAppConstants.telCodeKey, params[1]);
                jsonRequestParams.put(CylelixAppConstants.paytmNoKey, params[2]);
                // The body is encoded as UTF-8 and typed with the JSON content type constant. The
                // authorization header comes from HeaderUtils.getAuthorization().
                StringEntity se = new StringEntity(jsonRequestParams.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                se.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(se);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpClient httpClient = HttpUtils.createClient(getContext().getApplicationContext(), params[0]);
                // FirebasePerfHttpClient.execute sends the request through the given client while
                // recording it for Firebase Performance Monitoring.
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream inputStream = resEntity.getContent();
                    postResponse = HttpUtils.readStream(inputStream);
                    // The stream is closed once read. AsyncTask delivers the returned string to
                    // onPostExecute on the UI thread.
                    inputStream.close();
                    Log.i("addpaytmnores", postResponse);
                    return postResponse;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            try {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                handleAddPaytmResponse(responseString);
            } catch (Exception e) {
                e.printStackTrace();
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if (getContext() != null)
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(getContext(), "", Messages.PleaseWait);
        }
    }

    /**
     * Same request shape as AddPaytmNumberTask, sent to the update endpoint. Its reply goes to
     * handleUpdatePaytmResponse, which handles the change-limit case.
     */
    private class UpdatePaytmNumberTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        protected String doInBackground(String... params) {
            try {
                String postResponse;
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonRequestParams = new JSONObject();
                jsonRequestParams.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonRequestParams.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonRequestParams.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                jsonRequestParams.put(CylelixAppConstants.telCodeKey, params[1]);
                jsonRequestParams.put(CylelixAppConstants.paytmNoKey, params[2]);
                StringEntity se = new StringEntity(jsonRequestParams.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                se.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(se);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpClient httpClient = HttpUtils.createClient(getContext().getApplicationContext(), params[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream inputStream = resEntity.getContent();
                    postResponse = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    Log.i("updatepaytmno", postResponse);
                    return postResponse;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            try {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                handleUpdatePaytmResponse(responseString);
            } catch (Exception e) {
                e.printStackTrace();
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if (getContext() != null)
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(getContext(), "", Messages.PleaseWait);
        }
    }

    /**
     * Adds the package id, the coin count parsed as an Integer from params[2], the country code,
     * the number and the fragment's transferAmount to the usual user fields. Example: params[2]
     * "600" sends coins 600 with amount 60.0, as set by transferCoins just before execute.
     */
    private class TransferCoinsTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        protected String doInBackground(String... params) {
            try {
                String postResponse;
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonRequestParams = new JSONObject();
                jsonRequestParams.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonRequestParams.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonRequestParams.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                jsonRequestParams.put(CylelixAppConstants.packageIdKey, params[1]);
                // Parsing here sends coins as a JSON number rather than a string. A non-numeric
                // value throws and the task returns null.
                jsonRequestParams.put(CylelixAppConstants.coinsKey, Integer.valueOf(params[2]));
                jsonRequestParams.put(CylelixAppConstants.telCodeKey, params[3]);
                jsonRequestParams.put(CylelixAppConstants.paytmNoKey, params[4]);
                jsonRequestParams.put(CylelixAppConstants.transferAmountKey, transferAmount);
                StringEntity se = new StringEntity(jsonRequestParams.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                se.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(se);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpClient httpClient = HttpUtils.createClient(getContext().getApplicationContext(), params[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream inputStream = resEntity.getContent();
                    postResponse = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    Log.i("paytmwallresponse", postResponse);
                    return postResponse;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            try {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                handleTransferResponse(responseString);
            } catch (Exception e) {
                e.printStackTrace();
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if (getContext() != null)
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(getContext(), "", Messages.PleaseWait);
        }
    }

    /**
     * Works like handleAddPaytmResponse with one extra error case. A message starting with "You
     * have exhausted" shows the exhausted dialog and restores the transfer state instead of the
     * generic message dialog.
     */
    public void handleUpdatePaytmResponse(String responseStr) {
        String message = "Insufficient data";
        try {
            if (!TextUtils.isEmpty(responseStr) && !responseStr.equalsIgnoreCase(null)) {
                JSONObject jsonObj = new JSONObject(responseStr);
                if (jsonObj.has("status")) {
                    String status = jsonObj.getString("status");
                    if (TextUtils.isEmpty(status) || !status.equals("success") || status.equals("null")) {
                        if (jsonObj.getString("message").equalsIgnoreCase("10014")) {
                            message = "Insufficient data";
                        } else if (jsonObj.getString("message").equalsIgnoreCase("10000")) {
                            message = "You are unauthorized";
                        } else if (jsonObj.getString("message").startsWith("You have exhausted")) {
                            showExhaustedDialog(jsonObj.getString("message"));
                            updateViewState();
                            return;
                        } else {
                            message = jsonObj.getString("message");
                        }
                        AlertDialogHelper.showMessageDialog(getContext(), message);
                        return;
                    }
                    if (!String.valueOf(jsonObj.getString("data")).equalsIgnoreCase("null")) {
                        Log.e("updated paytm", "here");
                    }
                    ToastHelper.showToast(getContext(), "Number updated successfully");
                    // The dialog quotes mobileNumber before paytmNumber takes its value. The
                    // following updateViewState shows the saved number's state.
                    showPaytmUpdatedDialog();
                    paytmNumber = mobileNumber;
                    updateViewState();
                    try {
                        EventLogger.onCompleteUpdatePaytmNumber(getContext(), UserPrefs.getInstance().getUserId());
                    }catch
                    (Exception e) {
                    e.printStackTrace();
                    }
                    return;
                }
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
                return;
            }
            ToastHelper.showDefaultToast(getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null)
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
    }

    /**
     * Posts only the user id, device id and token. It shows loadingLayout rather than a dialog,
     * and hides it in onPostExecute before parsing, so the indicator clears even when the handler
     * then fails.
     */
    private class FetchRedeemDataTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            try {
                String postResponse;
                HttpPost httpPost = new HttpPost(params[0]);
                JSONObject jsonRequestParams = new JSONObject();
                jsonRequestParams.put(CylelixAppConstants.userIdKey, UserPrefs.getInstance().getUserId());
                jsonRequestParams.put(CylelixAppConstants.deviceIdKey, DeviceUtils.getDeviceId(getContext().getApplicationContext()));
                jsonRequestParams.put(CylelixAppConstants.userAccessTokenKey, UserPrefs.getInstance().getAccessToken());
                StringEntity se = new StringEntity(jsonRequestParams.toString(), "UTF-8");
                httpPost.setHeader(CylelixAppConstants.authorizationHeader, HeaderUtils.getAuthorization());
                se.setContentType(CylelixAppConstants.jsonContentType);
                httpPost.setEntity(se);
                httpPost.setHeader(CylelixAppConstants.methodKey, CylelixAppConstants.postMethod);
                HttpClient httpClient = HttpUtils.createClient(getContext().getApplicationContext(), params[0]);
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    InputStream inputStream = resEntity.getContent();
                    postResponse = HttpUtils.readStream(inputStream);
                    inputStream.close();
                    return postResponse;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            loadingLayout.setVisibility(View.GONE);
            try {
                handleRedeemDataResponse(responseString);
            } catch (Exception e) {
                e.printStackTrace();
                if (getContext() != null)
                    ToastHelper.showDefaultToast(getContext().getApplicationContext());
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the fetched state. On success with data it stores total_coins and shows it, stores
     * is_reedem as isRedeemable, keeps paytm_no only when it is non-empty and not "null", and
     * rebuilds transactions from list_coins. When data is "null", nothing is changed, but
     * updateTransactionList still runs with the previous values. Failure statuses map "10008" and
     * "10000" to fixed texts and show them in a dialog.
     */
    public void handleRedeemDataResponse(String responseStr) {
        String message = "Insufficient data";
        try {
            if (!TextUtils.isEmpty(responseStr) && !responseStr.equalsIgnoreCase(null)) {
                JSONObject jsonObj = new JSONObject(responseStr);
                if (jsonObj.has("status")) {
                    String status = jsonObj.getString("status");
                    if (!TextUtils.isEmpty(status) && status.equals("success") && !status.equals("null")) {
                        if (!String.valueOf(jsonObj.getString("data")).equalsIgnoreCase("null")) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            totalCoins = data.getInt("total_coins");
                            coinsBalanceText.setText(String.valueOf(totalCoins));
                            isRedeemable = data.getBoolean("is_reedem");
                            // A reply with no number leaves the previous paytmNumber in place
                            // rather than clearing it.
                            if (data.getString("paytm_no").length() != 0 && !data.getString("paytm_no").equalsIgnoreCase("null")) {
                                paytmNumber = data.getString("paytm_no");
                            }
                            JSONArray transactionArray = data.getJSONArray("list_coins");
                            // The old adapter holds the old list, so notifying it would show stale
                            // rows. Nulling transactionAdapter and setting isFirstLoad force
                            // updateTransactionList to build a new adapter.
                            transactions = new ArrayList<>();
                            transactionAdapter = null;
                            isFirstLoad = true;
                            if (transactionArray.length() != 0) {
                                for (int i = 0; i < transactionArray.length(); i++) {
                                    JSONObject objCoin = transactionArray.getJSONObject(i);
                                    // Each row must carry coins, comment, gift_user_pic and
                                    // is_coins_received. A missing key throws, and the outer catch
                                    // shows the default toast without calling
                                    // updateTransactionList.
                                    RedeemTransactionsModel aGiftDataHolder = new RedeemTransactionsModel(objCoin.getString("coins"), objCoin.getString("comment"), objCoin.getString("gift_user_pic"), objCoin.getBoolean("is_coins_received"));
                                    transactions.add(aGiftDataHolder);
                                    loadedCount++;
                                }
                                if(isFirstLoad){
                                }
                            } else {
                                // An empty history array marks that there are no more rows to
                                // load.
                                hasMorePages = false;
                            }
                        }
                        // Runs for every success, so eligibility and panels are refreshed even
                        // when the list did not change.
                        updateTransactionList();
                        return;
                    } else if (jsonObj.getString("message").equalsIgnoreCase("10008")) {
                        message = "Invalid HashTag";
                    } else if (jsonObj.getString("message").equalsIgnoreCase("10000")) {
                        message = "You are unauthorized";
                    } else {
                        message = jsonObj.getString("message");
                    }
                    AlertDialogHelper.showMessageDialog(getContext(), message);
                    return;
                }
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
                return;
            }
            ToastHelper.showDefaultToast(getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null)
                ToastHelper.showDefaultToast(getContext().getApplicationContext());
        }
    }
}
