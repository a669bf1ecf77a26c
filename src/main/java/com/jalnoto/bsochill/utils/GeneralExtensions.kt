/*
 * Shared helpers for the app's screens: storage paths and file creation under the BSoChill folder,
 * fragment transactions, toasts and keyboard control, Glide request options, server-date parsing
 * and relative-time text, text spans, number formatting, input checks and a bid or contest dialog.
 * Every server date goes through parseServerDate with serverDateFormatUtc. An unreadable date
 * becomes 0 ms, which each time helper then treats as very old.
 */
package com.jalnoto.bsochill.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Patterns
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.bumptech.glide.request.RequestOptions
import com.jalnoto.bsochill.R
import com.jalnoto.bsochill.repository.UserPreferences
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The app's media folders on shared storage.
 */
val LOCAL_STORAGE_BASE_PATH: String get() = Environment.getExternalStorageDirectory().absolutePath + "/BSoChill"

/**
 * Folder shared by camera capture and GetImageTask output.
 */
val LOCAL_PATH_FOR_IMAGES get() = LOCAL_STORAGE_BASE_PATH + "/Images/"
/**
 * These are getters, so the path is rebuilt from the external storage directory on each read.
 */
val LOCAL_PATH_FOR_VIDEOS get() = LOCAL_STORAGE_BASE_PATH + "/Videos/"
val LOCAL_PATH_FOR_CLIPS_VIDEOS get() = LOCAL_STORAGE_BASE_PATH + "/Clips/"

/** Dates as the server writes and reads them, in UTC. */
val serverDateFormatUtc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/**
 * add keeps the current fragment under the new one. The four animations cover enter and exit, and
 * their reverse when the back stack pops.
 */
fun FragmentManager.addSlidingFragmentBackStack(fragment: Fragment, tag: String, containerViewId: Int) {
    beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        .add(containerViewId, fragment, tag).addToBackStack(tag).commit()
}

fun FragmentManager.addFadingFragmentBackStack(fragment: Fragment, tag: String, containerViewId: Int) {
    beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
        .add(containerViewId, fragment, tag).addToBackStack(tag).commit()
}

fun FragmentManager.addFragmentBackStack(fragment: Fragment, tag: String, containerViewId: Int) {
    beginTransaction().add(containerViewId, fragment, tag).addToBackStack(tag).commit()
}

/**
 * replace removes the current fragment's view. Only enter and exit animations are set, so popping
 * back runs no animation.
 */
fun replaceSlidingFragmentBackStack(fragmentManager: FragmentManager, fragment: Fragment, tag: String, containerViewId: Int) {
    fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        .replace(containerViewId, fragment, tag).addToBackStack(tag).commit()
}

fun replaceLeftSlidingFragmentBackStack(fragmentManager: FragmentManager, fragment: Fragment, tag: String, containerViewId: Int) {
    fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        .replace(containerViewId, fragment, tag).addToBackStack(tag).commit()
}

/**
 * Not added to the back stack. commitAllowingStateLoss lets the commit run even after the activity
 * has saved its state, but the change is then lost if that state is restored.
 */
fun replaceFragmentWithStateLoss(fragmentManager: FragmentManager, fragment: Fragment, tag: String, containerViewId: Int) {
    fragmentManager.beginTransaction().replace(containerViewId, fragment, tag).commitAllowingStateLoss()
}

/**
 * A null context shows nothing; a null message shows an empty toast.
 */
fun showToast(message: String?, context: Context?) {
    context?.let { Toast.makeText(it, message ?: "", Toast.LENGTH_SHORT).show() }
}

fun Fragment.hideKeyboard() {
    // Takes the window token from the activity's focused view, else from the fragment's own root
    // view; with neither, it does nothing.
    val view = activity?.currentFocus ?: view ?: return
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
 */
fun openKeyboard(context: Context) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * Each call builds new options; dark grey fills the image both while loading and on error.
 */
fun getCircularDarkRequestOptions(): RequestOptions = RequestOptions().circleCrop().placeholder(ColorDrawable(Color.DKGRAY)).error(ColorDrawable(Color.DKGRAY))

val squareDarkRequestOptions: RequestOptions get() = RequestOptions().placeholder(ColorDrawable(Color.DKGRAY)).error(ColorDrawable(Color.DKGRAY))

val circularRequestOptions: RequestOptions get() = RequestOptions().circleCrop().placeholder(ColorDrawable(Color.LTGRAY)).error(ColorDrawable(Color.LTGRAY))

fun getRequestOptions(): RequestOptions = RequestOptions().placeholder(ColorDrawable(Color.BLACK)).error(ColorDrawable(Color.BLACK))

/**
 * Width in pixels of the default display, looked up through the application context on every read.
 */
val screenWidth: Int
    get() {
        val size = Point()
        (ApplicationGlobal.getInstance().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)
        return size.x
    }

fun getCurrentCommentTime(): String = serverDateFormatUtc.format(Date())

fun getCurrentDateMillis(): Long = System.currentTimeMillis()

/** Milliseconds of a server date, or 0 when it can't be read. */
fun convertUtcDateMillis(date: String?): Long = parseServerDate(date)?.time ?: 0L

/** A server date in the device's time zone, "dd MMM yyyy hh:mm a"; empty when it can't be read. */
fun String?.convertSimpleUtcDate(): String = parseServerDate(this)?.let { SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(it) } ?: ""

/** How long ago a server date was: "now", "5m", "3h", "2d", "4w". */
fun commentSmallFormatDate(date: String?): String {
    // An unreadable date gives 0, so ago is the whole time since the epoch and the result is a
    // large week count. A future date gives a negative ago and "now". Units truncate: 90 minutes
    // gives "1h", and 13 days gives 13 / 7, so "1w".
    val ago = System.currentTimeMillis() - convertUtcDateMillis(date)
    return when {
        ago < TimeUnit.MINUTES.toMillis(1) -> "now"
        ago < TimeUnit.HOURS.toMillis(1) -> "${TimeUnit.MILLISECONDS.toMinutes(ago)}m"
        ago < TimeUnit.DAYS.toMillis(1) -> "${TimeUnit.MILLISECONDS.toHours(ago)}h"
        ago < TimeUnit.DAYS.toMillis(7) -> "${TimeUnit.MILLISECONDS.toDays(ago)}d"
        else -> "${TimeUnit.MILLISECONDS.toDays(ago) / 7}w"
    }
}

/** As commentSmallFormatDate, spelled out for the notifications list: "5 minutes ago". */
fun commentWeekFormatDateTwo(date: String?): String {
    val ago = System.currentTimeMillis() - convertUtcDateMillis(date)
    // A count of 1 gives the singular, as in "1 hour ago"; any other count adds an s.
    fun plural(n: Long, unit: String) = "$n $unit${if (n == 1L) "" else "s"} ago"
    return when {
        ago < TimeUnit.MINUTES.toMillis(1) -> "just now"
        ago < TimeUnit.HOURS.toMillis(1) -> plural(TimeUnit.MILLISECONDS.toMinutes(ago), "minute")
        ago < TimeUnit.DAYS.toMillis(1) -> plural(TimeUnit.MILLISECONDS.toHours(ago), "hour")
        ago < TimeUnit.DAYS.toMillis(7) -> plural(TimeUnit.MILLISECONDS.toDays(ago), "day")
        else -> plural(TimeUnit.MILLISECONDS.toDays(ago) / 7, "week")
    }
}

/** The chat list's time: as given for today's "hh:mm a", else its date part. */
fun String.dialogSmallFormatDate(): String = if (contains(":") && !contains(",")) this else substringBefore(",")

/** Days left until a challenge's end date: "3 days", "1 day", "0 days"; "gone" once past. */
fun challengeRemaining(endDate: String?): String {
    // An unreadable end date counts as 0 ms and so gives "gone". Days truncate: 47 hours left
    // gives "1 day", and under 24 hours gives "0 days".
    val left = convertUtcDateMillis(endDate) - System.currentTimeMillis()
    if (left < 0) return "gone"
    val days = TimeUnit.MILLISECONDS.toDays(left)
    return "$days day${if (days == 1L) "" else "s"}"
}

private fun parseServerDate(date: String?): Date? {
    if (date.isNullOrBlank()) return null
    return try {
        // Everything from the first '.' on, such as fractional seconds, is cut off before parsing;
        // a string without a '.' is parsed whole. A parse failure gives null.
        serverDateFormatUtc.parse(date.substringBefore("."))
    } catch (e: java.text.ParseException) {
        null
    }
}

/** The text with its first [index] characters in bold. */
fun getSpannableString(context: Context, text: String, index: Int): SpannableString {
    val spannable = SpannableString(text)
    // minOf keeps the span's end within the text, so an index past the end bolds the whole text
    // instead of throwing.
    spannable.setSpan(StyleSpan(Typeface.BOLD), 0, minOf(index, text.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

/** The text with its first [length] characters in the light text colour. */
fun getSpannableLightString(context: Context, text: String, length: Int): SpannableString {
    val spannable = SpannableString(text)
    // Colours with R.color.colorGrey, and the end is clamped to the text length as in
    // getSpannableString.
    spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGrey)), 0, minOf(length, text.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannable
}

/** Points in the member's currency: points / divideAmount * multiplyAmount. */
fun calculateEarningAmount(points: Double, divideAmount: Double, multiplyAmount: Double): Double =
    if (divideAmount == 0.0) 0.0 else points / divideAmount * multiplyAmount

/** 950 -> "950", 1200 -> "1.2K", 3400000 -> "3.4M". */
fun convertNumberToWords(number: Int): String = when {
    // Below 1000, including any negative number, the plain number is returned. Otherwise the value
    // is rounded to one decimal and a trailing .0 is dropped: 1000 gives "1.0K", then "1K", and
    // 999999 rounds to "1000.0K", shown as "1000K".
    number < 1000 -> number.toString()
    number < 1000000 -> String.format(Locale.US, "%.1fK", number / 1000.0).replace(".0K", "K")
    else -> String.format(Locale.US, "%.1fM", number / 1000000.0).replace(".0M", "M")
}

/**
 * matches() requires the whole string to fit Android's Patterns.EMAIL_ADDRESS.
 */
fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

/** 3 to 30 letters, digits, dots and underscores. */
fun isValidUserName(userName: String): Boolean = Regex("^[A-Za-z0-9._]{3,30}$").matches(userName)

/**
 * Looks up the type from the path's extension, lower-cased; an unknown or missing extension gives
 * null.
 */
fun getMimeType(path: String): String? =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase(Locale.US))

/** The file's size in whole megabytes. */
fun fileSize(path: String): Long = File(path).length() / (1024 * 1024)

/** A new, empty JPEG file in [directory]. */
fun setUpImageFile(directory: String): File = newFile(directory, "IMG_", ".jpg")

/** A new, empty JPEG file in [directory] for an edited or compressed image. */
fun setUpImageEditFile(directory: String): File = newFile(directory, "EDIT_", ".jpg")

@Throws(IOException::class)
fun setVideoFile(directory: String): File = newFile(directory, "VID_", ".mp4")

private fun newFile(directory: String, prefix: String, suffix: String): File {
    val folder = File(directory)
    // If the folder can't be made, createNewFile below throws IOException to the caller.
    folder.mkdirs()
    // The name carries the time to the millisecond, as prefix, then yyyyMMdd_HHmmss_SSS, then
    // suffix. Two calls in the same millisecond give the same name; createNewFile then returns
    // false, and the existing file is returned.
    val file = File(folder, prefix + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + suffix)
    file.createNewFile()
    return file
}

/**
 * The pop-up for bids and contests: [type] 1 influencer programme, 2 no applies remaining,
 * 3 the contests' features, which counts each time it is answered.
 */
fun openBidPopUp(context: Context, message: String, title: String, buttonText: String, type: Int) {
    // Skips the dialog when the context is an activity that is finishing, since a dialog cannot be
    // shown on its closing window.
    if (context is Activity && context.isFinishing) return
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(buttonText) { dialog, _ ->
            if (type == 3) {
                // Only type 3 counts: each press of the button raises the stored contest popup
                // count by one. Types 1 and 2 only close the dialog.
                val userPreferences = UserPreferences(context)
                userPreferences.setContestPopupCount(userPreferences.contestPopupCount + 1)
            }
            dialog.dismiss()
        }
        .show()
}
