/*
 * Starts Koin dependency injection once, when the process creates this Application, giving it the
 * Android context and three module declarations.
 */
package com.lorvarix.android.rapide

import android.app.Application
import app.modules.DomainModule
import app.modules.NetworkModule
import app.modules.RegisterModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

class MainApp : Application() {
    override fun onCreate() {
        super.onCreate()

        startKoin {
            // Registers this Application so module definitions can resolve an Android Context.
            androidContext(this@MainApp)
            modules(
                listOf(
                    module(moduleDeclaration = RegisterModules),
                    module(moduleDeclaration = NetworkModule),
                    module(moduleDeclaration = DomainModule)
                )
            )
        }
    }
}
