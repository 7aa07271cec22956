/*
 * Callback that, when run, sets the shared type holder to OFFICE for every reader of that Ref.
 */
package com.evvito.bazar.view

import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import kotlin.jvm.internal.Ref

internal class OfficeTypeAction(
    private val type: Ref.ObjectRef<DeliveriesParticipantTypeEnum?>
) : () -> Unit {
    override fun invoke() {
        type.element = DeliveriesParticipantTypeEnum.OFFICE
    }
}
