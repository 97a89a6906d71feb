/*
 * Member-less interface that RegisterModules binds as a Koin single through AppContextModule.
 */
package app.di

interface Component
