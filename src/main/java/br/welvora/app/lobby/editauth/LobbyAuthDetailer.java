/*
 * Callbacks a host receives when a lobby authorization is edited or deleted.
 */
package br.welvora.app.lobby.editauth;

import br.welvora.app.rest.entities.LobbyAuthJson;

public interface LobbyAuthDetailer {

    @Deprecated
    void onEditLobbyAuth(LobbyAuthJson lobbyAuthJson);

    void onLobbyAuthDeleted(LobbyAuthJson auth);
}
