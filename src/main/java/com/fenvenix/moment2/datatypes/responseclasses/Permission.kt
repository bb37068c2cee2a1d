package com.fenvenix.moment2.datatypes.responseclasses

import com.google.gson.annotations.SerializedName

/**
 * Where the signed-in user may upload: the S3 bucket and the key prefix of the uploads.
 */
data class Permission(
    @SerializedName("s3") val s3: S3? = null
) {
    data class S3(
        @SerializedName("bucket_name") val bucketName: String? = null,
        @SerializedName("upload_url") val uploadUrl: String? = null
    )
}
