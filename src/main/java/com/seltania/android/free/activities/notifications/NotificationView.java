package com.seltania.android.free.activities.notifications;

import com.seltania.android.free.activities.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Instrument icons of the market update notification: one up and one down icon per symbol, the
 * same icons the price alerts use.
 */
public class NotificationView {

    /**
     * Up and down icon of each quote code.
     */
    private static final Map<String, int[]> iconsByCode;

    /**
     * Currency codes with their own icons, matched anywhere in the quote code (e.g. "USDINR").
     * CAD has the plain currency icons.
     */
    private static final String[] currencyCodes = { "inr", "aud", "eur", "gbp", "jpy", "chf",
            "zar", "cny", "brl", "mxn", "hkd", "rub" };

    /**
     * Row i holds the up and down icon of currencyCodes[i]; the two arrays must keep the same
     * order and length.
     */
    private static final int[][] currencyIcons = {
            { R.drawable.curr1_inr_r, R.drawable.curr2_inr_r },
            { R.drawable.curr1_aud_r, R.drawable.curr2_aud_r },
            { R.drawable.curr1_eur_r, R.drawable.curr2_eur_r },
            { R.drawable.curr1_gbp_r, R.drawable.curr2_gbp_r },
            { R.drawable.curr1_jpy_r, R.drawable.curr2_jpy_r },
            { R.drawable.curr1_chf_r, R.drawable.curr2_chf_r },
            { R.drawable.curr1_zar_r, R.drawable.curr2_zar_r },
            { R.drawable.curr1_cny_r, R.drawable.curr2_cny_r },
            { R.drawable.curr1_brl_r, R.drawable.curr2_brl_r },
            { R.drawable.curr1_mxn_r, R.drawable.curr2_mxn_r },
            { R.drawable.curr1_hkd_r, R.drawable.curr2_hkd_r },
            { R.drawable.curr1_rub_r, R.drawable.curr2_rub_r } };

    static {
        Map<String, int[]> icons = new HashMap<String, int[]>();

        icons.put("AU", new int[] { R.drawable.g1_r, R.drawable.g2_r });
        icons.put("AG", new int[] { R.drawable.si1_r, R.drawable.si2_r });
        icons.put("PT", new int[] { R.drawable.pt1_r, R.drawable.pt2_r });
        icons.put("PD", new int[] { R.drawable.pd1_r, R.drawable.pd2_r });
        icons.put("RH", new int[] { R.drawable.rh1_r, R.drawable.rh2_r });

        icons.put("CU", new int[] { R.drawable.cu1_r, R.drawable.cu2_r });
        icons.put("NI", new int[] { R.drawable.ni1_r, R.drawable.ni2_r });
        icons.put("AL", new int[] { R.drawable.umin1_r, R.drawable.umin_r });
        icons.put("ZN", new int[] { R.drawable.zn1_r, R.drawable.zn2_r });
        icons.put("PB", new int[] { R.drawable.pb1_r, R.drawable.pb2_r });
        icons.put("UR", new int[] { R.drawable.ur1_r, R.drawable.ur2_r });

        icons.put("CL", new int[] { R.drawable.oil1_r, R.drawable.oil2_r });

        iconsByCode = Collections.unmodifiableMap(icons);
    }

    /**
     * Returns the up icon when up is true, else the down icon. Indices and unknown codes get the
     * general alert icon, so the result is always a drawable.
     */
    public static int getIconResource(String code, boolean up) {
        int[] icons = null;

        if (code != null) {
            String trimmed = code.trim();
            // Exact symbols come first, trimmed and upper-cased, so " au" finds AU before any
            // currency search.
            icons = iconsByCode.get(trimmed.toUpperCase());

            if (icons == null) {
                String lower = trimmed.toLowerCase();
                // The first listed code contained wins, so "EURINR" gets the INR icons because inr
                // comes before eur.
                for (int i = 0; i < currencyCodes.length; i++) {
                    if (lower.contains(currencyCodes[i])) {
                        icons = currencyIcons[i];
                        break;
                    }
                }
                // CAD is tried only after every listed currency: "USDCAD" gets the plain icons,
                // "EURCAD" the EUR ones.
                if (icons == null && lower.contains("cad")) {
                    icons = new int[] { R.drawable.curr1_r, R.drawable.curr2_r };
                }
            }
        }

        if (icons == null) {
            return R.drawable.reach_icon_notification;
        }
        // Index 0 is the up icon, 1 the down icon.
        return up ? icons[0] : icons[1];
    }
}
