/*
 * Shows the site's help pages in a WebView inside the generic activity shell, taking the start
 * page from a "slug" extra or from a recognised app link, and keeps a top-bar title in step with
 * the page on screen. The WebViewClient checks each URL the page navigates to: known help paths
 * push their title onto a header stack, and some site paths open native screens instead, sending
 * logged-out users to login. System and header back presses pop that stack while stepping back
 * through WebView history, and close the screen once no history is left. It also flags new
 * messages and shows the bottom bar once the current user has accepted the terms.
 */
package com.evvito.bazar.view.help

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import com.evvito.bazar.R
import com.evvito.bazar.repository.storage.LoginTokenIO
import com.evvito.bazar.utils.GenericViewFunctionalities
import com.evvito.bazar.view.GenericActivity
import com.evvito.bazar.view.LoginActivity
import com.evvito.bazar.view.adUpsert.AdCreateActivity
import com.evvito.bazar.view.main.MainActivity
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericTwoFragment
import com.evvito.bazar.view.wallet.WalletActivity
import com.evvito.bazar.viewCommunicators.topNavigation.TopNavigationGenericTwoFragmentCommunicatorViewModel
import com.evvito.bazar.viewModel.UserViewModel
import java.net.URLDecoder
import java.net.URLEncoder

class FAQWebViewActivity : GenericActivity() {
    private lateinit var wvFAQ: WebView

    /**
     * Activity-scoped channel to the top navigation: header text is pushed through it, and the
     * header's back and force-back signals are observed from it in onCreate.
     */
    private val topNavigationGenericTwoFragmentCommunicatorViewModel : TopNavigationGenericTwoFragmentCommunicatorViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        bottomNavigationVisibility = false
        super.onCreate(savedInstanceState)
        // Set the main body content
        val contentStub = this.findViewById<ViewStub>(R.id.vs_generic)
        contentStub.layoutResource = R.layout.activity_faq_web_view
        val contentActivityView = contentStub.inflate()

        wvFAQ = contentActivityView.findViewById<WebView>(R.id.wv_faq)

        // The extra is the fallback; a recognised app link below replaces it, and any other link
        // keeps it.
        var slug = intent.extras?.getString("slug")

        val appLinkData: Uri? = intent?.data
        if (appLinkData != null){
            val appLinkDataURLString = appLinkData.toString()
            // The Cyrillic paths are compared in URLEncoder form, so a link whose path carries the
            // percent-encoded name matches.
            slug = if (appLinkDataURLString.endsWith("/help")) {
                "/help"
            } else if (appLinkDataURLString.endsWith("/help/list")) {
                "/help/list"
            } else if (appLinkDataURLString.endsWith("/help/${URLEncoder.encode("Рейтинг", "UTF-8")}")) {
                "/help/Рейтинг"
            } else if (appLinkDataURLString.endsWith("/help/${URLEncoder.encode("ОБНОВИ", "UTF-8")}")) {
                "/help/ОБНОВИ"
            } else {
                slug
            }
        }


        // Login state is read once here and captured by the URL-routing closure, so a login made
        // elsewhere while this screen is open is not seen.
        val tokenIO = LoginTokenIO(filesDir)
        val isLoggedIn = tokenIO.isLoggedIn()

        val acceptableSlugs = listOf(
            "/help/list",
            "/help/Магазини",
            "/help",
            "/help/безопасност-при-сключване-на-сделки",
            "/help/Рейтинг",
            "/help/Магазини",
            "/promo/",
            "/help/Интелектуална-собственост",
            "/help/общи-условия",
            "/privacy",
            "/help/Облагане-физически-лица-данък-върху-доходите",
            "/help/Облагане-юридически-лица-корпоративен-данък",
            "/help/Облагане-с-ддс",
            "/help/Политика-за-лични-данни",
            "/help/ОБНОВИ"
        )

        // Slug-to-title map: "/help" and "/promo/" map to empty strings, which are still non-null,
        // so they get a header fragment with a blank title.
        val acceptableHeaders = hashMapOf(
            Pair("/help/list", "ПОМОЩ"),
            Pair("/help/Магазини", "МАГАЗИНИ"),
            Pair("/help", ""),
            Pair("/help/безопасност-при-сключване-на-сделки", "БЕЗОПАСНОСТ ПРИ СКЛЮЧВАНЕ НА СДЕЛКИ"),
            Pair("/help/Рейтинг", "РЕЙТИНГ"),
            Pair("/help/Магазини", "МАГАЗИНИ"),
            Pair("/promo/", ""),
            Pair("/help/Интелектуална-собственост", "ИНТЕЛЕКТУАЛНА СОБСТВЕНОСТ"),
            Pair("/help/общи-условия", "ОБЩИ УСЛОВИЯ"),
            Pair("/privacy", "ЛИЧНИ ДАННИ"),
            Pair("/help/Облагане-физически-лица-данък-върху-доходите", "ОБЛАГАНЕ ФИЗИЧЕСКИ ЛИЦА ДАНЪК ВЪРХУ ДОХОДИТЕ"),
            Pair("/help/Облагане-юридически-лица-корпоративен-данък", "ОБЛАГАНЕ ЮРИДИЧЕСКИ ЛИЦА КОРПОРАТИВЕН ДАНЪК"),
            Pair("/help/Облагане-с-ддс", "ОБЛАГАНЕ С ДДС"),
            Pair("/help/Политика-за-лични-данни", "ЛИЧНИ ДАННИ"),
            Pair("/help/ОБНОВИ", "ОБНОВИ")
        )

        // Header stack whose last entry is the title of the page currently shown; the URL handler
        // pushes onto it and the back handlers pop from it.
        val listOfPreviousHeaders = arrayListOf<String>()

        // Load starting url
        if (slug != null) {
            // Only slugs present in the title map get a top-bar fragment and a first stack entry;
            // any other slug still loads, but the stack starts empty.
            if (acceptableHeaders[slug] != null){
                supportFragmentManager.beginTransaction()
                    .add(R.id.fcv_top_navigation, TopNavigationGenericTwoFragment.newInstance(acceptableHeaders[slug]!!))
                    .commit()
                listOfPreviousHeaders.add(acceptableHeaders[slug]!!)
            }
            wvFAQ.settings.javaScriptEnabled = true
            wvFAQ.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // With a null request the safe call yields null and toString gives "null",
                    // which matches no slug and no route below.
                    var url = request?.url.toString()
                    url = URLDecoder.decode(url, "UTF-8")
                    // Stops more than one title from being pushed for a single navigation, since
                    // forEach keeps going after the first match.
                    var headerChangedForActivity = false
                    var foundSlug = false
                    acceptableSlugs.forEach {
                        // Every page loaded by this screen has the faq_url_parameter suffix
                        // appended (see loadUrl below), so only URLs that end with slug plus that
                        // suffix count as help pages.
                        if (url.endsWith(it+getString(R.string.faq_url_parameter))){
                            if (acceptableHeaders[it] != null && !headerChangedForActivity){
                                topNavigationGenericTwoFragmentCommunicatorViewModel.changeHeaderText(acceptableHeaders[it]!!)
                                listOfPreviousHeaders.add(acceptableHeaders[it] ?: "")
                                headerChangedForActivity = true
                            }
                            foundSlug = true
                        }
                    }


                    if (!foundSlug){
                        // The suffix is stripped before the substring checks; the when takes the
                        // first branch that matches, and URLs matching none fall through to
                        // ordinary WebView loading.
                        val urlWithoutParams = url.replace(getString(R.string.faq_url_parameter),"")

                        when {
                            urlWithoutParams.contains("/premium") -> {
                                val intent = Intent(this@FAQWebViewActivity, FAQPremiumActivity::class.java)
                                startActivity(intent)
                                finish()
                            }

                            // Logged-in users go to the wallet opened on its "buyPackages" page;
                            // everyone else is sent to login.
                            urlWithoutParams.contains("/user/promo") -> {
                                if (isLoggedIn){
                                    val intent = Intent(this@FAQWebViewActivity, WalletActivity::class.java)
                                    intent.putExtra("page", "buyPackages")
                                    startActivity(intent)
                                    finish()
                                } else {
                                    val intent = Intent(this@FAQWebViewActivity, LoginActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }

                            urlWithoutParams.contains("/ads/save") -> {
                                if (isLoggedIn) {
                                    val intent =
                                        Intent(this@FAQWebViewActivity, AdCreateActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    val intent =
                                        Intent(this@FAQWebViewActivity, LoginActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }

                            urlWithoutParams.contains("/ads/my") -> {
                                if (isLoggedIn) {
                                    val intent =
                                        Intent(this@FAQWebViewActivity, MyAdsActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    val intent =
                                        Intent(this@FAQWebViewActivity, LoginActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        }
                    }

                    // Returns the base class result, so the WebView is not told to cancel even
                    // when a native screen was started and this activity finished.
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
            wvFAQ.loadUrl("https://m.classifieds.example$slug${getString(R.string.faq_url_parameter)}")
        } else {
            // Neither an extra nor a recognised link gave a slug, so the main screen opens
            // instead.
            startActivity(Intent(this@FAQWebViewActivity, MainActivity::class.java))
            finish()
        }

        // Add signal listeners for header
        topNavigationGenericTwoFragmentCommunicatorViewModel.triggerForceBackPressMutableLiveData.observe(this) {
            // Goes through the dispatcher, so the callback registered below still handles it and
            // may step back in WebView history instead of finishing.
            forceBackPress()
        }

        topNavigationGenericTwoFragmentCommunicatorViewModel.triggerHeaderBackPressMutableLiveData.observe(this) {
            // Drops the current title; if one remains it is shown and navigation steps back,
            // otherwise the press is handed to the back callback.
            if (listOfPreviousHeaders.isNotEmpty()) listOfPreviousHeaders.removeLast()
            if (listOfPreviousHeaders.isNotEmpty()) {
                topNavigationGenericTwoFragmentCommunicatorViewModel.changeHeaderText(listOfPreviousHeaders.last())
                localOnBackPressed()
            } else {
                forceBackPress()
            }
        }

        // Handle on back press
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (wvFAQ.canGoBack()) {
                        // The first title is never popped, so the header keeps a value even when
                        // the WebView has more history than the stack has entries.
                        if (listOfPreviousHeaders.size > 1) {
                            listOfPreviousHeaders.removeLast()
                            topNavigationGenericTwoFragmentCommunicatorViewModel.changeHeaderText(listOfPreviousHeaders.last())
                        }
                        wvFAQ.goBack()
                    } else {
                        // When this screen is the only one in the task, for example after an app
                        // link, the main screen is opened so that leaving help does not leave the
                        // app.
                        if (isTaskRoot) startActivity(Intent(this@FAQWebViewActivity, MainActivity::class.java))
                        finish()
                    }
                }
            }
        )

        // Check for new notifications.
        val genericViewFunctionalities = GenericViewFunctionalities()
        // Only turns the new-message indicator on; it is never hidden here.
        genericViewFunctionalities.newMessageNotify(this) { newNotifications ->
            if (newNotifications) findViewById<ImageView>(R.id.iv_new_message_indicator).visibility =
                View.VISIBLE
        }

        // Show the bottom bar unless the user has not accepted the terms and conditions
        val userViewModel = UserViewModel(this)
        userViewModel.currentUserResponseMutableSerializable.observe(this) {
            // A null user still shows the bottom bar; it is withheld only for a known user who has
            // not accepted the terms.
            if (it.first != null && !it.first!!.hasAcceptedTermsAndConditions) return@observe
            showBottomNavigationAfterFullLoad()
        }
        // The fetch is started after the observer is registered, and its result reaches that
        // observer.
        userViewModel.currentUser()
    }

    /**
     * Used after a header back press has already changed the title: it steps back in the WebView,
     * or, if there is no history, passes the press to the back callback, which then finishes.
     */
    private fun localOnBackPressed() {
        if (wvFAQ.canGoBack()) wvFAQ.goBack()
        else onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Not a direct finish: it dispatches to the enabled callback registered in onCreate, which
     * decides between WebView back and finishing.
     */
    private fun forceBackPress(){
        onBackPressedDispatcher.onBackPressed()
    }
}
