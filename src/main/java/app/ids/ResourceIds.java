/*
 * Exposes two int resource id constants, one a literal and one read from the generated R class.
 */
package app.ids;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

public final class ResourceIds {
    public static final int resId = 2131493533;
    public static final int debug_change_tips = R.string.debug_change_tips;
}
