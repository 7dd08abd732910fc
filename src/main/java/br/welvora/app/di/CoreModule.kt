/*
 * Empty Dagger module; it declares no provider methods or bindings.
 */
package br.welvora.app.di

import dagger.Module

@Module
class CoreModule
