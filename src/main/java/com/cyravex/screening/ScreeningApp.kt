/*
 * Initializes Firebase in Application.onCreate, which runs before any activity in the process.
 */
package com.cyravex.screening

import android.app.Application

import com.google.firebase.FirebaseApp

class ScreeningApp : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }
}
