/*
 * Holds an entrance event for an authorization id, with manually entered document, plate and note
 * that default to empty strings.
 */
package br.welvora.app.rest.entities;

import java.util.Date;

public class LobbyEntrance {

    public String authId = "";
    public boolean guestIn;
    public Date date;
    public LobbyEntranceManualData manualData = new LobbyEntranceManualData();

    public class LobbyEntranceManualData {

        public String authDocumentNumber = "";
        public String authCarLicense = "";
        public String authNote = "";
        public boolean withCar;
    }
}
