/*
 * Maps a numeric source type to an enum value: 1 gives Card, and every other number gives
 * BankAccount.
 */
package br.welvora.app.rest.entities;

public enum SourceTypeEnum {
	Card, BankAccount;

    public static SourceTypeEnum getSourceTypeByNumber(int sourceType) {
        if(sourceType == 1){
            return Card;
        }else {
            return BankAccount;
        }
    }
}
