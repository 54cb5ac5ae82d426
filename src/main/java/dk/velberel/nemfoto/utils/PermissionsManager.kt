/*
 * Asks the user for the runtime permissions tied to a camera, gallery or photo-sound flow. The
 * constructor turns the given RequestType into a request code. requestPermissions then picks the
 * permission set for that code, checks it with hasPermissions, and asks through ActivityCompat
 * only when something is missing. The matching code is passed along, so the activity's result
 * callback can tell the flows apart.
 */
package dk.velberel.nemfoto.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsManager(val activity: Activity, val type: RequestType) {
    companion object {
        const val REQUEST_PERMISSIONS_CAMERA = 1
        const val REQUEST_PERMISSIONS_GALLERY = 2
        const val REQUEST_PERMISSIONS_PHOTO_SOUND = 3
        const val REQUEST_CODE = 10
    }

    /**
     * Set in init from type, and read by requestPermissions to choose a branch. Any value other
     * than the three constants makes requestPermissions do nothing.
     */
    var currentReuqestCode = 0
    var currentManifest: String? = null

    enum class RequestType {
        Camera,
        Gallery,
        PhotoSound
    }

    /**
     * Property initializers and init blocks run in declaration order, so this assignment comes
     * after currentReuqestCode is set to 0 and is not overwritten.
     */
    init {
        setRequestType(type)
    }

    private fun setRequestType(type: RequestType) {
        when (type) {
            RequestType.Camera -> {
                currentReuqestCode = REQUEST_PERMISSIONS_CAMERA
            }

            RequestType.Gallery -> {
                currentReuqestCode = REQUEST_PERMISSIONS_GALLERY
            }

            RequestType.PhotoSound -> {
                currentReuqestCode = REQUEST_PERMISSIONS_PHOTO_SOUND
            }

            else -> {
            }
        }
    }

    /**
     * A null permission throws NullPointerException at the !! before any check is made.
     */
    fun hasPermission(permission: String?): Boolean {
        return ContextCompat.checkSelfPermission(
                activity,
                permission!!
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true only when every permission is granted; an empty list or a null context also
     * gives true.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean = context?.let {
        permissions.none { permission ->
            ContextCompat.checkSelfPermission(it, permission) != PackageManager.PERMISSION_GRANTED
        }
    } ?: true

    /**
     * When any permission in a set is missing, the whole set is requested, not just the missing
     * ones. The answer arrives later in the activity's onRequestPermissionsResult.
     */
    fun requestPermissions() {
        when {
            currentReuqestCode == REQUEST_PERMISSIONS_CAMERA -> {
                // The camera flow also needs audio recording, so both permissions are requested
                // together under the camera code.
                var permissions: Array<String> = arrayOf<String>(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                )
                if (!hasPermissions(activity, *permissions)) {
                    ActivityCompat.requestPermissions(
                            activity,
                            permissions,
                            REQUEST_PERMISSIONS_CAMERA
                    )
                }
            }

            currentReuqestCode == REQUEST_PERMISSIONS_GALLERY -> {
                var permissions: Array<String> =
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (!hasPermissions(activity, *permissions)) {
                    ActivityCompat.requestPermissions(
                            activity,
                            permissions,
                            REQUEST_PERMISSIONS_GALLERY
                    )
                }
            }

            currentReuqestCode == REQUEST_PERMISSIONS_PHOTO_SOUND -> {
                var permissions: Array<String> = arrayOf<String>(Manifest.permission.RECORD_AUDIO)
                if (!hasPermissions(activity, *permissions)) {
                    ActivityCompat.requestPermissions(
                            activity,
                            permissions,
                            REQUEST_PERMISSIONS_PHOTO_SOUND
                    )
                }
            }
        }
    }
}
