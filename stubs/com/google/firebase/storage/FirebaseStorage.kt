// Replacement for Firebase Storage (not served by the registries): a file put at a path is copied
// to files/storage/<path> in the app's files directory (found through the initialized FirebaseApp),
// and its download URL is the copy's file: URI.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor(private val root: File) {
    val reference: StorageReference
        get() = StorageReference(root, "")

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage(File(FirebaseApp.getInstance().applicationContext.filesDir, "storage"))
    }
}

class StorageReference internal constructor(private val root: File, val path: String) {
    private val file get() = File(root, path)

    fun child(path: String) = StorageReference(root, "${this.path}/$path".trim('/'))

    fun putFile(uri: Uri): Task<StorageReference> = try {
        file.parentFile?.mkdirs()
        File(requireNotNull(uri.path)).copyTo(file, overwrite = true)
        Tasks.forResult(this)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))
}
