// Replacement for Cloud Firestore (not served by the registries): a document added to a collection
// is written as JSON to files/firestore/<collection>/<id>.json in the app's files directory (found
// through the initialized FirebaseApp); a write that fails fails the Task.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.UUID

class FirebaseFirestore private constructor(private val root: File) {
    fun collection(collectionPath: String) = CollectionReference(File(root, collectionPath))

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseFirestore(File(FirebaseApp.getInstance().applicationContext.filesDir, "firestore"))
    }
}

class CollectionReference internal constructor(private val dir: File) {
    fun add(data: Map<String, Any?>): Task<DocumentReference> = try {
        val id = UUID.randomUUID().toString().replace("-", "").take(20)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot write to collection ${dir.name}")
        File(dir, "$id.json").writeText(JSONObject(data).toString(2))
        Tasks.forResult(DocumentReference(id))
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class DocumentReference internal constructor(val id: String)
