package stubs.se;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.ixlalor.wallet.omapi.SeConstants;

/**
 * Stand-in for the embedded secure element (eSE) of a device: an in-memory card that answers the
 * app's APDUs from the card data a run or test loads.
 *
 * Applets by AID (upper-case hex):
 * - the ISD (default applet, opened with an empty AID): GET DATA CPLC 80CA9F7F00, and the TSM
 *   scripts of {@link SeScript} (INSTALL, DELETE, STORE DATA), also accepted by the AMSD
 *   SeConstants.VFC_AMSD_AID, which is present from reset();
 * - the CRS SeConstants.ACTIVE_CARD_INSTANCE: GET STATUS 80F24002/80F24003 (61 [4F aid, 9F70
 *   life cycle + availability], 6310 while more follows) and SET STATUS 80F00101/80F00100
 *   (activate/deactivate 4F aid);
 * - transit cards: SELECT of their DFs (3F00, 3F01, 1001, DDF1, ADF3, ADFA: FCI with the public
 *   information in 9F0C) and EFs (00xx), READ BINARY by SFI (04 dates, 05 and 0A card number,
 *   15 public information: card number, start and end date), READ RECORD of the transaction log
 *   (SFI 18, 23-byte records, newest first), GET BALANCE 805C, INITIALIZE FOR LOAD 8050, VERIFY;
 * - door cards: SELECT only.
 * The card number and balance are loaded as the app shows them; each card keeps them where and how
 * its city reads them (see publicInfo and purse).
 */
public final class EmbeddedSe {

    /** GlobalPlatform issuer security domain, the default applet. */
    public static final String ISD_AID = "A000000151000000";

    /** 42 bytes: IC fabricator 4790, IC type 5167, OS 4700, ..., serial number 12345678. */
    public static final String DEFAULT_CPLC =
            "479051674700911386009292123456783456481292930000000000000000000000000000000000000000";

    /** CPLC answered by the ISD, 84 hex characters. */
    public static String cplc = DEFAULT_CPLC;

    public enum Kind { ISD, SD, CRS, BUS, DOOR }

    public static final class Record {
        public final int atc;
        /** 02 top-up, 06 consume, 09 complex consume. */
        public final int type;
        public final int amountFen;
        /** yyyyMMddHHmmss */
        public final String time;

        Record(int atc, int type, int amountFen, String time) {
            this.atc = atc;
            this.type = type;
            this.amountFen = amountFen;
            this.time = time;
        }

        /** ATC, overdraft limit, amount, type, terminal, date and time: 23 bytes. */
        String hex() {
            return String.format("%04X000000%08X%02X000000000000", atc, amountFen, type) + time;
        }
    }

    public static final class Applet {
        public final String aid;
        public final Kind kind;
        public String cardNo = "";
        public int balanceFen;
        /** yyyyMMdd */
        public String startDate = "";
        public String endDate = "";
        public boolean active;
        /** Locked by its issuer: reading its public information (EF 15) answers 6283. */
        public boolean locked;
        public String uid = "";
        /** The transaction log, newest first, at most ten. */
        public final List<Record> records = new ArrayList<>();
        int atc;

        Applet(String aid, Kind kind) {
            this.aid = aid;
            this.kind = kind;
        }
    }

    private static final Map<String, Applet> applets = new LinkedHashMap<>();

    /**
     * Other names under which a card answers: the MOT side of the two-in-one cards (read by
     * OperationCardDetail through ResTool.getRealInstanceIdFor2in1Card) and the DF names the app
     * selects inside the SHT and QDT MOT cards.
     */
    private static final Map<String, String> DF_NAMES = new HashMap<>();

    private static final List<String> DFS = Arrays.asList("3F00", "3F01", "1001", "DDF1", "ADF3", "ADFA");

    static {
        DF_NAMES.put(SeConstants.LNT_MOT_AID, SeConstants.LNT_2in1_AID);
        DF_NAMES.put(SeConstants.HRB_MOT_AID, SeConstants.HRB_AID);
        DF_NAMES.put(SeConstants.QDT_MOT_AID, SeConstants.QDT_AID);
        DF_NAMES.put(SeConstants.TZ_2in1_MOT_AID, SeConstants.TZ_2in1_MOC_AID);
        DF_NAMES.put("A0000003330101020063485750415904", SeConstants.SHT_MOC_AID);
        DF_NAMES.put("A0000000032660869807010000000000", SeConstants.QDT_MOT_AID);
        reset();
    }

    private EmbeddedSe() {
    }

    // ---- loading API ----

    /** An SE as shipped: ISD, CRS and the VFC AMSD, no cards, the default CPLC. */
    public static synchronized void reset() {
        applets.clear();
        cplc = DEFAULT_CPLC;
        applets.put(ISD_AID, new Applet(ISD_AID, Kind.ISD));
        applets.put(SeConstants.ACTIVE_CARD_INSTANCE, new Applet(SeConstants.ACTIVE_CARD_INSTANCE, Kind.CRS));
        applets.put(SeConstants.VFC_AMSD_AID, new Applet(SeConstants.VFC_AMSD_AID, Kind.SD));
    }

    /** A deactivated transit card issued today, valid ten years. */
    public static Applet addBusCard(String aid, String cardNo, int balanceFen) {
        return addBusCard(aid, cardNo, balanceFen, today(0), today(10), false);
    }

    /**
     * cardNo as the app shows it: for most cities the digits it reads (e.g. 19 for the MOT cards,
     * 16 for ZZ, 12 for HRB/QDT MOT, 8 for HEFEI, 20 starting with 3154 for NB); SZT a decimal up
     * to 4294967295; SHT_MOC 11 digits, the first being the check digit the app computes.
     */
    public static synchronized Applet addBusCard(String aid, String cardNo, int balanceFen,
                                                 String startDate, String endDate, boolean active) {
        Applet applet = new Applet(aid, Kind.BUS);
        applet.cardNo = cardNo;
        applet.balanceFen = balanceFen;
        applet.startDate = startDate;
        applet.endDate = endDate;
        applet.active = active;
        applets.put(aid, applet);
        return applet;
    }

    /** A deactivated door card (MIFARE emulation) with its UID (hex). */
    public static synchronized Applet addDoorCard(String aid, String uid) {
        Applet applet = new Applet(aid, Kind.DOOR);
        applet.uid = uid;
        applets.put(aid, applet);
        return applet;
    }

    /** Appends a transaction to a card's log; time is yyyyMMddHHmmss. */
    public static synchronized Record addRecord(String aid, int type, int amountFen, String time) {
        Applet applet = applets.get(aid);
        Record record = new Record(++applet.atc, type, amountFen, time);
        applet.records.add(0, record);
        if (applet.records.size() > 10) applet.records.remove(10);
        return record;
    }

    /** The applet installed under aid, or null. */
    public static synchronized Applet get(String aid) {
        return applets.get(aid);
    }

    // ---- channels ----

    /**
     * Opens a logical channel selecting aid (hex; null or empty selects the ISD). Null when no
     * applet answers to it.
     */
    public static synchronized LogicalChannel open(String aid) {
        String name = aid == null || aid.isEmpty() ? ISD_AID : aid.toUpperCase();
        Applet applet = find(name);
        return applet == null ? null : new LogicalChannel(applet, name);
    }

    public static final class LogicalChannel {
        private Applet applet;
        /** EF selected by FID, 0 for none. */
        private int currentEf;
        /** The rest of a GET STATUS answer, sent on 80F24003. */
        private String pending = "";
        /** FCI + 9000 */
        public final String selectResponse;

        LogicalChannel(Applet applet, String name) {
            this.applet = applet;
            this.selectResponse = fci(name, applet) + "9000";
        }

        public byte[] transmit(byte[] command) {
            return bytes(transmit(hex(command)));
        }

        /** Answers one command APDU (hex): response data + status word. */
        public String transmit(String command) {
            synchronized (EmbeddedSe.class) {
                String c = command.toUpperCase();
                int ins = Integer.parseInt(c.substring(2, 4), 16);
                int p1 = Integer.parseInt(c.substring(4, 6), 16);
                int p2 = Integer.parseInt(c.substring(6, 8), 16);
                String data = "";
                int le = 0;
                if (c.length() > 10) {
                    data = c.substring(10, 10 + 2 * Integer.parseInt(c.substring(8, 10), 16));
                } else if (c.length() == 10) {
                    le = Integer.parseInt(c.substring(8, 10), 16);
                }
                if (ins == 0xA4) return select(p1, data);
                switch (applet.kind) {
                    case ISD:
                    case SD:
                        return securityDomain(ins, data);
                    case CRS:
                        return crs(ins, p2, data);
                    case BUS:
                        return busCard(ins, p1, p2, le);
                    default:
                        return "6D00";
                }
            }
        }

        private String select(int p1, String data) {
            if (p1 == 0x04) {
                Applet other = find(data);
                if (other == null) return "6A82";
                applet = other;
                currentEf = 0;
                return fci(data, applet) + "9000";
            }
            if (applet.kind != Kind.BUS) return "6A82";
            if (DFS.contains(data)) {
                currentEf = 0;
                return fci(data, applet) + "9000";
            }
            int sfi = Integer.parseInt(data, 16);
            if (data.startsWith("00") && (sfi == 0x18 || binary(applet, sfi) != null)) {
                currentEf = sfi;
                return "9000";
            }
            return "6A82";
        }

        private String securityDomain(int ins, String data) {
            switch (ins) {
                case 0xCA: // GET DATA
                    return applet.kind == Kind.ISD ? "9F7F2A" + cplc + "9000" : "6A88";
                case 0xE6: // INSTALL [for install and make selectable]
                    return install(data);
                case 0xE4: { // DELETE 4F aid
                    Applet target = applets.get(tlvs(data).get("4F"));
                    if (target == null || target.kind == Kind.ISD || target.kind == Kind.CRS) return "6A88";
                    applets.remove(target.aid);
                    return "9000";
                }
                case 0xE2: { // STORE DATA 4F aid, D4 amount: top-up
                    Map<String, String> t = tlvs(data);
                    Applet target = applets.get(t.get("4F"));
                    if (target == null || target.kind != Kind.BUS) return "6A88";
                    int amount = (int) Long.parseLong(t.get("D4"), 16);
                    target.balanceFen += amount;
                    addRecord(target.aid, 0x02, amount, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                    return "9000";
                }
                default:
                    return "6D00";
            }
        }

        private String crs(int ins, int p2, String data) {
            switch (ins) {
                case 0xF2: { // GET STATUS, P2 bit 1 = next occurrence
                    if ((p2 & 0x01) == 0) {
                        StringBuilder sb = new StringBuilder();
                        for (Applet a : applets.values()) {
                            if (a.kind == Kind.ISD || a.kind == Kind.CRS) continue;
                            String state = (a.kind == Kind.SD ? "0F" : "07") + (a.active ? "01" : "00");
                            sb.append("61").append(lv("4F" + lv(a.aid) + "9F7002" + state));
                        }
                        pending = sb.toString();
                    }
                    // at most 256 bytes per answer
                    String chunk = pending.substring(0, Math.min(512, pending.length()));
                    pending = pending.substring(chunk.length());
                    return chunk + (pending.isEmpty() ? "9000" : "6310");
                }
                case 0xF0: { // SET STATUS, P2 01 activate / 00 deactivate
                    Applet target = applets.get(tlvs(data).get("4F"));
                    if (target == null) return "6A88";
                    target.active = p2 == 0x01;
                    return "9000";
                }
                default:
                    return "6D00";
            }
        }

        private String busCard(int ins, int p1, int p2, int le) {
            switch (ins) {
                case 0xB0: { // READ BINARY, by SFI (P1 bit 8) or in the current EF
                    int sfi = (p1 & 0x80) != 0 ? p1 & 0x1F : currentEf;
                    int offset = (p1 & 0x80) != 0 ? p2 : ((p1 & 0x7F) << 8) + p2;
                    String file = binary(applet, sfi);
                    if (file == null) return "6A82";
                    if (applet.locked && sfi == 0x15) return "6283";
                    if (offset * 2 > file.length()) return "6B00";
                    // Le 00 reads to the end; a longer Le gets what is left with 6282
                    String rest = file.substring(offset * 2);
                    if (le == 0 || le * 2 <= rest.length()) return rest.substring(0, le == 0 ? rest.length() : le * 2) + "9000";
                    return rest + "6282";
                }
                case 0xB2: { // READ RECORD P1 of SFI P2 >> 3 (0: the current EF)
                    int sfi = p2 >> 3 == 0 ? currentEf : p2 >> 3;
                    if (sfi != 0x18) return "6A82";
                    if (p1 < 1 || p1 > applet.records.size()) return "6A83";
                    return applet.records.get(p1 - 1).hex() + "9000";
                }
                case 0x5C: // GET BALANCE
                    return String.format("%08X", purse(applet)) + "9000";
                case 0x50: // INITIALIZE FOR LOAD: balance, online ATC, key version, algorithm, random, MAC1
                    return String.format("%08X%04X0100", purse(applet), applet.atc) + "00000000" + "00000000" + "9000";
                case 0x20: // VERIFY
                    return "9000";
                default:
                    return "6D00";
            }
        }
    }

    // ---- card contents ----

    private static Applet find(String name) {
        Applet applet = applets.get(name);
        String owner = DF_NAMES.get(name);
        return applet != null || owner == null ? applet : find(owner);
    }

    /** 6F [84 name, A5 [9F0C public information]] */
    private static String fci(String name, Applet applet) {
        String a5 = applet.kind == Kind.BUS ? "9F0C" + lv(publicInfo(applet)) : "";
        return "6F" + lv("84" + lv(name) + "A5" + lv(a5));
    }

    /** Binary EFs of a transit card by SFI, null when absent. */
    private static String binary(Applet a, int sfi) {
        switch (sfi) {
            case 0x04:
                return zeros(0x18) + a.startDate + a.endDate;
            case 0x05:
                return zeros(20) + digits(a.cardNo, 16) + zeros(4);
            case 0x0A:
                return digits(a.cardNo, 10) + zeros(22);
            case 0x15:
                return publicInfo(a);
            default:
                return null;
        }
    }

    /**
     * EF 15: issuer (8), type and version (2), card number (10, BCD), start and end date, RFU.
     * LNT keeps a 16-digit number at bytes 8-15, SZT the number little-endian at bytes 16-19, SHT
     * its 4-byte number with the dates at bytes 27-38 (read from the FCI of DF 3F01).
     */
    private static String publicInfo(Applet a) {
        String dates = a.startDate + a.endDate;
        if (a.aid.equals(SeConstants.SHT_MOC_AID)) {
            String d = a.cardNo;
            String stored = d.substring(9, 11) + d.substring(7, 9) + d.substring(5, 7) + d.substring(3, 5) + d.substring(1, 3);
            return zeros(8) + "0201" + zeros(17) + String.format("%08X", Long.parseLong(stored)) + dates;
        }
        if (a.aid.equals(SeConstants.LNT_AID)) {
            return zeros(8) + digits(a.cardNo, 16) + "0201" + zeros(2) + dates + zeros(2);
        }
        if (a.aid.equals(SeConstants.SZT_AID)) {
            String h = String.format("%08X", Long.parseLong(a.cardNo));
            String le = h.substring(6, 8) + h.substring(4, 6) + h.substring(2, 4) + h.substring(0, 2);
            return zeros(8) + "0201" + zeros(6) + le + dates + zeros(2);
        }
        return zeros(8) + "0201" + digits(a.cardNo, 20) + dates + zeros(2);
    }

    /** The e-purse: SHT holds 800 more than it shows, SZT is offset by 0x80000000. */
    private static long purse(Applet a) {
        long balance = a.balanceFen;
        if (a.aid.equals(SeConstants.SHT_MOC_AID)) balance += 800;
        if (a.aid.equals(SeConstants.SZT_AID)) balance += 0x80000000L;
        return balance & 0xFFFFFFFFL;
    }

    private static String install(String data) {
        // load file, module, application AID, privileges, install parameters (C9), token
        int[] pos = {0};
        lvAt(data, pos);
        lvAt(data, pos);
        String aid = lvAt(data, pos);
        lvAt(data, pos);
        Map<String, String> params = tlvs(tlvs(lvAt(data, pos)).get("C9"));
        if (applets.containsKey(aid)) return "6985";
        if (params.containsKey("5A")) {
            String cardNo = params.get("5A").replace("F", "");
            addBusCard(aid, cardNo, (int) Long.parseLong(params.get("D3"), 16));
        } else {
            addDoorCard(aid, params.get("DF01"));
        }
        return "9000";
    }

    // ---- hex and BER-TLV ----

    static String lv(String hex) {
        return String.format("%02X", hex.length() / 2) + hex;
    }

    private static String lvAt(String data, int[] pos) {
        int len = Integer.parseInt(data.substring(pos[0], pos[0] + 2), 16);
        String value = data.substring(pos[0] + 2, pos[0] + 2 + len * 2);
        pos[0] += 2 + len * 2;
        return value;
    }

    /** Top-level TLVs by tag (tags of one or more bytes, lengths of one byte or 81 xx). */
    private static Map<String, String> tlvs(String data) {
        Map<String, String> map = new HashMap<>();
        int i = 0;
        while (i < data.length()) {
            int start = i;
            int b = Integer.parseInt(data.substring(i, i + 2), 16);
            i += 2;
            if ((b & 0x1F) == 0x1F) {
                do {
                    b = Integer.parseInt(data.substring(i, i + 2), 16);
                    i += 2;
                } while ((b & 0x80) != 0);
            }
            String tag = data.substring(start, i);
            int len = Integer.parseInt(data.substring(i, i + 2), 16);
            i += 2;
            if (len == 0x81) {
                len = Integer.parseInt(data.substring(i, i + 2), 16);
                i += 2;
            }
            map.put(tag, data.substring(i, i + len * 2));
            i += len * 2;
        }
        return map;
    }

    private static String zeros(int bytes) {
        return new String(new char[bytes * 2]).replace('\0', '0');
    }

    /** The last n digits of s, left-padded with zeros. */
    private static String digits(String s, int n) {
        String padded = zeros(n) + s;
        return padded.substring(padded.length() - n);
    }

    private static String today(int plusYears) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, plusYears);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
