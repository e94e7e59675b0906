package com.example.sj.aobo.beginnerappasversion

import android.app.Application
import n5.SignatureUploader
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Keeps the app context for AppUtil and KeyValueStore and starts Koin, which gives the one
 * SignatureUploader.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
        startKoin { modules(module { single { SignatureUploader() } }) }
    }

    companion object {
        @JvmStatic
        lateinit var context: Application
            private set
    }
}
