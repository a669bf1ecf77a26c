/*
 * Sends a premium upgrade request through RestClient and reports the outcome through LiveData that
 * the UI observes. goPremium sets isLoading to true and enqueues the call. Each callback clears
 * isLoading, then publishes either paymentStatus true or a PojoCheckResponse describing the
 * failure. Retrofit runs these callbacks on the main thread on Android, which is why they can
 * assign LiveData.value directly.
 */
package com.jalnoto.bsochill.viewModels

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.jalnoto.bsochill.models.retrofitModels.request.PremiumRequest
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCommonResponse
import com.jalnoto.bsochill.repository.retrofit.RestClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentViewModel(application: Application) : AndroidViewModel(application) {

    val isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val checkResponse: MutableLiveData<PojoCheckResponse> = MutableLiveData()
    val paymentStatus: MutableLiveData<Boolean> = MutableLiveData()

    fun goPremium(premiumRequest: PremiumRequest) {
        // Set before enqueue so observers see the loader before any callback can clear it.
        isLoading.value = true
        RestClient.getClient().apiGoPremium(premiumRequest).enqueue(object : Callback<PojoCommonResponse> {

            override fun onFailure(call: Call<PojoCommonResponse>, t: Throwable) {
                isLoading.value = false
                // Code 1 marks a transport failure, such as no network or a timeout, and carries
                // the Throwable.
                checkResponse.value = PojoCheckResponse(1,null,null,null,t)
            }

            override fun onResponse(call: Call<PojoCommonResponse>, response: Response<PojoCommonResponse>) {
                isLoading.value = false
                try {
                    // When the body is null, as for a non-2xx HTTP status, only isLoading changes
                    // and neither paymentStatus nor checkResponse is updated.
                    if (response.body() != null) {
                        response.body()?.let {
                            if (it.apiResponseTypeID == 0)
                                paymentStatus.value = true
                            else
                                checkResponse.value = PojoCheckResponse(3,it.apiResponseTypeID,it.apiResponseMessage,null,null)
                        }
                    }
                } catch (e: Exception) {
                    checkResponse.value = PojoCheckResponse(2,null,null,e,null)
                }
            }
        })
    }
}
