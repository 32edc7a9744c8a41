/*
 * Maps a non-negative integer code to a display name by using it as a position in a fixed, ordered
 * list of names. One shared instance holds the list, which stays empty until the first call to
 * getManufacturerName. That call fills it through createManufacturersData, using the call's
 * Context for the placeholder text. Codes with no name hold that placeholder string so that every
 * later name keeps its position. Codes at or past the end of the list also get the placeholder,
 * read from the Context of the current call.
 */
package com.pelvotec.knxcore.support;

import android.content.Context;

import com.pelvotec.knxcore.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Callers reach the single instance through getInstance, and the private constructor stops other
 * code from building a second, unfilled table.
 */
public class Manufacturers {

    /**
     * Kept in a static field, so the list filled by the first lookup is shared by every later
     * caller.
     */
    private static Manufacturers instance;
    /**
     * Position in this list is the code being looked up, so entry n answers code n. Entries are
     * only appended, in code order, and never removed or reordered here, so the list goes once
     * from empty to its full length.
     */
    private List<String> manufacturers;

    /**
     * Leaves the list empty, and getManufacturerName treats an empty list as the sign that the
     * table still has to be filled.
     */
    private Manufacturers() {
        manufacturers = new LinkedList<>();
    }

    /**
     * Appends every entry in code order, starting at code 0. It must run only on an empty list.
     * Running it a second time would leave codes 0 to 350 unchanged but append a second copy after
     * them, so codes 351 and up would return names instead of the placeholder. Placeholder text is
     * read from the given Context once, at fill time, and stored as plain strings, so those
     * entries do not follow later changes to that resource.
     */
    private void createManufacturersData(Context context){
        // Each placeholder fills a code that has no name so that the names after it stay at their
        // codes. Deleting or inserting any entry shifts every later code by one, so an edit must
        // replace an entry in place.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME)); //0
        manufacturers.add("Siemens");
        manufacturers.add("ABB");
        // Codes 0 and 3 therefore return identical text, and a caller cannot tell them apart by
        // the returned string alone.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME)); //3
        manufacturers.add("JUNG");
        manufacturers.add("Bticino");
        manufacturers.add("Berker");
        manufacturers.add("B-J Elektro");
        manufacturers.add("GIRA");
        manufacturers.add("Hager Electro");
        manufacturers.add("INSTA ELEKTRO");
        manufacturers.add("LEGRAND");
        manufacturers.add("Merten");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        // Code 14 repeats the text of code 2, so two codes can give the same name and a name
        // cannot be mapped back to a single code.
        manufacturers.add("ABB");
        // Eight placeholders in a row, ending at code 22, so the named entry that follows is code
        // 23.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME)); //15
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Siedle & S\u02c6hne");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Eberle");
        manufacturers.add("GEWISS");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Albert Ackermann");
        manufacturers.add("Schupa GmbH");
        manufacturers.add("ABB Schweiz");
        manufacturers.add("Feller");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("DEHN & S\u00f7HNE");
        manufacturers.add("CRABTREE");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Paul Hochk\u02c6pper");
        manufacturers.add("Altenburger Electronic");
        // Codes 39, 40 and 41 are placeholders.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Gr‰sslin");
        // Code 43, whose text appears again at code 310, another pair of codes sharing one name.
        manufacturers.add("Simon");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("VIMAR");
        manufacturers.add("Moeller");
        manufacturers.add("Eltako");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Bosch");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("RITTO");
        manufacturers.add("Power Controls");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("ZUMTOBEL");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Phoenix Contact");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("WAGO");
        // Codes 63 to 66 are four consecutive placeholders, and the entry after them is code 67.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Wieland Electric");
        manufacturers.add("Hermann Kleinhuis");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Stiebel Eltron");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Thealit");
        manufacturers.add("Theben AG");
        manufacturers.add("Wilhelm Rutenbeck");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Winkhaus");
        manufacturers.add("Robert Bosch");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Somfy");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Woertz");
        manufacturers.add("Viessmann Werke");
        manufacturers.add("HEIMEIER");
        manufacturers.add("Joh. Vaillant");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("AMP Deutschland");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        // Codes 87 to 89 are placeholders, and code 90 follows.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Buderus Heiztechnik");
        manufacturers.add("SEF - ECOTEC");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("DORMA");
        manufacturers.add("WindowMaster");
        manufacturers.add("Walther Werke");
        manufacturers.add("ORAS");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("D‰twyler");
        manufacturers.add("Electrak");
        manufacturers.add("Techem");
        manufacturers.add("Schneider Electric");
        manufacturers.add("WHD");
        manufacturers.add("Bischoff");
        // Code 104 is a placeholder, and every entry from code 105 through 203 is a name with no
        // gaps.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("JEPAZ");
        manufacturers.add("RTS Automation");
        manufacturers.add("EIBMARKT");
        manufacturers.add("WAREMA");
        manufacturers.add("Electron");
        manufacturers.add("Belden Wire");
        manufacturers.add("Becker-Antriebe");
        manufacturers.add("J.Stehle");
        manufacturers.add("AGFEO");
        manufacturers.add("Zennio");
        manufacturers.add("TAPKO");
        manufacturers.add("HDL");
        manufacturers.add("Uponor");
        manufacturers.add("Lightmamagement");
        manufacturers.add("Arcus-eds");
        manufacturers.add("Intesis");
        manufacturers.add("Herholdt Controls");
        manufacturers.add("Zublin AG");
        manufacturers.add("Durable Technologies");
        manufacturers.add("Innoteam");
        manufacturers.add("ISE GmbH");
        manufacturers.add("TEAM FOR TRONICS");
        manufacturers.add("CIAT");
        manufacturers.add("Remeha BV");
        manufacturers.add("ESYLUX");
        manufacturers.add("BASALTE");
        manufacturers.add("Vestamatic");
        manufacturers.add("MDT technologies");
        manufacturers.add("Warendorfer K¸chen");
        manufacturers.add("Video-Star");
        manufacturers.add("Sitek");
        manufacturers.add("CONTROLtronic");
        manufacturers.add("F I & T AS");
        manufacturers.add("AMX");
        manufacturers.add("ELDAT");
        manufacturers.add("VIKO");
        manufacturers.add("Pulse Technologies");
        manufacturers.add("Crestron");
        manufacturers.add("STEINEL");
        manufacturers.add("BILTON LED");
        manufacturers.add("DENRO AG");
        manufacturers.add("GePro");
        manufacturers.add("Preussen");
        manufacturers.add("Zoppas Industries");
        manufacturers.add("MACTECH");
        manufacturers.add("TECHNO-TREND");
        manufacturers.add("FS Cables");
        manufacturers.add("Delta Dore");
        manufacturers.add("Eissound");
        manufacturers.add("Cisco");
        manufacturers.add("Dinuy");
        manufacturers.add("iKNiX");
        manufacturers.add("Ger‰te-Elektronik");
        manufacturers.add("EGi");
        manufacturers.add("Ingenium");
        manufacturers.add("ElabNET");
        manufacturers.add("Blucasa");
        manufacturers.add("Hunter Douglas");
        manufacturers.add("APRICUM");
        manufacturers.add("TIANSU");
        manufacturers.add("Bubendorff");
        manufacturers.add("MBS");
        manufacturers.add("Enertex Bayern");
        manufacturers.add("BMS");
        manufacturers.add("Sinapsi");
        manufacturers.add("Embedded Systems SIA");
        manufacturers.add("KNX1");
        manufacturers.add("Tokka");
        manufacturers.add("NanoSense");
        manufacturers.add("PEAR Automation");
        manufacturers.add("DGA");
        manufacturers.add("Lutron");
        manufacturers.add("AIRZONE \u00f1 ALTRA");
        manufacturers.add("Lithoss");
        manufacturers.add("3ATEL");
        manufacturers.add("Philips Controls");
        manufacturers.add("VELUX A/S");
        manufacturers.add("LOYTEC");
        manufacturers.add("SBS S.p.A.");
        manufacturers.add("SIRLAN Technologies");
        manufacturers.add("Bleu Comm' Azur");
        manufacturers.add("IT GmbH");
        manufacturers.add("RENSON");
        manufacturers.add("HEP Group");
        manufacturers.add("Balmart");
        manufacturers.add("GFS GmbH");
        manufacturers.add("Schenker Storen");
        manufacturers.add("3E S.R.L.");
        manufacturers.add("Newron System");
        manufacturers.add("Maintronic");
        manufacturers.add("Vantage");
        manufacturers.add("Foresis");
        manufacturers.add("Research & Production");
        manufacturers.add("Weinzierl Engineering");
        manufacturers.add("M\u02c6hlenhoff W\u2030rmetechnik");
        manufacturers.add("PKC-GROUP Oyj");
        manufacturers.add("B.E.G.");
        manufacturers.add("Elsner Elektronik");
        manufacturers.add("Siemens Building");
        // Code 204, the first placeholder after that unbroken run of names.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Eutrac");
        manufacturers.add("Gustav Hensel");
        manufacturers.add("GARO AB");
        manufacturers.add("Waldmann Lichttechnik");
        manufacturers.add("SCH‹CO");
        manufacturers.add("EMU");
        manufacturers.add("Jnet Systems");
        // Codes 212 to 214 are placeholders.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("O.Y.L. Electronics");
        manufacturers.add("Galax System");
        manufacturers.add("Disch");
        manufacturers.add("Aucoteam");
        manufacturers.add("Luxmate Controls");
        manufacturers.add("Danfoss");
        manufacturers.add("AST GmbH");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("WILA Leuchten");
        manufacturers.add("B+B Automations");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Lingg & Janke");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Sauter");
        manufacturers.add("SIMU");
        // Codes 230 to 232 are placeholders, and code 233 follows.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Theben HTS AG");
        manufacturers.add("Amann GmbH");
        manufacturers.add("BERG");
        manufacturers.add("H¸ppe");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Oventrop KG");
        manufacturers.add("Griesser AG");
        manufacturers.add("IPAS GmbH");
        manufacturers.add("Elero GmbH");
        manufacturers.add("Ardan Production");
        manufacturers.add("Metec Me\ufb02technik");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("ELKA-Elektronik");
        manufacturers.add("ELEKTROANLAGEN D. NAGEL");
        manufacturers.add("Tridonic Bauelemente");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Stengler Gesellschaft");
        manufacturers.add("Schneider Electric (MG)");
        manufacturers.add("KNX Association");
        manufacturers.add("VIVO");
        manufacturers.add("Hugo M\u00b8ller");
        manufacturers.add("Siemens HVAC");
        manufacturers.add("APT");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("HighDom");
        manufacturers.add("Top Services");
        manufacturers.add("ambiHome");
        manufacturers.add("DATEC Electronic AG");
        manufacturers.add("ABUS Security-Center");
        manufacturers.add("Lite-Puter");
        manufacturers.add("Tantron Electronic");
        manufacturers.add("Y\u02c6nnet");
        manufacturers.add("DKX Tech");
        manufacturers.add("Viatron");
        manufacturers.add("Nautibus");
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Longchuang");
        manufacturers.add("Air-On AG");
        manufacturers.add("IB-Company GmbH");
        manufacturers.add("SATION");
        manufacturers.add("Agentilo GmbH");
        manufacturers.add("Makel Elektrik");
        manufacturers.add("Helios Ventilatoren");
        manufacturers.add("Otto Solutions");
        manufacturers.add("Airmaster");
        manufacturers.add("HEINEMANN");
        manufacturers.add("LDS");
        manufacturers.add("ASIN");
        manufacturers.add("Bridges Electronic");
        manufacturers.add("ARBONIA");
        manufacturers.add("KERMI");
        manufacturers.add("PROLUX");
        manufacturers.add("ClicHome");
        manufacturers.add("COMMAX");
        manufacturers.add("EAE");
        manufacturers.add("Tense");
        manufacturers.add("Seyoung Electronics");
        manufacturers.add("Lifedomus");
        manufacturers.add("EUROtronic Technology");
        manufacturers.add("TCI");
        manufacturers.add("Rishun Electronic");
        manufacturers.add("Zipato");
        manufacturers.add("CM-Security");
        manufacturers.add("Qing Cables");
        manufacturers.add("LABIO");
        manufacturers.add("Coster Tecnologie");
        manufacturers.add("E.G.E");
        manufacturers.add("NETxAutomation");
        manufacturers.add("Tecalor");
        manufacturers.add("Urmet Electronics");
        manufacturers.add("Peiying Building Control");
        manufacturers.add("BPT S.p.A.");
        manufacturers.add("Kanontec - KanonBUS");
        manufacturers.add("ISER Tech");
        manufacturers.add("Fineline");
        manufacturers.add("CP Electronics");
        manufacturers.add("Servodan A/S");
        // Code 310 repeats the text of code 43.
        manufacturers.add("Simon");
        manufacturers.add("GM Modular");
        manufacturers.add("FU CHENG Intelligence");
        manufacturers.add("NexKon");
        manufacturers.add("FEEL S.R.L");
        // Code 315 is the last placeholder in the list, and every code from 316 to 350 has a name.
        manufacturers.add(context.getString(R.string.NO_MANUFACTURER_NAME));
        manufacturers.add("Shenzhen Fanhai Sanjiang");
        manufacturers.add("Jiuzhou Greeble");
        manufacturers.add("Aum¸ller Aumatic");
        manufacturers.add("Etman Electric");
        manufacturers.add("EMT Controls");
        manufacturers.add("ZidaTech AG");
        manufacturers.add("IDGS bvba");
        manufacturers.add("Dakanimo");
        manufacturers.add("Trebor Automation");
        manufacturers.add("Satel");
        manufacturers.add("Russound");
        manufacturers.add("Midea");
        manufacturers.add("Consorzio Terranuova");
        manufacturers.add("Wolf Heiztechnik");
        manufacturers.add("SONTEC");
        manufacturers.add("Belcom Cables");
        manufacturers.add("Guangzhou SeaWin");
        manufacturers.add("Acrel");
        manufacturers.add("Franke Aquarotter");
        manufacturers.add("Orion Systems");
        manufacturers.add("Schrack Technik");
        manufacturers.add("INSPRID");
        manufacturers.add("Sunricher");
        manufacturers.add("Menred");
        manufacturers.add("Aurex");
        manufacturers.add("Josef Barthelme");
        manufacturers.add("Architecture Numerique");
        manufacturers.add("UP GROUP");
        manufacturers.add("Teknos-Avinno");
        manufacturers.add("Ningbo Dooya");
        manufacturers.add("Thermokon Sensortechnik");
        manufacturers.add("BELIMO Automation");
        manufacturers.add("Zehnder");
        manufacturers.add("SKS Kinkel Elektronik");
        // Code 350 is the final entry: the filled list holds 351 entries, so codes with their own
        // entry run from 0 to 350.
        manufacturers.add("ECE Wurmitzer");
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. It does not
     * fill the list, because filling needs a Context, so the fill waits for the first lookup.
     */
    public static Manufacturers getInstance() {
        if (instance == null) {
            instance = new Manufacturers();
        }
        return instance;
    }

    /**
     * Fills the table on first use, then returns the entry at position value, or the placeholder
     * when value is at or past the end. Lookup on a LinkedList walks nodes from the nearer end, so
     * for this 351-entry list a single call can step through up to about 175 nodes.
     */
    public String getManufacturerName(Context context, int value) {
        // fill the table only once so repeated lookups don't append duplicates
        if (manufacturers.isEmpty()) {
            // The Context of this first call supplies the placeholder text stored in the table,
            // and later calls reuse those stored strings whatever Context they pass.
            createManufacturersData(context);
        }
        // For example, value 350 returns the last entry. Value 351 gives 351 >= 351, so it takes
        // this branch and returns the placeholder read from the current Context. Value 3 skips
        // this branch and returns the stored placeholder at position 3. A negative value also
        // skips this branch and reaches get, which throws IndexOutOfBoundsException.
        if (value >= manufacturers.size()) {
            return context.getString(R.string.NO_MANUFACTURER_NAME);
        } else
            return manufacturers.get(value);
    }
}
