/*
 * Shows a dialog where the user picks a dialing code from a country picker and sends it to the
 * server, using credentials from the stored device data. Tapping the country label opens the
 * picker, which writes the chosen code back into that label. Updating reads the label, strips the
 * plus sign and converts the digits to an integer. The request is queued with Retrofit. The stored
 * device data is updated and the dialog dismissed only when the response type is zero.
 */
package com.jalnoto.bsochill.views.dialogFragments

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.request.UpdateCountry
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCommonResponse
import com.jalnoto.bsochill.repository.retrofit.RestClient
import com.jalnoto.bsochill.repository.retrofit.APP_ID
import com.jalnoto.bsochill.repository.retrofit.API_KEY
import com.jalnoto.bsochill.repository.retrofit.VERSION_ID
import com.jalnoto.bsochill.utils.showToast
import com.mukesh.countrypicker.CountryPicker

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateCountryCodeDialog: BaseDialogFragment() {

	override fun getLayoutId(): Int = R.layout.dialog_fragment_update_country_code

	override fun isBottomGravity(): Boolean = false

	override fun showSlide(): Boolean = true

	override fun isFullScreenDialog(): Boolean = false

	override fun init() {

		// Back presses and taps outside the dialog do not close it.
		dialog.setCancelable(false)

		setToolBar()

		view!!.findViewById<AppCompatButton>(R.id.btnUpdate).setOnClickListener {
			updateCountryCode()
		}
	}

	override fun bindViews(view: View) {

		this.view!!.findViewById<TextView>(R.id.tvSelectCountry).setOnClickListener {openCountryPopUp() }

		this.view!!.findViewById<AppCompatButton>(R.id.btnUpdate).setOnClickListener {
			dialog.dismiss()
		}
	}

	private fun updateCountryCode() {

		// A blank label means no country has been picked yet, so no request is sent.
		if (view!!.findViewById<TextView>(R.id.tvSelectCountry).text.toString().trim().isBlank()) {
			showToast("Select country Code", context)
			return
		}

		// For example, the dial code "+91" becomes "91" and then the integer 91.
		val countryCode = view!!.findViewById<TextView>(R.id.tvSelectCountry).text.toString().trim().replace("+","")
				.toInt()

		val deviceData = getDeviceData()
		// Without stored device data there are no credentials, so nothing is sent and no message
		// is shown.
		if (deviceData != null) {
			val updateCountry = UpdateCountry(
					userID = deviceData.userID,
					userCredentials = deviceData.userAuthenticationKey,
					membershipTypeID = deviceData.membershipTypeID,
					userDeviceID = deviceData.userDeviceID,
					appID = APP_ID,
					appVersionID = VERSION_ID,
					apiKey = API_KEY,
					countryCode = countryCode)
			// The call runs in the background. The stored code is updated and the dialog closed
			// only when the server accepts the request.
			RestClient.getClient().apiUpdateCountry(updateCountry).enqueue(object : Callback<PojoCommonResponse> {
				override fun onFailure(call: Call<PojoCommonResponse>, t: Throwable) {
					try {
						showToast(getString(R.string.retrofit_failure), context)
					} catch (ex: Exception) {
					}
				}

				override fun onResponse(call: Call<PojoCommonResponse>, response: Response<PojoCommonResponse>) {
					try {
						response.body()?.apiResponseMessage?.let {
							showToast(it, context)
						}
						// A response type of zero counts as success. The captured countryCode is
						// copied into the stored device data and saved before the dialog closes.
						if (response.body()?.apiResponseTypeID == 0) {
							userPreferences.deviceData?.let {
								it.countryCode = countryCode
								userPreferences.updateUserInitial(it)
							}
							dismiss()
						}
					} catch (ex: Exception) {
					}
				}
			})
		}
	}

	private fun setToolBar() {

		view!!.findViewById<TextView>(R.id.tvTbTitle).text = getString(R.string.update_country_code)
		view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
	}

	private fun openCountryPopUp() {

		// The listener writes the picked country's dial code into the label that updateCountryCode
		// later reads.
		val picker = CountryPicker.Builder().listener { country ->
			view!!.findViewById<TextView>(R.id.tvSelectCountry).text = country?.dialCode
		}.build()

		picker.showDialog(requireFragmentManager())
	}
}
