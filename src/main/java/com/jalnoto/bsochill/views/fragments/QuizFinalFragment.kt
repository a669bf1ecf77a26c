/*
 * Shows a 48-hour countdown split into days, hours, minutes and seconds, updated once a second.
 * The timer starts in bindViews and is cancelled by the finish button before the back stack is
 * popped, or in onDestroyView.
 */
package com.jalnoto.bsochill.views.fragments

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.jalnoto.bsochill.R

import java.util.concurrent.TimeUnit

class QuizFinalFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_quiz_finish
    }

    override fun init() {}

    private lateinit var countDownTimer: CountDownTimer

    override fun bindViews(view: View) {
        requireView().findViewById<Button>(R.id.btnFinish).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancelled first so no tick runs while the fragment is being popped.
                countDownTimer.cancel()
                getFragmentManager()?.popBackStackImmediate()
            }
        })
        // 172800000 ms is 48 hours, and the timer ticks every 1000 ms.
        countDownTimer = object: CountDownTimer(172800000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val dayCount = TimeUnit.MILLISECONDS.toDays(millisUntilFinished)
                // The modulo keeps each part within its unit. For example, 90,061,000 ms left
                // shows 1 day, 1 hour, 1 minute and 1 second.
                val hourCount = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24
                val minCount = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60
                val secCount = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60

                // The timer is cancelled when the view is destroyed; ticks without a view are skipped
                val root = this@QuizFinalFragment.view ?: return
                val tvSecsValue = root.findViewById<TextView>(R.id.tvSecsValue)
                tvSecsValue.text = secCount.toString()
                val tvMinsValue = root.findViewById<TextView>(R.id.tvMinsValue)
                tvMinsValue.text = minCount.toString()
                val tvHoursValue = root.findViewById<TextView>(R.id.tvHoursValue)
                tvHoursValue.text = hourCount.toString()
                val tvDaysValue = root.findViewById<TextView>(R.id.tvDaysValue)
                tvDaysValue.text = dayCount.toString()
            }
            override fun onFinish() {
                cancel()
            }
        }
        countDownTimer.start()
    }

    override fun onDestroyView() {
        // The timer is assigned only in bindViews, so if the view is destroyed before that, the
        // lateinit field is still unset and must not be read.
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        super.onDestroyView()
    }

    fun scrollToTop() {}
}
