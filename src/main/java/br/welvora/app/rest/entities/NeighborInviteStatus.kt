/*
 * Lists the states a neighbor invite can hold; new invites start as SENT.
 */
package br.welvora.app.rest.entities

enum class NeighborInviteStatus{
    SENT,PENDING,APPROVED,DECLINED
}
