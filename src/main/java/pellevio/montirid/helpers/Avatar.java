package pellevio.montirid.helpers;

import pellevio.montirid.R;

public class Avatar {

    /**
     * Maps a stored avatar key to its drawable. Keys match exactly and case-sensitively. Any
     * unknown key falls back to a default picked by gender. A null key throws.
     */
    public static int toAvatarRes(String avatarKey, String gender) {
        switch (avatarKey) {
            case "male1": return R.drawable.male1;
            case "male2": return R.drawable.male2;
            case "male3": return R.drawable.male3;
            case "male4": return R.drawable.male4;
            case "male5": return R.drawable.male5;
            case "male6": return R.drawable.male6;
            case "male7": return R.drawable.male7;
            case "male8": return R.drawable.male8;
            case "male9": return R.drawable.male9;
            case "male10": return R.drawable.male10;
            case "male11": return R.drawable.male11;
            case "female1": return R.drawable.female1;
            case "female2": return R.drawable.female2;
            case "female3": return R.drawable.female3;
            case "female4": return R.drawable.female4;
            case "female5": return R.drawable.female5;
            case "female6": return R.drawable.female6;
            case "female7": return R.drawable.female7;
            case "female8": return R.drawable.female8;
            default:
                // Only the exact string "Female" picks the female default. Any other gender,
                // including "female" and null, gets the male default.
                if ("Female".equals(gender)) {
                    return R.drawable.female4;
                } else {
                    return R.drawable.male7;
                }
        }
    }

}
