/*
 * Runs a one-screen VPN control. Tapping the connect image either fetches a server profile over
 * Retrofit and starts it, or opens a disconnect dialog. A bound VPNConnector pushes service
 * updates that change the button label and fill the traffic counters. The button label also serves
 * as the connection flag: onUpdate writes "Connect" or "Disconnect", and the click handler and
 * reConnect read it back. A fetched profile is stored in SetLocalPreferences and in static
 * ApplicationConstant fields, then ConnectData replaces every stored profile with one built from
 * the fetched domain text and passes its UUID to GrantPermissionsActivity.
 */
package free.vpn.unblock.indiaVpn.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import free.vpn.unblock.indiaVpn.R;
import free.vpn.unblock.indiaVpn.VpnProfile;
import free.vpn.unblock.indiaVpn.api.GrantPermissionsActivity;
import free.vpn.unblock.indiaVpn.core.FragCache;
import free.vpn.unblock.indiaVpn.core.OpenVpnService;
import free.vpn.unblock.indiaVpn.core.ProfileManager;
import free.vpn.unblock.indiaVpn.core.VPNConnector;
import free.vpn.unblock.indiaVpn.localData.SetLocalPreferences;
import free.vpn.unblock.indiaVpn.retrofit.VPNProfileModel;
import free.vpn.unblock.indiaVpn.retrofit.retrofitCommon;
import free.vpn.unblock.indiaVpn.ui.fragmentDataSet.FragmentDataActivity;
import free.vpn.unblock.indiaVpn.ui.home.DataCommunication;
import free.vpn.unblock.indiaVpn.utils.ApplicationConstant;
import free.vpn.unblock.indiaVpn.utils.VpnCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileSettings extends ListFragment {

    /**
     * Request code for opening FragmentDataActivity. onActivityResult acts only on results that
     * carry this code, so the launch and the check must share this constant.
     */
    private static final int RESTART_VPN_PROFILE = 80;
    public AdView adViewBottom;
    private EditText mDialogEntry;
    private AlertDialog mDialog;
    TextView uploadBitSecond, uploadKb, downloadBit, downloadKb;
    private VPNConnector mConn;
    private Button btnConnectState;
    private ImageView img_connect;
    private LinearLayout linear_graph;
    /**
     * Static, and recreated on every onCreateView. The connect and disconnect dialogs add these
     * shared views into their own layouts, so each dialog also carries a private AdView as a
     * fallback.
     */
    public static AdView adViewDialog;
    public static AdView adViewDialogDisconnect;
    public AdView mAdView;
    /**
     * Set in onAttach only when the host activity implements DataCommunication and stays null
     * otherwise, which is why every use below checks for null first.
     */
    DataCommunication mCallback;
    private InterstitialAd mInterstitialAd;

    /**
     * Reassigned by each connectDialog call. The delayed dismissal therefore keeps its own local
     * reference instead of reading this field later.
     */
    Dialog dialogConnect;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A non-null mDialog means an entry dialog is open: its text is cached in FragCache and
        // the dialog is closed. Otherwise the cached entry is cleared to null.
        if (mDialog != null) {
            FragCache.put("VPNProfileList", "mDialogEntry", mDialogEntry.getText().toString());
            mDialog.dismiss();
            mDialog = null;
        } else
            FragCache.put("VPNProfileList", "mDialogEntry", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_settings_profile, container, false);
        btnConnectState = rootView.findViewById(R.id.btn_state);
        uploadBitSecond = rootView.findViewById(R.id.txt_upload_1);
        uploadKb = rootView.findViewById(R.id.txt_upload_2);
        downloadBit = rootView.findViewById(R.id.txt_download_1);
        downloadKb = rootView.findViewById(R.id.txt_download_2);
        img_connect = rootView.findViewById(R.id.img_connect);
        linear_graph = rootView.findViewById(R.id.linear_graph);
        mAdView = rootView.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        adViewBottom = rootView.findViewById(R.id.adViewBottom);
        adViewBottom.loadAd(new AdRequest.Builder().build());
        // Loaded once here and reloaded in onAdClosed, so a new interstitial can be ready for the
        // next time a connect or disconnect dialog is dismissed.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });

        adViewDialog = new AdView(getActivity());
        adViewDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adViewDialog.setAdUnitId("YOUR_CONNECT_DIALOG_AD_UNIT_ID");
        adViewDialog.loadAd(new AdRequest.Builder().build());

        adViewDialogDisconnect = new AdView(getActivity());
        adViewDialogDisconnect.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adViewDialogDisconnect.setAdUnitId("YOUR_DISCONNECT_DIALOG_AD_UNIT_ID");
        adViewDialogDisconnect.loadAd(new AdRequest.Builder().build());

        img_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label written by onUpdate decides the action. The text "Connect", compared
                // without case, starts a connection; any other text, such as "Disconnect", opens
                // the disconnect dialog.
                if (btnConnectState.getText().toString().equalsIgnoreCase("Connect")) {
                    // getApiProfile is asynchronous, so the connecting dialog below appears at
                    // once and the VPN start happens later, from the Retrofit callback.
                    getApiProfile("def", getActivity());
                    connectDialog(getActivity(), "Connecting with Normal Mode");
                } else {
                    DisconnectDialog(getActivity());
                }
            }
        });
        linear_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), FragmentDataActivity.class);
                i.putExtra("pageSet", 1);
                // The chosen mode comes back through onActivityResult under RESTART_VPN_PROFILE
                // and is passed to reConnect.
                startActivityForResult(i, RESTART_VPN_PROFILE);
            }
        });

        mConn = new VPNConnector(getActivity(), false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                // Updates are ignored while getReconnectName is null. State 5 sets the label to
                // "Disconnect" and state 6 sets it to "Connect". Any other state keeps the current
                // label, and updateUI still runs.
                if (service.getReconnectName() != null) {
                    if (mConn.service.getConnectionState() == 5) {
                        btnConnectState.setText("Disconnect");
                        img_connect.setImageResource(R.drawable.ic_connect_profile);
                    } else if (mConn.service.getConnectionState() == 6) {
                        btnConnectState.setText("Connect");
                        img_connect.setImageResource(R.drawable.ic_disconnect_profile);
                    }
                    updateUI(service);
                }
            }
        };
        return rootView;

    }

    @Override
    public void onDestroyView() {
        // The connector is created anew in onCreateView, so it is unbound here once for each view
        // that is created.
        mConn.unbind();
        super.onDestroyView();
    }

    public void onResume() {
        super.onResume();


        List<VpnProfile> profiles = new ArrayList<>(ProfileManager.getProfiles());
        Collections.sort(profiles);

    }

    private void configNewVpnEntry(String newStr) {
        // Removes every whitespace character, not only the ends: " ab c\n" becomes "abc". A string
        // that is empty after stripping creates no profile and starts nothing.
        newStr = newStr.replaceAll("\\s", "");
        if (!newStr.equals("")) {
            VpnProfile vp = ProfileManager.create(newStr);
            startVPN(vp);
        }
    }

    private void startVPN(VpnProfile profile) {
        Intent intent = new Intent(getActivity(), GrantPermissionsActivity.class);
        // The profile is identified to the permission activity only by this extra, whose key is
        // the app's package name followed by ".UUID".
        intent.putExtra(getActivity().getPackageName() + ".UUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Counters change only while the service reports state 5. The byte string from mConn is split
     * on "-", and at least four parts are needed.
     */
    private synchronized void updateUI(OpenVpnService service) {
        if (service != null && service.getConnectionState() == 5) {
            String txByte = mConn.getByteCount();

            // For "a-b-c-d", parts 0 and 1 go to the download fields and parts 2 and 3 to the
            // upload fields. Extra parts are ignored, and fewer than four leave all four fields
            // unchanged.
            String[] byteinfo = txByte.split("-");
            if (byteinfo.length >= 4) {
                downloadBit.setText(byteinfo[0]);
                downloadKb.setText(byteinfo[1]);
                uploadBitSecond.setText(byteinfo[2]);
                uploadKb.setText(byteinfo[3]);
            }
        }
    }

    private void getApiProfile(String strmode, Context mContext) {
        // The request goes to the base URL saved in SetLocalPreferences, with the mode string
        // ("def" or "fast") as its argument.
        if (VpnCommonUtils.isConnectingToInternet(mContext)) {
            Call<VPNProfileModel> callPFResp = retrofitCommon.getAPIService(new SetLocalPreferences(mContext).getBaseUrl()).getProfile(strmode);
            callPFResp.enqueue(new Callback<VPNProfileModel>() {
                @Override
                public void onResponse(Call<VPNProfileModel> call, Response<VPNProfileModel> response) {

                    // An unsuccessful response, and onFailure below, end the flow without calling
                    // ConnectData.
                    if (response.isSuccessful()) {

                        if (response != null && response.body() != null) {

                            try {
                                SetLocalPreferences setLocalPreferences = new SetLocalPreferences(mContext);
                                setLocalPreferences.setUserProfile(response.body().getSettings());
                                setLocalPreferences.setUserName(response.body().getUsername());
                                setLocalPreferences.setUserPassword(response.body().getPassword());
                                setLocalPreferences.setOpenVpn(response.body().getType());
                                setLocalPreferences.setProfileLocation(response.body().getLocation());
                                // Only the mode "fast", compared without case, turns the fast
                                // switch on; "def" and any other value turn it off.
                                if (strmode.equalsIgnoreCase("fast")) {
                                    setLocalPreferences.setFastSwitch(true);
                                } else {
                                    setLocalPreferences.setFastSwitch(false);
                                }
                                // A failure inside the host callback is caught here so that it
                                // cannot skip the profile storage and connection that follow.
                                try {
                                    if (mCallback != null) {
                                        if (strmode.equalsIgnoreCase("fast")) {
                                            mCallback.setMode("Fast");
                                        } else {
                                            mCallback.setMode("Normal");
                                        }

                                    }
                                } catch (Exception e) {
                                }

                                // These statics must be written before ConnectData, because
                                // configNewVpnEntry reads TURBO_PROFILE as the profile text. Any
                                // exception in this block also skips the connection.
                                ApplicationConstant.TURBO_PROFILE = response.body().getDomain();
                                ApplicationConstant.PROFILE_USERNAME = response.body().getUsername();
                                ApplicationConstant.PROFILE_PASSWORD = response.body().getPassword();
                                ConnectData();
                            } catch (Exception ignored) {
                            }


                        } else {
                            // With no body, the connection still starts, using whatever
                            // TURBO_PROFILE already holds from an earlier fetch.
                            ConnectData();

                        }


                    }
                }

                @Override
                public void onFailure(Call<VPNProfileModel> call, Throwable t) {
                }
            });
        } else {
            // When offline, no fetch happens and ConnectData reuses the previously stored
            // TURBO_PROFILE.
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
            ConnectData();

        }
    }

    private void stopVPN() {
        // The stop is sent only when a service is bound and it reports state 5.
        if (mConn.service != null && mConn.service.getConnectionState() == 5) {
            mConn.service.stopVPN();
        }
    }

    private void ConnectData() {


        // Every stored profile is deleted before the new one is created, so exactly one profile
        // remains for the permission activity to start.
        List<VpnProfile> profiles = new ArrayList<>(ProfileManager.getProfiles());
        Collections.sort(profiles);
        for (int i = 0; i < profiles.size(); i++) {
            ProfileManager.delete(profiles.get(i).getUUID().toString());
        }
        // TURBO_PROFILE must be non-null here, because configNewVpnEntry calls replaceAll on it.
        configNewVpnEntry(ApplicationConstant.TURBO_PROFILE);

    }

    private void connectDialog(Context mContext, String strName) {
        dialogConnect = new Dialog(mContext);
        dialogConnect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConnect.setContentView(R.layout.dialog_connect);
        // Touching outside cannot close this dialog; it closes only through the timed dismissal
        // below or through back navigation.
        dialogConnect.setCanceledOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dialogConnect.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));

        }
        dialogConnect.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
        dialogConnect.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialogConnect.show();
        LinearLayout llAds = dialogConnect.findViewById(R.id.linear_Ads);
        TextView txtHead = dialogConnect.findViewById(R.id.txt_head);
        txtHead.setText(strName);
        AdView mAdViewDialog = dialogConnect.findViewById(R.id.adView);
        try {
            // addView throws when the shared ad view is still attached to an earlier dialog's
            // layout. For example, on a second connect the catch hides the container and loads the
            // dialog's own AdView instead.
            llAds.addView(adViewDialog);
            llAds.setVisibility(View.VISIBLE);
            mAdViewDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("eeere", "errror");
            llAds.setVisibility(View.GONE);
            mAdViewDialog.loadAd(new AdRequest.Builder().build());
            mAdViewDialog.setVisibility(View.VISIBLE);
        }


        // The timer captures this particular dialog. A later connectDialog call reassigns
        // dialogConnect, and without this local copy the timer would close the newer dialog early.
        Dialog shownDialog = dialogConnect;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("dialogConnect", "dialogConnect");
                if (isAdded()) {
                    // After 12000 ms the dialog is dismissed, but only if the fragment is still
                    // attached.
                    shownDialog.dismiss();
                }
            }
        }, 12000);

        dialogConnect.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("Dismiss", "Dismiss");

                // Every dismissal, whether by timer or by the user, shows the interstitial if one
                // has finished loading.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });

    }


    private void DisconnectDialog(Context mContext) {
        Dialog dialogDisconnect = new Dialog(mContext);
        dialogDisconnect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDisconnect.setContentView(R.layout.dialog_disconnect);
        // Unlike the connect dialog, this one can be closed by touching outside it.
        dialogDisconnect.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dialogDisconnect.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));

        }
        dialogDisconnect.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
        dialogDisconnect.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button btnCancel = dialogDisconnect.findViewById(R.id.btnCancel);
        Button btnDisconnect = dialogDisconnect.findViewById(R.id.btnReconnect);
        LinearLayout llAds = dialogDisconnect.findViewById(R.id.linear_adView);
        AdView adView = dialogDisconnect.findViewById(R.id.adView);
        try {
            // Same fallback as in connectDialog: if the shared disconnect ad view already has a
            // parent, the dialog's own AdView is loaded and shown.
            llAds.addView(adViewDialogDisconnect);
            llAds.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("eeere", "errror");
            llAds.setVisibility(View.GONE);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setVisibility(View.VISIBLE);

            // The listener only logs ad events; it does not change the dialog.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Log.e("load", "load");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.e("errorCode", "errorCode" + errorCode);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Log.e("open", "open");
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });
        }

        // Runs for Cancel, Disconnect and outside touches alike, so any way of closing the dialog
        // can show the interstitial.
        dialogDisconnect.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("Dismiss", "Dismiss");

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });
        btnCancel.setOnClickListener(view -> {
            dialogDisconnect.dismiss();
        });
        btnDisconnect.setOnClickListener(view -> {
            // Stops the service, turns off the fast switch and asks the host to hide the mode
            // display before closing the dialog.
            mConn.service.stopVPN();

            new SetLocalPreferences(mContext).setFastSwitch(false);
            try {
                if (mCallback != null) {
                    mCallback.setModeVisible(false);
                }
            } catch (Exception e) {
            }
            dialogDisconnect.dismiss();
        });
        dialogDisconnect.show();

    }


    public void reConnect(String strmode) {
        // A label other than "Connect" means a connection is active: it is stopped first, and the
        // profile fetch is delayed.
        if (!btnConnectState.getText().toString().equalsIgnoreCase("Connect")) {
            try {
                mConn.service.stopVPN();
                // The fetch runs 6000 ms after the stop, while the connecting dialog shown below
                // stays up for 12000 ms. The fetch therefore happens while the dialog is still
                // open, and only if the fragment is still attached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("dialogConnect", "dialogConnect");
                        if (isAdded()) {
                            getApiProfile(strmode, getActivity());
                        }
                    }
                }, 6000);
                if (strmode.equalsIgnoreCase("fast")) {
                    connectDialog(getActivity(), "Connecting with Fast Mode");
                } else {
                    connectDialog(getActivity(), "Connecting with Normal Mode");
                }

            } catch (Exception e) {
            }
        } else {

            // With no active connection, the fetch starts immediately, as it does for a tap on the
            // connect image.
            getApiProfile(strmode, getActivity());
            if (strmode.equalsIgnoreCase("fast")) {
                connectDialog(getActivity(), "Connecting with Fast Mode");
            } else {
                connectDialog(getActivity(), "Connecting with Normal Mode");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data for RESTART_VPN_PROFILE triggers a reconnect. A
        // missing "result" string falls back to the mode "def".
        if (requestCode == RESTART_VPN_PROFILE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String strmode = data.getExtras().getString("result");
                if (strmode != null) {
                    reConnect(strmode);
                } else {
                    reConnect("def");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement DataCommunication, the failed cast is swallowed and
            // mCallback stays null.
            mCallback = (DataCommunication) context;
        } catch (Exception e) {
        }
    }

}
