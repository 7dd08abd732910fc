package br.welvora.app.rest.entities

/**
 * Constants travel through parcels by name, so renaming one breaks valueOf on read.
 */
enum class PackageDeliveryStatus {
    /** The package has arrived and no one has picked it up yet */
    PENDING,
    /** Someone has picked up this package */
    PICKED_UP;
}
