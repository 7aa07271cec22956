package com.evvito.bazar.view

import android.content.Intent
import android.os.Bundle
import android.view.ViewStub
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import com.evvito.bazar.R
import com.evvito.bazar.view.myAds.MyAdsActivity
import com.evvito.bazar.view.topNavigation.TopNavigationGenericFragment
import com.evvito.bazar.view.wallet.WalletActivity

/**
 * The payment shop's page for a purchase, top-up or promotion, from the "website" extra. The
 * payment is made and judged on the shop's page; this screen reports nothing as paid itself.
 */
class EShopWebViewActivity : GenericActivity() {

    private lateinit var wvEShop: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the page gets the whole screen below the header.
        bottomNavigationVisibility = false
        super.onCreate(savedInstanceState)

        val viewStub = findViewById<ViewStub>(R.id.vs_generic)
        viewStub.layoutResource = R.layout.activity_generic_web_view
        wvEShop = viewStub.inflate().findViewById(R.id.wv)

        supportFragmentManager.beginTransaction()
            .add(R.id.fcv_top_navigation, TopNavigationGenericFragment.newInstance(getString(R.string.wallet_header), activityEnum))
            .commit()

        val url = intent.extras?.getString("website")
        // Without a "website" extra there is no page to pay on.
        if (url == null) {
            finish()
            return
        }
        wvEShop.settings.javaScriptEnabled = true
        wvEShop.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // When the shop sends the user back to the marketplace's own site, the app opens
                // the matching screen, which shows what the server holds after the payment: my ads
                // for a promotion, otherwise the wallet's invoice history.
                if (request?.url?.host?.endsWith("classifieds.example") == true) {
                    val intent = if (request.url.path?.contains("/ads/my") == true) {
                        Intent(this@EShopWebViewActivity, MyAdsActivity::class.java)
                    } else {
                        Intent(this@EShopWebViewActivity, WalletActivity::class.java).putExtra("page", "invoicesHistory")
                    }
                    startActivity(intent)
                    finish()
                    return true
                }
                // Other URLs, the shop's own steps among them, stay inside this WebView.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        wvEShop.loadUrl(url)

        // Back walks the shop's pages first and leaves the screen when there is none left.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (wvEShop.canGoBack()) wvEShop.goBack() else finish()
            }
        })
    }
}
