/*
 * Action that writes DOOR into the shared mutable reference, so whoever holds the reference sees
 * the choice.
 */
package com.evvito.bazar.view

import com.evvito.bazar.entity.DeliveriesParticipantTypeEnum
import kotlin.jvm.internal.Ref

class DoorTypeAction(
    private val `type`: Ref.ObjectRef<DeliveriesParticipantTypeEnum?>,
) : () -> Unit {
    override fun invoke() {
        type.element = DeliveriesParticipantTypeEnum.DOOR
    }
}
