package stubs.se;

/**
 * Stand-in for the TSM's scripts to the embedded SE: each builder returns one command APDU (hex)
 * that {@link EmbeddedSe} carries out, answering 9000, when it is sent on a channel to the ISD or
 * the AMSD (SeConstants.VFC_AMSD_AID: select it first with 00A40400 + length + AID).
 */
public final class SeScript {

    private SeScript() {
    }

    /**
     * INSTALL [for install and make selectable] of a transit card: install parameters C9 [5A card
     * number (BCD, F-padded), D3 balance (4 bytes, fen)]. The card is deactivated, issued today.
     */
    public static String install(String aid, String cardNo, int balanceFen) {
        String bcd = cardNo.length() % 2 == 0 ? cardNo : cardNo + "F";
        return installCommand(aid, "5A" + EmbeddedSe.lv(bcd) + "D304" + String.format("%08X", balanceFen));
    }

    /** STORE DATA 4F aid, D4 amount (4 bytes, fen): a top-up, logged as a type 02 record. */
    public static String credit(String aid, int amountFen) {
        return command("80E29000", "4F" + EmbeddedSe.lv(aid) + "D404" + String.format("%08X", amountFen));
    }

    /** DELETE 4F aid */
    public static String delete(String aid) {
        return command("80E40000", "4F" + EmbeddedSe.lv(aid));
    }

    /** INSTALL of a door card: install parameters C9 [DF01 UID]. */
    public static String installDoor(String aid, String uid) {
        return installCommand(aid, "DF01" + EmbeddedSe.lv(uid));
    }

    /** Load file and module are named by the RID; privileges 00, no token. */
    private static String installCommand(String aid, String params) {
        String rid = EmbeddedSe.lv(aid.substring(0, 10));
        return command("80E60C00", rid + rid + EmbeddedSe.lv(aid) + "0100" + EmbeddedSe.lv("C9" + EmbeddedSe.lv(params)) + "00");
    }

    private static String command(String header, String data) {
        return header + EmbeddedSe.lv(data);
    }
}
