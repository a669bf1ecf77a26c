/*
 * Gives screens a shared base. onCreateView inflates the layout named by getLayoutId and makes a
 * touch on the root view hide the keyboard. onViewCreated reads userPreferences and deviceData
 * from the hosting BaseAppCompatActivity and then calls bindViews, and onActivityCreated
 * afterwards calls init, so both hooks can use those fields. Several methods cast the host
 * activity to BaseAppCompatActivity, so it must be one. Helpers make fixed character ranges of a
 * TextView into links that open web pages, give TabLayout tabs custom views whose title turns bold
 * when selected, and send PojoCheckResponse failures to the activity's snackbar, update or
 * session-expiry handling.
 */
package com.jalnoto.bsochill.views.fragments

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.models.retrofitModels.response.LoginResponse
import com.jalnoto.bsochill.models.retrofitModels.response.PojoCheckResponse
import com.jalnoto.bsochill.repository.UserPreferences
import com.jalnoto.bsochill.utils.hideKeyboard
import com.jalnoto.bsochill.views.activities.BaseAppCompatActivity
import com.jalnoto.bsochill.views.viewInterfaces.VideoPlayCallback

import java.net.UnknownHostException

abstract class BaseFragment : Fragment() {
    /**
     * Optional listener; onDestroyView calls resumePlay on it after the view is torn down.
     */
    var videoCallback: VideoPlayCallback? = null

    /**
     * Resolved on first read through requireContext, so reading it before the fragment is attached
     * throws; the tab helpers use it for the selected title.
     */
    val boldTypeFace: Typeface? by lazy {
        ResourcesCompat.getFont(requireContext(), R.font.roboto_medium)
    }

    val normalTypeFace: Typeface? by lazy {
        Typeface.DEFAULT
    }

    private val icons = intArrayOf(
        R.drawable.ic_nav_home_selector,
        R.drawable.ic_nav_profile_selector
    )

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userPreferences: UserPreferences


    @JvmField
    var deviceData: LoginResponse? = null

    fun getDeviceData(): LoginResponse? {
        return deviceData
    }

    fun setDeviceData(deviceData: LoginResponse?) {
        this.deviceData = deviceData
    }

    /**
     * The fragment's root view; throws before onCreateView has returned it or after it is gone.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")


    /* ##################################
         ###### ABSTRACT METHODS ######
     ################################## */

    abstract fun getLayoutId(): Int

    abstract fun bindViews(view: View)

    abstract fun init()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // the container only supplies layout params.
        val view: View =
            inflater.inflate(getLayoutId(), container, false)

        // Returning true on ACTION_DOWN claims the gesture, so a tap on empty space in the root
        // closes the keyboard; other actions return false and pass on.
        view.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hideKeyboard()
                true
            } else {
                false
            }
        }

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the host activity is not a BaseAppCompatActivity.
        userPreferences = (requireActivity() as BaseAppCompatActivity).userPreferences


        deviceData = userPreferences.deviceData


        // Runs after userPreferences and deviceData are set, so subclasses may read both while
        // looking up views; init follows later in onActivityCreated.
        bindViews(view)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    override fun onDestroyView() {
        // The keyboard is hidden while the view still exists, and playback is resumed only after
        // super has torn the view down.
        hideKeyboard()
        super.onDestroyView()
        videoCallback?.resumePlay()
    }

    /**
     * Puts a bold, non-underlined link on the 18 characters starting at startPoint and another on
     * the last 14 characters. For text of length 60 with startPoint 20, the terms link covers 20
     * to 38 and the privacy link covers 46 to 60. The text needs at least startPoint + 18 and at
     * least 14 characters, or setSpan throws. The movement method is what lets a ClickableSpan
     * receive taps.
     */
    fun termsPrivacyLink(textView: TextView, startPoint: Int) {
        textView.movementMethod = LinkMovementMethod.getInstance()
        val ss = SpannableString(textView.text)

        val termsCondition: ClickableSpan =
            object : ClickableSpan() {
                override fun onClick(textView: View) {
                    run {
                        val tncIntent = Intent(Intent.ACTION_VIEW)
                        tncIntent.data = Uri.parse("https://www.demoapp.example/terms.html")
                        startActivity(tncIntent)
                    }
                }

                // Underline is turned off, so the span keeps the link colour and gets its weight
                // from the StyleSpan.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }

        val Privacy: ClickableSpan =
            object : ClickableSpan() {
                override fun onClick(textView: View) {
                    run {
                        val privacyIntent = Intent(Intent.ACTION_VIEW)
                        privacyIntent.data = Uri.parse("https://www.demoapp.example/privacy.html")
                        startActivity(privacyIntent)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }

        ss.setSpan(termsCondition, startPoint, startPoint + 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            StyleSpan(Typeface.BOLD),
            startPoint,
            startPoint + 18,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Anchored to the end of the text, so the text must end with the 14-character privacy
        // label.
        ss.setSpan(Privacy, ss.length - 14, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            StyleSpan(Typeface.BOLD),
            ss.length - 14,
            ss.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = ss;
    }

    /**
     * Marks characters 27 to 47 and 52 to 66 as underlined, yellow, bold links, which needs a
     * string of at least 66 characters. A transparent highlight colour hides the tap highlight
     * that LinkMovementMethod would otherwise draw.
     */
    fun settingClickableSpan(textView: TextView, string: String) {
        val s: StringBuilder = StringBuilder()
        s.append(string)
        val ss = SpannableString(s)
        val myClickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://www.demoapp.example/terms.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        val myClickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://www.demoapp.example/privacy.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        // End indexes are exclusive, so the first link spans 20 characters and the second spans
        // 14.
        ss.setSpan(myClickableSpan1, 27, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(myClickableSpan2, 52, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val boldSpan = StyleSpan(Typeface.BOLD)
        ss.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.yellow)),
            27,
            47,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.yellow)),
            52,
            66,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(boldSpan, 27, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(StyleSpan(Typeface.BOLD), 52, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = ss
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }


    /**
     * Replaces every existing tab's view with an inflated dummy_tab_with_icons copy showing the
     * tab text. The title is bold only for the selected tab, and the divider is hidden on tab 0,
     * so three tabs show dividers on tabs 1 and 2 only. Tabs added after the call keep their
     * default view, and each call registers one more listener.
     */
    fun addTabDivider(tabLayout: TabLayout, withIcons: Boolean) {

        val inflater = LayoutInflater.from(requireContext())

        val count = tabLayout.tabCount
        for (i in 0 until count) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {

                // Inflated with no parent, and the root must be a RelativeLayout or the cast below
                // throws.
                val dummyTab = inflater.inflate(R.layout.dummy_tab_with_icons, null)
                val item = dummyTab as RelativeLayout
                val itemText: TextView = item.findViewById(R.id.tabTitle)

                itemText.text = tab.text

                itemText.typeface = if (tab.isSelected) {
                    boldTypeFace
                } else {
                    normalTypeFace
                }


                if (withIcons) {
                    val itemIcon: ImageView = item.findViewById(R.id.ivIcon)
                    itemIcon.visibility = View.VISIBLE
                    // Mirrors the tab's selection onto the icon so a state-dependent drawable can
                    // reflect it; this state is set once here and is not changed by the listener.
                    itemIcon.isSelected = tab.isSelected
                } else {
                    val itemIcon: ImageView = item.findViewById(R.id.ivIcon)
                    itemIcon.visibility = View.GONE
                }


                val emptyView: View = item.findViewById(R.id.viewDivider)

                emptyView.visibility = if (i != 0) View.VISIBLE else View.GONE

                tab.customView = item
            }
        }


        // Keeps only the current tab's title bold by switching typefaces as selection moves.
        // Reselecting needs no change because the title is already bold.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null && tab.customView != null) {
                    val customItemText: TextView? =
                        tab.customView!!.findViewById(R.id.tabTitle)
                    if (customItemText != null) {
                        customItemText.typeface = normalTypeFace
                    }
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                if (tab != null && tab.customView != null) {
                    val customItemText: TextView? =
                        tab.customView!!.findViewById(R.id.tabTitle)
                    if (customItemText != null) {
                        customItemText.typeface = boldTypeFace
                    }
                }
            }

        })
    }

    /**
     * Status 1 shows a snackbar only when a throwable is present: network_failure for
     * UnknownHostException, which is thrown when a host name cannot be resolved, and
     * retrofit_failure for anything else. Status 2 shows retrofit_failure. Status 3 requires both
     * errorId and errorString to be non-null. Any other status does nothing.
     */
    fun handleError(checkResponse: PojoCheckResponse) {
        when (checkResponse.status) {
            1 -> {
                if (checkResponse.throwable != null) {
                    if (checkResponse.throwable is UnknownHostException)
                        (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.network_failure))
                    else
                        (requireActivity() as BaseAppCompatActivity).showSnackBar(getString(R.string.retrofit_failure))

                }
            }
            2 -> {
                handleStringError(getString(R.string.retrofit_failure))
            }
            3 -> {
                handleApiError(checkResponse.errorId!!, checkResponse.errorString!!)

            }
        }
    }

    /**
     * The single neutral button dismisses the dialog; a null message shows a dialog with no text.
     */
    fun showAlert(localizedMessage: String?) {
        AlertDialog.Builder(requireContext())
            .setMessage(localizedMessage)
            .setNeutralButton("DONE") { dialog, i -> dialog.dismiss() }
            .create()
            .show()
    }


    /**
     * The listed codes show the server's message, while 6002 and 6004 pass to dedicated activity
     * methods. Codes not listed are dropped without any feedback.
     */
    private fun handleApiError(errorCode: Int, errorMessage: String) {
        when (errorCode) {
            6001, 6003, 6013, 6015, 6017, 6022 -> (requireActivity() as BaseAppCompatActivity).showSnackBar(
                errorMessage
            )
            6002 -> (requireActivity() as BaseAppCompatActivity).openUpdateRequired()
            6004 -> (requireActivity() as BaseAppCompatActivity).sessionExpired()
        }

    }


    /**
     * Public so subclasses can show their own messages through the same activity snackbar.
     */
    fun handleStringError(error: String) {
        (requireActivity() as BaseAppCompatActivity).showSnackBar(error)
    }


}
