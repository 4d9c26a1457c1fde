/*
 * Stands in for the physical cards a person holds to the phone's NFC antenna (the door cards that
 * reader/MifareCardReader reads in ReaderActivity): a MIFARE Classic 1K card whose sectors open with
 * the public Key A values the reader tries, one whose sectors are locked with a private key (an
 * encrypted card), and an ISO-DEP (CPU) card. A MIFARE card is an in-memory dump that
 * ShadowMifareClassic answers from; IsoDep is Robolectric's own ShadowIsoDep. tag() is the
 * android.nfc.Tag the NFC stack builds for a card; hold() hands it over as the stack does to the
 * activity that enabled foreground dispatch (onNewIntent with NfcAdapter.EXTRA_TAG).
 */
package stubs.tag

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.NfcA
import android.nfc.tech.TagTechnology
import android.os.Bundle
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

object Cards {

    /** 1K, 4-byte UID: 16 sectors of 4 blocks of 16 bytes; block 3 of each sector is its trailer. */
    class MifareCard(val uid: String, private val keysA: List<ByteArray>) {
        private val keyB = hex("FFFFFFFFFFFF")
        private val blocks = Array(64) { block ->
            when {
                block == 0 -> hex(uid + "%02X".format(hex(uid).fold(0) { x, b -> x xor (b.toInt() and 0xFF) }) + "080400" + "6263646566676869")
                block % 4 == 3 -> ByteArray(6) + hex("FF078069") + keyB // key A reads back as zeros
                else -> ByteArray(16) { i -> (block * 16 + i + uid.hashCode()).toByte() }
            }
        }

        val tag: Tag get() = tag(uid, TagTechnology.MIFARE_CLASSIC, 0x08)

        /** What a reader gets from reading every block in order, in upper-case hex. */
        val dumpHex: String get() = blocks.joinToString("") { hex(it) }

        fun keyA(sector: Int): ByteArray = keysA[sector]
        fun keyB(@Suppress("UNUSED_PARAMETER") sector: Int): ByteArray = keyB
        fun read(block: Int): ByteArray = blocks[block].copyOf()
    }

    private val mifare = HashMap<String, MifareCard>()

    /** A door card readable with the public keys: the MAD key on sector 0, then default and NFC Forum keys. */
    fun doorCard(uid: String): MifareCard = add(MifareCard(uid, List(16) {
        when {
            it == 0 -> MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY
            it % 2 == 1 -> MifareClassic.KEY_DEFAULT
            else -> MifareClassic.KEY_NFC_FORUM
        }
    }))

    /** An encrypted door card: sector 0 is public, every other sector has a private Key A. */
    fun encryptedCard(uid: String): MifareCard = add(MifareCard(uid, List(16) {
        if (it == 0) MifareClassic.KEY_DEFAULT else hex("5A3C7E19B2D4")
    }))

    /** A CPU card (ISO 14443-4). */
    fun cpuCard(uid: String): Tag = tag(uid, TagTechnology.ISO_DEP, 0x20)

    @JvmStatic
    fun mifare(id: ByteArray): MifareCard? = synchronized(mifare) { mifare[hex(id)] }

    /**
     * Holds the card to the phone: with NFC on, the resumed activity that enabled foreground
     * dispatch gets the tag intent its PendingIntent names. False when nothing receives it.
     */
    fun hold(activity: Activity, tag: Tag): Boolean {
        val adapter = NfcAdapter.getDefaultAdapter(activity) ?: return false
        val nfc = shadowOf(adapter)
        if (!adapter.isEnabled || nfc.enabledActivity !== activity ||
            !ReflectionHelpers.callInstanceMethod<Boolean>(activity, "isResumed")) return false
        val intent = Intent(shadowOf(nfc.intent).savedIntent)
            .setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_TAG, tag)
            .putExtra(NfcAdapter.EXTRA_ID, tag.id)
        Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, intent)
        return true
    }

    private fun add(card: MifareCard) = card.also { synchronized(mifare) { mifare[it.uid] = it } }

    /** NfcA (SAK, ATQA) plus the card's own technology. */
    private fun tag(uid: String, tech: Int, sak: Int): Tag {
        val nfcA = Bundle().apply {
            putShort(NfcA.EXTRA_SAK, sak.toShort())
            putByteArray(NfcA.EXTRA_ATQA, hex("0400"))
        }
        return Tag.createMockTag(hex(uid), intArrayOf(TagTechnology.NFC_A, tech), arrayOf(nfcA, Bundle()), 0L)
    }

    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    private fun hex(b: ByteArray) = b.joinToString("") { "%02X".format(it) }
}
