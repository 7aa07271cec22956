/*
 * Shows a web page whose address comes from the website extra, with JavaScript enabled. The
 * WebViewClient intercepts any navigation whose URL contains the site's host string and opens the
 * wallet's invoice history with its parent stack instead. Every other navigation loads in the
 * WebView. Back steps through the WebView history before closing the activity.
 */
package com.evvito.bazar.view

import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.evvito.bazar.R
import com.evvito.bazar.view.wallet.WalletActivity

class GenericWebViewActivity : AppCompatActivity() {

    private lateinit var wv:WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_web_view)


        wv = findViewById(R.id.wv)
        val extras = intent.extras
        val url = extras?.getString("website")
        // Without the extra, nothing is loaded and the back handler simply finishes.
        if (url != null) {
            wv.settings.javaScriptEnabled = true
            wv.webViewClient = object :WebViewClient(){
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {



                        // Navigation back to the site opens the invoice history in the wallet
                        if (request?.url.toString().contains("bazar.bg")) {
                            val walletScreen = Intent(this@GenericWebViewActivity, WalletActivity::class.java)
                            walletScreen.putExtra("page", "invoicesHistory")
                            TaskStackBuilder.create(this@GenericWebViewActivity)
                                .addNextIntentWithParentStack(walletScreen)
                                .startActivities()
                            // Returning true stops the WebView from loading the intercepted URL.
                            return true

                        }


                    // The default returns false, so the WebView loads the URL itself.
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
            wv.loadUrl(url)

        }
        onBackPressedDispatcher.addCallback(this,object :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if (wv.canGoBack()){
                    wv.goBack()
                }
                else {
                    finish()
                }
            }

        })
    }
}
