/*
 * Dagger module that binds the email given to its constructor and builds a PipzRepository from
 * that email and a PipzService made by PipzApi.
 */
package io.solmetia.core.util.pipz

import dagger.Module
import dagger.Provides

@Module
open class PipzModule(private val email: String) {

    @Provides
    fun provideEmail(): String {
        return email
    }

    @Provides
    fun providePipzService(): PipzService {
        return PipzApi.create(PipzService::class.java)
    }

    @Provides
    fun providePipzRepository(email: String, service: PipzService): PipzRepository {
        return PipzRepository(email, service)
    }

}
