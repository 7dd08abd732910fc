/*
 * Supplies the resident selector's object graph as a chain: the service feeds the remote data
 * source, which feeds the repository. The repository and the condo id then build the view model
 * factory. The condo id passed to the constructor is also exposed as a String binding.
 */
package br.welvora.app.widget.residentselector.di

import br.welvora.app.rest.api.ResidentsService
import br.welvora.app.widget.residentselector.ResidentSelectorRemoteDataSource
import br.welvora.app.widget.residentselector.ResidentSelectorRepository

import dagger.Module
import dagger.Provides

@Module
class ResidentSelectorModule(val condoId: String) {

    @Provides
    fun provideResidentsService(): ResidentsService = ResidentsService.Factory.create()

    @Provides
    fun provideResidentSelectorRemoteDataSource(residentsService: ResidentsService): ResidentSelectorRemoteDataSource {
        return ResidentSelectorRemoteDataSource(residentsService = residentsService)
    }

    @Provides
    fun provideResidentSelectorRepository(residentSelectorRemoteDataSource: ResidentSelectorRemoteDataSource): ResidentSelectorRepository {
        return ResidentSelectorRepository(remoteDataSource = residentSelectorRemoteDataSource)
    }

    /**
     * Returns the factory rather than a view model; the condoId parameter is satisfied by
     * provideCondoId below.
     */
    @Provides
    fun provideResidentSelectorViewModel(residentSelectorRepository: ResidentSelectorRepository, condoId: String): ResidentSelectorViewModelFactory {
        return ResidentSelectorViewModelFactory(repository = residentSelectorRepository, condoId = condoId)
    }

    /**
     * This is the module's only String binding, so any String requested from this component
     * resolves to the condo id.
     */
    @Provides
    fun provideCondoId(): String = condoId
}
