/*
 * Shows a list of wallet package records as RecyclerView rows, all using one layout picked by the
 * two flags passed in. Each row gets a label built from the package type, the expiry and creation
 * values after their prefixes, and an info line. That info line is a clickable ad id that opens ad
 * details, a left/total count, or hidden. Rows are recycled, so each bind resets the info view's
 * colour and click listener, using default colours saved in its tag.
 */
package com.evvito.bazar.utils.wallet

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvito.bazar.R
import com.evvito.bazar.entity.wallet.PackageData
import com.evvito.bazar.view.adDetails.AdDetailsActivity

class PackagesAdapter(
    private val context: Context,
    private val archive: Boolean,
    private val isExpiredActive: Boolean,
    private val list: ArrayList<PackageData>
) : RecyclerView.Adapter<PackagesAdapter.PackagesViewHolder>() {

    class PackagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackagesViewHolder {
        /**
         * The active layout is used only when both archive and isExpiredActive are false. Either
         * flag switches every row to the archive layout, since viewType is never checked.
         */
        val layout = if (!archive && !isExpiredActive) {
            R.layout.package_active_list_item
        } else {
            R.layout.package_archive_list_item
        }

        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        return PackagesViewHolder(view)
    }

    override fun onBindViewHolder(holder: PackagesViewHolder, position: Int) {
        val packageData = holder.itemView

        val item = list[position]
        // Known types map to string resources. Any other type is shown as it is with its first
        // character uppercased, so "premium" shows as "Premium".
        when (item.type) {
            "first_page" -> {
                packageData.findViewById<TextView>(R.id.tv_package_list_label).text =
                    context.getString(R.string.wallet_packages_first_page_text)
            }

            "up" -> {
                packageData.findViewById<TextView>(R.id.tv_package_list_label).text =
                    context.getString(R.string.wallet_packages_up_text)
            }

            else -> {
                packageData.findViewById<TextView>(R.id.tv_package_list_label).text = item.type.replaceFirstChar {
                    it.uppercase()
                }
            }
        }

        packageData.findViewById<TextView>(R.id.tv_package_list_expires_at).text =
            context.getString(R.string.wallet_packages_expires_at) + item.expiredAt
        packageData.findViewById<TextView>(R.id.tv_package_list_created_at).text =
            context.getString(R.string.wallet_packages_created_at) + item.createdAt

        val tvPackageInfo = packageData.findViewById<TextView>(R.id.tv_package_list_info)
        // The first bind of a view saves its default text colours in the tag. A recycled view
        // turned blue for an ad id can later be set back to them.
        if (tvPackageInfo.tag == null) tvPackageInfo.tag = tvPackageInfo.textColors
        // The ad id wins over the count: an item with adId and also total and left shows only the
        // link.
        if (item.adId != null) {
            tvPackageInfo.visibility = View.VISIBLE
            tvPackageInfo.text = item.adId.toString()
            tvPackageInfo.setTextColor(context.getColor(R.color.blue_2))
            tvPackageInfo.setOnClickListener {
                val intent = Intent(context, AdDetailsActivity::class.java)
                // AdDetailsActivity gets the ad id and a fixed source marker under these extra
                // keys.
                intent.putExtra("adId", item.adId)
                intent.putExtra("sourceType", "wallet-packages")
                context.startActivity(intent)
            }
        } else if (item.total != null && item.left != null) {
            tvPackageInfo.visibility = View.VISIBLE
            tvPackageInfo.setTextColor(tvPackageInfo.tag as ColorStateList)
            // Clears a listener left from an earlier bind of this recycled view, so a count row
            // does not open ad details.
            tvPackageInfo.setOnClickListener(null)
            // Shows remaining over total: left 3 and total 10 give 3, then the slash resource,
            // then 10.
            tvPackageInfo.text = item.left.toString() + context.getString(R.string.forward_slash) + item.total.toString()
        } else {
            tvPackageInfo.visibility = View.GONE
        }
    }

    override fun getItemCount() = list.size
}
