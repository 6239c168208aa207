package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.zmotif.enumerations.internal.EncryptionType;

import java.util.ArrayList;
import java.util.List;

/**
 * State kept across the jobs of one ZMotif printer: the card types it offers, the encryption and
 * host authentication keys, and whether the user chose the card destination.
 */
public class ZmotifJobVariables {
    private static final int MAX_CARD_TYPES = 64;

    /** One card type the printer offers; entry i belongs to cardValues.get(i). */
    public static class AvailableCards {
        public int type;
        public String description;
        public CardTypeInfo cardInfo;
    }

    public List<String> cardValues = new ArrayList<String>();
    public AvailableCards[] availableCards = new AvailableCards[MAX_CARD_TYPES];
    public EncryptionType encryptionType = EncryptionType.AES;

    private byte[] encryptionKey;
    private byte[] hostAuthenticationKey;
    private boolean destinationSetByUser = false;
    private boolean encryptGraphicsData = true;
    private boolean encryptJobControlData = true;

    /** Forgets the card types and the destination choice; keys and encryption options stay. */
    public void resetJobVariables() {
        cardValues.clear();
        availableCards = new AvailableCards[MAX_CARD_TYPES];
        destinationSetByUser = false;
    }

    public boolean destinationSetByUser() {
        return destinationSetByUser;
    }

    public void destinationSetByUser(boolean setByUser) {
        this.destinationSetByUser = setByUser;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(byte[] key) {
        this.encryptionKey = key;
    }

    public byte[] getHostAuthenticationKey() {
        return hostAuthenticationKey;
    }

    public void setHostAuthenticationKey(byte[] key) {
        this.hostAuthenticationKey = key;
    }

    public boolean shouldEncryptGraphicsData() {
        return encryptGraphicsData;
    }

    public void shouldEncryptGraphicsData(boolean encrypt) {
        this.encryptGraphicsData = encrypt;
    }

    public boolean shouldEncryptJobControlData() {
        return encryptJobControlData;
    }

    public void shouldEncryptJobControlData(boolean encrypt) {
        this.encryptJobControlData = encrypt;
    }
}
