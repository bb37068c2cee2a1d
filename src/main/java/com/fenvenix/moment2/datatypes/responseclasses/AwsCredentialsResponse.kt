/*
 * Holds region, identity pool, identity, provider name, token and permission values; fields
 * without SerializedName use their own names as JSON keys.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import com.google.gson.annotations.SerializedName

data class AwsCredentialsResponse(
    @SerializedName("region_name")
    val regionName: String?,
    val permission: Permission?,
    @SerializedName("identity_pool_id")
    val identityPoolId: String?,
    @SerializedName("identity_id")
    val identityId: String?,
    @SerializedName("provider_name")
    val providerName: String?,
    val token: String?
)
