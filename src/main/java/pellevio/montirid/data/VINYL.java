/*
 * Turns a detailing product key string into a small integer vinyl type code, then turns that code
 * into the colour entries, the labelled colour groups and the premium flag that belong to it.
 * getVinylType is the entry point for key strings. getVinylColorGroups and getVinylColors both
 * branch on the code it returns. getVinylColor searches the list that getVinylColors builds, and
 * isPremiumVinyl reads the same codes. All state is the set of static final colour constants
 * below, which every list refers to; each call builds a fresh ArrayList, so callers may change a
 * returned list without touching later results.
 */
package pellevio.montirid.data;

import java.util.ArrayList;

import pellevio.montirid.R;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.VinylColor;
import pellevio.montirid.model.VinylColorGroup;

/**
 * Holds only static members, so it is used without an instance. The type codes appear in hex in
 * some places and in decimal in others (0x0a is 10, and 0x12, 0x13 and 0x14 are 18, 19 and 20), so
 * a code added in one switch must be added under the same value in getVinylType,
 * getVinylColorGroups, getVinylColors and isPremiumVinyl to stay consistent.
 */
public class VINYL {

    /**
     * Gets its result by exact, case-sensitive string matching against fixed keys, where each
     * group of three keys shares one code. A null argument makes the String switch throw
     * NullPointerException. The only codes it can return are 0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 18, 19
     * and 20; it never returns 8, so that code is reached only through getVinylColors calling
     * itself.
     */
    public static int getVinylType(String vinylSize) {
        // The default of 0 is also the result for any key that matches no case, so an unknown or
        // misspelled key behaves exactly like the "all" part keys, and getVinylColorGroups then
        // offers all seven groups for it.
        int vinylType = 0x00;
        switch (vinylSize) {
            // Roof, hood and mirror "all" keys map to 0, the code whose groups in
            // getVinylColorGroups cover every standard and premium finish.
            case "allroof.vinylwrap.detailing":
            case "allhood.vinylwrap.detailing":
            case "allmirror.vinylwrap.detailing":
                vinylType = 0x00;
                break;
            // Plain part keys map to 1, which getVinylColors expands to the gloss list followed by
            // the matte list.
            case "roof.vinylwrap.detailing":
            case "hood.vinylwrap.detailing":
            case "wingmirror.vinylwrap.detailing":
                vinylType = 0x01;
                break;
            // Premium part keys map to 4, which isPremiumVinyl reports as premium and which
            // getVinylColors expands to the premium gloss, premium matte, super matte and both
            // shift lists.
            case "premiumroof.vinylwrap.detailing":
            case "premiumhood.vinylwrap.detailing":
            case "premiummirror.vinylwrap.detailing":
                vinylType = 0x04;
                break;
            // "allcarbon" part keys map to 0x12 (18), the code for both carbon entries together;
            // isPremiumVinyl returns false for it.
            case "allcarbon.roof.vinylwrap.detailing":
            case "allcarbon.hood.vinylwrap.detailing":
            case "allcarbon.mirror.vinylwrap.detailing":
                vinylType = 0x12;
                break;
            // "carbon" part keys map to 0x13 (19), a single-entry list that isPremiumVinyl does
            // not count as premium.
            case "carbon.roof.vinylwrap.detailing":
            case "carbon.hood.vinylwrap.detailing":
            case "carbon.mirror.vinylwrap.detailing":
                vinylType = 0x13;
                break;
            // "premiumcarbon" part keys map to 0x14 (20), the only carbon code for which
            // isPremiumVinyl returns true.
            case "premiumcarbon.roof.vinylwrap.detailing":
            case "premiumcarbon.hood.vinylwrap.detailing":
            case "premiumcarbon.mirror.vinylwrap.detailing":
                vinylType = 0x14;
                break;
            // Full-body keys carry a size word (small, medium, large) that the code ignores: all
            // three sizes of one finish give the same type code. For example,
            // "medium.gloss.fullbody.vinylwrap.detailing" gives 2, just as the small and large
            // keys do.
            case "small.gloss.fullbody.vinylwrap.detailing":
            case "medium.gloss.fullbody.vinylwrap.detailing":
            case "large.gloss.fullbody.vinylwrap.detailing":
                vinylType = 0x02;
                break;
            // Matte full-body keys of any size map to 3, the list that has the same codes as the
            // gloss list but uses the matte constants.
            case "small.matte.fullbody.vinylwrap.detailing":
            case "medium.matte.fullbody.vinylwrap.detailing":
            case "large.matte.fullbody.vinylwrap.detailing":
                vinylType = 0x03;
                break;
            // Premium gloss full-body keys map to 5; from here on, each full-body code is a
            // single-finish list, and isPremiumVinyl returns true for 5, 6, 7, 9 and 10.
            case "small.premiumgloss.fullbody.vinylwrap.detailing":
            case "medium.premiumgloss.fullbody.vinylwrap.detailing":
            case "large.premiumgloss.fullbody.vinylwrap.detailing":
                vinylType = 0x05;
                break;
            // Premium matte full-body keys map to 6.
            case "small.premiummatte.fullbody.vinylwrap.detailing":
            case "medium.premiummatte.fullbody.vinylwrap.detailing":
            case "large.premiummatte.fullbody.vinylwrap.detailing":
                vinylType = 0x06;
                break;
            // Super matte keys map to 7, whose list holds exactly one entry.
            case "small.supermatte.fullbody.vinylwrap.detailing":
            case "medium.supermatte.fullbody.vinylwrap.detailing":
            case "large.supermatte.fullbody.vinylwrap.detailing":
                vinylType = 0x07;
                break;
            // Gloss shift keys map to 9. Code 8, which sits between 7 and 9, is left out on
            // purpose of this mapping and is used only as the combined-shift list inside
            // getVinylColors.
            case "small.gloss.shift.fullbody.vinylwrap.detailing":
            case "medium.gloss.shift.fullbody.vinylwrap.detailing":
            case "large.gloss.shift.fullbody.vinylwrap.detailing":
                vinylType = 0x09;
                break;
            // Matte shift keys map to 0x0a, which the other switches write as 10.
            case "small.matte.shift.fullbody.vinylwrap.detailing":
            case "medium.matte.shift.fullbody.vinylwrap.detailing":
            case "large.matte.shift.fullbody.vinylwrap.detailing":
                vinylType = 0x0a;
                break;
        }

        // Code 0 comes back both for the "all" part keys and for a key that matches nothing, so
        // callers cannot tell these two cases apart from the result alone.
        return vinylType;
    }

    /**
     * Each constant's first argument equals the type code under which getVinylColors lists it:
     * 0x02 here, for the first block. The string second argument is the code that getVinylColor
     * compares against. That code is not unique across blocks, because "010", for instance, also
     * appears in the 0x03, 0x05 and 0x06 blocks, so a lookup is only unambiguous within one type.
     */
    public static final VinylColor ORA651GLOSS_000 = new VinylColor(0x02, "000", "Transparent Gloss", 0xFFDAD9E1, null);
    public static final VinylColor ORA651GLOSS_010 = new VinylColor(0x02, "010", "White Gloss", 0xFFE6E9EE, null);
    public static final VinylColor ORA651GLOSS_020 = new VinylColor(0x02, "020", "Golden Yellow Gloss", 0xFFFBAA00, null);
    public static final VinylColor ORA651GLOSS_019 = new VinylColor(0x02, "019", "Signal Yellow Gloss", 0xFFE6A700, null);
    public static final VinylColor ORA651GLOSS_021 = new VinylColor(0x02, "021", "Yellow Gloss", 0xFFFEC500, null);
    public static final VinylColor ORA651GLOSS_022 = new VinylColor(0x02, "022", "Light Yellow Gloss", 0xFFF2CA00, null);
    public static final VinylColor ORA651GLOSS_025 = new VinylColor(0x02, "025", "Brimstone Yellow Gloss", 0xFFF2E210, null);
    public static final VinylColor ORA651GLOSS_026 = new VinylColor(0x02, "026", "Purple Red Gloss", 0xFF5E050E, null);
    public static final VinylColor ORA651GLOSS_312 = new VinylColor(0x02, "312", "Burgundy Gloss", 0xFF6F000E, null);
    public static final VinylColor ORA651GLOSS_030 = new VinylColor(0x02, "030", "Dark Red Gloss", 0xFF900E16, null);
    public static final VinylColor ORA651GLOSS_031 = new VinylColor(0x02, "031", "Red Gloss", 0xFFB0000D, null);
    public static final VinylColor ORA651GLOSS_032 = new VinylColor(0x02, "032", "Light Red Gloss", 0xFFC91100, null);
    public static final VinylColor ORA651GLOSS_047 = new VinylColor(0x02, "047", "Orange Red Gloss", 0xFFD33100, null);
    public static final VinylColor ORA651GLOSS_036 = new VinylColor(0x02, "036", "Light Orange Gloss", 0xFFEA6700, null);
    public static final VinylColor ORA651GLOSS_035 = new VinylColor(0x02, "035", "Pastel Orange Gloss", 0xFFFC6C00, null);
    public static final VinylColor ORA651GLOSS_404 = new VinylColor(0x02, "404", "Purple Gloss", 0xFF412773, null);
    public static final VinylColor ORA651GLOSS_040 = new VinylColor(0x02, "040", "Violet Gloss", 0xFF5D2C68, null);
    public static final VinylColor ORA651GLOSS_043 = new VinylColor(0x02, "043", "Lavender Gloss", 0xFF775EA0, null);
    public static final VinylColor ORA651GLOSS_042 = new VinylColor(0x02, "042", "Lilac Gloss", 0xFFB893BC, null);
    public static final VinylColor ORA651GLOSS_041 = new VinylColor(0x02, "041", "Pink Gloss", 0xFFC22B6B, null);
    public static final VinylColor ORA651GLOSS_045 = new VinylColor(0x02, "045", "Soft Pink Gloss", 0xFFED84B6, null);
    public static final VinylColor ORA651GLOSS_562 = new VinylColor(0x02, "562", "Deep Sea Blue Gloss", 0xFF131E3A, null);
    public static final VinylColor ORA651GLOSS_518 = new VinylColor(0x02, "518", "Steel Blue Gloss", 0xFF13133E, null);
    public static final VinylColor ORA651GLOSS_050 = new VinylColor(0x02, "050", "Dark Blue Gloss", 0xFF1B2E5D, null);
    public static final VinylColor ORA651GLOSS_065 = new VinylColor(0x02, "065", "Cobalt Blue Gloss", 0xFF12226C, null);
    public static final VinylColor ORA651GLOSS_049 = new VinylColor(0x02, "049", "King Blue Gloss", 0xFF152A78, null);
    public static final VinylColor ORA651GLOSS_086 = new VinylColor(0x02, "086", "Brilliant Blue Gloss", 0xFF1930AB, null);
    public static final VinylColor ORA651GLOSS_067 = new VinylColor(0x02, "067", "Blue Gloss", 0xFF003A79, null);
    public static final VinylColor ORA651GLOSS_057 = new VinylColor(0x02, "057", "Traffic Blue Gloss", 0xFF00408C, null);
    public static final VinylColor ORA651GLOSS_051 = new VinylColor(0x02, "051", "Gentian Blue Gloss", 0xFF004684, null);
    public static final VinylColor ORA651GLOSS_098 = new VinylColor(0x02, "098", "Gentian Gloss", 0xFF0050A2, null);
    public static final VinylColor ORA651GLOSS_052 = new VinylColor(0x02, "052", "Azure Blue Gloss", 0xFF005DAB, null);
    public static final VinylColor ORA651GLOSS_084 = new VinylColor(0x02, "084", "Sky Blue Gloss", 0xFF0075BB, null);
    public static final VinylColor ORA651GLOSS_053 = new VinylColor(0x02, "053", "Light Blue Gloss", 0xFF0089C3, null);
    public static final VinylColor ORA651GLOSS_056 = new VinylColor(0x02, "056", "Ice Blue Gloss", 0xFF3DA1D2, null);
    public static final VinylColor ORA651GLOSS_066 = new VinylColor(0x02, "066", "Turquoise Blue Gloss", 0xFF00818C, null);
    public static final VinylColor ORA651GLOSS_054 = new VinylColor(0x02, "054", "Turquoise Gloss", 0xFF009B97, null);
    public static final VinylColor ORA651GLOSS_055 = new VinylColor(0x02, "055", "Mint Gloss", 0xFF5FCDB7, null);
    public static final VinylColor ORA651GLOSS_060 = new VinylColor(0x02, "060", "Dark Green Gloss", 0xFF004028, null);
    public static final VinylColor ORA651GLOSS_613 = new VinylColor(0x02, "613", "Forest Green Gloss", 0xFF005236, null);
    public static final VinylColor ORA651GLOSS_061 = new VinylColor(0x02, "061", "Green Gloss", 0xFF00784B, null);
    public static final VinylColor ORA651GLOSS_068 = new VinylColor(0x02, "068", "Grass Green Gloss", 0xFF007A42, null);
    public static final VinylColor ORA651GLOSS_062 = new VinylColor(0x02, "062", "Light Green Gloss", 0xFF00873C, null);
    public static final VinylColor ORA651GLOSS_064 = new VinylColor(0x02, "064", "Yellow Green Gloss", 0xFF289901, null);
    public static final VinylColor ORA651GLOSS_063 = new VinylColor(0x02, "063", "Lime-tree Green Gloss", 0xFF6AA72D, null);
    public static final VinylColor ORA651GLOSS_080 = new VinylColor(0x02, "080", "Brown Gloss", 0xFF432F1E, null);
    public static final VinylColor ORA651GLOSS_083 = new VinylColor(0x02, "083", "Nut Brown Gloss", 0xFFAF591F, null);
    public static final VinylColor ORA651GLOSS_081 = new VinylColor(0x02, "081", "Light Brown Gloss", 0xFFA8885C, null);
    public static final VinylColor ORA651GLOSS_082 = new VinylColor(0x02, "082", "Beige Gloss", 0xFFCEC09F, null);
    public static final VinylColor ORA651GLOSS_023 = new VinylColor(0x02, "023", "Cream Gloss", 0xFFEBD494, null);
    public static final VinylColor ORA651GLOSS_070 = new VinylColor(0x02, "070", "Black Gloss", 0xFF0D0E11, null);
    public static final VinylColor ORA651GLOSS_073 = new VinylColor(0x02, "073", "Dark Grey Gloss", 0xFF4B4C4C, null);
    public static final VinylColor ORA651GLOSS_071 = new VinylColor(0x02, "071", "Grey Gloss", 0xFF757D7C, null);
    public static final VinylColor ORA651GLOSS_076 = new VinylColor(0x02, "076", "Telegrey Gloss", 0xFF818689, null);
    public static final VinylColor ORA651GLOSS_074 = new VinylColor(0x02, "074", "Middle Grey Gloss", 0xFF8A8F8B, null);
    public static final VinylColor ORA651GLOSS_072 = new VinylColor(0x02, "072", "Light Grey Gloss", 0xFFBFC2C0, null);
    /**
     * The last three gloss entries pass a non-null final argument, while every earlier entry in
     * this block passes null. Code that reads that field must therefore handle both a present and
     * an absent value.
     */
    public static final VinylColor ORA651GLOSS_090 = new VinylColor(0x02, "090", "Silver Grey Gloss", 0xFF9FA19D, R.drawable.img_ora651_090);
    public static final VinylColor ORA651GLOSS_091 = new VinylColor(0x02, "091", "Gold Gloss", 0xFFA9903D, R.drawable.img_ora651_091);
    public static final VinylColor ORA651GLOSS_092 = new VinylColor(0x02, "092", "Copper Gloss", 0xFF8B5A18, R.drawable.img_ora651_092);

    /**
     * The matte block repeats the gloss block's 59 codes and fourth arguments in the same order,
     * and the names differ only by the "Matte" suffix. getVinylColors lists both blocks in that
     * same order, so index i in the type 2 list and index i in the type 3 list carry the same
     * code.
     */
    public static final VinylColor ORA651MATTE_000 = new VinylColor(0x03, "000", "Transparent Matte", 0xFFDAD9E1, null);
    public static final VinylColor ORA651MATTE_010 = new VinylColor(0x03, "010", "White Matte", 0xFFE6E9EE, null);
    public static final VinylColor ORA651MATTE_020 = new VinylColor(0x03, "020", "Golden Yellow Matte", 0xFFFBAA00, null);
    public static final VinylColor ORA651MATTE_019 = new VinylColor(0x03, "019", "Signal Yellow Matte", 0xFFE6A700, null);
    public static final VinylColor ORA651MATTE_021 = new VinylColor(0x03, "021", "Yellow Matte", 0xFFFEC500, null);
    public static final VinylColor ORA651MATTE_022 = new VinylColor(0x03, "022", "Light Yellow Matte", 0xFFF2CA00, null);
    public static final VinylColor ORA651MATTE_025 = new VinylColor(0x03, "025", "Brimstone Yellow Matte", 0xFFF2E210, null);
    public static final VinylColor ORA651MATTE_026 = new VinylColor(0x03, "026", "Purple Red Matte", 0xFF5E050E, null);
    public static final VinylColor ORA651MATTE_312 = new VinylColor(0x03, "312", "Burgundy Matte", 0xFF6F000E, null);
    public static final VinylColor ORA651MATTE_030 = new VinylColor(0x03, "030", "Dark Red Matte", 0xFF900E16, null);
    public static final VinylColor ORA651MATTE_031 = new VinylColor(0x03, "031", "Red Matte", 0xFFB0000D, null);
    public static final VinylColor ORA651MATTE_032 = new VinylColor(0x03, "032", "Light Red Matte", 0xFFC91100, null);
    public static final VinylColor ORA651MATTE_047 = new VinylColor(0x03, "047", "Orange Red Matte", 0xFFD33100, null);
    public static final VinylColor ORA651MATTE_036 = new VinylColor(0x03, "036", "Light Orange Matte", 0xFFEA6700, null);
    public static final VinylColor ORA651MATTE_035 = new VinylColor(0x03, "035", "Pastel Orange Matte", 0xFFFC6C00, null);
    public static final VinylColor ORA651MATTE_404 = new VinylColor(0x03, "404", "Purple Matte", 0xFF412773, null);
    public static final VinylColor ORA651MATTE_040 = new VinylColor(0x03, "040", "Violet Matte", 0xFF5D2C68, null);
    public static final VinylColor ORA651MATTE_043 = new VinylColor(0x03, "043", "Lavender Matte", 0xFF775EA0, null);
    public static final VinylColor ORA651MATTE_042 = new VinylColor(0x03, "042", "Lilac Matte", 0xFFB893BC, null);
    public static final VinylColor ORA651MATTE_041 = new VinylColor(0x03, "041", "Pink Matte", 0xFFC22B6B, null);
    public static final VinylColor ORA651MATTE_045 = new VinylColor(0x03, "045", "Soft Pink Matte", 0xFFED84B6, null);
    public static final VinylColor ORA651MATTE_562 = new VinylColor(0x03, "562", "Deep Sea Blue Matte", 0xFF131E3A, null);
    public static final VinylColor ORA651MATTE_518 = new VinylColor(0x03, "518", "Steel Blue Matte", 0xFF13133E, null);
    public static final VinylColor ORA651MATTE_050 = new VinylColor(0x03, "050", "Dark Blue Matte", 0xFF1B2E5D, null);
    public static final VinylColor ORA651MATTE_065 = new VinylColor(0x03, "065", "Cobalt Blue Matte", 0xFF12226C, null);
    public static final VinylColor ORA651MATTE_049 = new VinylColor(0x03, "049", "King Blue Matte", 0xFF152A78, null);
    public static final VinylColor ORA651MATTE_086 = new VinylColor(0x03, "086", "Brilliant Blue Matte", 0xFF1930AB, null);
    public static final VinylColor ORA651MATTE_067 = new VinylColor(0x03, "067", "Blue Matte", 0xFF003A79, null);
    public static final VinylColor ORA651MATTE_057 = new VinylColor(0x03, "057", "Traffic Blue Matte", 0xFF00408C, null);
    public static final VinylColor ORA651MATTE_051 = new VinylColor(0x03, "051", "Gentian Blue Matte", 0xFF004684, null);
    public static final VinylColor ORA651MATTE_098 = new VinylColor(0x03, "098", "Gentian Matte", 0xFF0050A2, null);
    public static final VinylColor ORA651MATTE_052 = new VinylColor(0x03, "052", "Azure Blue Matte", 0xFF005DAB, null);
    public static final VinylColor ORA651MATTE_084 = new VinylColor(0x03, "084", "Sky Blue Matte", 0xFF0075BB, null);
    public static final VinylColor ORA651MATTE_053 = new VinylColor(0x03, "053", "Light Blue Matte", 0xFF0089C3, null);
    public static final VinylColor ORA651MATTE_056 = new VinylColor(0x03, "056", "Ice Blue Matte", 0xFF3DA1D2, null);
    public static final VinylColor ORA651MATTE_066 = new VinylColor(0x03, "066", "Turquoise Blue Matte", 0xFF00818C, null);
    public static final VinylColor ORA651MATTE_054 = new VinylColor(0x03, "054", "Turquoise Matte", 0xFF009B97, null);
    public static final VinylColor ORA651MATTE_055 = new VinylColor(0x03, "055", "Mint Matte", 0xFF5FCDB7, null);
    public static final VinylColor ORA651MATTE_060 = new VinylColor(0x03, "060", "Dark Green Matte", 0xFF004028, null);
    public static final VinylColor ORA651MATTE_613 = new VinylColor(0x03, "613", "Forest Green Matte", 0xFF005236, null);
    public static final VinylColor ORA651MATTE_061 = new VinylColor(0x03, "061", "Green Matte", 0xFF00784B, null);
    public static final VinylColor ORA651MATTE_068 = new VinylColor(0x03, "068", "Grass Green Matte", 0xFF007A42, null);
    public static final VinylColor ORA651MATTE_062 = new VinylColor(0x03, "062", "Light Green Matte", 0xFF00873C, null);
    public static final VinylColor ORA651MATTE_064 = new VinylColor(0x03, "064", "Yellow Green Matte", 0xFF289901, null);
    public static final VinylColor ORA651MATTE_063 = new VinylColor(0x03, "063", "Lime-tree Green Matte", 0xFF6AA72D, null);
    public static final VinylColor ORA651MATTE_080 = new VinylColor(0x03, "080", "Brown Matte", 0xFF432F1E, null);
    public static final VinylColor ORA651MATTE_083 = new VinylColor(0x03, "083", "Nut Brown Matte", 0xFFAF591F, null);
    public static final VinylColor ORA651MATTE_081 = new VinylColor(0x03, "081", "Light Brown Matte", 0xFFA8885C, null);
    public static final VinylColor ORA651MATTE_082 = new VinylColor(0x03, "082", "Beige Matte", 0xFFCEC09F, null);
    public static final VinylColor ORA651MATTE_023 = new VinylColor(0x03, "023", "Cream Matte", 0xFFEBD494, null);
    public static final VinylColor ORA651MATTE_070 = new VinylColor(0x03, "070", "Black Matte", 0xFF0D0E11, null);
    public static final VinylColor ORA651MATTE_073 = new VinylColor(0x03, "073", "Dark Grey Matte", 0xFF4B4C4C, null);
    public static final VinylColor ORA651MATTE_071 = new VinylColor(0x03, "071", "Grey Matte", 0xFF757D7C, null);
    public static final VinylColor ORA651MATTE_076 = new VinylColor(0x03, "076", "Telegrey Matte", 0xFF818689, null);
    public static final VinylColor ORA651MATTE_074 = new VinylColor(0x03, "074", "Middle Grey Matte", 0xFF8A8F8B, null);
    public static final VinylColor ORA651MATTE_072 = new VinylColor(0x03, "072", "Light Grey Matte", 0xFFBFC2C0, null);
    /**
     * As in the gloss block, only these final three matte entries have a non-null last argument,
     * and they reuse the same three values as their gloss counterparts.
     */
    public static final VinylColor ORA651MATTE_090 = new VinylColor(0x03, "090", "Silver Grey Matte", 0xFF9FA19D, R.drawable.img_ora651_090);
    public static final VinylColor ORA651MATTE_091 = new VinylColor(0x03, "091", "Gold Matte", 0xFFA9903D, R.drawable.img_ora651_091);
    public static final VinylColor ORA651MATTE_092 = new VinylColor(0x03, "092", "Copper Matte", 0xFF8B5A18, R.drawable.img_ora651_092);

    /**
     * Type 0x05 entries use a separate set of codes and names. Some codes, such as "022" and
     * "031", match codes in the 0x02 block, but the entries are different objects with different
     * values, so getVinylColor needs the right type to return the intended one.
     */
    public static final VinylColor ORA970GLOSS_010 = new VinylColor(0x05,"010", "White", 0xFFEFF1F0, null);
    public static final VinylColor ORA970GLOSS_809 = new VinylColor(0x05,"809", "Taxibeige", 0xFFE5DCB7, null);
    public static final VinylColor ORA970GLOSS_816 = new VinylColor(0x05,"816", "Papyrus", 0xFFD7C9AB, null);
    public static final VinylColor ORA970GLOSS_201 = new VinylColor(0x05,"201", "Crocus Yellow", 0xFFF6DF21, null);
    public static final VinylColor ORA970GLOSS_235 = new VinylColor(0x05,"235", "Canary Yellow", 0xFFF1DA00, null);
    public static final VinylColor ORA970GLOSS_216 = new VinylColor(0x05,"216", "Traffic Yellow", 0xFFFFD000, null);
    public static final VinylColor ORA970GLOSS_022 = new VinylColor(0x05,"022", "Light Yellow", 0xFFFFD100, null);
    public static final VinylColor ORA970GLOSS_209 = new VinylColor(0x05,"209", "Maize Yellow", 0xFFDAA800, null);
    public static final VinylColor ORA970GLOSS_020 = new VinylColor(0x05,"020", "Golden Yellow", 0xFFFFAD00, null);
    public static final VinylColor ORA970GLOSS_208 = new VinylColor(0x05,"208", "Post Office Yellow", 0xFFDAA800, null);
    public static final VinylColor ORA970GLOSS_256 = new VinylColor(0x05,"256", "Cargo Yellow", 0xFFFFC100, null);
    public static final VinylColor ORA970GLOSS_351 = new VinylColor(0x05,"351", "Municipal Orange", 0xFFFF6D00, null);
    public static final VinylColor ORA970GLOSS_363 = new VinylColor(0x05,"363", "Daggi Orange", 0xFFE64F00, null);
    public static final VinylColor ORA970GLOSS_032 = new VinylColor(0x05,"032", "Light Red", 0xFFCE1000, null);
    public static final VinylColor ORA970GLOSS_897 = new VinylColor(0x05,"897", "Rose-hip", 0xFFCA2A2D, null);
    public static final VinylColor ORA970GLOSS_028 = new VinylColor(0x05,"028", "Cardinal Red", 0xFFC00019, null);
    public static final VinylColor ORA970GLOSS_031 = new VinylColor(0x05,"031", "Red", 0xFFB71713, null);
    public static final VinylColor ORA970GLOSS_305 = new VinylColor(0x05,"305", "Geranium Red", 0xFFB0040E, null);
    public static final VinylColor ORA970GLOSS_882 = new VinylColor(0x05,"882", "Cargo Red", 0xFFB80D27, null);
    public static final VinylColor ORA970GLOSS_371 = new VinylColor(0x05,"371", "Chili Red", 0xFFA3000D, null);
    public static final VinylColor ORA970GLOSS_030 = new VinylColor(0x05,"030", "Dark Red", 0xFF89071C, null);
    public static final VinylColor ORA970GLOSS_026 = new VinylColor(0x05,"026", "Purple Red", 0xFF570D1E, null);
    public static final VinylColor ORA970GLOSS_045 = new VinylColor(0x05,"045", "Soft Pink", 0xFFEC7BB4, null);
    public static final VinylColor ORA970GLOSS_077 = new VinylColor(0x05,"077", "Telemagenta", 0xFFC22E70, null);
    public static final VinylColor ORA970GLOSS_056 = new VinylColor(0x05,"056", "Ice Blue", 0xFF38A0D4, null);
    public static final VinylColor ORA970GLOSS_555 = new VinylColor(0x05,"555", "Glacier Blue", 0xFF4978C0, null);
    public static final VinylColor ORA970GLOSS_547 = new VinylColor(0x05,"547", "Fjord Blue", 0xFF0075B9, null);
    public static final VinylColor ORA970GLOSS_509 = new VinylColor(0x05,"509", "Sea Blue", 0xFF00489A, null);
    public static final VinylColor ORA970GLOSS_572 = new VinylColor(0x05,"572", "Police Blue", 0xFF004A8A, null);
    public static final VinylColor ORA970GLOSS_057 = new VinylColor(0x05,"057", "Traffic Blue", 0xFF004594, null);
    public static final VinylColor ORA970GLOSS_067 = new VinylColor(0x05,"067", "Blue", 0xFF003D7E, null);
    public static final VinylColor ORA970GLOSS_049 = new VinylColor(0x05,"049", "King Blue", 0xFF142D7A, null);
    public static final VinylColor ORA970GLOSS_511 = new VinylColor(0x05,"511", "Night Blue", 0xFF082C73, null);
    public static final VinylColor ORA970GLOSS_544 = new VinylColor(0x05,"544", "Indigo Blue", 0xFF004A7B, null);
    public static final VinylColor ORA970GLOSS_564 = new VinylColor(0x05,"564", "Light Navy", 0xFF02234A, null);
    public static final VinylColor ORA970GLOSS_178 = new VinylColor(0x05,"178", "Baltic Blue", 0xFF101234, null);
    public static final VinylColor ORA970GLOSS_464 = new VinylColor(0x05,"464", "Lawn Green", 0xFF71BD00, null);
    public static final VinylColor ORA970GLOSS_688 = new VinylColor(0x05,"688", "Algae Green", 0xFF94A122, null);
    public static final VinylColor ORA970GLOSS_602 = new VinylColor(0x05,"602", "Grass Green", 0xFF00A621, null);
    public static final VinylColor ORA970GLOSS_486 = new VinylColor(0x05,"486", "Tree Green", 0xFF439F3D, null);
    public static final VinylColor ORA970GLOSS_612 = new VinylColor(0x05,"612", "Police Green", 0xFF439F3D, null);
    public static final VinylColor ORA970GLOSS_689 = new VinylColor(0x05,"689", "Juniper", 0xFF003F3E, null);
    public static final VinylColor ORA970GLOSS_622 = new VinylColor(0x05,"622", "Fir Tree Green", 0xFF013929, null);
    public static final VinylColor ORA970GLOSS_286 = new VinylColor(0x05,"286", "Bottle Green", 0xFF273222, null);
    public static final VinylColor ORA970GLOSS_553 = new VinylColor(0x05,"553", "Lagoon", 0xFF00799C, null);
    public static final VinylColor ORA970GLOSS_711 = new VinylColor(0x05,"711", "Stone Grey", 0xFFC2C2C2, null);
    public static final VinylColor ORA970GLOSS_730 = new VinylColor(0x05,"730", "Simple Grey", 0xFFACAEAD, null);
    public static final VinylColor ORA970GLOSS_724 = new VinylColor(0x05,"724", "Ice Grey", 0xFFA3A4A1, null);
    public static final VinylColor ORA970GLOSS_076 = new VinylColor(0x05,"076", "Telegrey", 0xFF828989, null);
    public static final VinylColor ORA970GLOSS_073 = new VinylColor(0x05,"073", "Dark Grey", 0xFF454748, null);
    public static final VinylColor ORA970GLOSS_070 = new VinylColor(0x05,"070", "Black", 0xFF0C0B0C, null);
    /**
     * From this entry on, the premium gloss constants pass a non-null final argument, through
     * "195". The four entries after "195" go back to null.
     */
    public static final VinylColor ORA970GLOSS_946 = new VinylColor(0x05,"946", "Nacre", 0xFFF0EBE0, R.drawable.img_ora970_946);
    public static final VinylColor ORA970GLOSS_904 = new VinylColor(0x05,"904", "Silver Lake", 0xFFACABA5, R.drawable.img_ora970_904);
    public static final VinylColor ORA970GLOSS_090 = new VinylColor(0x05,"090", "Silver Grey", 0xFFB5B6B1, R.drawable.img_ora970_090);
    public static final VinylColor ORA970GLOSS_908 = new VinylColor(0x05,"908", "Aluminium", 0xFF898B88, R.drawable.img_ora970_908);
    public static final VinylColor ORA970GLOSS_933 = new VinylColor(0x05,"933", "Tin Metallic", 0xFF939693, R.drawable.img_ora970_933);
    public static final VinylColor ORA970GLOSS_934 = new VinylColor(0x05,"934", "Zinc Metallic", 0xFF898B7E, R.drawable.img_ora970_934);
    public static final VinylColor ORA970GLOSS_935 = new VinylColor(0x05,"935", "Grey Cast Iron", 0xFF656B67, R.drawable.img_ora970_935);
    public static final VinylColor ORA970GLOSS_932 = new VinylColor(0x05,"932", "Graphite Metallic", 0xFF586263, R.drawable.img_ora970_932);
    public static final VinylColor ORA970GLOSS_937 = new VinylColor(0x05,"937", "Charcoal Metallic", 0xFF52595A, R.drawable.img_ora970_937);
    public static final VinylColor ORA970GLOSS_093 = new VinylColor(0x05,"093", "Anthracite", 0xFF424746, R.drawable.img_ora970_093);
    public static final VinylColor ORA970GLOSS_704 = new VinylColor(0x05,"704", "Black Metallic", 0xFF1F2A26, R.drawable.img_ora970_704);
    public static final VinylColor ORA970GLOSS_922 = new VinylColor(0x05,"922", "Brass", 0xFFBBA384, R.drawable.img_ora970_922);
    public static final VinylColor ORA970GLOSS_926 = new VinylColor(0x05,"926", "Pyrite", 0xFFBEA477, R.drawable.img_ora970_926);
    public static final VinylColor ORA970GLOSS_091 = new VinylColor(0x05,"091", "Gold", 0xFFB89C4A, R.drawable.img_ora970_091);
    public static final VinylColor ORA970GLOSS_920 = new VinylColor(0x05,"920", "Bronze", 0xFF976B34, R.drawable.img_ora970_920);
    public static final VinylColor ORA970GLOSS_921 = new VinylColor(0x05,"921", "Bronze Antique", 0xFF906752, R.drawable.img_ora970_921);
    public static final VinylColor ORA970GLOSS_874 = new VinylColor(0x05,"874", "Orient Brown Metallic", 0xFF483B2C, R.drawable.img_ora970_874);
    public static final VinylColor ORA970GLOSS_369 = new VinylColor(0x05,"369", "Red Brown Metallic", 0xFF6B1F33, R.drawable.img_ora970_369);
    public static final VinylColor ORA970GLOSS_406 = new VinylColor(0x05,"406", "Violet Metallic", 0xFF604A86, R.drawable.img_ora970_406);
    public static final VinylColor ORA970GLOSS_195 = new VinylColor(0x05,"195", "Dove Blue Metallic", 0xFF7DA9C9, R.drawable.img_ora970_195);
    /**
     * These last four premium gloss entries pass null as the final argument, even though they are
     * named like the metallic entries above them.
     */
    public static final VinylColor ORA970GLOSS_197 = new VinylColor(0x05,"197", "Azur Metallic", 0xFF003D71, null);
    public static final VinylColor ORA970GLOSS_196 = new VinylColor(0x05,"196", "Night Blue Metallic", 0xFF002D64, null);
    public static final VinylColor ORA970GLOSS_192 = new VinylColor(0x05,"192", "Deep Blue Metallic", 0xFF131E40, null);
    public static final VinylColor ORA970GLOSS_677 = new VinylColor(0x05,"677", "Fir Tree Green Metallic", 0xFF253D35, null);

    /**
     * The premium matte block, type 0x06, has 20 entries. The first five pass null as the last
     * argument, and the remaining fifteen pass a non-null value.
     */
    public static final VinylColor ORA970MATTE_010 = new VinylColor(0x06, "010", "White Matte", 0xFFF0F1F1, null);
    public static final VinylColor ORA970MATTE_223 = new VinylColor(0x06, "223", "Safron Yellow Matte", 0xFFFFA725, null);
    public static final VinylColor ORA970MATTE_285 = new VinylColor(0x06, "285", "Nato Olive", 0xFF3B4231, null);
    public static final VinylColor ORA970MATTE_070 = new VinylColor(0x06, "070", "Black Matte", 0xFF1C1C1C, null);
    public static final VinylColor ORA970MATTE_055 = new VinylColor(0x06, "055", "Mint", 0xFF57CEB7, null);
    public static final VinylColor ORA970MATTE_090 = new VinylColor(0x06, "090", "Silver Grey", 0xFFCFD0CD, R.drawable.img_ora970matte_090 );
    public static final VinylColor ORA970MATTE_932 = new VinylColor(0x06, "932", "Graphite Metallic", 0xFF6D7271, R.drawable.img_ora970matte_932);
    public static final VinylColor ORA970MATTE_937 = new VinylColor(0x06, "937", "Charcoal Metallic", 0xFF565B5C, R.drawable.img_ora970matte_937);
    public static final VinylColor ORA970MATTE_093 = new VinylColor(0x06, "093", "Anthracite Metallic", 0xFF3F4443, R.drawable.img_ora970matte_093);
    public static final VinylColor ORA970MATTE_091 = new VinylColor(0x06, "091", "Gold", 0xFFC0A66F, R.drawable.img_ora970matte_091);
    public static final VinylColor ORA970MATTE_926 = new VinylColor(0x06, "926", "Pyrite", 0xFFD8C095, R.drawable.img_ora970matte_926);
    public static final VinylColor ORA970MATTE_944 = new VinylColor(0x06, "944", "Red Gold L Metallic", 0xFFAF6F52, R.drawable.img_ora970matte_944);
    public static final VinylColor ORA970MATTE_092 = new VinylColor(0x06, "092", "Copper", 0xFFAB733E, R.drawable.img_ora970matte_092);
    public static final VinylColor ORA970MATTE_920 = new VinylColor(0x06, "920", "Bronze", 0xFFA47846, R.drawable.img_ora970matte_920);
    public static final VinylColor ORA970MATTE_368 = new VinylColor(0x06, "368", "Dark Red Metallic", 0xFF9F303C, R.drawable.img_ora970matte_368);
    public static final VinylColor ORA970MATTE_369 = new VinylColor(0x06, "369", "Red Brown Metallic", 0xFF854045, R.drawable.img_ora970matte_369);
    public static final VinylColor ORA970MATTE_406 = new VinylColor(0x06, "406", "Violet Metallic", 0xFF6C558F, R.drawable.img_ora970matte_406);
    public static final VinylColor ORA970MATTE_197 = new VinylColor(0x06, "197", "Azure Metallic", 0xFF328BCE, R.drawable.img_ora970matte_197);
    public static final VinylColor ORA970MATTE_196 = new VinylColor(0x06, "196", "Night Blue Metallic", 0xFF354B81, R.drawable.img_ora970matte_196);
    public static final VinylColor ORA970MATTE_190 = new VinylColor(0x06, "190", "Moonlight Metallic", 0xFF313E45, R.drawable.img_ora970matte_190);

    /**
     * The only constant of type 0x07. getVinylColors(7) therefore returns a one-element list, and
     * getVinylColorGroups gives it a group of its own.
     */
    public static final VinylColor ORA970SUPERMATTE_070 = new VinylColor(0x07, "070", "Black Super Matte", 0xFF323233, null);

    /**
     * Shift entries of type 0x09. Codes "989", "988" and "990" are the ones that getVinylColors
     * lists for this type, so getVinylColor(9, code) finds only those three codes and returns null
     * for any other code in this block.
     */
    public static final VinylColor ORA970SHIFTGLOSS_989 = new VinylColor(0x09, "989", "Turquoise Lavender", 0xFF516DA5, R.drawable.img_ora970shift_989);
    public static final VinylColor ORA970SHIFTGLOSS_319 = new VinylColor(0x09, "319", "Ultramarine Violet", 0xFFFFFFFF, R.drawable.img_ora970shift_319);
    public static final VinylColor ORA970SHIFTGLOSS_988 = new VinylColor(0x09, "988", "Green Blue", 0xFF69C3D4, R.drawable.img_ora970shift_988);
    public static final VinylColor ORA970SHIFTGLOSS_317 = new VinylColor(0x09, "317", "Avocado", 0xFFFFFFFF, R.drawable.img_ora970shift_317);
    public static final VinylColor ORA970SHIFTGLOSS_318 = new VinylColor(0x09, "318", "Aquamarine", 0xFFFFFFFF, R.drawable.img_ora970shift_318);
    public static final VinylColor ORA970SHIFTGLOSS_316 = new VinylColor(0x09, "316", "Amethyst", 0xFFFFFFFF, R.drawable.img_ora970shift_316);
    public static final VinylColor ORA970SHIFTGLOSS_320 = new VinylColor(0x09, "320", "Cranberry", 0xFFFFFFFF, R.drawable.img_ora970shift_320);
    public static final VinylColor ORA970SHIFTGLOSS_990 = new VinylColor(0x09, "990", "Aubergine Bronze", 0xFFAA6374, R.drawable.img_ora970shift_990);
    public static final VinylColor ORA970SHIFTGLOSS_315 = new VinylColor(0x09, "315", "Pearl Symphony", 0xFFFFFFFF, R.drawable.img_ora970shift_315);

    /**
     * The matte shift block, type 0x0a, copies the gloss shift block's codes, names, fourth
     * arguments and final arguments exactly; only the type code differs. getVinylColors(10)
     * likewise lists only "989", "988" and "990".
     */
    public static final VinylColor ORA970SHIFTMATTE_989 = new VinylColor(0x0a, "989", "Turquoise Lavender", 0xFF516DA5, R.drawable.img_ora970shift_989);
    public static final VinylColor ORA970SHIFTMATTE_319 = new VinylColor(0x0a, "319", "Ultramarine Violet", 0xFFFFFFFF, R.drawable.img_ora970shift_319);
    public static final VinylColor ORA970SHIFTMATTE_988 = new VinylColor(0x0a, "988", "Green Blue", 0xFF69C3D4, R.drawable.img_ora970shift_988);
    public static final VinylColor ORA970SHIFTMATTE_317 = new VinylColor(0x0a, "317", "Avocado", 0xFFFFFFFF, R.drawable.img_ora970shift_317);
    public static final VinylColor ORA970SHIFTMATTE_318 = new VinylColor(0x0a, "318", "Aquamarine", 0xFFFFFFFF, R.drawable.img_ora970shift_318);
    public static final VinylColor ORA970SHIFTMATTE_316 = new VinylColor(0x0a, "316", "Amethyst", 0xFFFFFFFF, R.drawable.img_ora970shift_316);
    public static final VinylColor ORA970SHIFTMATTE_320 = new VinylColor(0x0a, "320", "Cranberry", 0xFFFFFFFF, R.drawable.img_ora970shift_320);
    public static final VinylColor ORA970SHIFTMATTE_990 = new VinylColor(0x0a, "990", "Aubergine Bronze", 0xFFAA6374, R.drawable.img_ora970shift_990);
    public static final VinylColor ORA970SHIFTMATTE_315 = new VinylColor(0x0a, "315", "Pearl Symphony", 0xFFFFFFFF, R.drawable.img_ora970shift_315);

    /**
     * Two carbon entries, types 0x13 and 0x14, that pass the same final argument and the same
     * fourth argument. Their codes "4D" and "5D" are the strings to use with getVinylColor(19,
     * ...) and getVinylColor(20, ...).
     */
    public static final VinylColor THREEM4D_4D = new VinylColor(0x13, "4D", "4D", 0xFF000000, R.drawable.img_carbonfiber);
    public static final VinylColor THREEM5D_5D = new VinylColor(0x14, "5D", "5D", 0xFF000000, R.drawable.img_carbonfiber);

    /**
     * Builds the labelled sections for one product key: it converts the key with getVinylType,
     * then adds one VinylColorGroup per finish. Each group's first argument is the same code it
     * passes to getVinylColors, so a group's code can be used to look its colours up again.
     * Passing null throws in getVinylType.
     */
    public static ArrayList<VinylColorGroup> getVinylColorGroups(String vinylSize){
        // Key matching happens only here; the switch below sees only the numeric code, so two keys
        // that map to the same code always get identical groups.
        int vinylType = getVinylType(vinylSize);

        // Starts empty, and a code with no case below returns it empty. No key can currently
        // produce such a code, because getVinylType never returns 8 and every code it does return
        // has a case.
        ArrayList<VinylColorGroup> vinylColorGroups = new ArrayList<>();

        // Case labels are written in decimal, while getVinylType returns hex literals; 10, 18, 19
        // and 20 here are the same values as 0x0a, 0x12, 0x13 and 0x14.
        switch(vinylType){
            // Code 0, which is also the result for unknown keys, gets seven groups built from the
            // leaf lists rather than one group from getVinylColors(0). In total they hold 59 + 59
            // + 75 + 20 + 1 + 3 + 3 = 220 entries, the same entries as getVinylColors(0), but
            // split by finish with product-line labels.
            case 0:
                vinylColorGroups.add(new VinylColorGroup(0x02, "ORACAL 651 GLOSS FINISH", getVinylColors(0x02)));
                vinylColorGroups.add(new VinylColorGroup(0x03, "ORACAL 651 MATTE FINISH", getVinylColors(0x03)));
                vinylColorGroups.add(new VinylColorGroup(0x05, "ORACAL 970 PREMIUM GLOSS FINISH", getVinylColors(0x05)));
                vinylColorGroups.add(new VinylColorGroup(0x06, "ORACAL 970 PREMIUM MATTE FINISH", getVinylColors(0x06)));
                vinylColorGroups.add(new VinylColorGroup(0x07, "ORACAL 970 SUPER MATTE BLACK", getVinylColors(0x07)));
                vinylColorGroups.add(new VinylColorGroup(0x09, "ORACAL 970 GLOSS SHIFT EFFECT", getVinylColors(0x09)));
                vinylColorGroups.add(new VinylColorGroup(0x0a, "ORACAL 970 MATTE SHIFT EFFECT", getVinylColors(0x0a)));
                break;
            // Code 1 splits its combined list into its two parts, 59 gloss and 59 matte entries,
            // and gives them shorter labels than the code 0 groups use for the same lists.
            case 1:
                vinylColorGroups.add(new VinylColorGroup(0x02, "GLOSS FINISH", getVinylColors(0x02)));
                vinylColorGroups.add(new VinylColorGroup(0x03, "MATTE FINISH", getVinylColors(0x03)));
                break;
            // Code 4 gives five groups. The two shift groups come straight from codes 9 and 10
            // rather than from combined code 8, so each shift finish is shown as a separate
            // section.
            case 4:
                vinylColorGroups.add(new VinylColorGroup(0x05, "PREMIUM GLOSS FINISH", getVinylColors(0x05)));
                vinylColorGroups.add(new VinylColorGroup(0x06, "PREMIUM MATTE FINISH", getVinylColors(0x06)));
                vinylColorGroups.add(new VinylColorGroup(0x07, "SUPER MATTE BLACK", getVinylColors(0x07)));
                vinylColorGroups.add(new VinylColorGroup(0x09, "GLOSS SHIFT EFFECT", getVinylColors(0x09)));
                vinylColorGroups.add(new VinylColorGroup(0x0a, "MATTE SHIFT EFFECT", getVinylColors(0x0a)));
                break;
            // Single-finish codes 2, 3, 5, 6, 7, 9 and 10 each produce exactly one group whose
            // code equals the input type code.
            case 2:
                vinylColorGroups.add(new VinylColorGroup(0x02, "GLOSS FINISH", getVinylColors(0x02)));
                break;
            case 3:
               vinylColorGroups.add(new VinylColorGroup(0x03, "MATTE FINISH", getVinylColors(0x03)));
                break;
            case 5:
                vinylColorGroups.add(new VinylColorGroup(0x05, "PREMIUM GLOSS FINISH", getVinylColors(0x05)));
                break;
            case 6:
                vinylColorGroups.add(new VinylColorGroup(0x06, "PREMIUM MATTE FINISH", getVinylColors(0x06)));
                break;
            case 7:
                vinylColorGroups.add(new VinylColorGroup(0x07, "SUPER MATTE BLACK", getVinylColors(0x07)));
                break;
            case 9:
                vinylColorGroups.add(new VinylColorGroup(0x09, "GLOSS SHIFT EFFECT", getVinylColors(0x09)));
                break;
            case 10:
                vinylColorGroups.add(new VinylColorGroup(0x0a, "MATTE SHIFT EFFECT", getVinylColors(0x0a)));
                break;
            // Code 18 splits the two carbon entries into one group each: 4D under 0x13 and 5D
            // under 0x14.
            case 18:
                vinylColorGroups.add(new VinylColorGroup(0x13, "4D CARBON FIBER WRAP", getVinylColors(0x13)));
                vinylColorGroups.add(new VinylColorGroup(0x14, "5D SUPER-GLOSS CARBON FIBER WRAP", getVinylColors(0x14)));
                break;
            // Codes 19 and 20 each give a single carbon group holding one entry.
            case 19:
                vinylColorGroups.add(new VinylColorGroup(0x13, "4D CARBON FIBER WRAP", getVinylColors(0x13)));
                break;
            case 20:
                vinylColorGroups.add(new VinylColorGroup(0x14, "5D SUPER-GLOSS CARBON FIBER WRAP", getVinylColors(0x14)));
                break;
        }

        // Returns a new list on every call, so a caller may change it without affecting later
        // calls.
        return vinylColorGroups;
    }

    /**
     * Returns the colours allowed for one type code. Leaf codes (2, 3, 5, 6, 7, 9, 10, 19 and 20)
     * list constants directly. Combined codes (0, 1, 4, 8 and 18) concatenate the results of
     * calling itself on other codes, and no chain of these calls leads back to its start, so the
     * calls always end. The order of entries is fixed by the order of the add and addAll calls,
     * and getVinylColor depends on that order.
     */
    public static ArrayList<VinylColor> getVinylColors(int vinylType){
        // A fresh list is made on every call, including each call it makes to itself, so the
        // nested results copied in with addAll are never shared with the caller.
        ArrayList<VinylColor> vinylColors = new ArrayList<>();

        switch(vinylType){
            // Code 0 concatenates code 1 (118 entries) and code 4 (102 entries) for 220 in total.
            // Because code 1 comes first, the standard gloss entries come before the premium ones
            // in the result.
            case 0: // VINYL WRAP
                vinylColors.addAll(getVinylColors(0x01)); //All Parts
                vinylColors.addAll(getVinylColors(0x04)); //All Premium Parts
                break;
            // Code 1 puts gloss before matte, so getVinylColor(1, "010") returns the gloss "010"
            // entry, never the matte one.
            case 1: // PARTIAL DETAILING
                vinylColors.addAll(getVinylColors(0x02)); //All Gloss
                vinylColors.addAll(getVinylColors(0x03)); //All Matte
                break;
            // 59 standard gloss entries, in the order in which the constants are declared.
            case 2: // FULL BODY GLOSS
                vinylColors.add(ORA651GLOSS_000);
                vinylColors.add(ORA651GLOSS_010);
                vinylColors.add(ORA651GLOSS_020);
                vinylColors.add(ORA651GLOSS_019);
                vinylColors.add(ORA651GLOSS_021);
                vinylColors.add(ORA651GLOSS_022);
                vinylColors.add(ORA651GLOSS_025);
                vinylColors.add(ORA651GLOSS_026);
                vinylColors.add(ORA651GLOSS_312);
                vinylColors.add(ORA651GLOSS_030);
                vinylColors.add(ORA651GLOSS_031);
                vinylColors.add(ORA651GLOSS_032);
                vinylColors.add(ORA651GLOSS_047);
                vinylColors.add(ORA651GLOSS_036);
                vinylColors.add(ORA651GLOSS_035);
                vinylColors.add(ORA651GLOSS_404);
                vinylColors.add(ORA651GLOSS_040);
                vinylColors.add(ORA651GLOSS_043);
                vinylColors.add(ORA651GLOSS_042);
                vinylColors.add(ORA651GLOSS_041);
                vinylColors.add(ORA651GLOSS_045);
                vinylColors.add(ORA651GLOSS_562);
                vinylColors.add(ORA651GLOSS_518);
                vinylColors.add(ORA651GLOSS_050);
                vinylColors.add(ORA651GLOSS_065);
                vinylColors.add(ORA651GLOSS_049);
                vinylColors.add(ORA651GLOSS_086);
                vinylColors.add(ORA651GLOSS_067);
                vinylColors.add(ORA651GLOSS_057);
                vinylColors.add(ORA651GLOSS_051);
                vinylColors.add(ORA651GLOSS_098);
                vinylColors.add(ORA651GLOSS_052);
                vinylColors.add(ORA651GLOSS_084);
                vinylColors.add(ORA651GLOSS_053);
                vinylColors.add(ORA651GLOSS_056);
                vinylColors.add(ORA651GLOSS_066);
                vinylColors.add(ORA651GLOSS_054);
                vinylColors.add(ORA651GLOSS_055);
                vinylColors.add(ORA651GLOSS_060);
                vinylColors.add(ORA651GLOSS_613);
                vinylColors.add(ORA651GLOSS_061);
                vinylColors.add(ORA651GLOSS_068);
                vinylColors.add(ORA651GLOSS_062);
                vinylColors.add(ORA651GLOSS_064);
                vinylColors.add(ORA651GLOSS_063);
                vinylColors.add(ORA651GLOSS_080);
                vinylColors.add(ORA651GLOSS_083);
                vinylColors.add(ORA651GLOSS_081);
                vinylColors.add(ORA651GLOSS_082);
                vinylColors.add(ORA651GLOSS_023);
                vinylColors.add(ORA651GLOSS_070);
                vinylColors.add(ORA651GLOSS_073);
                vinylColors.add(ORA651GLOSS_071);
                vinylColors.add(ORA651GLOSS_076);
                vinylColors.add(ORA651GLOSS_074);
                vinylColors.add(ORA651GLOSS_072);
                vinylColors.add(ORA651GLOSS_090);
                vinylColors.add(ORA651GLOSS_091);
                vinylColors.add(ORA651GLOSS_092);
                break;
            // 59 standard matte entries, in the same code order as the gloss list above.
            case 3: // FULL BODY MATTE
                vinylColors.add(ORA651MATTE_000);
                vinylColors.add(ORA651MATTE_010);
                vinylColors.add(ORA651MATTE_020);
                vinylColors.add(ORA651MATTE_019);
                vinylColors.add(ORA651MATTE_021);
                vinylColors.add(ORA651MATTE_022);
                vinylColors.add(ORA651MATTE_025);
                vinylColors.add(ORA651MATTE_026);
                vinylColors.add(ORA651MATTE_312);
                vinylColors.add(ORA651MATTE_030);
                vinylColors.add(ORA651MATTE_031);
                vinylColors.add(ORA651MATTE_032);
                vinylColors.add(ORA651MATTE_047);
                vinylColors.add(ORA651MATTE_036);
                vinylColors.add(ORA651MATTE_035);
                vinylColors.add(ORA651MATTE_404);
                vinylColors.add(ORA651MATTE_040);
                vinylColors.add(ORA651MATTE_043);
                vinylColors.add(ORA651MATTE_042);
                vinylColors.add(ORA651MATTE_041);
                vinylColors.add(ORA651MATTE_045);
                vinylColors.add(ORA651MATTE_562);
                vinylColors.add(ORA651MATTE_518);
                vinylColors.add(ORA651MATTE_050);
                vinylColors.add(ORA651MATTE_065);
                vinylColors.add(ORA651MATTE_049);
                vinylColors.add(ORA651MATTE_086);
                vinylColors.add(ORA651MATTE_067);
                vinylColors.add(ORA651MATTE_057);
                vinylColors.add(ORA651MATTE_051);
                vinylColors.add(ORA651MATTE_098);
                vinylColors.add(ORA651MATTE_052);
                vinylColors.add(ORA651MATTE_084);
                vinylColors.add(ORA651MATTE_053);
                vinylColors.add(ORA651MATTE_056);
                vinylColors.add(ORA651MATTE_066);
                vinylColors.add(ORA651MATTE_054);
                vinylColors.add(ORA651MATTE_055);
                vinylColors.add(ORA651MATTE_060);
                vinylColors.add(ORA651MATTE_613);
                vinylColors.add(ORA651MATTE_061);
                vinylColors.add(ORA651MATTE_068);
                vinylColors.add(ORA651MATTE_062);
                vinylColors.add(ORA651MATTE_064);
                vinylColors.add(ORA651MATTE_063);
                vinylColors.add(ORA651MATTE_080);
                vinylColors.add(ORA651MATTE_083);
                vinylColors.add(ORA651MATTE_081);
                vinylColors.add(ORA651MATTE_082);
                vinylColors.add(ORA651MATTE_023);
                vinylColors.add(ORA651MATTE_070);
                vinylColors.add(ORA651MATTE_073);
                vinylColors.add(ORA651MATTE_071);
                vinylColors.add(ORA651MATTE_076);
                vinylColors.add(ORA651MATTE_074);
                vinylColors.add(ORA651MATTE_072);
                vinylColors.add(ORA651MATTE_090);
                vinylColors.add(ORA651MATTE_091);
                vinylColors.add(ORA651MATTE_092);
                break;
            // Code 4 expands to 75 premium gloss, 20 premium matte, 1 super matte and 6 shift
            // entries, which is 102 in all. A shared code such as "010" resolves to the premium
            // gloss entry, because that list is added first.
            case 4: // VINYL WRAP DETAILING PREMIUM
                vinylColors.addAll(getVinylColors(0x05)); //All Gloss
                vinylColors.addAll(getVinylColors(0x06)); //All Matte
                vinylColors.addAll(getVinylColors(0x07)); //Super Matte
                // Uses combined code 8 rather than adding 9 and 10 here, so a change to code 8
                // also changes code 4.
                vinylColors.addAll(getVinylColors(0x08)); //All Shift
                break;
            // 75 premium gloss entries, covering every type 0x05 constant in declaration order.
            case 5: // PREMIUM GLOSS
                vinylColors.add(ORA970GLOSS_010);
                vinylColors.add(ORA970GLOSS_809);
                vinylColors.add(ORA970GLOSS_816);
                vinylColors.add(ORA970GLOSS_201);
                vinylColors.add(ORA970GLOSS_235);
                vinylColors.add(ORA970GLOSS_216);
                vinylColors.add(ORA970GLOSS_022);
                vinylColors.add(ORA970GLOSS_209);
                vinylColors.add(ORA970GLOSS_020);
                vinylColors.add(ORA970GLOSS_208);
                vinylColors.add(ORA970GLOSS_256);
                vinylColors.add(ORA970GLOSS_351);
                vinylColors.add(ORA970GLOSS_363);
                vinylColors.add(ORA970GLOSS_032);
                vinylColors.add(ORA970GLOSS_897);
                vinylColors.add(ORA970GLOSS_028);
                vinylColors.add(ORA970GLOSS_031);
                vinylColors.add(ORA970GLOSS_305);
                vinylColors.add(ORA970GLOSS_882);
                vinylColors.add(ORA970GLOSS_371);
                vinylColors.add(ORA970GLOSS_030);
                vinylColors.add(ORA970GLOSS_026);
                vinylColors.add(ORA970GLOSS_045);
                vinylColors.add(ORA970GLOSS_077);
                vinylColors.add(ORA970GLOSS_056);
                vinylColors.add(ORA970GLOSS_555);
                vinylColors.add(ORA970GLOSS_547);
                vinylColors.add(ORA970GLOSS_509);
                vinylColors.add(ORA970GLOSS_572);
                vinylColors.add(ORA970GLOSS_057);
                vinylColors.add(ORA970GLOSS_067);
                vinylColors.add(ORA970GLOSS_049);
                vinylColors.add(ORA970GLOSS_511);
                vinylColors.add(ORA970GLOSS_544);
                vinylColors.add(ORA970GLOSS_564);
                vinylColors.add(ORA970GLOSS_178);
                vinylColors.add(ORA970GLOSS_464);
                vinylColors.add(ORA970GLOSS_688);
                vinylColors.add(ORA970GLOSS_602);
                vinylColors.add(ORA970GLOSS_486);
                vinylColors.add(ORA970GLOSS_612);
                vinylColors.add(ORA970GLOSS_689);
                vinylColors.add(ORA970GLOSS_622);
                vinylColors.add(ORA970GLOSS_286);
                vinylColors.add(ORA970GLOSS_553);
                vinylColors.add(ORA970GLOSS_711);
                vinylColors.add(ORA970GLOSS_730);
                vinylColors.add(ORA970GLOSS_724);
                vinylColors.add(ORA970GLOSS_076);
                vinylColors.add(ORA970GLOSS_073);
                vinylColors.add(ORA970GLOSS_070);
                vinylColors.add(ORA970GLOSS_946);
                vinylColors.add(ORA970GLOSS_904);
                vinylColors.add(ORA970GLOSS_090);
                vinylColors.add(ORA970GLOSS_908);
                vinylColors.add(ORA970GLOSS_933);
                vinylColors.add(ORA970GLOSS_934);
                vinylColors.add(ORA970GLOSS_935);
                vinylColors.add(ORA970GLOSS_932);
                vinylColors.add(ORA970GLOSS_937);
                vinylColors.add(ORA970GLOSS_093);
                vinylColors.add(ORA970GLOSS_704);
                vinylColors.add(ORA970GLOSS_922);
                vinylColors.add(ORA970GLOSS_926);
                vinylColors.add(ORA970GLOSS_091);
                vinylColors.add(ORA970GLOSS_920);
                vinylColors.add(ORA970GLOSS_921);
                vinylColors.add(ORA970GLOSS_874);
                vinylColors.add(ORA970GLOSS_369);
                vinylColors.add(ORA970GLOSS_406);
                vinylColors.add(ORA970GLOSS_195);
                vinylColors.add(ORA970GLOSS_197);
                vinylColors.add(ORA970GLOSS_196);
                vinylColors.add(ORA970GLOSS_192);
                vinylColors.add(ORA970GLOSS_677);
                break;
            // All 20 type 0x06 constants, in declaration order.
            case 6: //PREMIUM MATTE
                vinylColors.add(ORA970MATTE_010);
                vinylColors.add(ORA970MATTE_223);
                vinylColors.add(ORA970MATTE_285);
                vinylColors.add(ORA970MATTE_070);
                vinylColors.add(ORA970MATTE_055);
                vinylColors.add(ORA970MATTE_090);
                vinylColors.add(ORA970MATTE_932);
                vinylColors.add(ORA970MATTE_937);
                vinylColors.add(ORA970MATTE_093);
                vinylColors.add(ORA970MATTE_091);
                vinylColors.add(ORA970MATTE_926);
                vinylColors.add(ORA970MATTE_944);
                vinylColors.add(ORA970MATTE_092);
                vinylColors.add(ORA970MATTE_920);
                vinylColors.add(ORA970MATTE_368);
                vinylColors.add(ORA970MATTE_369);
                vinylColors.add(ORA970MATTE_406);
                vinylColors.add(ORA970MATTE_197);
                vinylColors.add(ORA970MATTE_196);
                vinylColors.add(ORA970MATTE_190);
                break;
            // One entry; getVinylColor(7, "070") is the only lookup that succeeds for this type.
            case 7: //SUPER MATTE
                vinylColors.add(ORA970SUPERMATTE_070);
                break;
            // Code 8 has no key in getVinylType and no case in getVinylColorGroups; it is reached
            // only from code 4. It holds the gloss shift list followed by the matte shift list, so
            // a shared code such as "989" resolves to the gloss entry.
            case 8: //ALL SHIFTS
                vinylColors.addAll(getVinylColors(0x09));
                vinylColors.addAll(getVinylColors(0x0a));
                break;
            // Adds three of the nine gloss shift constants, and getVinylColor(9, code) can find
            // only these three.
            case 9: //GLOSS SHIFT
                vinylColors.add(ORA970SHIFTGLOSS_989);
                vinylColors.add(ORA970SHIFTGLOSS_988);
                vinylColors.add(ORA970SHIFTGLOSS_990);
                break;
            // Adds the matte counterparts of the same three codes, in the same order as the gloss
            // shift list.
            case 10: //MATTE SHIFT
                vinylColors.add(ORA970SHIFTMATTE_989);
                vinylColors.add(ORA970SHIFTMATTE_988);
                vinylColors.add(ORA970SHIFTMATTE_990);
                break;
            // Code 18 puts the 4D entry before the 5D entry, and their codes differ, so each code
            // matches exactly one entry.
            case 18: // 4D & 5D CARBON FIBER
                vinylColors.addAll(getVinylColors(0x13)); //4D Carbon
                vinylColors.addAll(getVinylColors(0x14)); //5D Carbon
                break;
            // One-entry list matching the code 0x13 that getVinylType returns for "carbon" keys.
            case 19: //4D CARBON FIBER
                vinylColors.add(THREEM4D_4D);
                break;
            // One-entry list for code 0x14, the premium carbon keys.
            case 20: //5D CARBON FIBER
                vinylColors.add(THREEM5D_5D);
                break;
        }

        // Any code without a case, such as 11 or a negative number, returns an empty list, and
        // getVinylColor then returns null for it.
        return vinylColors;
    }

    /**
     * Looks a colour up by its code, only within the list for the given type: it builds that list
     * with getVinylColors and returns the first entry whose id equals the given code. Because
     * combined types join lists that reuse codes, the earlier list wins; for example
     * getVinylColor(0, "070") returns the standard gloss black, not the matte or premium one. It
     * returns null when the type has no list or no entry with that code. A null code is only
     * compared as an argument to equals.
     */
    public static VinylColor getVinylColor(int vinylType, String colorCode){
        // The list is rebuilt on every lookup, so each call pays for building the whole list; for
        // type 0 that means adding 220 entries before the search starts.
        ArrayList<VinylColor> vinylColors = getVinylColors(vinylType);

        // A linear scan in list order; the first match returns at once, so later entries with the
        // same code are never reached.
        for(VinylColor vinylColor : vinylColors){
            // The comparison is exact and case-sensitive: "4d" does not match the "4D" entry, and
            // "10" does not match "010".
            if(vinylColor.id.equals(colorCode)){
                return vinylColor;
            }
        }

        // Null means "no such colour for this type"; the same colour code may still exist under
        // another type code.
        return null;
    }

    /**
     * Resolves the colour stored on an order job from its type and code fields. The lookup runs
     * only when both fields are non-null; otherwise it returns null without building any list. A
     * null orderJob throws NullPointerException on the first call.
     */
    public static VinylColor getVinylColor(OrderJob orderJob){
        // Kept as Integer so the null check below runs before the value is unboxed into the int
        // parameter of the other overload; unboxing a null Integer would throw
        // NullPointerException.
        Integer vinylType = orderJob.getVinylType();
        // An order with no stored type skips the lookup and falls through to the null return
        // below.
        if(vinylType!=null){
            String colorCode = orderJob.getColorCode();
            // The colour code is checked only after the type is known to be present, so both
            // missing fields give the same null result.
            if(colorCode != null) {
                // The stored type is used as given, without going back through getVinylType, so a
                // job with a combined type such as 1 resolves a shared code to the entry from the
                // earlier list, as in the two-argument overload.
                return getVinylColor(vinylType, colorCode);
            }
        }

        // This single null return covers a missing type, a missing code and, through the call
        // above, a code not found for the type, so callers cannot tell these three cases apart.
        return null;
    }

    /**
     * Classifies a type code by a fixed set of values. For example,
     * "premiumroof.vinylwrap.detailing" gives 4, which is premium; "roof.vinylwrap.detailing"
     * gives 1, which is not; "carbon.roof.vinylwrap.detailing" gives 19, which is not; and
     * "premiumcarbon.roof.vinylwrap.detailing" gives 20, which is. It takes the code, not the key,
     * so callers convert the key with getVinylType first.
     */
    public static boolean isPremiumVinyl(int vinylType){
        switch(vinylType){
            // Code 4 and the premium single-finish codes 5, 6, 7, 9 and 10 count as premium.
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            // Among the carbon codes, only 20 is premium; 18 and 19 fall to the default.
            case 20:
                return true;
            // Every other value returns false, including 0, 1, 2, 3, 8, 18, 19, and any code that
            // getVinylType cannot produce.
            default:
                return false;
        }
    }
}
