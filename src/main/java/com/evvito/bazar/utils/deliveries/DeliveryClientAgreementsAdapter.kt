package com.evvito.bazar.utils.deliveries

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.evvito.bazar.R
import com.evvito.bazar.entity.deliveries.AgreementData
import com.evvito.bazar.utils.BazaarSwitchCompatCheckboxView
import com.evvito.bazar.viewCommunicators.deliveries.DeliveryClientAgreementsAdapterCommunicatorViewModel

class DeliveryClientAgreementsAdapter(private val context: Context, private val rvHolderId: Int, private val list: ArrayList<AgreementData>) : RecyclerView.Adapter<DeliveryClientAgreementsAdapter.DeliveryClientAgreementsListViewHolder>() {

    /**
     * One communicator per adapter, shared by every row, so selection and deselection events for
     * this list all pass through it.
     */
    val communicatorViewModel = DeliveryClientAgreementsAdapterCommunicatorViewModel()
    private val agreementCheckBoxToPositionMap = HashMap<BazaarSwitchCompatCheckboxView, Int>()

    class DeliveryClientAgreementsListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /** инфлейтваме layout-а на item-a и го пращаме да се инстанцира като ViewHolder */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryClientAgreementsListViewHolder{
        val listItemView = LayoutInflater.from(context).inflate(R.layout.delivery_client_agreements_list_item, parent, false)

        return DeliveryClientAgreementsListViewHolder(listItemView)
    }

    /** трупаме value-та на полетата от item-a на дадена позиция */
    override fun onBindViewHolder(holder: DeliveryClientAgreementsListViewHolder, position: Int){
        val item = list[position]

        val holderView = holder.itemView

        val bsccvAgreementCheckBox = holderView.findViewById<BazaarSwitchCompatCheckboxView>(R.id.bsccv_agreement)

        val tvAgreementNumberText: TextView = bsccvAgreementCheckBox.findViewById(R.id.tv_switch_compat_label)
        // The label view sits inside the custom checkbox; it shows the agreement number, with the
        // bank suffix string appended only when isBank is true.
        tvAgreementNumberText.text = item.number + (if(item.isBank) holderView.context.getString(R.string.delivery_upsert_step_five_bank) else "")

        // context must be a LifecycleOwner or this cast throws; the observer stays registered
        // until that owner is destroyed. Each checkbox view is observed once, and its observers
        // read the row it is bound to now, so a rebound view reports and matches its new row.
        val isObserved = agreementCheckBoxToPositionMap.containsKey(bsccvAgreementCheckBox)
        agreementCheckBoxToPositionMap[bsccvAgreementCheckBox] = position
        if (!isObserved) bsccvAgreementCheckBox.communicatorViewModel.isSwitchCompatCheckedMutableLiveData.observe(context as LifecycleOwner){
            val boundPosition = agreementCheckBoxToPositionMap[bsccvAgreementCheckBox] ?: return@observe
            if(it){
                // Sends rvHolderId and position with the item so a later deselection can be
                // matched back to this exact row.
                communicatorViewModel.agreementSelection(rvHolderId, boundPosition, list[boundPosition])
            } else {
                communicatorViewModel.agreementSelectionRemoval()
            }
        }

        if (!isObserved) communicatorViewModel.agreementDeselectionMutableLiveData.observe(context as LifecycleOwner){
            // Only the row whose rvHolderId and position both match the emitted pair is unchecked;
            // other rows ignore it.
            if(it.first == rvHolderId && it.second == agreementCheckBoxToPositionMap[bsccvAgreementCheckBox]){
                // Notifications are off during the uncheck and turned back on in its completion
                // callback, so this uncheck is not reported as a change of the switch.
                bsccvAgreementCheckBox.setAllowOnCheckedChangeListenerNotification(false)
                bsccvAgreementCheckBox.uncheck {
                    bsccvAgreementCheckBox.setAllowOnCheckedChangeListenerNotification(true)
                }
            }
        }
    }

    /** показва колко item-а ще бъдат създавани */
    override fun getItemCount(): Int{
        return list.size
    }
}
