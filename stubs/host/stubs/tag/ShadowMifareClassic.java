package stubs.tag;

import android.nfc.tech.MifareClassic;

import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stand-in for the radio link to a MIFARE Classic card held to the phone (Robolectric shadow of
 * android.nfc.tech.MifareClassic): authentication and block reads are answered from the card's
 * in-memory dump in {@link Cards}, found by the tag's UID. Type, size and sector layout stay the
 * framework's own (from the tag's SAK); connect/close are Robolectric's ShadowBasicTagTechnology.
 */
@Implements(MifareClassic.class)
public class ShadowMifareClassic extends ShadowBasicTagTechnology {

    @RealObject
    private MifareClassic real;

    /** The sector the last successful authentication opened, or -1. */
    private int openSector = -1;

    @Implementation
    protected boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException {
        return authenticate(sector, key, true);
    }

    @Implementation
    protected boolean authenticateSectorWithKeyB(int sector, byte[] key) throws IOException {
        return authenticate(sector, key, false);
    }

    @Implementation
    protected byte[] readBlock(int blockIndex) throws IOException {
        Cards.MifareCard card = card();
        if (openSector < 0 || real.blockToSector(blockIndex) != openSector) {
            throw new IOException("Transceive failed");
        }
        return card.read(blockIndex);
    }

    private boolean authenticate(int sector, byte[] key, boolean keyA) throws IOException {
        Cards.MifareCard card = card();
        openSector = Arrays.equals(keyA ? card.keyA(sector) : card.keyB(sector), key) ? sector : -1;
        return openSector >= 0;
    }

    private Cards.MifareCard card() throws IOException {
        if (!isConnected()) throw new IllegalStateException("Call connect() first!");
        Cards.MifareCard card = Cards.mifare(real.getTag().getId());
        if (card == null) throw new IOException("Tag was lost.");
        return card;
    }
}
