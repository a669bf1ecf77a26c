/*
 * Lets a user buy a subscription upgrade through the Play billing library and then reports the
 * purchase to the app's backend. A button click opens a billing connection and launches the
 * purchase flow. The billing library calls back into onPurchasesUpdated, which forwards each
 * purchase to the PaymentViewModel. That view model's LiveData drives the loading dialog and error
 * display; on success it raises the stored membership type to 2 and saves it. The membership type
 * copied in bindViews decides which plan text, toolbar title and button the screen shows, so it
 * must be set before init builds the views.
 */
package com.jalnoto.bsochill.views.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.Toolbar
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.PremiumRequest
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.viewModels.PaymentViewModel
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import java.util.Locale

/**
 * Registers itself as the PurchasesUpdatedListener of billingClient in init, so every result of
 * launchBillingFlow arrives here.
 */
class PremiumFragment : BaseFragment(), PurchasesUpdatedListener {
    /**
     * Only an OK code forwards purchases, and a null list under OK does nothing; cancellation and
     * every other code are only logged.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {

        when (responseCode) {
            BillingClient.BillingResponse.OK -> {
                purchases?.forEach {
                    Log.d("TAG", "purchase :=======> $it")
                    handlePurchase(it)
                }
            }
            BillingClient.BillingResponse.USER_CANCELED -> Log.e("TAG", " onPurchasesUpdated:=======>user cancelled the purchase flow - skipping ")

            else -> Log.e("TAG", "onPurchasesUpdated :=======>  $responseCode")
        }
    }

    /**
     * Sends nothing when deviceData is null; otherwise it builds the request from the whole
     * purchase rendered as text, the constant 1, the stored user and device fields and the app's
     * API constants.
     */
    private fun handlePurchase(purchase: Purchase) {
        deviceData?.let {
            paymentViewModel.goPremium(
                    PremiumRequest(purchase.toString(),
                            1,
                            it.userID,
                            it.userAuthenticationKey,
                            it.membershipTypeID,
                            it.userDeviceID, APP_ID, VERSION_ID, API_KEY)
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_premium

    /**
     * Creates the view model and attaches its observers before any purchase can start, so loading
     * and result events are seen; also copies the membership type that setView and setToolBar
     * branch on.
     */
    override fun bindViews(view: View) {
        paymentViewModel = ViewModelProviders.of(this).get(PaymentViewModel::class.java)
        observeViewModel()
        member_ship_id = deviceData?.membershipTypeID
        this.view!!.findViewById<AppCompatButton>(R.id.btnPremium).setOnClickListener {
            goPremium()
        }
    }

    /**
     * Each observer is bound to this fragment's lifecycle and unwraps null values before acting.
     */
    private fun observeViewModel() {
        paymentViewModel.isLoading.observe(this, Observer {
            it?.let {
                if (it) {
                    (requireActivity() as BaseAppCompatActivity).showDialog()
                } else {
                    (requireActivity() as BaseAppCompatActivity).dismissDialog()
                }
            }
        })

        paymentViewModel.checkResponse.observe(this, Observer {
            it?.let {
                handleError(it)
            }
        })

        // A false or null status is ignored; only true changes membership to 2 and persists the
        // changed device data. The screen itself is not redrawn, because setView runs only from
        // init.
        paymentViewModel.paymentStatus.observe(this, Observer {
            it?.let {
                if (it) {
                    handleStringError("Payment Successful")
                    deviceData?.membershipTypeID = 2
                    userPreferences.userLogin(deviceData!!)
                }
            }
        })
    }

    private lateinit var paymentViewModel: PaymentViewModel
    /**
     * Nullable, so goPremium and the setup callback do nothing before init sets it or after
     * onDestroyView clears it.
     */
    private var billingClient: BillingClient? = null
    private var member_ship_id: Int? = null

    /**
     * Starts a new connection on every click and launches the subscription flow only once setup
     * reports OK. The outcome comes back through onPurchasesUpdated rather than here.
     */
    private fun goPremium() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready.
                    val flowParams = BillingFlowParams.newBuilder()
                            .setSku("com.jalnoto.bsochill.premium")
                            .setType(BillingClient.SkuType.SUBS)
                            .build()
                    billingClient?.launchBillingFlow(requireActivity(), flowParams)

                }
            }

            override fun onBillingServiceDisconnected() {
                // The connection is started again on the next request
                // by calling the startConnection() method.
            }
        })

    }

    /**
     * setToolBar and setView both read member_ship_id, so it must already hold the value copied in
     * bindViews. The listener passed to the builder is what receives purchase results.
     */
    override fun init() {
        setToolBar()
        setView()
        billingClient = BillingClient.newBuilder(requireContext())
                .setListener(this)
                .build()

    }

    private fun setView() {
        view!!.findViewById<TextView>(R.id.tvDetails).movementMethod = ScrollingMovementMethod()

        // Holds the plan name that is inserted three times into premium_description; branch 5 does
        // not use it.
        var get: String
        // Chooses the layout by membership type. Type 3 hides the button and shows platinum text,
        // and 2 shows platinum text with a go_platinum button. Type 1 and any other value,
        // including null, show premium text with go_premium, while 5 hides the button and shows
        // business text. For example, member_ship_id 2 leaves the button visible and labelled
        // go_platinum.
        when (member_ship_id) {
            3 -> {
                get = getString(R.string.platinum)
                view!!.findViewById<AppCompatButton>(R.id.btnPremium).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tvPlans).text = getString(R.string.platinum_plans)
                // premium_description takes five arguments in order: the price line, the plan name
                // twice, the plain price, then the plan name again. Branches 3 and 2 format with
                // the default locale, while 1 and the fallback use Locale.US.
                view!!.findViewById<TextView>(R.id.tvDetails).text = String.format(Locale.getDefault(), getString(R.string.premium_description),
                        "$14.99 (or at $10.99 for the first 3 months on a Discounted rate)",
                        get,
                        get,
                        "$14.99",
                        get);
            }

            2 -> {
                get = getString(R.string.platinum)
                view!!.findViewById<AppCompatButton>(R.id.btnPremium).visibility = View.VISIBLE
                view!!.findViewById<AppCompatButton>(R.id.btnPremium).text = getString(R.string.go_platinum)
                view!!.findViewById<TextView>(R.id.tvPlans).text = getString(R.string.platinum_plans)
                view!!.findViewById<TextView>(R.id.tvDetails).text = String.format(Locale.getDefault(), getString(R.string.premium_description),
                        "$14.99 (or at $10.99 for the first 3 months on a Discounted rate)",
                        get,
                        get,
                        "$14.99",
                        get);
            }

            1 -> {
                get = getString(R.string.premium)
                view!!.findViewById<TextView>(R.id.tvPlans).text = getString(R.string.premium_plans)
                view!!.findViewById<TextView>(R.id.tvDetails).text = String.format(Locale.US, getString(R.string.premium_description),
                        "$9.99 (or at $6.99 for the first 3 months on a Discounted rate)",
                        get,
                        get,
                        "$9.99",
                        get);
                view!!.findViewById<AppCompatButton>(R.id.btnPremium).visibility = View.VISIBLE
                view!!.findViewById<AppCompatButton>(R.id.btnPremium).text = getString(R.string.go_premium)
            }

            5 -> {
                view!!.findViewById<TextView>(R.id.tvPlans).text = getString(R.string.business_plans)
                view!!.findViewById<AppCompatButton>(R.id.btnPremium).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tvDetails).text = getString(R.string.business_description)
            }

            else -> {
                get = getString(R.string.premium)
                view!!.findViewById<TextView>(R.id.tvPlans).text = getString(R.string.premium_plans)
                view!!.findViewById<TextView>(R.id.tvDetails).text = String.format(Locale.US, getString(R.string.premium_description),
                        "$9.99 (or at $6.99 for the first 3 months on a Discounted rate)",
                        get,
                        get,
                        "$9.99",
                        get);
                view!!.findViewById<AppCompatButton>(R.id.btnPremium).visibility = View.VISIBLE
                view!!.findViewById<AppCompatButton>(R.id.btnPremium).text = getString(R.string.go_premium)
            }
        }
    }

    private fun setToolBar() {
        // The navigation icon pops the back stack immediately instead of finishing the activity.
        view!!.findViewById<Toolbar>(R.id.incToolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStackImmediate()
        }
        // Groups values as setView does, except that 3 and 2 share the platinum title and null
        // falls to premium.
        when (member_ship_id) {
            3, 2 -> view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.platinum)
            1 -> view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.premium)
            5 -> view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.business)
            else -> view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.premium)
        }
    }

    /**
     * Clearing the reference before the view is torn down leaves later clicks or setup callbacks
     * with no client to act on.
     */
    override fun onDestroyView() {
        billingClient = null
        super.onDestroyView()
    }
}
