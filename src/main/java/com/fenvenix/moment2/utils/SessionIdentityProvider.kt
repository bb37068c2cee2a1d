/*
 * Cognito developer identity provider whose provider name, identity id and token are fixed at
 * construction and returned unchanged by the overrides, while account, pool and region go to the
 * base class.
 */
package com.fenvenix.moment2.utils

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider
import com.amazonaws.regions.Regions

class SessionIdentityProvider(
    private val developerProvider : String,
    accountId : String,
    identityPoolId : String,
    private val identityId: String,
    private val token: String,
    region: Regions
) : AWSAbstractCognitoDeveloperIdentityProvider(
    accountId, identityPoolId, region
) {
    override fun getProviderName() = developerProvider

    override fun getIdentityId() = identityId

    override fun getToken() = token
}
