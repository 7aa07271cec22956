package com.evvito.bazar.utils.adDetails

/**
 * A map point chosen for an ad. Its one user, AdUpsertSubmissionFragment, only declares a
 * nullable field of this type and never sets or reads it, so the class carries no members.
 */
class Coordinates
