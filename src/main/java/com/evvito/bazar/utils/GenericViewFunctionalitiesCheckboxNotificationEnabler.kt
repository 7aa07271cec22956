package com.evvito.bazar.utils

internal class GenericViewFunctionalitiesCheckboxNotificationEnabler(private val listOfBazaarSwitchCompatCheckboxViews: ArrayList<BazaarSwitchCompatCheckboxView>,
                                                                     private val index: Int): Function0<Unit> {
    /**
     * The index must be within the list, or this throws on invocation.
     */
    override fun invoke() {
        listOfBazaarSwitchCompatCheckboxViews[index].setAllowOnCheckedChangeListenerNotification(true)
    }
}
