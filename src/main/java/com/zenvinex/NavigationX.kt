/*
 * Shows a dialog that lets the user choose how to navigate to one destination: an in-app
 * navigation screen, Google Maps or Waze. It then launches the chosen route. Callers fill a
 * Builder through a fluent chain and pass it to show, or construct NavigationX and call exec,
 * which opens either the DEFAULT or the ADVANCE dialog. Both dialogs inflate the same layout and
 * wire their views only when the AlertBox reports VISIBLE. The external apps are opened with
 * package-targeted ACTION_VIEW intents, and a market store listing is the fallback when the
 * package is missing. The ADVANCE Waze row may first ask the server for a trip token and pass it
 * to launchWaze.
 */
package com.zenvinex

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.activity.ParentActivity
import com.alert.Alert
import com.alert.AlertBox
import com.alert.AlertBuilder
import com.config.Configurations
import com.core.SysCore
import com.core.api.ApiBuilder
import com.core.api.ApiTask
import com.general.files.GeneralFunctions
import com.helper.ActivityX
import com.helper.Helper
import com.helper.IntentX
import com.project.files.R
import com.session.Session
import com.session.utils.LngUtils
import com.utils.Json
import com.utils.Utils
import com.view.MTextView
import java.io.File
import java.net.URLEncoder
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * Every dialog and launch reads its values through mBuilder. The coordinates and address are read
 * inside click listeners, so they are taken at tap time rather than when the dialog opens.
 */
class NavigationX(val mBuilder: Builder) {
    /**
     * Holds the navigation request. Every property has a private setter, so values change only
     * through the chained methods below, each of which returns this same instance.
     */
    class Builder {
        /**
         * DEFAULT opens showDefaultDialog, which has separate in-app, Google Maps and Waze rows.
         * ADVANCE opens showAdvanceDialog, where the in-app row is hidden and the Google Maps row
         * takes over its role.
         */
        enum class Version {
            DEFAULT, ADVANCE
        }

        /*===========================================================================*/
        /* Properties */
        /*===========================================================================*/
        var version: Version = Version.DEFAULT; private set
        /**
         * This default is evaluated when the Builder is constructed, so it is the activity context
         * current at that moment unless withContext replaces it. It is used only as the host for
         * the dialog, because package checks and launchWaze call SysCore.getActContext()
         * themselves.
         */
        var context: android.content.Context = SysCore.getActContext(); private set
        /**
         * Defaults to 0.0. Both coordinates go unchecked into intent extras and URI strings
         * through Double's toString, so 12.5 becomes "12.5".
         */
        var latitude:Double = 0.0; private set
        var longitude:Double = 0.0; private set
        /**
         * Sent as the "address" extra to the in-app navigation screen. launchWaze also uses it as
         * the search query when it is not blank.
         */
        var address: String = ""; private set
        /**
         * Used only as iTripId in the ADVANCE dialog's Waze trip-token request.
         */
        var tripId: String = ""; private set
        /**
         * Gates the in-app navigation option in both dialogs. It is combined with the
         * GOOGLE_NAV_OPTION configuration value.
         */
        var googleInAppNavOptionEnabled:Boolean = false;private set

        /*===========================================================================*/
        /* Public methods */
        /*===========================================================================*/
        fun setGoogleInAppNavOption(googleInAppNavOptionEnabled:Boolean):Builder {

            // Returns the same builder so this call chains with the with* methods.
            this.googleInAppNavOptionEnabled = googleInAppNavOptionEnabled
            return this

        }


        /**
         * Replaces the context captured at construction. The dialog is then built on this one.
         */
        fun withContext(context: Context):Builder {
            this.context = context
            return this
        }
        /**
         * Sets both coordinates together, with no range check.
         */
        fun withLocation(latitude:Double, longitude:Double):Builder {
            this.latitude = latitude
            this.longitude = longitude
            return this
        }
        fun withAddress(address:String):Builder {
            this.address = address
            return this
        }
        fun withTripId(tripId:String):Builder {
            this.tripId = tripId
            return this
        }

        /**
         * A one-way switch: no method sets the version back to DEFAULT.
         */
        fun withAdvance():Builder {
            version = Version.ADVANCE
            return this
        }


        /*===========================================================================*/
        /* Companion */
        /*===========================================================================*/
        companion object {
            /**
             * Allows Java callers to write Builder.get(). Each call returns a fresh builder with
             * every default reset.
             */
            @JvmStatic
            fun get():Builder {
                return Builder()
            }
        }

    }

    /*===========================================================================*/
    /* Public methods */
    /*===========================================================================*/
    fun exec() {

        // DEFAULT returns early. The only other value, ADVANCE, falls through to the advance
        // dialog.
        if(mBuilder.version == Builder.Version.DEFAULT) {
            showDefaultDialog()
            return
        }

        showAdvanceDialog()

    }

    /*===========================================================================*/
    /* Private methods */
    /*===========================================================================*/
    private fun showDefaultDialog() {
        // Builds the three-row dialog. All view lookups and listeners are set inside the
        // visibility callback, so nothing is wired until the box reports VISIBLE.
        Alert.show(AlertBuilder.get(mBuilder.context)
                .withViewResource(R.layout.dialog_selectnavigation_view)
                .onVisibility(object : Alert.Companion.OnAlertVisibilityListener {
                    /* Click Listeners */
                    private fun dismissOnClick(box: AlertBox, v: View) {
                        // The clicked view is ignored; any click on the cancel image closes the
                        // box.
                        box.dismiss()
                    }

                    /*===========================================================================*/
                    /* Overrides methods */
                    /*===========================================================================*/
                    override fun onVisibility(mVisibility: Alert.Visibility, box: AlertBox?) {
                        // Other visibility states do nothing. The box is dereferenced with !!
                        // below, so this path expects a non-null box once it is VISIBLE.
                        if (mVisibility == Alert.Visibility.VISIBLE) {

                            /* Parse layout elements */
                            box!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                            // Every lookup is nullable and used only through ?., so a view absent
                            // from the layout is skipped instead of being styled or wired.
                            val titleTxt: MTextView? = box.findViewById(R.id.titleTxt)
                            val inAppNavigationTxt: MTextView? = box.findViewById(R.id.inAppNavigationTxt)
                            val inAppNavigationNoteTxt: MTextView? = box.findViewById(R.id.inAppNavigationNoteTxt)
                            val googleMapTxt: MTextView? = box.findViewById(R.id.googleMapTxt)
                            val googleMapNoteTxt: MTextView? = box.findViewById(R.id.googleMapNoteTxt)
                            val wazeMapTxt: MTextView? = box.findViewById(R.id.wazeMapTxt)
                            val wazeMapNoteTxt: MTextView? = box.findViewById(R.id.wazeMapNoteTxt)
                            val cancelImg: AppCompatImageView? = box.findViewById(R.id.cancelImg)
                            val imgInAppNav = box.findViewById<AppCompatImageView>(R.id.imgInAppNav)
                            val inAppNavigationArea = box.findViewById<LinearLayout>(R.id.inAppNavigationArea)
                            val googleMapArea: LinearLayout? = box.findViewById(R.id.googleMapArea)
                            val wazeMapArea: LinearLayout? = box.findViewById(R.id.wazeMapArea)

                            // MARK: ~~~ Initialiser ~~~
                            val packageManager: PackageManager = SysCore.getActContext().packageManager

                            // MARK: ~~~ Translations update ~~~
                            titleTxt?.setText(LngUtils.getLblVal("LBL_CHOOSE_OPTION"))
                            inAppNavigationTxt?.setText(LngUtils.getLblVal("LBL_GNAV_TITLE"))
                            inAppNavigationNoteTxt?.setText(LngUtils.getLblVal("LBL_GOOGLE_NAV_IN_APP_SUBTITLE"))
                            googleMapTxt?.setText(LngUtils.getLblVal("LBL_NAVIGATION_GOOGLE_MAP"))
                            // Installation is checked here only to choose the subtitle. The click
                            // listeners check again at tap time, so the subtitle can differ from
                            // what a tap does if the app is installed or removed in between.
                            val isGoogleMapsInstalled = Helper.isPackageInstalled("com.google.android.apps.maps", packageManager)
                            googleMapNoteTxt?.setText(LngUtils.getLblVal(if (isGoogleMapsInstalled) "LBL_GOOGLE_NAV_EXT_APP_SUBTITLE" else "LBL_INSTALL_GOOGLE_MAPS"))
                            wazeMapTxt?.setText(LngUtils.getLblVal("LBL_NAVIGATION_WAZE"))
                            val isWazeInstalled = Helper.isPackageInstalled("com.waze", packageManager)
                            wazeMapNoteTxt?.setText(LngUtils.getLblVal(if (isWazeInstalled) "LBL_WAZE_NAV_EXT_APP_SUBTITLE" else "LBL_INSTALL_WAZE"))

                            // Closes the dialog without launching anything.
                            cancelImg?.setOnClickListener { v -> dismissOnClick(box, v) }

                            // MARK: ~~~ Google NAV Option ~~~
                            if (mBuilder.googleInAppNavOptionEnabled) {
                                // Read each time the dialog opens and compared case-insensitively,
                                // so "show" and "SHOW" both match "Show". A value matching none of
                                // the three branches leaves the row's visibility as the layout
                                // declares it.
                                val googleNavOption = Configurations.get("GOOGLE_NAV_OPTION")

                                // Show: the row appears with dark title text, grey subtitle text
                                // and the active logo.
                                if (googleNavOption.equals("Show", ignoreCase = true)) {
                                    inAppNavigationArea?.visibility = View.VISIBLE
                                    inAppNavigationTxt?.setTextColor(ContextCompat.getColor(SysCore.getCurrentController(), R.color.text23Pro_Dark))
                                    inAppNavigationNoteTxt?.setTextColor(ContextCompat.getColor(SysCore.getCurrentController(), R.color.textSub23Pro_gray))
                                    imgInAppNav?.setImageDrawable(ContextCompat.getDrawable(SysCore.getCurrentController(), R.drawable.google_in_app_navigation_logo))
                                }
                                else if (googleNavOption.equals("Inactive", ignoreCase = true)) {
                                    // Inactive: the row stays visible but is drawn in light
                                    // colours with the inactive icon. Its click listener below is
                                    // attached the same way as in the Show case.
                                    inAppNavigationArea?.visibility = View.VISIBLE
                                    inAppNavigationTxt?.setTextColor(ContextCompat.getColor(SysCore.getCurrentController(), R.color.text23Pro_Light))
                                    inAppNavigationNoteTxt?.setTextColor(ContextCompat.getColor(SysCore.getCurrentController(), R.color.text23Pro_Light))
                                    imgInAppNav?.setImageDrawable(ContextCompat.getDrawable(SysCore.getCurrentController(), R.drawable.google_in_app_navigation_inactive))
                                }
                                else if (googleNavOption.equals("Hide", ignoreCase = true)) {
                                    inAppNavigationArea?.visibility = View.GONE
                                }
                            }
                            else {
                                // With the builder flag off, the in-app row is hidden whatever the
                                // configuration says.
                                inAppNavigationArea?.visibility = View.GONE
                            }

                            /* Defining Events:: */
                            inAppNavigationArea?.setOnClickListener {
                                // The dialog is dismissed before launching. The coordinates are
                                // passed as strings, for example dest_lat "12.5" and dest_lon
                                // "77.25". The target activity class is resolved by name with
                                // Class.forName at tap time.
                                box.dismiss()
                                ActivityX.shared().launch(IntentX.Builder.get()
                                    .set("dest_lat", mBuilder.latitude.toString())
                                    .set("dest_lon", mBuilder.longitude.toString())
                                    .set("address", mBuilder.address)
                                    .action(Class.forName("com.act.NavigationMapActivity"))
                                    .create())
                            }

                            // Closes the dialog first, then opens Google Maps navigation or its
                            // store listing.
                            googleMapArea?.setOnClickListener {
                                box.dismiss()

                                if (Helper.isPackageInstalled("com.google.android.apps.maps", packageManager)) {
                                    // For latitude 12.5 and longitude 77.25 this produces
                                    // q=12.5,77.25&mode=d, asking for turn-by-turn driving
                                    // navigation.
                                    val uri = "google.navigation:q=" + mBuilder.latitude + "," + mBuilder.longitude + "&mode=d"
                                    // withPackage restricts resolution to the Google Maps app, so
                                    // no app chooser appears.
                                    val intent: Intent = IntentX.Builder.get()
                                        .action(Intent.ACTION_VIEW)
                                        .set(Uri.parse(uri))
                                        .withPackage("com.google.android.apps.maps")
                                        .create()
                                    ActivityX.shared().launch(intent)
                                }
                                else {
                                    // opens Google Maps in PlayStore
                                    ActivityX.shared().launch(IntentX.Builder.get().action(Intent.ACTION_VIEW).set(Uri.parse("market://details?id=com.google.android.apps.maps")).create())
                                }
                            }

                            // Mirrors the Google Maps row: it dismisses, then opens Waze directly
                            // or its store listing.
                            wazeMapArea?.setOnClickListener {
                                box.dismiss()

                                if (Helper.isPackageInstalled("com.waze", packageManager)) {
                                    // For 12.5 and 77.25 this gives ll=12.5,77.25&navigate=yes, so
                                    // Waze starts navigating immediately.
                                    val uri = "waze://?ll=" + mBuilder.latitude + "," + mBuilder.longitude + "&navigate=yes"
                                    val intent: Intent = IntentX.Builder.get()
                                        .action(Intent.ACTION_VIEW)
                                        .set(Uri.parse(uri))
                                        .withPackage("com.waze")
                                        .create()
                                    ActivityX.shared().launch(intent)
                                }
                                else {
                                    // Waze is not installed, so its market listing opens instead.
                                    ActivityX.shared().launch(IntentX.Builder.get().action(Intent.ACTION_VIEW).set(Uri.parse("market://details?id=com.waze")).create())
                                }
                            }
                        }
                    }
                }))
    }

    /**
     * Same layout as the default dialog. Here the in-app row is always hidden, and the Google Maps
     * row becomes the in-app entry whenever the builder flag is on.
     */
    private fun showAdvanceDialog() {
        Alert.show(AlertBuilder.get(mBuilder.context)
            .withViewResource(R.layout.dialog_selectnavigation_view)
            .onVisibility(object : Alert.Companion.OnAlertVisibilityListener {
                /* Click Listeners */
                private fun dismissOnClick(box: AlertBox, v: View) {
                    box.dismiss()
                }

                /*===========================================================================*/
                /* Overrides methods */
                /*===========================================================================*/
                override fun onVisibility(mVisibility: Alert.Visibility, box: AlertBox?) {
                    // Wiring happens only for VISIBLE, and the box is then dereferenced with !!.
                    if (mVisibility == Alert.Visibility.VISIBLE) {

                        /* Parse layout elements */
                        box!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                        val titleTxt: MTextView? = box.findViewById(R.id.titleTxt)
                        val googleMapTxt: MTextView? = box.findViewById(R.id.googleMapTxt)
                        val googleMapNoteTxt: MTextView? = box.findViewById(R.id.googleMapNoteTxt)
                        val wazeMapTxt: MTextView? = box.findViewById(R.id.wazeMapTxt)
                        val wazeMapNoteTxt: MTextView? = box.findViewById(R.id.wazeMapNoteTxt)
                        val cancelImg: AppCompatImageView? = box.findViewById(R.id.cancelImg)
                        val imgInAppNav = box.findViewById<AppCompatImageView>(R.id.imgInAppNav)
                        val inAppNavigationArea = box.findViewById<LinearLayout>(R.id.inAppNavigationArea)
                        val googleMapArea: LinearLayout? = box.findViewById(R.id.googleMapArea)
                        val wazeMapArea: LinearLayout? = box.findViewById(R.id.wazeMapArea)

                        // MARK: ~~~ Initialiser ~~~
                        inAppNavigationArea?.visibility = View.GONE
                        // Package checks use the activity context from SysCore, not
                        // mBuilder.context.
                        val packageManager: PackageManager = SysCore.getActContext().packageManager
                        // The flag and the configuration value are captured once when the dialog
                        // appears, so the Google row's click listener uses these snapshots. The
                        // coordinates, by contrast, are read at tap time.
                        val googleInAppNavOptionEnabled = mBuilder.googleInAppNavOptionEnabled
                        val googleNavOption = Configurations.get("GOOGLE_NAV_OPTION")

                        // MARK: ~~~ Translations update ~~~
                        titleTxt?.setText(LngUtils.getLblVal("LBL_CHOOSE_OPTION"))
                        // The Google and Waze rows are forced visible whatever the layout
                        // declares.
                        googleMapArea?.visibility = View.VISIBLE
                        googleMapTxt?.setText(LngUtils.getLblVal("LBL_NAVIGATION_GOOGLE_MAP"))

                        // With the flag on, the Google row shows the in-app subtitle even when the
                        // configuration is Inactive or Hide.
                        if (googleInAppNavOptionEnabled) {
                            googleMapNoteTxt?.setText(LngUtils.getLblVal("LBL_GOOGLE_NAV_IN_APP_SUBTITLE"))

                            // MARK: ~~~ Google NAV Option ~~~
                            if (googleNavOption.equals("Show", ignoreCase = true)) {
                                // Only "Show", matched case-insensitively, gets the active
                                // styling. Inactive, Hide or any other value falls to the else
                                // branch and its light styling.
                                googleMapTxt?.setTextColor(ContextCompat.getColor(SysCore.getCurrentController(), R.color.text23Pro_Dark))
                                googleMapNoteTxt?.setTextColor(ContextCompat.getColor(SysCore.getCurrentController(), R.color.textSub23Pro_gray))
                                imgInAppNav?.setImageDrawable(ContextCompat.getDrawable(SysCore.getCurrentController(), R.drawable.google_in_app_navigation_logo))
                            }
                            else {
                                googleMapTxt?.setTextColor(ContextCompat.getColor(SysCore.getCurrentController(), R.color.text23Pro_Light))
                                googleMapNoteTxt?.setTextColor(ContextCompat.getColor(SysCore.getCurrentController(), R.color.text23Pro_Light))
                                imgInAppNav?.setImageDrawable(ContextCompat.getDrawable(SysCore.getCurrentController(), R.drawable.google_in_app_navigation_inactive))
                            }
                        } else {
                            // With the flag off, the row behaves as a plain external-app entry,
                            // and its subtitle depends on whether Google Maps is installed.
                            val isOtherAppInstalled = Helper.isPackageInstalled("com.google.android.apps.maps", packageManager)
                            googleMapNoteTxt?.setText(LngUtils.getLblVal(if (isOtherAppInstalled) "LBL_GOOGLE_NAV_EXT_APP_SUBTITLE" else "LBL_INSTALL_GOOGLE_MAPS"))
                        }

                        wazeMapArea?.visibility = View.VISIBLE
                        wazeMapTxt?.setText(LngUtils.getLblVal("LBL_NAVIGATION_WAZE"))
                        // This check only chooses the Waze subtitle. Tap-time paths check
                        // installation again.
                        val isOtherAppInstalled = Helper.isPackageInstalled("com.waze", packageManager)
                        wazeMapNoteTxt?.setText(LngUtils.getLblVal(if (isOtherAppInstalled) "LBL_WAZE_NAV_EXT_APP_SUBTITLE" else "LBL_INSTALL_WAZE"))


                        /* Defining Events:: */
                        cancelImg?.setOnClickListener { v -> dismissOnClick(box, v) }

                        // With the flag on and the option anything but Hide, a tap opens the
                        // in-app screen, which includes the Inactive case. With the flag off, or
                        // with the option Hide, it falls back to external Google Maps through
                        // launchGoogleMaps.
                        googleMapArea?.setOnClickListener {
                            box.dismiss()

                            if (googleInAppNavOptionEnabled && !googleNavOption.equals("Hide", ignoreCase = true)) {
                                ActivityX.shared().launch(IntentX.Builder.get()
                                    .set("dest_lat", mBuilder.latitude.toString())
                                    .set("dest_lon", mBuilder.longitude.toString())
                                    .set("address", mBuilder.address)
                                    .action(Class.forName("com.act.NavigationMapActivity"))
                                    .create())
                            }
                            else {
                                // Same outcome as the default dialog's Google row: the app if
                                // installed, otherwise its store listing.
                                launchGoogleMaps(packageManager)
                            }
                        }

                        // When the feature is on, the dialog is not dismissed up front. It stays
                        // open until the token request succeeds, so a failed request leaves the
                        // user in the dialog.
                        wazeMapArea?.setOnClickListener {
                            // The feature flag decides between a server-issued trip token and a
                            // plain deep link.
                            if (Configurations.isFeatureEnable("ENABLE_GOOGLE_CONNECT_API")) {

                                /* commons:: */
                                val parameters = HashMap<String, String>()
                                // Request fields: the action type, the session member id and type,
                                // and the builder's tripId.
                                parameters["type"] = "getGoogleNavTripToken"
                                parameters["iMemberId"] = Session.Data.MemberId.get()
                                parameters["UserType"] = Session.Data.MemberType.get()
                                parameters["iTripId"] = mBuilder.tripId

                                // MARK: ~~~ API ~~~
                                ApiTask.execute(ApiBuilder(parameters).setLoader(true)) { response: String, _: File ->
                                    if (Utils.checkText(response)) {
                                        // Only a response accepted by both checks dismisses the
                                        // dialog and launches Waze with the "tripToken" value from
                                        // the JSON.
                                        if (GeneralFunctions.checkDataAvail(Utils.action_str, response)) {
                                            box.dismiss()
                                            launchWaze(packageManager, Json.get("tripToken", response))
                                        }
                                        else {
                                            // The server's message is treated as a label key and
                                            // translated. If the message is absent or rejected, a
                                            // generic error is shown instead.
                                            val message = Json.get(Utils.message_str, response)
                                            if (Utils.checkText(message))
                                                Alert.show(AlertBuilder.get().content(LngUtils.getLblVal(message)))
                                            else
                                                Alert.showError()
                                        }
                                    }
                                    else {
                                        // The response text failed Utils.checkText, so only the
                                        // generic error appears.
                                        Alert.showError()
                                    }
                                }
                            }
                            else {
                                // With the feature off, this matches the default dialog's Waze
                                // row: it dismisses, then uses the ll deep link or the store
                                // listing.
                                box.dismiss()

                                if (Helper.isPackageInstalled("com.waze", packageManager)) {
                                    val uri = "waze://?ll=" + mBuilder.latitude + "," + mBuilder.longitude + "&navigate=yes"
                                    val intent: Intent = IntentX.Builder.get()
                                        .action(Intent.ACTION_VIEW)
                                        .set(Uri.parse(uri))
                                        .withPackage("com.waze")
                                        .create()
                                    ActivityX.shared().launch(intent)
                                }
                                else {
                                    ActivityX.shared().launch(IntentX.Builder.get().action(Intent.ACTION_VIEW).set(Uri.parse("market://details?id=com.waze")).create())
                                }
                            }
                        }
                    }
                }
            }))
    }

    /**
     * Opens Google Maps driving navigation to the builder's coordinates, or its store listing when
     * the package is absent. Installation is checked at call time.
     */
    private fun launchGoogleMaps(packageManager: PackageManager) {
        if (Helper.isPackageInstalled("com.google.android.apps.maps", packageManager)) {
            val uri = "google.navigation:q=" + mBuilder.latitude + "," + mBuilder.longitude + "&mode=d"
            val intent: Intent = IntentX.Builder.get()
                .action(Intent.ACTION_VIEW)
                .set(Uri.parse(uri))
                .withPackage("com.google.android.apps.maps")
                .create()
            ActivityX.shared().launch(intent)
        }
        else {
            // opens Google Maps in PlayStore
            ActivityX.shared().launch(IntentX.Builder.get().action(Intent.ACTION_VIEW).set(Uri.parse("market://details?id=com.google.android.apps.maps")).create())
        }
    }

    /**
     * Opens Waze through a universal link that carries the destination and an optional trip token.
     * A PendingIntent is attached so control can come back to the current screen.
     */
    private fun launchWaze(packageManager: PackageManager, tripToken: String) {
        // Without Waze, this opens the store listing and returns without building the link.
        if (!Helper.isPackageInstalled("com.waze", packageManager)) {
            ActivityX.shared().launch(IntentX.Builder.get().action(Intent.ACTION_VIEW).set(Uri.parse("market://details?id=com.waze")).create())
            return
        }

        try {
            // A blank address falls back to the coordinates. For example, latitude 12.5 and
            // longitude 77.25 give the query "12.5,77.25".
            val address = mBuilder.address.ifBlank {
                mBuilder.latitude.toString() + "," + mBuilder.longitude
            }

            // Form-encodes the query, so "12.5,77.25" becomes "12.5%2C77.25" and spaces in an
            // address become '+'.
            val encodedAddress = URLEncoder.encode(address, "UTF-8")
            val uriBuilder = StringBuilder("https://waze.com/ul?q=$encodedAddress")
            uriBuilder.append("&navigate=yes")

            // The token is appended only when non-blank, and it is appended without encoding.
            if (tripToken.isNotBlank()) {
                uriBuilder.append("&external_trip_token=$tripToken")
            }

            val uri = uriBuilder.toString()

            val ctx = SysCore.getActContext()
            val referrer = "android-app://${ctx.packageName}"

            // Setting the package makes only Waze handle the intent. The pendingIntent extra holds
            // null when createLaunchPendingIntent finds no current controller.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
                `package` = "com.waze"
                putExtra(Intent.EXTRA_REFERRER_NAME, referrer)
                putExtra("pendingIntent", createLaunchPendingIntent(ctx))
            }

            // Started directly on the activity context from SysCore, not through ActivityX.
            ctx.startActivity(intent)

        } catch (e: Exception) {
            // Any exception from encoding, parsing or starting the activity falls back to the Waze
            // store listing.
            ActivityX.shared().launch(
                IntentX.Builder.get()
                    .action(Intent.ACTION_VIEW)
                    .set(Uri.parse("market://details?id=com.waze"))
                    .create()
            )
        }
    }

    /**
     * Builds a PendingIntent that reopens the current controller's activity class. It returns null
     * when SysCore has no current controller.
     */
    private fun createLaunchPendingIntent(context: Context): PendingIntent? {
        val currentController: ParentActivity? = SysCore.getCurrentController()

        if (currentController == null)
            return null

        // With CLEAR_TOP and SINGLE_TOP, an existing instance of this activity in the task is
        // brought back, and any activities above it are cleared, instead of stacking a new copy.
        val intent = Intent(context, currentController.javaClass)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        )

        // Below API 35, an immutable PendingIntent with request code 0 is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }

        // On API 35 and above, the creator's options explicitly allow background activity starts,
        // so Waze can bring this screen back when it fires the intent.
        val activityOptions: ActivityOptions = ActivityOptions.makeBasic()
            .setPendingIntentCreatorBackgroundActivityStartMode(
                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
            )

        return PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE,
            activityOptions.toBundle()
        )
    }


    /*===========================================================================*/
    /* Companion */
    /*===========================================================================*/
    companion object {
        /**
         * Convenience entry point, static for Java callers, that builds a NavigationX from the
         * builder and runs exec at once.
         */
        @JvmStatic
        fun show(mBuilder: Builder) {
            NavigationX(mBuilder).exec()
        }
    }
}
